/*
 * Shows a list of chosen classes in a RecyclerView, followed by any footer views the caller adds.
 * Positions below classesList.size() bind class rows; higher positions index into footers, and
 * each footer view is moved into the footer holder's unExpandedHolder. The footer's EditText gets
 * a TextWatcher that copies typed text into a label and enables the next button. Clicks on rows,
 * on the check image and on footer controls all go to one OnItemClickListener set by the caller,
 * which receives the adapter position.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OnboardClassesRecycAdapter extends RecyclerView.Adapter<OnboardClassesRecycAdapter.HeaderFooterViewHolder> {
    private static final String TAG = OnboardClassesRecycAdapter.class.getSimpleName();
    public static final int TYPE_HEADER = 111;  // Identifying number for Header
    /**
     * getItemViewType returns only TYPE_FOOTER or TYPE_ITEM, and onCreateViewHolder tests only for
     * TYPE_FOOTER, so any other type gets a class row layout.
     */
    public static final int TYPE_FOOTER = 222;  // Identifying number for Footer
    public static final int TYPE_ITEM = 333;  //  Identifying number for a Generic Item

    private String people = "";
    /**
     * Placeholder text shown in the footer label and EditText when thisClassStr is empty.
     */
    private String addClass = "";
    /**
     * Set by addFooter; when non-empty, the footer is prefilled with it and the next button is
     * enabled at bind time.
     */
    private String thisClassStr = "";
    private UserTypeEnum userType;
    private String instructorColonStr;
    /**
     * Shared across binds: each holder construction and each footer bind overwrites it with the
     * EditText found most recently.
     */
    private EditText classNameEdtTxtVw;
    private HeaderFooterViewHolder footerViewHolder;

    /**
     * Footer views in display order; footer i appears at position classesList.size() + i.
     */
    private List<View> footers = new ArrayList<View>();
    OnItemClickListener mItemClickListener;
    Context mContext;

    private List<FamilyDisplay> classesList;
    /**
     * Read by index alongside classesList; a non-empty entry at a position shows that row as
     * checked. It may be shorter than classesList, and missing entries count as empty.
     */
    private List<String> instrList;

    /**
     * Stores only the context and leaves classesList and instrList null.
     */
    public OnboardClassesRecycAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Both lists are kept by reference, so the caller's later changes show on the next bind, but
     * the caller still has to notify the adapter.
     */
    public OnboardClassesRecycAdapter(List<FamilyDisplay> chosenClasses, List<String> instrList,
                                      String people, String addClass,
                                      String instructorColonStr, UserTypeEnum userType) {
        this.classesList = chosenClasses;
        this.instrList = instrList;
        this.people = people;
        this.addClass = addClass;
        this.instructorColonStr = instructorColonStr;
        this.userType = userType;
    }

    @Override
    public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_class_add_new, parent, false);
            footerViewHolder = new HeaderFooterViewHolder(view);
            return footerViewHolder;
        } else {
            View view;
            // Class rows use the teacher layout only for UserTypeEnum.TEACHER; every other user
            // type, including null, gets the default row layout.
            if (userType == UserTypeEnum.TEACHER) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard_class_teacher, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard_class, parent, false);
            }
            return new HeaderFooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
        // With 3 classes and 1 footer, getItemCount is 4, and position 3 binds footers.get(3 - 3),
        // the first footer.
        if (position >= classesList.size()) {
            // positions beyond the class list belong to the footers
            View v = footers.get(position - classesList.size());
            prepareHeaderFooterOnly(holder, v);
        } else {
            FamilyDisplay classItemTodisplay = classesList.get(position);

            holder.placeName.setText(StringUtils.titleCaseSkipAlphNum(classItemTodisplay.getFullName()));
            // The size check covers a short instrList: if instrList has 2 entries, position 2
            // takes the else branch and shows placeBtn instead of the check image.
            if (position < instrList.size() && !StringUtils.isNullOrEmpty(instrList.get(position))) {
                holder.placeBtn.setVisibility(View.GONE);
                holder.imgCheckbox.setVisibility(View.VISIBLE);
            } else {
                holder.placeBtn.setVisibility(View.VISIBLE);
                holder.imgCheckbox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up its views inside the footer view passed in, not inside the holder, then moves that
     * footer view into the holder's unExpandedHolder, so one footer view can follow whichever
     * holder binds it.
     */
    private void prepareHeaderFooterOnly(HeaderFooterViewHolder vh, View view) {
        final TextView classNameTv = (TextView) view.findViewById(R.id.class_name_tv);
        classNameEdtTxtVw = (EditText) view.findViewById(R.id.class_name);
        TextView addClassTxtv = (TextView) view.findViewById(R.id.add_class_txtv);
        final Button nextBtn = (Button) view.findViewById(R.id.next_btn);

        // A watcher left on this view by an earlier bind is removed first. The new watcher is
        // registered after the initial text is filled in, so only later edits mirror the text into
        // classNameTv and enable nextBtn.
        if (classNameEdtTxtVw.getTag() instanceof TextWatcher) {
            classNameEdtTxtVw.removeTextChangedListener((TextWatcher) classNameEdtTxtVw.getTag());
        }

        if (classNameTv != null && classNameEdtTxtVw != null) {
            // A non-empty thisClassStr prefills both fields and enables next at once; otherwise
            // the addClass placeholder is shown and nextBtn keeps its current state.
            if (!StringUtils.isNullOrEmpty(thisClassStr)) {
                classNameTv.setText(thisClassStr);
                classNameEdtTxtVw.setText(thisClassStr);
                nextBtn.setBackgroundResource(R.drawable.btn_bg_bluelight_drkblue);
                nextBtn.setEnabled(true);
            } else {
                classNameTv.setText(addClass);
                classNameEdtTxtVw.setText(addClass);
            }
        }

        // Only afterTextChanged acts, and it enables next on any edit, including one that clears
        // the field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                classNameTv.setText(s);
                nextBtn.setBackgroundResource(R.drawable.btn_bg_bluelight_drkblue);
                nextBtn.setEnabled(true);
            }
        };
        classNameEdtTxtVw.addTextChangedListener(watcher);
        // The tag is where a later bind of this view finds the watcher to remove, before it fills
        // in the text again.
        classNameEdtTxtVw.setTag(watcher);
        // A tap on next goes to the holder's onClick; a Button is not an ImageView, so it is
        // reported as onItemClick with the footer's position.
        nextBtn.setOnClickListener(vh);
        // Clearing the holder first removes any footer view bound here earlier, and the view is
        // detached from any other container. addView then attaches it without stacking a second child.
        vh.unExpandedHolder.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        vh.unExpandedHolder.addView(view);
    }

    @Override
    public int getItemCount() {
        // Class rows plus footers; a header type is never counted.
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
     * A footer already in the list is ignored, and thisClassStr is then left unchanged. The first
     * footer after 3 classes is announced at position 3 + 1 - 1 = 3.
     */
    public void addFooter(View footer, String thisClassStr) {
        if (!footers.contains(footer)) {
            this.thisClassStr = thisClassStr;
            footers.add(footer);
            // notify the observers about the new item inserted
            notifyItemInserted(classesList.size() + footers.size() - 1);
        }
    }

    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // The position is computed before the removal because indexOf needs the footer still
            // in the list: with 3 classes and footers [A, B], removing B announces position 3 + 1
            // = 4.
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
        public TextView locationField;
        public CheckBox placeImage;
        public Button placeBtn;
        public LinearLayout mSupportingTextView2;
        public ImageView imgCheckbox;
        public LinearLayout mainLayout;
        public TextView addClassText;
        public TextView classTypeTxtVw;
        public Button nextBtn;

        /**
         * The views found depend on the inflated layout. If un_expanded_holder exists,
         * expanded_lay, next_btn and class_type get the click listener and class_type is tagged;
         * if not, only the check image does. main_layout gets the listener in both cases, so both
         * layouts need it.
         */
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            imgCheckbox = (ImageView) itemView.findViewById(R.id.img_checkbox);
            placeBtn = (Button) itemView.findViewById(R.id.placeBtn);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            unExpandedHolder = (RelativeLayout) itemView.findViewById(R.id.un_expanded_holder);
            // Writes the adapter's shared field, not a holder field.
            classNameEdtTxtVw = (EditText) itemView.findViewById(R.id.class_name);
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            addClassText = (TextView) itemView.findViewById(R.id.add_class_txtv);
            nextBtn = (Button) itemView.findViewById(R.id.next_btn);
            classTypeTxtVw = (TextView) itemView.findViewById(R.id.class_type);
            mSupportingTextView2 = (LinearLayout) itemView.findViewById(R.id.expanded_lay);
            mainLayout.setOnClickListener(this);
            if (unExpandedHolder != null) {
                mSupportingTextView2.setOnClickListener(this);
                nextBtn.setOnClickListener(this);
                classTypeTxtVw.setOnClickListener(this);
                classTypeTxtVw.setTag("classTypeTxtVw");
            } else
                imgCheckbox.setOnClickListener(this);
        }

        /**
         * A tap on an ImageView reports the view and this row's placeBtn through onCheckImgClick;
         * any other tap reports the whole row view through onItemClick. With no listener set, taps
         * do nothing.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                if (v instanceof ImageView) {
                    mItemClickListener.onCheckImgClick((ImageView) v, placeBtn, getPosition());
                } else
                    mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Implemented by the caller; positions are adapter positions, so footer positions are at or
     * beyond the class count.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onCheckImgClick(ImageView view, Button placeBtn, int position);
    }

}
