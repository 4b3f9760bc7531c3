/*
 * Handler for newer platform versions that keeps the base behaviour and, for camera capture, adds
 * the held file Uri as the output target.
 */
package com.calnorel.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

public class GingerBreadImageHandler extends AbstractImageHandler {

    public GingerBreadImageHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void clearImageUrl() {
        super.clearImageUrl();
    }

    @Override
    public Intent prepareGalleryImageIntent() throws Exception {
        return super.prepareGalleryImageIntent();
    }

    @Override
    public Intent prepareCameraImageIntent() throws Exception {
        Intent i = super.prepareCameraImageIntent();
        // Reads the field only after the base call, which sets it or throws.
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return i;
    }

    @Override
    public ContentValues getContentValues() {
        return super.getContentValues();
    }

}
