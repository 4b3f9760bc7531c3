/*
 * Shows the power-creator program screen, binding a PcpStatusLayout model into the fragment_pcp
 * layout and offering buttons to create a deck or open an info page, each replaced by a toast
 * while offline. onCreateView builds or reuses the model; onActivityCreated then reads VIP flags
 * and a content count from default SharedPreferences and passes a trigger string to
 * showCreatorDialog, which fills the model's title, check states, button text and status line. The
 * model survives configuration changes because the instance is retained, and is dropped in
 * onDestroy. The static setFont binding adapter lets layouts load fonts from assets.
 */
package com.calnorel.ui.pcp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.databinding.FragmentPcpBinding;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.viewmodels.PcpStatusLayout;
import com.calnorel.util.StringUtils;

public class PowerCreatorFragment extends AbstractSbFragment {

   private SharedPreferences mSharedPrefs;
   /**
    * Set from preferences in onActivityCreated; showCreatorDialog changes nothing while it is
    * false.
    */
   private boolean isPcpVipProgramActive = false;
   private boolean isPowerCreator = false;
   private String expireDateStr = "";
   /**
    * Shared by the binding and showCreatorDialog, so writes to it update the bound views.
    */
   private PcpStatusLayout pcpStatusLayout;


   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Retaining the instance keeps pcpStatusLayout across configuration changes, so onCreateView
      // can reuse it with the state showCreatorDialog set.
      setRetainInstance(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                            Bundle savedInstanceState) {

      activityHelper.setActionBarToStandardMode(getActionBar(), R.string.powercreator_pgrm);
      FragmentPcpBinding mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_pcp,
              container, false);

      // Built here because onCreateView runs before onActivityCreated, and showCreatorDialog
      // writes into this object.
      if (pcpStatusLayout == null) {
         pcpStatusLayout = new PcpStatusLayout();
      }
      // Reset to the default text on each view creation; the vip branch of showCreatorDialog
      // replaces it afterwards.
      pcpStatusLayout.setMakebtntxt(getString(R.string.pcp_btn1_txt));
      mBinding.setPcpStatusLayout(pcpStatusLayout);

      mBinding.keepMakeBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (NetworkReceiver.isOnline()) {
               activityHelper.createDeck(getActivity(), null);
            } else {
               Toast.makeText(getActivity(),
                       R.string.offline_not_avail, Toast.LENGTH_LONG).show();
            }
         }
      });

      mBinding.readMoreBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (NetworkReceiver.isOnline()) {
               // Opens the address stored in creator_url with whichever app handles ACTION_VIEW
               // for it.
               Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString
                       (R.string.creator_url)));
               startActivity(i);
            } else {
               Toast.makeText(getActivity(),
                       R.string.offline_not_avail, Toast.LENGTH_LONG).show();
            }
         }
      });
      return mBinding.getRoot();
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {

      super.onActivityCreated(savedInstanceState);
      setRetainInstance(true);
      setHasOptionsMenu(true);

      mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

      isPcpVipProgramActive = mSharedPrefs.getBoolean("VIP_PROGRAM_ELIGIBLE", false);
      if (isPcpVipProgramActive) {
         isPowerCreator = mSharedPrefs.getBoolean("IS_POWERCREATOR", false);
         expireDateStr = mSharedPrefs.getString("PCP_EXPIRIATION_DATE", "");
         // A missing count reads as -1, which matches no branch below, so the model keeps its
         // defaults; a count of 1 selects one_content and 5 selects two_content.
         int pcpDocCount = mSharedPrefs.getInt("VIP_ELIGIBLE_COUNT", -1);
         // Creator status is tested before the count, so a creator gets the vip state whatever the
         // count is.
         if (isPowerCreator) {
            showCreatorDialog("vip");
         } else if (pcpDocCount == 0 || pcpDocCount == 1) {
            showCreatorDialog("one_content");
         } else if (pcpDocCount >= 2) {
            showCreatorDialog("two_content");
         }
      }
   }

   private void showCreatorDialog(String triggerStr) {

      if (isPcpVipProgramActive) {
         if (triggerStr.equals("vip") ||
                 triggerStr.equals("one_content") ||
                 triggerStr.equals("two_content")) {
            // Each trigger sets both check states: one_content clears both, two_content checks
            // only the first, vip checks both and also shows the status line.
            if (triggerStr.equals("one_content")) {

               pcpStatusLayout.setTitle(getString(R.string.pcp_heading1));
               pcpStatusLayout.setBtn1Chckd(false);
               pcpStatusLayout.setBtn2Chckd(false);
               pcpStatusLayout.setVisible(false);
            } else if (triggerStr.equals("two_content")) {

               pcpStatusLayout.setTitle(getString(R.string.pcp_heading2));
               pcpStatusLayout.setBtn1Chckd(true);
               pcpStatusLayout.setBtn2Chckd(false);
               pcpStatusLayout.setVisible(false);
            } else if (triggerStr.equals("vip")) {

               pcpStatusLayout.setTitle(getString(R.string.pcp_heading3));
               pcpStatusLayout.setBtn1Chckd(true);
               pcpStatusLayout.setBtn2Chckd(true);
               pcpStatusLayout.setMakebtntxt(getString(R.string.pcp_btn1b_txt));
               // Read from preferences again rather than taken from the field; an empty or missing
               // value falls back to the no_date text.
               expireDateStr = mSharedPrefs.getString("PCP_EXPIRIATION_DATE", "");
               if (StringUtils.isNullOrEmpty(expireDateStr)) {
                  expireDateStr = getString(R.string.no_date);
               }
               // pcp_status1 takes the date string as its format argument.
               String statusString = getString(R.string.pcp_status1,
                       expireDateStr);
               pcpStatusLayout.setStatustxt(statusString);
               pcpStatusLayout.setVisible(true);

            }
         }
      }
   }

   /**
    * Lets layouts set a TextView's typeface through a font attribute; a value of x.ttf loads
    * fonts/x.ttf from the assets.
    */
   @BindingAdapter("font")
   public static void setFont(TextView textView, String fontName) {
      textView.setTypeface(
              Typeface.createFromAsset(textView.getContext().getAssets(),
                      "fonts/" + fontName));
   }

   @Override
   public void onDetach() {
      super.onDetach();
   }

   @Override public void onDestroy() {
      super.onDestroy();
      // With the model dropped, the next onCreateView builds a fresh one.
      if (pcpStatusLayout != null) {
         pcpStatusLayout = null;
      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);

      // The menu is inflated only if the device is online when the menu is created, so the add
      // action stays absent until the menu is built again.
      if (NetworkReceiver.isOnline()) {
         inflater.inflate(R.menu.pcp_contribute, menu);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.add_cards:
            if (NetworkReceiver.isOnline()) {
               activityHelper.createDeck(getActivity(), null);
            } else {
               Toast.makeText(getActivity(),
                       R.string.offline_not_avail, Toast.LENGTH_LONG).show();
            }
            // Reported as handled even when offline, since the toast has already answered the tap.
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Sets the action bar title again each time the fragment resumes.
      activityHelper.setActionBarToStandardMode(getActionBar(),
              R.string.powercreator_pgrm);
      // Keeps the preferences instance read in onActivityCreated when one is already set.
      if (mSharedPrefs == null) {
         mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

      }
   }
}
