/*
 * Shows suggested terms in a RecyclerView, each row a bullet and a text, with the first and last
 * entries treated as prompts that get no bullet. Entries are HTML strings that onBindViewHolder
 * turns into plain text. A click on any row except position 0 calls the registered listener,
 * colours that row and stores its position in a static field that every instance shares. Later
 * binds then paint only that position highlighted, until clearHilight resets it.
 */
package com.calnorel.ui.cardcreate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnorel.R;

import java.util.ArrayList;
import java.util.List;

public class SuggTermsRecyclerViewAdapter extends RecyclerView.Adapter<SuggTermsRecyclerViewAdapter.ItemHolder> {


    private LayoutInflater layoutInflater;

    private OnItemClickListener onItemClickListener;
    private List<String> itemsNameList;
    private Spanned frontSpanned;
    /**
     * Static, so each constructor overwrites it and every instance's binds and clicks use the
     * context of the adapter built last.
     */
    private static Context mContext;

    //saves highlight purpose user clicks
    private static int currHilightPos = -1;

    /**
     * Starts with its own empty list, so rows appear only through add.
     */
    public SuggTermsRecyclerViewAdapter(Context context){
        this.layoutInflater = LayoutInflater.from(context);
        mContext = context;
        itemsNameList = new ArrayList<>();
    }

    /**
     * This constructor sets the static mContext, which binding and clicks read for text
     * colours.
     */
    public SuggTermsRecyclerViewAdapter(Context context, List<String> iNames){
        // Keeps the caller's list itself rather than a copy, so add and remove below also change
        // that list.
        this.layoutInflater = LayoutInflater.from(context);
        mContext = context;
        itemsNameList = iNames;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.sugg_term_recyc_item, parent,false);

        return new ItemHolder(itemView,this);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        // Positions past the list end leave the row's previous text and colours untouched.
        if(position < itemsNameList.size()) {

            // Html.fromHtml parses the markup and toString drops the styling, so for example
            // "<b>cell</b>" shows as plain "cell".
            frontSpanned = Html.fromHtml(itemsNameList.get(position));
            itemHolder.setItemName(frontSpanned.toString());
             //removes bullet point for the first and last items - these are prompt texts
            if(position != 0 && position != itemsNameList.size()-1) {
                itemHolder.textItemBullet.setVisibility(View.VISIBLE);
            }
            else{
                itemHolder.textItemBullet.setVisibility(View.GONE);
            }


            //set highlight color if it is currently clicked
            if(position == currHilightPos){
                itemHolder.textItemName.setTextColor(mContext.getResources().getColor(R.color.bluelight));
            }else{
                itemHolder.textItemName.setTextColor(mContext.getResources().getColor(R.color.gray125));
            }


        }
    }

    @Override
    public int getItemCount() {
        return itemsNameList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener(){
        return this.onItemClickListener;
    }

    public interface OnItemClickListener{
        /**
         * hilightPos is the position highlighted before this click, or -1 if there is none.
         */
        void onItemClick(ItemHolder item, int position, int hilightPos);
    }


    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView textItemName;
        TextView textItemBullet;
        private SuggTermsRecyclerViewAdapter parent;

        public ItemHolder(View itemView, SuggTermsRecyclerViewAdapter parent){
            super(itemView);
            // The holder is its own click listener, so each row's clicks reach onClick with that
            // row's adapter position.
            itemView.setOnClickListener(this);

            this.parent = parent;
            textItemName = (TextView)itemView.findViewById(R.id.item_name);
            textItemBullet = (TextView)itemView.findViewById(R.id.sugg_bullet);

        }

        public void setItemName(CharSequence itemName){
            this.textItemName.setText(itemName);
        }

        public CharSequence getItemName(){
            return textItemName.getText();
        }

        @Override
        public void onClick(View v) {

            //Only allow to click on item that is not the prompt text
            if(getPosition() != 0) {
                if (parent.getOnItemClickListener() != null) {
                    // The listener runs before currHilightPos changes, so it still receives the
                    // previous highlighted position. This method does not recolour that row, and
                    // the listener can use the position to refresh it.
                    parent.getOnItemClickListener().onItemClick(this, getPosition(), currHilightPos);
                }

                //set highlight color
                textItemName.setTextColor(mContext.getResources().getColor(R.color.bluelight));
                currHilightPos = getPosition();
            }


        }
    }

    public void add(int location, String iName){
        // location must be between 0 and the list size, or List.add throws
        // IndexOutOfBoundsException.
        itemsNameList.add(location, iName);

        notifyItemInserted(location);
    }

    public void remove(int location){
        // A location at or past the end is ignored; a negative one still reaches List.remove and
        // throws.
        if(location < itemsNameList.size()){
            itemsNameList.remove(location);
            notifyItemRemoved(location);
        }
    }

    public void clearHilight(){
        // Only resets the stored position; rows already drawn keep their colour until they are
        // bound again.
        currHilightPos = -1;
    }

}
