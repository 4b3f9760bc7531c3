/*
 * Shows school search results as list rows and appends footer views that carry an add-new-school
 * form. The form's values are kept in footerStringArgList. Positions run headers first, then
 * items, then footers, and getItemCount, getItemViewType and onBindViewHolder all use that order.
 * addHeader, removeHeader, addFooter and removeFooter notify the RecyclerView with matching
 * positions. Binding a header or footer moves its view into the holder and stores its name and
 * location fields in adapter-wide fields, which HeaderFooterViewHolder.onClick reads to route
 * clicks to the four OnItemClickListener callbacks.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.content.ServiceConnection;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnboardSchoolsSearchRecycAdapter extends RecyclerView.Adapter<OnboardSchoolsSearchRecycAdapter.HeaderFooterViewHolder> {

    /**
     * These are distinct view-type values. getItemViewType returns TYPE_FOOTER for footer
     * positions and TYPE_ITEM for every other position, and onCreateViewHolder inflates the
     * add-new footer layout only for TYPE_FOOTER.
     */
    public static final int TYPE_HEADER = 111;
    public static final int TYPE_FOOTER = 222;
    public static final int TYPE_ITEM = 333;
    private static final String TAG = OnboardSchoolsSearchRecycAdapter.class.getSimpleName();
    private boolean mIsOnboarding;
    private List<NetworkNode> items;
    /**
     * Holds the holder created most recently for a footer. prepareHeaderFooterOnly makes it the
     * click listener for the form's type, location and Next controls.
     */
    private HeaderFooterViewHolder footerViewHolder;
    private TextView schoolTypeField;
    private Spinner spinnerType;
    private Spinner spinnerLoc;
    private ArrayAdapter adapter;
    /**
     * Each school category carries the string resource id of its label, read back through
     * getStringId.
     */
    private enum SchoolType{
        US_COLLEGE(R.string.us_college),
        US_HIGHSCHOOL(R.string.us_highschool),
        INTL_COLLEGE(R.string.intl_college),
        INTL_HIGHSCHOOL(R.string.intl_highschool);

        private final int resourceId;

        SchoolType(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getStringId() {
            return resourceId;
        }
    }

    private SchoolType schoolType = SchoolType.US_COLLEGE;
    private ArrayAdapter adapterLoc;
    private CountryDisplay country = null;
    private StateDisplay state = null;
    private ArrayList<CountryDisplay> countries;
    private ArrayList<StateDisplay> states;
    private ArrayList<String> countryNames;
    private ArrayList<String> stateNames;
    private boolean mIsState = true;
    private NetworkSubTypeEnum typeEnum = null;
    private String countryAbbrev = null;
    private String stateAbbrev = null;
    /**
     * Shared name field. It is set by the first holder whose layout has one and replaced on every
     * header or footer bind, and the Next click reads its text.
     */
    private EditText schoolNameEdtTxtVw;
    /**
     * Location view of the last bound header or footer. The Next click reports its text in
     * preference to a holder's own location view.
     */
    private TextView footerLocTv;
    Context mContext;
    /**
     * Form values by index: 0 is the school name typed so far, 1 the add_school_txtv text, 2 the
     * school type text and 3 the location text. It must hold at least four entries before any
     * header or footer is bound.
     */
    private ArrayList<String> footerStringArgList;
    private ServiceConnection schoolConnection;
    private SchoolService schoolService;
    private String thisSchoolStr = "";
    private Map<String,String> countryMap;

    // Header and footer views shown around the items
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();

    // Count the items: size of real data + the headers and footers
    @Override
    public int getItemCount() {
        return headers.size() + items.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 0 headers, 5 items and 1 footer, positions 0 to 4 are items and
        // position 5 is the footer.
        if (position >= (headers.size() + items.size())) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    // Add a header view to this adapter at runtime
    public void addHeader(View header) {
        // A view that is already present is ignored, so each header appears once. The new header
        // takes the last header position, which is the index passed to notifyItemInserted.
        if (!headers.contains(header)) {
            headers.add(header);
            // Animate
            notifyItemInserted(headers.size() - 1);
        }
    }

    // Remove a header view at runtime
    public void removeHeader(View header) {
        if (headers.contains(header)) {
            // Animate
            notifyItemRemoved(headers.indexOf(header));
            headers.remove(header);
            // Detaching the view from its current parent lets it be attached again later, because
            // Android refuses to add a view that still has a parent.
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
        }
    }

    // Add a footer view to this adapter at runtime
    public void addFooter(View footer, String thisSchoolStr) {
        if (!footers.contains(footer)) {
            // The string is stored only when the footer is new, so adding the same footer again
            // changes nothing.
            this.thisSchoolStr = thisSchoolStr;
            footers.add(footer);
            // Animate
            notifyItemInserted(headers.size() + items.size() + footers.size() - 1);
        }
    }

    // Remove a footer view at runtime
    public void removeFooter(View footer) {
        if (footers.contains(footer)) {
            // Animate
            notifyItemRemoved(headers.size() + items.size() + footers.indexOf(footer));
            footers.remove(footer);
            if (footer.getParent() != null) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
        }
    }

    public class HeaderFooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout mainLayout;
        public RelativeLayout unExpandedHolder;
        public TextView placeName;
        public TextView placeNum;
        public TextView schoolTypeTxtVw;
        public TextView stateOrCountryTv;

        public CheckBox placeImage;
        public TextView addSchoolText;
        public Button nextBtn;
        public LinearLayout mSupportingTextView2;


        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            // The same constructor serves item rows and the footer layout, so a view missing from
            // a layout is found as null.
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
            unExpandedHolder = (RelativeLayout) itemView.findViewById(R.id.un_expanded_holder);
            // Sets the adapter-wide schoolNameEdtTxtVw only while it is unset; binding the footer
            // replaces it with the footer's name field.
            if (schoolNameEdtTxtVw == null) {
                schoolNameEdtTxtVw = (EditText) itemView.findViewById(R.id.school_name);
            }
            placeName = (TextView) itemView.findViewById(R.id.placeName);
            placeNum = (TextView) itemView.findViewById(R.id.placeName2);
            addSchoolText = (TextView) itemView.findViewById(R.id.add_school_txtv);
            nextBtn = (Button) itemView.findViewById(R.id.next_btn);
            schoolTypeTxtVw = (TextView) itemView.findViewById(R.id.school_type);
            stateOrCountryTv = (TextView) itemView.findViewById(R.id.state_country_name);
            mSupportingTextView2 = (LinearLayout) itemView.findViewById(R.id.expanded_lay);
            mainLayout.setOnClickListener(this);
            // Only a layout with un_expanded_holder gets listeners on its expanded section, Next
            // button, type and location views. The type view is also tagged with a fixed string.
            if (null != unExpandedHolder) {
                mSupportingTextView2.setOnClickListener(this);
                nextBtn.setOnClickListener(this);
                schoolTypeTxtVw.setOnClickListener(this);
                schoolTypeTxtVw.setTag("schoolTypeTxtVw");
                stateOrCountryTv.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Clicks are routed in this order. Any Button counts as the Next button, the type
                // and location views are matched by id, and every other view is a plain item
                // click.
                if (v instanceof Button) {
                    Log.d(TAG, "Logging: nextBtn onClick schoolName" + schoolNameEdtTxtVw);
                    if (schoolNameEdtTxtVw!= null) {
                        // Uses the bound footer's location view when there is one, otherwise this
                        // holder's own. Name and location are passed as the fields' text at click
                        // time.
                        TextView locTv = footerLocTv != null ? footerLocTv : stateOrCountryTv;
                        mItemClickListener.onNewSchoolNextBtn(v, mSupportingTextView2, getPosition(), schoolNameEdtTxtVw.getText(), locTv.getText());
                    }
                } else if (schoolTypeTxtVw != null && v.getId() == schoolTypeTxtVw.getId()) {
                    mItemClickListener.onNewSchoolTypeTxtVw((TextView)v, mSupportingTextView2, getPosition());
                } else if (stateOrCountryTv != null && v.getId() == stateOrCountryTv.getId()) {
                    mItemClickListener.onNewSchoolLocTxtVw((TextView)v, mSupportingTextView2, getPosition());
                } else {
                    mItemClickListener.onItemClick(v, getPosition());
                }
            }
        }
    }

    public OnboardSchoolsSearchRecycAdapter(Context context) {
        mContext = context;
    }

    public OnboardSchoolsSearchRecycAdapter(Context context, List<NetworkNode> schoolsList, ArrayList<String> footerStringArgList) {
        mContext = context;
        this.items = schoolsList;

        this.footerStringArgList = footerStringArgList;

        countryMap = new HashMap<String, String>();
        String[] countries = context.getResources().getStringArray(R.array.countries);
        for (String s : countries) {
            String[] pair = s.split("\\|");
            String countryName = pair[0];
            String abbrev = pair[1];
            countryMap.put(abbrev, countryName);
        }
    }

    @Override
    public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new footer holder replaces footerViewHolder, so the field always points at the
        // newest one.
        if (viewType == TYPE_FOOTER) {
            // Inflate the add-new-school footer
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.recyc_item_school_add_new, parent, false);
            footerViewHolder = new HeaderFooterViewHolder(v);
            return footerViewHolder;
        }
        // Otherwise inflate a standard layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_school_search, parent, false);
        return new HeaderFooterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HeaderFooterViewHolder vh, int position) {
        // Check for header first
        if (position < headers.size()) {
            // Add the header view to the view holder
            View v = headers.get(position);
            prepareHeaderFooterOnly(vh, v);
        // Check for footer
        } else if (position >= (headers.size() + items.size())) {
            // Add the footer view to the view holder
            View v = footers.get(position - items.size() - headers.size());
            // The footer index subtracts both counts. For example, position 6 with 1 header and 5
            // items is footer 0.
            prepareHeaderFooterOnly(vh, v);
        } else {
            // Otherwise it is a standard view holder
            NetworkNode networkNode = items.get(position - headers.size());
            vh.placeName.setText(networkNode.getName());
            NetworkSubTypeEnum type = networkNode.getNetworkSubType();
            String typeStr;
            switch (type) {
                case UNIVERSITY:
                    typeStr = mContext.getString(R.string.type_university);
                    break;
                case HIGH_SCHOOL:
                    typeStr =  mContext.getString(R.string.type_highschool);
                    break;
                default:
                    typeStr =  mContext.getString(R.string.type_unknown);
                    break;
            }

            String schoolInfoStr;
            String country = networkNode.getCountry();
            // Same US/country rule as the other adapters; an unknown abbreviation is shown as is.
            if (country != null && country.equalsIgnoreCase("US")) {
                schoolInfoStr = String.format(mContext.getString(R.string.state_fmt), networkNode.getState());
                schoolInfoStr += ", USA";
            } else {
                String countryName = countryMap.get(networkNode.getCountry());
                if (countryName == null) {
                    countryName = country != null ? country : "";
                }
                schoolInfoStr = String.format(mContext.getString(R.string.country_fmt), countryName);
            }

            // The user count is formatted with grouping separators, e.g. 25000 becomes "25,000" in
            // an English locale, and is followed by the students label.
            schoolInfoStr += " \u2022 " + new DecimalFormat("###,###,###").format(networkNode.getNumUsers())
                    + " " + mContext.getString(R.string.students_only);
            vh.placeNum.setText(schoolInfoStr);
        }
    }

    /**
     * Wires a header or footer view into the given holder. It fills the form fields from
     * footerStringArgList, keeps slot 0 in step with the name field and makes footerViewHolder
     * handle the form's clicks. The view must contain school_name_tv, school_name,
     * add_school_txtv, next_btn, school_type and state_country_name.
     */
    private void prepareHeaderFooterOnly(HeaderFooterViewHolder vh, View view) {
        final TextView schoolNameTv = (TextView) view.findViewById(R.id.school_name_tv);

        schoolNameEdtTxtVw = (EditText) view.findViewById(R.id.school_name);
        TextView addSchoolText = (TextView) view.findViewById(R.id.add_school_txtv);
        addSchoolText.setText(footerStringArgList.get(1));
        Button nextBtn = (Button) view.findViewById(R.id.next_btn);
        // The watcher from the previous bind is kept in the field's tag under R.id.school_name and
        // removed first. This way repeated binds of the same view leave one watcher rather than a
        // growing stack.
        Object oldWatcher = schoolNameEdtTxtVw.getTag(R.id.school_name);
        if (oldWatcher instanceof TextWatcher) {
            schoolNameEdtTxtVw.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is stored in slot 0 and mirrored into the name label.
                footerStringArgList.set(0, s.toString());
                schoolNameTv.setText(s);
            }
        };
        schoolNameEdtTxtVw.addTextChangedListener(nameWatcher);
        schoolNameEdtTxtVw.setTag(R.id.school_name, nameWatcher);
        // The watcher is already attached, so each setText below also runs afterTextChanged and
        // writes the shown text into slot 0. An empty slot 0 therefore holds the add_new_school
        // text after this bind.
        String thisSchoolStr = footerStringArgList.get(0);
        if (null != schoolNameTv && null != schoolNameEdtTxtVw) {
            if (!StringUtils.isNullOrEmpty(thisSchoolStr)) {
                schoolNameTv.setText(thisSchoolStr);
                schoolNameEdtTxtVw.setText(thisSchoolStr);
            } else {
                schoolNameTv.setText(mContext.getString(R.string.add_new_school));
                schoolNameEdtTxtVw.setText(mContext.getString(R.string.add_new_school));
            }
        }

        TextView schoolTypeTxtVw = (TextView) view.findViewById(R.id.school_type);
        schoolTypeTxtVw.setText(footerStringArgList.get(2));

        TextView stateOrCountryTv = (TextView) view.findViewById(R.id.state_country_name);
        stateOrCountryTv.setText(footerStringArgList.get(3));
        // Stored so that the Next click reports this field's location text.
        footerLocTv = stateOrCountryTv;

        // Clicks on these controls are sent to the newest footer holder, whose onClick routes them
        // by view type and id.
        schoolTypeTxtVw.setOnClickListener(footerViewHolder);
        stateOrCountryTv.setOnClickListener(footerViewHolder);
        nextBtn.setOnClickListener(footerViewHolder);

        // The container is emptied first, so after addView it holds only this header or footer
        // view.
        vh.unExpandedHolder.removeAllViews();
        vh.unExpandedHolder.addView(view);
        // Puts the cursor after the last character and focuses the name field, so typing continues
        // the current text.
        schoolNameEdtTxtVw.setSelection(schoolNameEdtTxtVw.getText().length());
        schoolNameEdtTxtVw.requestFocus();
    }


    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    // Callbacks for list item clicks and the new-school footer controls
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

        /**
         * Each form callback gets the clicked view, the holder's expanded section and its adapter
         * position. The Next callback also receives the name and location text as they read at
         * click time.
         */
        public void onNewSchoolTypeTxtVw(TextView holder, LinearLayout layout, int position);
        public void onNewSchoolLocTxtVw(TextView holder, LinearLayout layout, int position);
        public void onNewSchoolNextBtn(View holder, LinearLayout layout,
                                       int position, CharSequence name, CharSequence location);
    }
}
