package com.calnorel.ui.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.FontUtils;

import java.util.List;

/**
 * Main Activity Left Navigation Drawer Adapter
 */
public class NavDrawerAdapter extends ArrayAdapter<NavDrawerListItem> {
    private Context context;
    private int layoutResID;
    private List<NavDrawerListItem> drawerItemList;

    /**
     * The same list goes to super, so getCount() and drawerItemList.get(position) stay in step.
     * The context must be an Activity for the inflater cast, and a SbMainActivity for the
     * add-button clicks.
     */
    public NavDrawerAdapter(Context context, int layoutResourceID, List<NavDrawerListItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context            = context;
        this.drawerItemList     = listItems;
        this.layoutResID        = layoutResourceID;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View view = convertView;
        DrawerItemHolder drawerHolder;

        // View holder pattern: views are looked up and fonts applied once per inflation, not on
        // every bind.
        if (view == null) {
            LayoutInflater inflater;
            inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder = new DrawerItemHolder();

            drawerHolder.addItemTv  = (TextView)        view.findViewById(R.id.drawer_itemName);
            FontUtils.setTypeface(view, R.id.drawer_itemName, R.string.font_light);
            drawerHolder.addClassTv  = (TextView)        view.findViewById(R.id.add_class);
            FontUtils.setTypeface(view, R.id.add_class, R.string.font_light);
            drawerHolder.addInterestTv  = (TextView)        view.findViewById(R.id.add_interest);
            FontUtils.setTypeface(view, R.id.add_interest, R.string.font_light);
            drawerHolder.separator  = (LinearLayout)    view.findViewById(R.id.list_separator);
            drawerHolder.icon_item  = (ImageView)       view.findViewById(R.id.drawer_icon);
            drawerHolder.icon_add1  = (ImageView)       view.findViewById(R.id.plus_icon_class);
            drawerHolder.icon_add2  = (ImageView)       view.findViewById(R.id.plus_icon_interests);
            drawerHolder.btnAddLayout = (LinearLayout)  view.findViewById(R.id.btn_add_class);
            drawerHolder.btnAddInterestLayout = (LinearLayout)  view.findViewById(R.id.btn_add_interest);
            drawerHolder.title      = (TextView)        view.findViewById(R.id.drawerTitle);
            drawerHolder.headerLayout=(LinearLayout)    view.findViewById(R.id.sectionheaderLayout);
            drawerHolder.itemLayout = (LinearLayout)    view.findViewById(R.id.itemLayout);
            drawerHolder.addLayout  = (LinearLayout)    view.findViewById(R.id.add_layout);
            view.setTag(drawerHolder);
        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        // There is a single view type, so a recycled row may come from any kind of item. Each
        // branch therefore sets the visibility of all four sections.
        NavDrawerListItem dItem = this.drawerItemList.get(position);

        // The order of checks matters. SEPARATOR has a null title, and a header has a title but no
        // ItemName2, so each test relies on the earlier ones having failed.
        if(dItem.isSeparator()) {
            drawerHolder.headerLayout.setVisibility(View.GONE);
            drawerHolder.itemLayout.setVisibility(View.GONE);
            drawerHolder.addLayout.setVisibility(View.GONE);
            drawerHolder.separator.setVisibility(View.VISIBLE);
        } else if(dItem.getTitle()!=null){
            // This is a Section header (ex.'My Classes')
            drawerHolder.headerLayout.setVisibility(View.VISIBLE);
            drawerHolder.itemLayout.setVisibility(View.GONE); //hide views of other parts of the list
            drawerHolder.addLayout.setVisibility(View.GONE);
            drawerHolder.separator.setVisibility(View.GONE);
            drawerHolder.title.setText(dItem.getTitle());
        } else if(dItem.getItemName2()!=null) {
            // This is an Add CLass/Add interest nav item
            drawerHolder.headerLayout.setVisibility(View.GONE);//hide views of other parts of the list
            drawerHolder.itemLayout.setVisibility(View.GONE);
            drawerHolder.addLayout.setVisibility(View.VISIBLE);
            drawerHolder.separator.setVisibility(View.GONE);

            // The current icon ids must be real drawable resources here. getDrawable throws for an
            // id like -1.
            drawerHolder.icon_add1.setImageDrawable(view.getResources().getDrawable(dItem.getImgCurrentResID()));
            drawerHolder.addClassTv.setText(dItem.getItemName());
            drawerHolder.addClassTv.setTextColor(dItem.getTxtCurrentColor());

            drawerHolder.icon_add2.setImageDrawable(view.getResources().getDrawable(dItem.getImgCurrentResID2()));
            drawerHolder.addInterestTv.setText(dItem.getItemName2());
            drawerHolder.addInterestTv.setTextColor(dItem.getTxtCurrentColor2());

            // Listeners are reassigned on every bind. A recycled view must not keep a handler from
            // its earlier use.
            drawerHolder.btnAddLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SbMainActivity)context).navDrawerAddClass();
                }
            });
            drawerHolder.btnAddInterestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SbMainActivity)context).navDrawerAddInterest();
                }
            });
        } else {
            // This is a nav item
            drawerHolder.headerLayout.setVisibility(View.GONE);//hide views of other parts of the list
            drawerHolder.addLayout.setVisibility(View.GONE);
            drawerHolder.itemLayout.setVisibility(View.VISIBLE);
            drawerHolder.separator.setVisibility(View.GONE);

            // Text color is not set for plain nav items. Only the add row uses the current text
            // colors.
            drawerHolder.icon_item.setImageDrawable(view.getResources().getDrawable(dItem.getImgCurrentResID()));

            drawerHolder.addItemTv.setText(dItem.getItemName());
        }

        return view;
    }


    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Kept at the default single type, which is why getView resets every section's visibility.
     */
    @Override
    public int getViewTypeCount() {return super.getViewTypeCount();}

    @Override
    public int getItemViewType(final int position) {
        return super.getItemViewType(position);
    }

    /**
     * Holds the child views of one row so getView can rebind without calling findViewById.
     */
    private static class DrawerItemHolder {
        TextView addItemTv;
        TextView addClassTv;
        TextView addInterestTv;
        LinearLayout separator;
        ImageView icon_item;
        ImageView icon_add1;
        ImageView icon_add2;
        LinearLayout btnAddLayout;
        LinearLayout btnAddInterestLayout;
        TextView title;
        LinearLayout headerLayout, itemLayout, addLayout;
    }

    /**
     * Triggered when the user selects / clicks a views from the NavigationDrawer
     * Changes the icon for the current selected view to highlighted icon.
     * Changes the text color of selected add_class/add_interest to highlighted.
     * @param thisPos - position of icon (in an Array list in NavDrawer) to hilite
     * @param thisAddPos - ex: Add Class/Add Interest
     *                   - 0 for 1st position (add_class) or 1 for 2nd position (add_interest)
     */
    public void selectedHilightIcon (int thisPos, int thisAddPos){
        //Check if positon returned does not go out of range and if it does not have -1 value, which some positions do have
        if (thisPos>=0 && thisPos<drawerItemList.size()) {
            NavDrawerListItem dItem = this.drawerItemList.get(thisPos);

            if (dItem.getImgHiliteResID() >= 0) {
                if(thisAddPos==0){
                    dItem.setImgCurrentHiliteResID();
                    //Change the text color for the 1st position(add class) in drawernav
                    dItem.setTxtCurrentHiliteColor();
                } else if (thisAddPos==1) {
                    dItem.setImgCurrentHiliteResID2();
                    //Change the text color for the 2nd position(add interest) in drawernav
                    dItem.setTxtCurrentHiliteColor2();
                } else {
                    // Any thisAddPos other than 0 or 1 switches the first icon only and leaves the
                    // text color unchanged.
                    dItem.setImgCurrentHiliteResID();
                }
            }
        }
    }

    /**
     * Triggered when the user selects / clicks another views from the NavigationDrawer
     * Changes back the icon to regular icon for views previously selected.
     * Changes the text color of views previously selected back to regular/initial color.
     * @param thisPos - position of icon (in an Array list in NavDrawer) to un-hilite
     * @param thisAddPos - ex: Add Class/Add Interest
     *                   - 0 for 1st position (add_class) or 1 for 2nd position (add_interest)
     */
    public void unHilightIcon (int thisPos, int thisAddPos){
        //Check if positon returned does not go out of range and if it does not have -1 value, which some positions do have
        if (thisPos>=0 && thisPos<drawerItemList.size()) {
            NavDrawerListItem dItem = this.drawerItemList.get(thisPos);
            if (dItem.getImgResID() > 0) {
                if(thisAddPos==0){
                    dItem.resetImgCurrentResID();
                    //Change the text color back to regular/initial color for 1st position(add class) in drawernav
                    dItem.resetTxtCurrentHiliteColor();
                } else if (thisAddPos==1) {
                    dItem.resetImgCurrentResID2();
                    //Change the text color back to regular/initial color for 2nd position(add interest) in drawernav
                    dItem.resetTxtCurrentHiliteColor2();
                } else {
                    // Any other thisAddPos restores only the first icon. Text color is left
                    // unchanged.
                    dItem.resetImgCurrentResID();
                }
            }
        }
    }
}
