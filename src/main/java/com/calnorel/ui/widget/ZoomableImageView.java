package com.calnorel.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calnorel.ui.quiz.ViewImageActivity;

/**
 * An image view that opens its full-size image on a screen of its own when tapped.
 */
public class ZoomableImageView extends ImageView {

    public ZoomableImageView(Context context) {
        super(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A tap starts ViewImageActivity from the given activity with imageUrl, which is usually the
     * full-size version of the thumbnail this view shows.
     */
    public void installZoomOnClickListener(final String imageUrl, final Activity activity) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ViewImageActivity.class);
                intent.putExtra("THUMBNAIL", imageUrl);
                activity.startActivity(intent);
            }
        });
    }
}
