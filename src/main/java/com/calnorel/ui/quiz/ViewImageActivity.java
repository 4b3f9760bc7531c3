/*
 * Shows one image whose URL arrives in the THUMBNAIL extra, loaded through Universal Image
 * Loader's shared instance with ImageUtils' default options. The layout's OK and delete buttons
 * are hidden, and a tap on the image closes the activity.
 */
package com.calnorel.ui.quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnorel.R;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

public class ViewImageActivity extends SbAbstractActivity {

    private static final String TAG = ViewImageActivity.class.getSimpleName();

    private ImageView displayedImage;

    private Button okButton;
    private Button deleteButton;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_image_view);

        displayedImage = (ImageView) findViewById(R.id.image);

        okButton = (Button) findViewById(R.id.ok);
        deleteButton = (Button) findViewById(R.id.delete);

        String bitmapURL = getIntent().getStringExtra("THUMBNAIL");

        // A null or empty URL loads nothing and only logs a warning, so the ImageView stays empty.
        if (!StringUtils.isNullOrEmpty(bitmapURL)) {
            DisplayImageOptions options = ImageUtils.getDefaultDisplayImageOptionsBuilder(false,
                    null).build();
            ImageLoader.getInstance().displayImage(bitmapURL, displayedImage, options);
        } else {
            Log.w(TAG, "Null Bitmap.");
        }

        addClickListeners();
    }

    private void addClickListeners() {
        // With both buttons hidden, tapping the image is the only way out other than the back key.
        okButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        displayedImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

    }


}
