package com.calnorel.ui.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Single-choice list of suggested classes or of the instructors of one class. Tapping a row
 * selects it; nothing is selected at first.
 */
public class SuggestedClassesAdapter extends RecyclerView.Adapter<SuggestedClassesAdapter.ViewHolder> {

  /**
   * CLASS rows show the class name in title case; INSTRUCTOR rows show the name as given.
   */
  public enum AdapterType {
    CLASS, INSTRUCTOR
  }

  private final Context context;
  private final List<SuggestedItem> items;
  private final AdapterType adapterType;
  /** -1 while no row is selected. */
  private int selectedPosition = -1;

  public SuggestedClassesAdapter(Context context, List<SuggestedItem> items, AdapterType adapterType) {
    this.context = context;
    this.items = items;
    this.adapterType = adapterType;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    String name = items.get(position).getName();
    if (adapterType == AdapterType.CLASS) {
      name = StringUtils.titleCaseSkipAlphNum(name);
    }
    holder.text.setText(name);
    holder.text.setChecked(position == selectedPosition);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * @return the id of the selected item, or -1 if none is selected
   */
  public int getSelectedItemId() {
    return selectedPosition < 0 ? -1 : items.get(selectedPosition).getId();
  }

  /**
   * @return the name of the selected item, or null if none is selected
   */
  public String getSelectedItemName() {
    return selectedPosition < 0 ? null : items.get(selectedPosition).getName();
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final CheckedTextView text;

    ViewHolder(View itemView) {
      super(itemView);
      text = (CheckedTextView) itemView.findViewById(android.R.id.text1);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      int previousPosition = selectedPosition;
      selectedPosition = getAdapterPosition();
      if (previousPosition >= 0) {
        notifyItemChanged(previousPosition);
      }
      notifyItemChanged(selectedPosition);
    }
  }

  /**
   * One row: a display name and the id returned when it is selected.
   */
  public static class SuggestedItem {
    private final String name;
    private final int id;

    public SuggestedItem(String name, int id) {
      this.name = name;
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public int getId() {
      return id;
    }
  }

  /**
   * Draws the drawable under each row, across the padded width, at its intrinsic height.
   */
  public static class Divider extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public Divider(Drawable divider) {
      this.divider = divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
      int left = parent.getPaddingLeft();
      int right = parent.getWidth() - parent.getPaddingRight();

      for (int i = 0; i < parent.getChildCount(); i++) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getBottom() + params.bottomMargin;
        int bottom = top + divider.getIntrinsicHeight();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }
  }
}
