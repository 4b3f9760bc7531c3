/*
 * Supplies the rows of a school-picking list, building each row from a NetworkNode according to
 * its row type: a school entry, a section header, an "adding school" header or an add-school
 * action row. The list is replaced as a whole through updateContent, which notifies the list to
 * redraw; the two-argument form also stores the typed school name that the action row shows and
 * forwards. Tapping a school row passes the choice to the hosting SelectSchoolActivity, so the
 * context given to the constructor must be that activity. Tapping the action row starts
 * NewSchoolRequestActivity for a result. Country abbreviations are turned into display names
 * through a map built once in the constructor from a string-array resource.
 */
package com.calnorel.ui.schoolpairing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SchoolContentAdapter extends BaseAdapter {
    private final static String TAG = SchoolContentAdapter.class.getSimpleName();

    /**
     * Replaced, not copied, by updateContent, so the caller's list becomes the adapter's backing
     * list.
     */
    private ArrayList<NetworkNode> content;
    private final Context context;
    private String schoolName;
    private final Map<String, String> countryMap;
    private boolean includeClickListener;

    public SchoolContentAdapter(Context c) {
        content = new ArrayList<NetworkNode>();
        context = c;

        // Parse the string country/abbreviation array into a map
        countryMap = new HashMap<String, String>();
        // Each array entry holds a name and an abbreviation separated by a literal pipe. The map
        // is keyed by abbreviation, so an entry "Name|AB" maps "AB" to "Name", and a repeated
        // abbreviation keeps the last name read.
        String[] countries = c.getResources().getStringArray(R.array.countries);
        for (String country : countries) {
            String[] fields = country.split("\\|");
            String name = fields[0];
            String abbreviation = fields[1];
            countryMap.put(abbreviation, name);
        }
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The key's id is narrowed with intValue and then widened back to long.
        return content.get(position).getKey().getId().intValue();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if ((content == null) || (position > (content.size() - 1))) {
            Log.e("SchoolContentAdapter", "position not in content?");
        }

        final NetworkNode networkNode = content.get(position);
        final View rowView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (networkNode.getRowType()) {
            case NODE:
                final int rowPosition = position;
                // A recycled view is reused only if its tag holds this same row type. Each branch
                // tags the views it inflates with the node's row type, which is what lets later
                // calls match them.
                if (convertView != null && ((NetworkNode.RowType)convertView.getTag()) == NetworkNode.RowType.NODE) {
                    rowView = convertView;
                } else {
                    rowView = inflater.inflate(R.layout.listview_item_school_location, null);
                    rowView.setTag(networkNode.getRowType());

                }

                TextView tv = (TextView) rowView.findViewById(R.id.school_choice_tv);
                tv.setText(networkNode.getName());

                TextView statetv = (TextView) rowView.findViewById(R.id.textview_school_info);

                String schoolTypeText;
                NetworkSubTypeEnum type = networkNode.getNetworkSubType();

                // Only the university and high-school sub-types get their own label; every other
                // sub-type falls to the unknown label.
                switch (type) {
                    case UNIVERSITY:
                        schoolTypeText = context.getString(R.string.type_university);
                        break;
                    case HIGH_SCHOOL:
                        schoolTypeText = context.getString(R.string.type_highschool);
                        break;
                    default:
                        schoolTypeText = context.getString(R.string.type_unknown);
                }

                String infoText = null;

                String country = networkNode.getCountry();
                // The match is case-insensitive, so "us" also counts. US schools show the
                // formatted state followed by ", USA"; all others show the country name looked up
                // by abbreviation.
                if (country != null && country.equalsIgnoreCase("US")) {

                    // Display the state for US schools
                    infoText = String.format(context.getString(R.string.state_fmt), networkNode.getState());
                    infoText = infoText + ", USA";

                } else {
                    // Fall back to displaying the country
                    String abbreviation = networkNode.getCountry();
                    String countryName = countryMap.get(abbreviation);
                    String formatString = context.getString(R.string.country_fmt);
                    infoText = String.format(formatString, countryName);
                }

                // The location text and the school-type label are joined by three spaces, e.g.
                // "<location>   <type>".
                statetv.setText(String.format("%s   %s", infoText, schoolTypeText));

                final View rowViewSnapshot = rowView;

                // The listener is set again on every bind, so a recycled row always reports the
                // node, position and view it was last bound to.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The high-school flag and key id are read at click time from the node
                        // captured when the row was bound.
                        boolean highschool = networkNode.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
                        int id = networkNode.getKey().getId();
                        SelectSchoolActivity selectActivity = (SelectSchoolActivity) context;
                        selectActivity.schoolListChoice(rowPosition, rowViewSnapshot, parent, id, highschool, networkNode);
                    }
                });
                break;
            case HEADER_ADDING_SCHOOL:
                if (convertView != null && ((NetworkNode.RowType)convertView.getTag()) == NetworkNode.RowType.HEADER_ADDING_SCHOOL) {
                    rowView = convertView;
                } else {
                    rowView = inflater.inflate(R.layout.listview_item_school_simple, null);
                    rowView.setTag(networkNode.getRowType());
                }

                TextView headerTv = (TextView) rowView.findViewById(R.id.folder_name);
                headerTv.setText(context.getString(R.string.adding_school_message));
                break;
            case ACTION_ADD_SCHOOL:
                if (convertView != null && ((NetworkNode.RowType)convertView.getTag()) == NetworkNode.RowType.ACTION_ADD_SCHOOL) {
                    rowView = convertView;
                } else {
                    rowView = inflater.inflate(R.layout.listview_item_school_simple, null);
                    rowView.setTag(networkNode.getRowType());

                }

                TextView slabel = (TextView) rowView.findViewById(R.id.folder_name);
                FontUtils.setTypeface(rowView, R.id.folder_name, R.string.font_light);
                // schoolName is set only by the two-argument updateContent, so the label shows
                // whatever name that call last stored.
                slabel.setText(String.format(context.getString(R.string.add_school_label_fmt), schoolName));

                rowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent newSchoolRequest = new Intent();
                        newSchoolRequest.putExtra("SCHOOL_NAME", schoolName);
                        newSchoolRequest.setClass(context, NewSchoolRequestActivity.class);

                        // This local context, taken from the clicked view, shadows the field. The
                        // result comes back with request code 12 to the activity that owns the
                        // view.
                        final Context context = v.getContext();
                        ((Activity) context).startActivityForResult(newSchoolRequest, 12);
                    }
                });

                break;

            // Plain headers and any row type not listed above share the section-header layout and
            // show the node's name.
            case HEADER:
            default:
                if (convertView != null && ((NetworkNode.RowType)convertView.getTag()) == NetworkNode.RowType.HEADER) {
                    rowView = convertView;
                } else {
                    rowView = inflater.inflate(R.layout.listview_row_head_section, null);
                    rowView.setTag(networkNode.getRowType());
                }
                TextView title = (TextView) rowView.findViewById(R.id.title);
                FontUtils.setTypeface(rowView, R.id.title, R.string.font_thinitalic);
                title.setText(networkNode.getName());
                break;
        }
        return rowView;
    }

    /**
     * Replaces the rows first, through the one-argument form, then stores the name that the
     * add-school row shows and sends on.
     */
    public void updateContent(ArrayList<NetworkNode> someContent, String schoolName) {
        updateContent(someContent);
        this.schoolName = schoolName;
    }

    public void updateContent(ArrayList<NetworkNode> someContent) {
        content = someContent;
        notifyDataSetChanged();
    }

    public boolean isIncludeClickListener() {
        return includeClickListener;
    }

    public void setIncludeClickListener(boolean someIncludeClickListener) {
        includeClickListener = someIncludeClickListener;
    }


}
