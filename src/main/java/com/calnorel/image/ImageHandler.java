package com.calnorel.image;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

/**
 * Prepares the camera and gallery intents for a card image and keeps the URI the image is saved to.
 * Obtain the device specific implementation from {@link ImageHandlerFactory}.
 */
public interface ImageHandler {

    void clearImageUrl();

    Intent prepareCameraImageIntent() throws Exception;

    Intent prepareGalleryImageIntent() throws Exception;

    String getReturnedImage() throws Exception;

    ContentValues getContentValues();

    Uri getImageCaptureUri() throws Exception;
}
