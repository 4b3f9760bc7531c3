/*
 * Shows one image, loaded from the URL in the "THUMBNAIL" intent extra, above two buttons. OK
 * closes the screen without setting a result, so the caller gets Android's default
 * RESULT_CANCELED. Delete returns RESULT_OK with the "IMAGE_DELETE" extra set to true. A missing
 * or empty URL only logs a warning and leaves the image view blank.
 */
package com.calnorel.ui.cardcreate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnorel.R;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

public class DeleteImageActivity extends SbAbstractActivity {

    private static final String TAG = DeleteImageActivity.class.getSimpleName();

    private Button okButton;
    private Button deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        ImageView displayedImage = (ImageView) findViewById(R.id.image);

        okButton = (Button) findViewById(R.id.ok);
        deleteButton = (Button) findViewById(R.id.delete);

        String bitmapURL = getIntent().getStringExtra("THUMBNAIL");
        if (!StringUtils.isNullOrEmpty(bitmapURL)) {
            ImageLoader.getInstance().displayImage(bitmapURL, displayedImage);
        } else {
            Log.w(TAG, "Null Bitmap.");
        }

        // Both buttons must already be looked up above, because the listeners are attached
        // directly to okButton and deleteButton.
        addClickListeners();
    }

    private void addClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("IMAGE_DELETE", true);
                // The caller can read the delete request only from this result intent; the result
                // must be set before finish() for it to be delivered.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
