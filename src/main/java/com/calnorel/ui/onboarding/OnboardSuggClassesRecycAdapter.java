/*
 * Feeds a RecyclerView with one row per FamilyDisplay, showing its title-cased name and either an
 * instructor line with a checkbox or a member count with a button. The constructor's arguments
 * choose which of three row layouts onCreateViewHolder inflates, and the same onboarding flag
 * tells each ViewHolder which container type to look up, so the two must agree. onBindViewHolder
 * reads classesList and instrList at the same position. Taps on a row or its checkbox go to the
 * listener given to setOnItemClickListener.
 */
package com.calnorel.ui.onboarding;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class OnboardSuggClassesRecycAdapter extends RecyclerView.Adapter<OnboardSuggClassesRecycAdapter
        .ViewHolder> {

   Context mContext;

   private List<FamilyDisplay> classesList;
   /**
    * Indexed in step with classesList but may be shorter; a missing or empty entry means the row
    * shows a member count instead of an instructor.
    */
   private List<String> instrList;

   String instructorColonStr;
   String people;
   /**
    * Left false by the userType constructor, so teacher rows take the ConstraintLayout lookup in
    * ViewHolder.
    */
   private boolean mIsOnboarding;
   /**
    * Set only by the last constructor; otherwise null, which never equals TEACHER.
    */
   private UserTypeEnum userType;
   private static final String TAG = OnboardSuggClassesRecycAdapter.class.getSimpleName();


   public OnboardSuggClassesRecycAdapter(Context context) {
      mContext = context;
   }


   public OnboardSuggClassesRecycAdapter(List<FamilyDisplay> classesList, List<String>
           instrList, String people,
                                         String instructorColonStr, boolean isOnboarding) {
      Log.d(TAG, "Logging: instrList " + instrList);
      this.classesList = classesList;
      this.instrList = instrList;
      this.people = people;
      this.instructorColonStr = instructorColonStr;
      mIsOnboarding = isOnboarding;

   }

   public OnboardSuggClassesRecycAdapter(List<FamilyDisplay> classesList, List<String>
           instrList, String people,
                                         String instructorColonStr, UserTypeEnum userType) {

      this.classesList = classesList;
      this.instrList = instrList;
      this.people = people;
      this.instructorColonStr = instructorColonStr;
      this.userType = userType;


   }


   /**
    * Picks the row layout: the teacher layout for teachers, the original layout while
    * onboarding, and the standard layout otherwise.
    */
   @Override
   public OnboardSuggClassesRecycAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int
           viewType) {
      // Create a new view.
      View v;

      if (userType == UserTypeEnum.TEACHER) {
         v = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.recyc_item_onboard_sugg_class_teacher, parent, false);
      } else if (mIsOnboarding) {
         v = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.recyc_item_onboard_sugg_class_orig, parent, false);
      } else {
         v = LayoutInflater.from(parent.getContext())
                 .inflate(R.layout.recyc_item_onboard_sugg_class, parent, false);
      }
      return new ViewHolder(v);

   }


   @Override
   public void onBindViewHolder(OnboardSuggClassesRecycAdapter.ViewHolder holder, int position) {

      FamilyDisplay place = classesList.get(position);

      holder.placeName.setText(StringUtils.titleCaseSkipAlphNum(place.getFullName()));

      // The size check keeps a shorter instrList from throwing: with 3 classes and 2 names, row 2
      // falls through to the member-count branch.
      if (position < instrList.size() && !StringUtils.isNullOrEmpty(instrList.get(position))) {
         holder.placeNum.setText(instructorColonStr + instrList.get(position));
         // INVISIBLE keeps the button's space, so the row does not shift while the checkbox is
         // shown.
         holder.placeBtn.setVisibility(View.INVISIBLE);
         holder.imgCheckbox.setVisibility(View.VISIBLE);
      } else {
         // With size 12 and people set to " members" the text is "12 members"; people is appended
         // as given, so it must carry its own spacing.
         holder.placeNum.setText(Integer.toString(place.getSize().intValue()) + people);
         holder.placeBtn.setVisibility(View.VISIBLE);
         holder.imgCheckbox.setVisibility(View.GONE);
      }
   }


   public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      public ConstraintLayout placeHolder;
      public LinearLayout placeHolder2;
      public TextView placeName;
      public TextView placeNum;
      public Button placeBtn;
      public ImageView imgCheckbox;


      public ViewHolder(View itemView) {


         super(itemView);

         // The casts assume main_layout is a LinearLayout in the onboarding layout and a
         // ConstraintLayout in the other two, so this flag must match the choice made in
         // onCreateViewHolder.
         if (mIsOnboarding) {
            placeHolder2 = (LinearLayout) itemView.findViewById(R.id.main_layout);
         } else {
            placeHolder = (ConstraintLayout) itemView.findViewById(R.id.main_layout);
         }
         placeName = (TextView) itemView.findViewById(R.id.placeName);
         placeNum = (TextView) itemView.findViewById(R.id.placeName2);
         placeBtn = (Button) itemView.findViewById(R.id.placeBtn);
         imgCheckbox = (ImageView) itemView.findViewById(R.id.img_checkbox);

         // Only one of the two container fields gets set, so each is null-checked before its click
         // is wired.
         if (placeHolder != null) {
            placeHolder.setOnClickListener(this);
         }
         if (placeHolder2 != null) {
            placeHolder2.setOnClickListener(this);
         }

         imgCheckbox.setOnClickListener(this);

      }


      @Override
      public void onClick(View v) {

         // Taps are dropped while no listener has been set.
         if (mItemClickListener != null) {
            // imgCheckbox is the only ImageView given this listener, so this separates checkbox
            // taps from row taps and passes the row's button along for the listener to change.
            if (v instanceof ImageView) {
               mItemClickListener.onCheckImgClick((ImageView) v, placeBtn, getPosition());
            } else {
               mItemClickListener.onItemClick(itemView, getPosition());
            }
         }
      }


   }

   @Override
   public int getItemCount() {
      return classesList.size();
   }


   // allows clicks events to be caught
   public void setOnItemClickListener(OnItemClickListener itemClickListener) {
      this.mItemClickListener = itemClickListener;
   }

   public interface OnItemClickListener {
      void onItemClick(View view, int position);

      void onCheckImgClick(ImageView view, Button btnView, int position);
   }

   /**
    * Read by each ViewHolder at tap time, so a listener set after rows are bound still receives
    * their clicks.
    */
   OnItemClickListener mItemClickListener;

}
