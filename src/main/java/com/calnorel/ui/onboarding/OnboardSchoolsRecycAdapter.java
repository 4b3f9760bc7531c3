/*
 * Builds onboarding list rows for NetworkDistanceDisplay entries. Each row shows the school name,
 * a location line and the user count, and ticks its checkbox according to the chosen-school list
 * passed in. The three-argument constructor stores both lists and prepares an
 * abbreviation-to-country-name map from the countries string array. onBindViewHolder uses that map
 * for non-US schools. Row taps go through ViewHolder.onClick to the listener set with
 * setOnItemClickListener.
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

import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnboardSchoolsRecycAdapter extends RecyclerView.Adapter<OnboardSchoolsRecycAdapter.ViewHolder> {
    private List<NetworkDistanceDisplay> networkDistanceDisplayList;
    Context mContext;
    private ArrayList<Integer> chosenSchoolList;
    private Map<String,String> countryMap;

    public OnboardSchoolsRecycAdapter(Context context) {
        mContext = context;
    }

    public OnboardSchoolsRecycAdapter(Context context, List<NetworkDistanceDisplay> schoolsList, ArrayList<Integer> chosenSchoolList) {
        mContext = context;
        this.networkDistanceDisplayList = schoolsList;
        this.chosenSchoolList = chosenSchoolList;

        countryMap = new HashMap<String, String>();
        String[] countries = context.getResources().getStringArray(R.array.countries);
        for (String s : countries) {
            // Entries are name|abbreviation, and the pipe is escaped because split takes a regex.
            // The map is keyed by the abbreviation, so a school's country code can be looked up
            // directly in onBindViewHolder.
            String[] pair = s.split("\\|");
            String countryName = pair[0];
            String abbrev = pair[1];
            countryMap.put(abbrev, countryName);
        }
    }

    @Override
    public OnboardSchoolsRecycAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard, parent, false);
        return new OnboardSchoolsRecycAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OnboardSchoolsRecycAdapter.ViewHolder holder, int position) {
        NetworkDistanceDisplay networkDistanceDisplay = networkDistanceDisplayList.get(position);
        holder.schoolName.setText(networkDistanceDisplay.getName());

        // The switch picks a localized type label, and any subtype other than UNIVERSITY or
        // HIGH_SCHOOL falls to type_unknown.
        NetworkSubTypeEnum type = networkDistanceDisplay.getSubType();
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
        String country = networkDistanceDisplay.getCountry();
        // US is matched case-insensitively, so "us" and "US" both take this branch. It describes
        // the school by its state through state_fmt plus a literal ", USA". Every other country
        // code is turned into a full name through countryMap.
        if (country != null && country.equalsIgnoreCase("US")) {
            schoolInfoStr = String.format(mContext.getString(R.string.state_fmt), networkDistanceDisplay.getState());
            schoolInfoStr += ", USA";
        } else {
            String countryName = countryMap.get(networkDistanceDisplay.getCountry());
            schoolInfoStr = String.format(mContext.getString(R.string.country_fmt), countryName);
        }

        // Appends a bullet separator, the user count with grouping separators and the students
        // label. For example, 1234567 becomes "1,234,567" in an English locale.
        schoolInfoStr += " \u2022 " + new DecimalFormat("###,###,###").format(networkDistanceDisplay.getUsers())
                + " " + mContext.getString(R.string.students_only);
        holder.schoolInfo.setText(schoolInfoStr);
        // chosenSchoolList is read by row position. A value of zero or more ticks the box and a
        // negative value clears it. When the list is null or shorter than the position, the
        // checkbox is left as it is.
        if (chosenSchoolList != null && position < chosenSchoolList.size()) {
            //Check if school is chosen
            if (chosenSchoolList.get(position) >= 0) {
                //If so check the checkbox
                holder.placeCheckBox.setChecked(true);
            } else {
                holder.placeCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return networkDistanceDisplayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout placeHolder;
        public LinearLayout schoolNameHolder;
        public TextView schoolName;
        public TextView schoolInfo;
        public CheckBox placeCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            placeHolder = (RelativeLayout) itemView.findViewById(R.id.mainHolder);
            schoolNameHolder = (LinearLayout) itemView.findViewById(R.id.placeNameHolder);
            schoolName = (TextView) itemView.findViewById(R.id.placeName);
            schoolInfo = (TextView) itemView.findViewById(R.id.placeName2);
            placeCheckBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            placeHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Sends the whole item view and the holder's position, only once a listener has
                // been registered.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    // Callback for clicks on list items
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
