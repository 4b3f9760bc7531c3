/*
 * Shows interests in a RecyclerView, each with its name, a user count with a singular or plural
 * suffix, and a checkbox, followed by any footer views. One holder type serves both rows and
 * footers, and the holder looks up every view either layout might have. Binding a footer fills the
 * holder's own label and EditText with thisClassStr, or with the add_new_class string resource
 * when it is empty. The views in the footers list are used only for counting positions and are not
 * attached. A tap on a row goes to the caller's OnItemClickListener with the adapter position.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OnboardInterestsRecycAdapter2 extends
        RecyclerView.Adapter<OnboardInterestsRecycAdapter2.HeaderFooterViewHolder> {
    private static final String TAG = OnboardInterestsRecycAdapter2.class.getSimpleName();
    public static final int TYPE_HEADER = 111;  // Identifying number for Header
    public static final int TYPE_FOOTER = 222;  // Identifying number for Footer
    public static final int TYPE_ITEM = 333;  //  Identifying number for a Generic Item
    private String person;
    private String people;
    /**
     * Set by addFooter; decides whether a bound footer shows this text or the add_new_class
     * resource string.
     */
    private String thisClassStr = "";
    private UserTypeEnum userType;
    private String instructorColonStr;
    private List<String> instrList;
    /**
     * Shared across holders: each holder construction and each footer bind overwrite it with the
     * EditText found most recently.
     */
    private EditText classNameEdtTxtVw;
    private HeaderFooterViewHolder footerViewHolder;

    /**
     * Footer views in order; footer i occupies position classesList.size() + i.
     */
    private List<View> footers = new ArrayList<View>();
    private OnItemClickListener mItemClickListener;
    Context mContext;
    private List<InterestSearchResult> classesList;
    /**
     * Read by the same index as classesList; a non-empty entry checks that row, and missing
     * trailing entries leave it unchecked.
     */
    List<String> chosenClassIdList;

    public OnboardInterestsRecycAdapter2(Context context) {
        this.mContext = context;
    }

    /**
     * The lists are kept by reference; changes by the caller show on the next bind once the
     * adapter is notified.
     */
    public OnboardInterestsRecycAdapter2(List<InterestSearchResult> chosenClasses, List<String> chosenClassIdList,
                                         String person, String people) {
        this.classesList = chosenClasses;
        this.chosenClassIdList = chosenClassIdList;
        this.person = person;
        this.people = people;
    }

    @Override
    public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types build a HeaderFooterViewHolder; only the layout differs.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_footer_item_add, parent, false);
            footerViewHolder = new HeaderFooterViewHolder(view);
            return footerViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard, parent, false);
            return new HeaderFooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
        // With 2 interests and 1 footer, getItemCount is 3, and position 2 binds footers.get(0).
        if (position >= classesList.size()) {
            // positions beyond the interest list belong to the footers
            View v = footers.get(position - classesList.size());
            prepareHeaderFooterOnly(holder, v);
        } else {
            InterestSearchResult interestResult = classesList.get(position);

            holder.placeName.setText(interestResult.getFolderName());
            // Exactly 1 user takes person; 0 or 7 take people, for example "7" + people.
            if (interestResult.getNumUsers() == 1)
                holder.placeNum.setText(Integer.toString(interestResult.getNumUsers()) + person);
            else holder.placeNum.setText(Integer.toString(interestResult.getNumUsers()) + people);

            // The size check covers a shorter list: with 1 chosen entry, position 1 is shown
            // unchecked.
            if (position < chosenClassIdList.size() && !StringUtils.isNullOrEmpty(chosenClassIdList.get(position))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
    }

    /**
     * Only addClassTxtv is looked up in the footer view; all the fields that are filled in come
     * from the holder's itemView.
     */
    private void prepareHeaderFooterOnly(HeaderFooterViewHolder vh, View view) {
        // The label, EditText and next button all come from the bound holder's row.
        final TextView classNameTv = vh.classNameTv;
        classNameEdtTxtVw = (EditText) vh.itemView.findViewById(R.id.class_name);
        TextView addClassTxtv = (TextView) view.findViewById(R.id.add_class_txtv);
        final Button nextBtn = (Button) vh.itemView.findViewById(R.id.next_btn);
        if (classNameTv != null && !StringUtils.isNullOrEmpty(thisClassStr)) {
            classNameTv.setText(thisClassStr);
        }

        // A non-empty thisClassStr fills both fields and sets the highlighted background on next
        // without changing its enabled state; otherwise both fields show the add_new_class string,
        // read through the label's context.
        if (classNameTv != null && classNameEdtTxtVw != null) {
            if (!StringUtils.isNullOrEmpty(thisClassStr)) {
                classNameTv.setText(thisClassStr);
                classNameEdtTxtVw.setText(thisClassStr);
                nextBtn.setBackgroundResource(R.drawable.btn_bg_bluelight_drkblue);
            } else {
                classNameTv.setText(classNameTv.getContext().getString(R.string.add_new_class));
                classNameEdtTxtVw.setText(classNameTv.getContext().getString(R.string.add_new_class));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Interest rows plus footers; no header row is counted.
        return classesList.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= classesList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Adding a footer already present does nothing, not even updating thisClassStr. The first
     * footer after 2 interests is announced at position 2.
     */
    public void addFooter(View footer, String thisClassStr) {
        if (!footers.contains(footer)) {
            this.thisClassStr = thisClassStr;
            footers.add(footer);
            // notify the observers about the new item inserted
            notifyItemInserted(classesList.size() + footers.size() - 1);
        }
    }

    /**
     * The position is computed while the footer is still in the list: with 2 interests and footers
     * [A, B], removing A announces position 2.
     */
    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            notifyItemRemoved(classesList.size() + footers.indexOf(footer));
            footers.remove(footer);

            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    /**
     * Inner class to initialize the views of rows
     */
    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout placeHolder;
        public RelativeLayout unExpandedHolder;
        public TextView placeName;
        public TextView placeNum;
        public CheckBox checkBox;
        public Button placeBtn;
        public TextView classNameTv;
        public LinearLayout mSupportingTextView2;
        public LinearLayout mainLayout;
        public TextView addClassText;
        public TextView classTypeTxtVw;
        public Button nextBtn;

        /**
         * Views missing from the inflated layout stay null. placeHolder gets its listener without
         * a check, so both layouts need a mainHolder.
         */
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            placeHolder = (RelativeLayout) itemView.findViewById(R.id.mainHolder);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            classNameTv = (TextView) itemView.findViewById(R.id.class_name_tv);
            placeBtn = (Button) itemView.findViewById(R.id.placeBtn);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            unExpandedHolder = (RelativeLayout) itemView.findViewById(R.id.un_expanded_holder);
            // Assigns the adapter's shared field, so constructing any holder replaces the EditText
            // the adapter refers to.
            classNameEdtTxtVw = (EditText) itemView.findViewById(R.id.class_name);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            placeNum = (TextView) itemView.findViewById(R.id.placeName2);
            addClassText = (TextView) itemView.findViewById(R.id.add_class_txtv);
            nextBtn = (Button) itemView.findViewById(R.id.next_btn);
            classTypeTxtVw = (TextView) itemView.findViewById(R.id.class_type);
            mSupportingTextView2 = (LinearLayout) itemView.findViewById(R.id.expanded_lay);

            placeHolder.setOnClickListener(this);
            // A checkbox that cannot be clicked lets the row's tap reach placeHolder; its state is
            // set only during binding.
            if (checkBox != null)
                checkBox.setClickable(false);
        }

        @Override
        public void onClick(View v) {
            // Reports the whole row view and its position; taps are dropped while no listener is
            // set.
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
