/*
 * Inflates the shared benefit-slide layout and fills its heading, icon, title, subtitle and
 * description with the first benefit's strings and the full-access icon. It keeps no state, and
 * the info fragment's carousel creates it for position 0 and for any out-of-range position.
 */
package com.calnorel.ui.upgrade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorel.R;

public class UpgradeInterstitialFirst extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade_interstitial_pager, container, false);
        // Each findViewById result is cast directly, so the shared layout must contain all five
        // ids with matching TextView and ImageView types.
        if (view != null) {
            ((TextView) view.findViewById(R.id.upgrade_interstitial_pager_top)).setText(R.string.pro_superpower_one);
            ((ImageView) view.findViewById(R.id.upgrade_interstitial_pager_image)).setImageResource(R.drawable.full_access_icon);
            ((TextView) view.findViewById(R.id.upgrade_interstitial_pager_bottom_title)).setText(R.string.upgrade_interstitial_one_title);
            ((TextView) view.findViewById(R.id.upgrade_interstitial_pager_bottom_subtitle)).setText(R.string.upgrade_interstitial_one_subtitle);
            ((TextView) view.findViewById(R.id.upgrade_interstitial_pager_text)).setText(R.string.upgrade_interstitial_one_description);
        }
        return view;
    }
}
