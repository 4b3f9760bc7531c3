/*
 * Builds the Intents that start a camera capture or a gallery pick, and keeps one file Uri that
 * the camera can write its photo into. The Uri is created lazily by getImageCaptureUri, reused by
 * both prepare methods, and held until clearImageUrl drops it, so the next request gets a fresh
 * file. The camera Intent here carries no output extra; subclasses add the held Uri themselves.
 * getContentValues supplies a title and description for a media-store row, and subclasses extend
 * it for specific devices.
 */
package com.calnorel.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calnorel.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AbstractImageHandler implements ImageHandler {

    /**
     * Package-private so subclasses can read it when adding the output extra; null until a file is
     * created or after clearImageUrl.
     */
    Uri mImageCaptureUri;
    private Activity activity;

    AbstractImageHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void clearImageUrl() {
        mImageCaptureUri = null;
    }

    @Override
    public Intent prepareCameraImageIntent() throws Exception {
        try {
            // Errors from creating the file are passed on to the caller, so no camera Intent is
            // returned without a target file.
            mImageCaptureUri = getImageCaptureUri();
        } catch (Exception ex) {
            // unable to create the file for photo
            throw ex;
        }
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Override
    public Intent prepareGalleryImageIntent() throws Exception {
        try {
            // Any failure here is swallowed, so the Intent below carries whatever Uri is currently
            // held, possibly null.
            mImageCaptureUri = getImageCaptureUri();
        } catch (Exception ex) {
            // unable to create the file for photo
        }
        final Intent i = getGalleryIntent();
        i.setType("image/*");
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return i;
    }

    @Override
    public String getReturnedImage() throws Exception {
        // Always null in this class.
        return null;
    }

    protected Intent getGalleryIntent() {
        return new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Override for device specific ContentValues
     */
    @Override
    public ContentValues getContentValues() {
        // The clock is read again for the description, so the two values may differ by a
        // millisecond; a reading of 12345 gives the title "/sb-12345.jpg".
        final String timeStamp = System.currentTimeMillis() + "";
        final String fileName = "/sb-" + timeStamp + ".jpg";
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture for Calnorel flashcard " + System.currentTimeMillis() + "");
        return values;
    }

    @Override
    public Uri getImageCaptureUri() throws Exception {
        // Once set, the same file is returned on every call until clearImageUrl resets the field.
        if (mImageCaptureUri == null) {
            mImageCaptureUri = Uri.fromFile(createImageFile());
        }
        return mImageCaptureUri;
    }

    /**
     * Builds an unique file for the photo based on time
     */
    private File createImageFile() throws IOException {
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String imageFileName = "JPEG_" + timeStamp + "_";
        final File storageDir = MediaUtils.getMediaOutputDirectory(activity);
        // createTempFile inserts generated characters between prefix and suffix, so two captures
        // within the same second still get distinct files.
        return File.createTempFile(imageFileName, /* prefix */
        ".jpg", /* suffix */
        storageDir /* directory */
        );
    }
}
