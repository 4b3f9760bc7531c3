/*
 * Feeds a RecyclerView with one row per NetworkNode, inflating recyc_item_onboard and showing each
 * node's name beside a checkbox. The three-argument constructor stores the node list and the
 * chosen-school list. It also builds a map from country abbreviation to country name out of the
 * countries string array. getItemCount and onBindViewHolder read the node list stored by that
 * constructor. Taps on a row's main holder go to the OnItemClickListener set through
 * setOnItemClickListener, together with the row's position.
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

import com.calnorel.R;
import com.calnorel.ui.schoolpairing.NetworkNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnboardMultiSchoolsRecycAdapter extends RecyclerView.Adapter<OnboardMultiSchoolsRecycAdapter.ViewHolder> {
    private List<NetworkNode> networkNodeList;
    Context mContext;
    private ArrayList<Integer> chosenSchoolList;
    private Map<String,String> countryMap;

    public OnboardMultiSchoolsRecycAdapter(Context context) {
        mContext = context;
    }

    public OnboardMultiSchoolsRecycAdapter(Context context, List<NetworkNode> schoolsList, ArrayList<Integer> chosenSchoolList) {
        mContext = context;
        this.networkNodeList = schoolsList;
        this.chosenSchoolList = chosenSchoolList;

        countryMap = new HashMap<String, String>();
        String[] countries = context.getResources().getStringArray(R.array.countries);
        for (String s : countries) {
            // split takes a regular expression, so the pipe is escaped. Each entry is read as
            // name|abbreviation, e.g. "France|FR" yields the map entry FR -> France. An entry
            // without a pipe makes pair[1] throw ArrayIndexOutOfBoundsException.
            String[] pair = s.split("\\|");
            String countryName = pair[0];
            String abbrev = pair[1];
            // A repeated abbreviation keeps the name from the later array entry.
            countryMap.put(abbrev, countryName);
        }
    }

    @Override
    public OnboardMultiSchoolsRecycAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_onboard, parent, false);
        return new OnboardMultiSchoolsRecycAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OnboardMultiSchoolsRecycAdapter.ViewHolder holder, int position) {
        NetworkNode networkNode = networkNodeList.get(position);
        holder.schoolName.setText(networkNode.getName());
        // Every bind clears the checkbox, so a recycled row never carries a tick over from the
        // item it showed before.
        holder.placeCheckBox.setChecked(false);
    }

    @Override
    public int getItemCount() {
        return networkNodeList.size();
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
            // Only the main holder listens, so a tap anywhere in it is handled by
            // ViewHolder.onClick.
            placeHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the whole item view and the holder's current position, and does nothing
            // while no listener has been registered.
            if (mItemClickListener != null) {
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
