/*
 * Supplies the third page of an upgrade interstitial pager: it inflates the shared pager page
 * layout and fills its top text, image, bottom title, subtitle and description with this page's
 * string and drawable resources.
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

public class UpgradeInterstitialThird extends Fragment {

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot returns the page view itself, so the pager can attach it
        // to the container.
        View layout = inflater.inflate(R.layout.fragment_upgrade_interstitial_pager, container, false);
        // Every lookup below assumes the shared layout has all five ids; a missing id gives null
        // and the setText or setImageResource call on it throws.
        if (layout != null) {
            TextView textTop = (TextView)layout.findViewById(R.id.upgrade_interstitial_pager_top);
            textTop.setText(R.string.pro_superpower_three);
            ImageView image = (ImageView)layout.findViewById(R.id.upgrade_interstitial_pager_image);
            image.setImageResource(R.drawable.study_tools);
            TextView bottomTitle = (TextView)layout.findViewById(R.id.upgrade_interstitial_pager_bottom_title);
            bottomTitle.setText(R.string.upgrade_interstitial_three_title);
            TextView bottomSubtitle = (TextView)layout.findViewById(R.id.upgrade_interstitial_pager_bottom_subtitle);
            bottomSubtitle.setText(R.string.upgrade_interstitial_three_subtitle);
            TextView text = (TextView)layout.findViewById(R.id.upgrade_interstitial_pager_text);
            text.setText(R.string.upgrade_interstitial_three_description);
        }
        return layout;
    }

}
