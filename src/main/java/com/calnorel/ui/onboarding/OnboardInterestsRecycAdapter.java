/*
 * Shows interests in a RecyclerView, each with its name, a user count with a singular or plural
 * suffix, and a checkbox, followed by any footer views the caller adds. Positions below
 * popOrSearchedInterests.size() are interest rows; higher positions belong to footers. Binding a
 * footer only sets the row's class_name_tv from thisClassStr. A tap on a row goes to the caller's
 * OnItemClickListener with the adapter position.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.R;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OnboardInterestsRecycAdapter extends RecyclerView.Adapter<OnboardInterestsRecycAdapter.ViewHolder> {
    private static final String TAG = OnboardInterestsRecycAdapter.class.getSimpleName();
    public static final int TYPE_FOOTER = 222;  // Identifying number for Footer
    public static final int TYPE_ITEM = 333;  //  Identifying number for a Generic Item
    /**
     * Suffixes added to the user count: a count of 1 shows "1" plus person, and any other count
     * shows the number plus people.
     */
    private String person = "";
    private String people = "";
    private String thisClassStr = "";
    private List<View> footers = new ArrayList<View>();
    OnItemClickListener mItemClickListener;
    Context mContext;
    private List<InterestSearchResult> popOrSearchedInterests;
    /**
     * Read by the same index as the interests; a non-empty entry checks that row's box.
     */
    List<String> chosenClassIdList;
    private ViewHolder footerViewHolder;

    public OnboardInterestsRecycAdapter(Context context) {
        this.mContext = context;
    }

    public OnboardInterestsRecycAdapter(List<InterestSearchResult> popOrSearchedInterests, List<String> chosenClassIdList,
                                        String person, String people) {
        this.popOrSearchedInterests = popOrSearchedInterests;
        this.chosenClassIdList = chosenClassIdList;
        this.person = person;
        this.people = people;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footers use the add-item layout; every other type uses the interest row layout.
        if (viewType == TYPE_FOOTER) {
            Log.d(TAG, "Logging: onCreateViewHolder TYPE_FOOTER " + TYPE_FOOTER);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_footer_item_add, parent, false);
            footerViewHolder = new ViewHolder(view);
            return footerViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With 4 interests and 1 footer, position 4 maps to footers.get(0).
        if (position >= popOrSearchedInterests.size()) {
            // positions beyond the interest list belong to the footers
            View v = footers.get(position - popOrSearchedInterests.size());
            prepareHeaderFooterOnly(holder, v);
        } else {
            InterestSearchResult interestResult = popOrSearchedInterests.get(position);

            holder.placeName.setText(interestResult.getFolderName());
            // A count of 5 gives "5" + people, and a count of 0 also uses people, because only
            // exactly 1 counts as singular.
            if (interestResult.getNumUsers() == 1)
                holder.placeNum.setText(Integer.toString(interestResult.getNumUsers()) + person);
            else holder.placeNum.setText(Integer.toString(interestResult.getNumUsers()) + people);

            // There is no size check here, so chosenClassIdList needs an entry for every interest
            // position.
            if (!StringUtils.isNullOrEmpty(chosenClassIdList.get(position))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }

    /**
     * The label is looked up in the holder's own row. It is set only when thisClassStr is
     * non-empty; otherwise it keeps the layout's text or whatever an earlier bind left.
     */
    private void prepareHeaderFooterOnly(ViewHolder vh, View view) {
        final TextView classNameTv = (TextView) vh.itemView.findViewById(R.id.class_name_tv);

        if (classNameTv != null && !StringUtils.isNullOrEmpty(thisClassStr)) {
            classNameTv.setText(thisClassStr);
        }
    }

    @Override
    public int getItemCount() {
        return popOrSearchedInterests.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= popOrSearchedInterests.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Duplicate footers are ignored, and thisClassStr is updated only when a new footer is added;
     * the new footer's position is the last one.
     */
    public void addFooter(View footer, String thisClassStr) {
        if (!footers.contains(footer)) {
            this.thisClassStr = thisClassStr;
            footers.add(footer);
            // notify the observers about the new item inserted
            notifyItemInserted(popOrSearchedInterests.size() + footers.size() - 1);
        }
    }

    /**
     * The position is taken before removal because indexOf needs the footer still in the list; the
     * view is also detached from any parent.
     */
    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            notifyItemRemoved(popOrSearchedInterests.size() + footers.indexOf(footer));
            footers.remove(footer);

            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    /**
     * Inner class to initialize the views of rows
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout placeHolder;
        public LinearLayout placeNameHolder;
        public TextView placeName;
        public TextView placeNum;
        public CheckBox checkBox;

        /**
         * mainHolder must exist in both layouts, because it gets the click listener without a null
         * check.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            placeHolder = (RelativeLayout) itemView.findViewById(R.id.mainHolder);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            placeNum = (TextView) itemView.findViewById(R.id.placeName2);
            placeNameHolder = (LinearLayout) itemView.findViewById(R.id.placeNameHolder);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            // With the checkbox not clickable, taps on the row reach placeHolder's listener, and
            // the checked state comes only from binding.
            if (checkBox != null)
                checkBox.setClickable(false);

            placeHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored; the whole row view is reported, not the
            // tapped child.
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(itemView, getPosition());
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
