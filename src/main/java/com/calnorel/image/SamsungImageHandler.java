/*
 * Handler for the Samsung tablet case that adds the held file Uri as the camera output target and
 * otherwise keeps the base behaviour, including its content values.
 */
package com.calnorel.image;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class SamsungImageHandler extends AbstractImageHandler {

    public SamsungImageHandler(Activity activity) {
        super(activity);
    }

    @Override
    public Intent prepareCameraImageIntent() throws Exception {
        Intent i = super.prepareCameraImageIntent();
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return i;
    }

    @Override
    public void clearImageUrl() {
        super.clearImageUrl();
    }

}
