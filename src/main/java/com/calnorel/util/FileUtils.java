package com.calnorel.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Locations of downloaded files. The public download directory holds files the user downloads
 * through the DownloadManager; the "SbOnly" directories are private to the app and hold the
 * documents and audio synced for offline use.
 */
public class FileUtils {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The shared Downloads directory, created if missing.
     */
    public static File getDownloadDirectory() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        directory.mkdirs();
        return directory;
    }

    /**
     * The app's private downloads directory, or null when external storage is not available.
     */
    public static File getSbOnlyDownloadsDirectory(Context context) {
        return getSbOnlyDirectory(context, Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The app's private music directory for offline card audio, or null when external storage is
     * not available.
     */
    public static File getSbOnlyMusicDirectory(Context context) {
        return getSbOnlyDirectory(context, Environment.DIRECTORY_MUSIC);
    }

    public static String getSbOnlyMusicDirectoryPath(Context context) {
        File directory = getSbOnlyMusicDirectory(context);
        return directory == null ? null : directory.getPath();
    }

    private static File getSbOnlyDirectory(Context context, String type) {
        File directory = context.getExternalFilesDir(type);
        if (directory != null) {
            directory.mkdirs();
        }
        return directory;
    }
}
