/*
 * Shows or hides a sparkline image and its percent label. showScoringProgress sets the label,
 * fixes its width, adjusts the chart URL by string replacement, and loads it through the shared
 * ImageLoader. The image becomes visible only when loading completes. The label width is measured
 * once per helper instance and reused.
 */
package com.calnorel.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SparklineHelper {

    /**
     * Negative until the first measurement; it then holds the pixel width of "100%" from the first
     * label seen.
     */
    private int mCachedProgressPercentWidth = -1;

    public void hideScoringProgress(View sparklineGraph, View progressPercent) {
        sparklineGraph.setVisibility(View.GONE);
        progressPercent.setVisibility(View.GONE);
    }

    public void showScoringProgress(final ImageView sparklineGraph, TextView progressPercent,
                                    String urlString, int scoringProgress, float thicknessScale) {
        // The label is widened to the width of "100%", so values of any digit count take the same
        // space and neighboring views stay put.
        progressPercent.setText(scoringProgress + "%");
        progressPercent.setVisibility(View.VISIBLE);
        progressPercent.setWidth(getProgressPercentWidth(progressPercent));

        // Only scales above 1 change the URL; 1 or below keeps the original thickness.
        if (thicknessScale > 1f) {
            urlString = scaleChartUrlThickness(urlString, thicknessScale);
        }
        urlString = revertToDarkStyle(urlString);

        ImageLoader.getInstance().displayImage(urlString, sparklineGraph, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // Failure and cancellation leave the sparkline's visibility unchanged, so a hidden
            // chart stays hidden.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sparklineGraph.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Each replace is an exact substring match; a URL without that substring passes through
     * unchanged.
     */
    public static String revertToDarkStyle(String urlString) {
        return urlString
            .replace("chf=bg,s,ffffff", "chf=bg,s,31313100") // transparent background
            .replace("&chg=0,24.8,1,0,0,.5", "") // remove line cursor
            .replace("chco=777777", "chco=646464"); // fix line color
    }

    /**
     * Relies on the URL holding the exact text "chls=1.0" and ",3.0&chs=". A scale of 2 gives
     * "chls=2.0" and a dot of "6.0".
     */
    public static String scaleChartUrlThickness(String urlString, float thicknessScale) {
        float lineThickness = 1f * thicknessScale;
        float dotThickness = 3f * thicknessScale;
        return urlString
            .replace("chls=1.0", "chls=" + lineThickness) // change line thickness
            .replace(",3.0&chs=", "," + dotThickness + "&chs="); // change line-end dot thickness
    }

    /**
     * Measured with the first label's paint; later labels with a different text size reuse that
     * cached width.
     */
    private int getProgressPercentWidth(TextView progressPercent) {
        if (mCachedProgressPercentWidth < 0) {
            mCachedProgressPercentWidth = (int)Math.ceil(progressPercent.getPaint().measureText("100%", 0, 4));
        }
        return mCachedProgressPercentWidth;
    }
}
