/*
 * Static image helpers. They map documents and folder nodes to drawable resource ids, derive
 * thumbnail URLs, downsample, decode and rotate bitmaps, and configure the shared ImageLoader
 * singleton. Each of the three init methods destroys an already initialized loader before
 * installing its own configuration, so whichever runs last sets the configuration. initImageLoader
 * and initImageLoaderForOffline size the disk cache from the cache-size preference, get per-image
 * defaults from getDefaultDisplayImageOptionsBuilder, and choose memory or low-memory settings by
 * comparing the maximum heap with a 32 MiB threshold. The EXIF helpers read orientation tags,
 * which applyOrientation and checkForPortraitCounterRotationBug turn into rotations.
 */
package com.calnorel.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.Surface;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sb.data.client.ContentNode.CONTAINER_TYPE;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentBase.DOC_SUB_TYPE;
import com.sb.data.client.document.DocumentBase.DOC_TYPE;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.SbApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * 33,554,432 bytes. A maximum heap at or above this enables memory caching and IN_SAMPLE_INT
     * scaling; below it, the loader uses one thread and a half-screen disk cache.
     */
    private static final long IMAGE_LOADER_MEMORY_CACHE_THRESHOLD = 32l * 1024l * 1024l;

    /**
     * Returns a document icon based on the type and subtype of the document.
     */
    public static int getDocumentIconId(DocumentBase.DOC_TYPE documentType, DOC_SUB_TYPE subtype, int documentKey) {
        // documentType must be non-null because equals is called on it. DECK and FILE each pick a
        // branch, and every other type gets the unknown-file icon.
        final int documentFeaturedIconId;
        if (documentType.equals(DOC_TYPE.DECK)) {
            if (subtype == DOC_SUB_TYPE.STUDY_GUIDE) {
                // Only study-guide decks depend on user state. The purchased icon shows when this
                // documentKey was bought or PreferenceUtils.isSBGold() is true; otherwise the
                // plain study-guide icon shows.
                documentFeaturedIconId =
                        UserUtils.isDocumentPurchased(documentKey) || PreferenceUtils.isSBGold() ? R.drawable.ic_studyguide_purchased
                                : R.drawable.ic_studyguide;
            } else {
                documentFeaturedIconId = R.drawable.ic_deck;
            }
        } else if (documentType.equals(DOC_TYPE.FILE)) {
            // A FILE with no subtype is handled before the switch, because switching on a null
            // enum throws NullPointerException.
            if (null == subtype) {
                documentFeaturedIconId = R.drawable.ic_unknown_file;
            } else {
                switch (subtype) {
                // Document
                    case PDF:
                        documentFeaturedIconId = R.drawable.ic_pdf;
                        break;
                    case CODE:
                        documentFeaturedIconId = R.drawable.ic_code;
                        break;
                    case XLS:
                        documentFeaturedIconId = R.drawable.ic_xls;
                        break;
                    case PPT:
                        documentFeaturedIconId = R.drawable.ic_powerpoint;
                        break;
                    case PIC:
                        documentFeaturedIconId = R.drawable.ic_image;
                        break;
                    case AUDIO:
                        documentFeaturedIconId = R.drawable.ic_audio;
                        break;
                    case VIDEO:
                        documentFeaturedIconId = R.drawable.ic_movie;
                        break;
                    case ONENOTE:
                        documentFeaturedIconId = R.drawable.ic_one_note;
                        break;
                    case EVERNOTE:
                        documentFeaturedIconId = R.drawable.ic_evernote;
                        break;
                    // Any subtype not listed above, such as STUDY_GUIDE arriving with a FILE type,
                    // gets the generic note icon.
                    default:
                        // TODO in the future, we may want to show fewer icons (PDF, spreadsheet, presentation, etc.)
                        documentFeaturedIconId = R.drawable.ic_note;
                        break;
                }
            }
        } else {
            documentFeaturedIconId = R.drawable.ic_unknown_file;
        }
        return documentFeaturedIconId;
    }

    /**
     * Returns the id for the folder icon given the folder name and container type for the piece of content.
     */
    public static int getFolderIconId(String folderName, CONTAINER_TYPE containerType) {
        final int iconId;
        // containerType must be non-null and is tested first, so a GROUP container gets the class
        // icon even when its name is My Backpack.
        if (containerType.equals(CONTAINER_TYPE.GROUP)) {
            iconId = R.drawable.ic_save_to_class;
        } else if (folderName != null && folderName.equals("My Backpack")) {
            iconId = R.drawable.ic_backpack_selected;
        } else {
            iconId = R.drawable.ic_save_to_interest;
        }
        return iconId;
    }

    /**
     * Returns the id for the folder icon for the given folder node.
     *
     * @param folderContentNode - folder node
     * @return resid
     */
    public static int getFolderIconId(FolderContentNode folderContentNode) {
        final int iconId;
        // The checks run in order: a null node gets the interest icon, then a GROUP container gets
        // the class icon, then a node with no parent is treated as the top-level backpack. Any
        // other nested folder gets the folder icon.
        if (folderContentNode == null) {
            iconId = R.drawable.ic_save_to_interest;
        } else if (folderContentNode.getContainerType().equals(CONTAINER_TYPE.GROUP)) {
            iconId = R.drawable.ic_save_to_class;
        } else if (folderContentNode.getParent() == null) {
            iconId = R.drawable.ic_backpack_selected;
        } else {
            iconId = R.drawable.ic_save_to_folder;
        }
        return iconId;
    }

    /**
     * Uses the same decision order as getFolderIconId(FolderContentNode) but returns the wide
     * drawables. The one exception is a parentless node, which gets the same backpack drawable as
     * the narrow version.
     */
    public static int getFolderIconIdWide(FolderContentNode folderContentNode) {
        final int iconId;
        if (folderContentNode == null) {
            iconId = R.drawable.ic_save_to_interest_wide;
        } else if (folderContentNode.getContainerType().equals(CONTAINER_TYPE.GROUP)) {
            iconId = R.drawable.ic_save_to_class_wide;
        } else if (folderContentNode.getParent() == null) {
            iconId = R.drawable.ic_backpack_selected;
        } else {
            Log.d(TAG, "Logging:getFolderIconIdWide" + "fld ");
            iconId = R.drawable.ic_save_to_folder_wide;
        }
        return iconId;
    }


    /**
     * Gets the thumbnail equivalent url for a given url
     */
    public static String getThumbnailUrl(String thumbnailUrl) {
        // Inserts -thumb400 before the last dot after trimming. For example, " img/photo.jpg "
        // becomes img/photo-thumb400.jpg. The input must contain a dot: with none, lastIndexOf
        // returns -1 and substring throws. A null input throws at trim.
        thumbnailUrl = thumbnailUrl.trim();
        int dot = thumbnailUrl.lastIndexOf('.');
        thumbnailUrl = thumbnailUrl.substring(0, dot) + "-thumb400" + thumbnailUrl.substring(dot);
        return thumbnailUrl;
    }

    public static Bitmap getSmallerImageForUpload(Context context, Uri original) throws IOException {
        Bitmap b = null;
        // The content URI is opened twice. The first stream is used up by the bounds-only pass, so
        // a fresh stream is needed for the real decode.
        InputStream dataStream = context.getContentResolver().openInputStream(original);
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, filling outWidth and outHeight without
        // allocating pixels.
        op.inJustDecodeBounds = true;
        op.inDither = true;
        op.inPreferredConfig = Config.ARGB_8888;
        BitmapFactory.decodeStream(dataStream, null, op); // To get bounds
        dataStream.close();
        // BitmapFactory leaves the outer sizes at -1 when it cannot decode the header. In that
        // case no second pass runs and null is returned.
        if (op.outWidth != -1 && op.outHeight != -1) {
            int resolution;
            if (op.outHeight > op.outWidth) {
                resolution = op.outHeight;
            } else {
                resolution = op.outWidth;
            }
            final double scaleRatio;
            // Integer division truncates. A 3000x2000 image gives 3000/1000 = 3, which
            // getPowerOfTwoForSampleRatio lowers to 2, so it decodes at 1500x1000. Any image whose
            // longer side is under 2000 px keeps sample size 1.
            if (resolution > 1000) {
                int ratio = resolution / 1000;
                scaleRatio = ratio;
            } else {
                scaleRatio = 1.0;
            }
            BitmapFactory.Options newOp = new BitmapFactory.Options();
            newOp.inSampleSize = getPowerOfTwoForSampleRatio(scaleRatio);
            newOp.inDither = true;
            newOp.inPreferredConfig = Config.ARGB_8888;
            dataStream = context.getContentResolver().openInputStream(original);
            // The second pass decodes real pixels with the chosen inSampleSize, which shrinks both
            // dimensions by that factor.
            b = BitmapFactory.decodeStream(dataStream, null, newOp);
            dataStream.close();
        }
        return b;
    }

    /**
     * Rounds the ratio down to a whole number, then down to the largest power of two not above it.
     * For example, 5.0 gives 5 then 4, and 7.9 gives 7 then 4. Ratios below 1 make highestOneBit
     * return 0, which is mapped to 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) {
            return 1;
        } else {
            return k;
        }
    }

    /**
     * Can be called again at any time, because an existing loader is destroyed first and then
     * re-initialized with freshly read preferences.
     */
    public static void initImageLoader() {
        Log.i(TAG, "Initializing image loader...");
        Log.d(TAG, "Logging: ImageLoader" + " PreferenceUtils.getMaxImageCacheSize() "
                + PreferenceUtils.getMaxImageCacheSize());
        // The loader is destroyed first so that the init call below installs this configuration
        // instead of leaving the earlier one in place.
        if (ImageLoader.getInstance().isInited()) {
            Log.d(TAG, "Logging: ImageLoader" + " already init-ed, destroying");
            ImageLoader.getInstance().destroy();
        }

        // The preference is in megabytes and is computed in int arithmetic; for example, 50
        // becomes 52,428,800 bytes.
        int diskCacheSize = PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024;
        long maxHeapSize = Runtime.getRuntime().maxMemory();
        Log.d(TAG, "initImageLoader: disk cache size = " + diskCacheSize + ", max heap size = " + maxHeapSize);

        // On devices with at least 32M of heap, enable the memory cache
        DisplayImageOptions.Builder displayImageOptionsBuilder = getDefaultDisplayImageOptionsBuilder(true,
                maxHeapSize >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD);
        // SimpleBitmapDisplayer puts the decoded bitmap into the view directly, with no display
        // effect.
        displayImageOptionsBuilder.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions options = displayImageOptionsBuilder.build();

        ImageLoaderConfiguration.Builder imageLoaderConfigurationBuilder =
                new ImageLoaderConfiguration.Builder(SbApplication.getAppContext()).defaultDisplayImageOptions(options)
                        .writeDebugLogs();
        // Keeps only one decoded size per image URI in the memory cache; loading a new size
        // replaces the previously cached one.
        imageLoaderConfigurationBuilder.denyCacheImageMultipleSizesInMemory();
        // A size of zero or less leaves the disk cache size unset.
        if (diskCacheSize > 0) {
            imageLoaderConfigurationBuilder.discCacheSize(diskCacheSize);
        }
        // A heap at or above the threshold gets a weakly referenced memory cache, whose entries
        // the garbage collector can reclaim under memory pressure.
        if (maxHeapSize >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD) {
            imageLoaderConfigurationBuilder.memoryCache(new WeakMemoryCache());
        } else {
            // Smaller heaps decode one image at a time and store disk-cached images at no more
            // than half the screen size. For example, 1080x1920 gives 540x960.
            imageLoaderConfigurationBuilder.threadPoolSize(1);
            // At lower-end devices, scale the images in the disk cache to a fraction of their original size to save
            // heap memory
            int[] deviceScreenSize = Utils.getDeviceScreenSize(SbApplication.getAppContext());
            Log.d(TAG, "initImageLoader: discCacheExtraOptions: " + (deviceScreenSize[0]) + ", "
                    + (deviceScreenSize[1]));
            imageLoaderConfigurationBuilder.diskCacheExtraOptions(deviceScreenSize[0] / 2, deviceScreenSize[1] / 2,
                    null);
        }

        ImageLoaderConfiguration configuration = imageLoaderConfigurationBuilder.build();

        ImageLoader.getInstance().init(configuration);

        Log.i(TAG, "Image loader initialized.");
    }

    /**
     * Sets the loader thread priority to 3 (NORM_PRIORITY 5 minus 2) and uses the same disk-cache
     * sizing rule. It sets no default display options and no explicit memory cache.
     */
    public static void initImageLoaderOfficialSample() {
        if (ImageLoader.getInstance().isInited()) {
            Log.d(TAG, "Logging: ImageLoader" + " already init-ed, destroying");
            ImageLoader.getInstance().destroy();
        }

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(SbApplication.getAppContext());
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        int cacheSize = PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024;
        if (cacheSize > 0) {
            config.diskCacheSize(cacheSize);
        }
        // LIFO processing loads the most recently requested images first, which suits
        // fast-scrolling lists.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Builds a configuration with the same effect as initImageLoader, step for step, so the two
     * must be kept in step whenever either one changes.
     */
    public static void initImageLoaderForOffline() {
        Log.i(TAG, "Initializing image loader...");

        if (ImageLoader.getInstance().isInited()) {
            Log.d(TAG, "Logging: ImageLoader" + " already init-ed, destroying");
            ImageLoader.getInstance().destroy();
        }

        int diskCacheSize = PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024;
        long maxHeapSize = Runtime.getRuntime().maxMemory();
        Log.d(TAG, "initImageLoader: disk cache size = " + diskCacheSize + ", max heap size = " + maxHeapSize);

        // On devices with at least 32M of heap, enable the memory cache
        DisplayImageOptions.Builder displayImageOptionsBuilder = getDefaultDisplayImageOptionsBuilder(true,
                maxHeapSize >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD);
        displayImageOptionsBuilder.displayer(new SimpleBitmapDisplayer());
        DisplayImageOptions options = displayImageOptionsBuilder.build();

        ImageLoaderConfiguration.Builder imageLoaderConfigurationBuilder =
                new ImageLoaderConfiguration.Builder(SbApplication.getAppContext()).defaultDisplayImageOptions(options)
                        .writeDebugLogs();
        imageLoaderConfigurationBuilder.denyCacheImageMultipleSizesInMemory();
        imageLoaderConfigurationBuilder.denyCacheImageMultipleSizesInMemory();

        if (diskCacheSize > 0) {
            imageLoaderConfigurationBuilder.discCacheSize(diskCacheSize);
        }
        if (maxHeapSize >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD) {
            imageLoaderConfigurationBuilder.memoryCache(new WeakMemoryCache());
        } else {
            imageLoaderConfigurationBuilder.threadPoolSize(1);
            // At lower-end devices, scale the images in the disk cache to a fraction of their original size to save
            // heap memory
            int[] deviceScreenSize = Utils.getDeviceScreenSize(SbApplication.getAppContext());
            Log.d(TAG, "initImageLoader: discCacheExtraOptions: " + (deviceScreenSize[0]) + ", "
                    + (deviceScreenSize[1]));
            imageLoaderConfigurationBuilder.diskCacheExtraOptions(deviceScreenSize[0] / 2, deviceScreenSize[1] / 2,
                    null);
        }

        ImageLoaderConfiguration configuration = imageLoaderConfigurationBuilder.build();

        ImageLoader.getInstance().init(configuration);

        Log.i(TAG, "Image loader initialized.");

    }

    /**
     * The empty_photo drawable is used for empty URIs and failures, and also while loading when
     * isLoading is true. RGB_565 stores 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
     */
    public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder(boolean isLoading,
            Boolean imageLoaderCacheInMemoryOverride) {
        // TODO: see if this can be generalized with the initImageLoader(..) method
        int diskCacheSize = PreferenceUtils.getMaxImageCacheSize() * 1024 * 1024;
        long maxHeapSize = Runtime.getRuntime().maxMemory();

        DisplayImageOptions.Builder displayImageOptionsBuilder =
                new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
                        .showImageOnFail(R.drawable.empty_photo).bitmapConfig(Bitmap.Config.RGB_565);

        if (isLoading) {
            displayImageOptionsBuilder.showStubImage(R.drawable.empty_photo);
        }
        // Disk caching is turned on only when the cache-size preference is positive, which matches
        // the disk-cache sizing in the init methods.
        if (diskCacheSize > 0) {
            displayImageOptionsBuilder.cacheOnDisc();
        }
        boolean useMemoryCache;
        // A null override falls back to the heap test. Both init methods pass the result of that
        // same heap test, so for them the outcome is the same either way.
        if (imageLoaderCacheInMemoryOverride == null) {
            // use memory cache if > min heap size allocated
            useMemoryCache = maxHeapSize >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD;
        } else {
            useMemoryCache = imageLoaderCacheInMemoryOverride;
        }
        if (useMemoryCache) {
            displayImageOptionsBuilder.cacheInMemory();
        }
        // The scale type follows the heap test alone and ignores the override. IN_SAMPLE_INT
        // downsamples by whole-number factors, while EXACTLY scales down to the exact target size,
        // which saves more memory on small heaps.
        if (maxHeapSize >= IMAGE_LOADER_MEMORY_CACHE_THRESHOLD) {
            displayImageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        } else {
            displayImageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        }
        return displayImageOptionsBuilder;
    }

    /**
     * Unlike resolveBitmapOrientation, this method logs and absorbs IOException and reports only
     * the three rotation tags. An unreadable file, a missing tag, or a normal, flipped or
     * transposed orientation all return 0, which is ExifInterface.ORIENTATION_UNDEFINED.
     */
    public static int getExifOrientation(String filepath) {
        int orientationTag = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e(TAG, "Logging:IOException " + ex.getMessage());
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                // We only recognize a subset of orientation tag values; the tag value itself is returned.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientationTag = ExifInterface.ORIENTATION_ROTATE_90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientationTag = ExifInterface.ORIENTATION_ROTATE_180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientationTag = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                }

            }
        }

        return orientationTag;
    }

    /**
     * Reads the EXIF header of the given image file to determine the correct orientation to use to rotate a Bitmap
     * version of the image.
     *
     * @throws java.io.IOException
     */
    public static int resolveBitmapOrientation(File bitmapFile) throws IOException {
        // Returns the raw tag value, or ORIENTATION_NORMAL (1) when the tag is absent. An
        // IOException from reading the file reaches the caller.
        ExifInterface bitmapExif = new ExifInterface(bitmapFile.getAbsolutePath());
        return bitmapExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    // Note, you can use exif.saveAttributes() to write these to the
    // orientation flag of a bitmap
    public static Bitmap applyOrientation(Bitmap bmp, int orientation) {
        //
        // if orientation specified, rotate
        //
        int rotate = 0;
        // Maps the three rotation tags to clockwise degrees. Any other value leaves rotate at 0,
        // and the same bitmap object is returned unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180: // orientation 3
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: // orientation 6
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: // orientation 8
                rotate = 270;
                break;
        }
        if (rotate != 0) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // Setting rotation
            Matrix mtx = new Matrix();
            // createBitmap with this matrix returns a new bitmap sized to fit the rotated image,
            // and the source bitmap is left as it was. A 90 or 270 degree turn swaps the
            // dimensions, so 4000x3000 becomes 3000x4000.
            mtx.postRotate(rotate);
            // Rotating Bitmap
            bmp = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
        }
        return bmp;
    }

    // Downloads and decodes the image at the given url on the calling thread
    public static Bitmap getImageBitmap(String bmUrl) {
        // Returns null when the connection or read fails, which is logged. It also returns null
        // when the downloaded bytes cannot be decoded as an image.
        Bitmap bm = null;
        try {
            URL aURL = new URL(bmUrl);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Error getting bitmap", e);
        }
        Log.d(TAG, "Logging:bm " + bm);
        return bm;
    }

    /*
     * Some cameras return a landscape bitmap for a picture taken while the device is held in portrait.
     * Rotates such a bitmap according to the current display rotation; returns null when no correction applies.
     */
    public static Bitmap checkForPortraitCounterRotationBug(Context appContext, Bitmap bmp) {
        // Both the display rotation and the configuration orientation are read. Only a bitmap
        // wider than it is tall, in a portrait configuration, is rotated; a square bitmap never
        // is.
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int displayOrientation = wm.getDefaultDisplay().getRotation();
        int deviceOrientation = appContext.getResources().getConfiguration().orientation;

        // landscape
        if (bmp.getWidth() > bmp.getHeight()) {
            // if device is in portrait mode
            if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // ROTATION_0 and ROTATION_270 both turn the bitmap 90 degrees, and ROTATION_90
                // turns it 270 degrees. ROTATION_180 falls through to null. For example, a
                // 1920x1080 bitmap at ROTATION_0 comes back as 1080x1920.
                if (displayOrientation == Surface.ROTATION_0) {
                    return ImageUtils.applyOrientation(bmp, ExifInterface.ORIENTATION_ROTATE_90);
                } else if (displayOrientation == Surface.ROTATION_90) {
                    return ImageUtils.applyOrientation(bmp, ExifInterface.ORIENTATION_ROTATE_270);
                } else if (displayOrientation == Surface.ROTATION_270) {
                    return ImageUtils.applyOrientation(bmp, ExifInterface.ORIENTATION_ROTATE_90);
                }
            }
        }
        return null;
    }
}
