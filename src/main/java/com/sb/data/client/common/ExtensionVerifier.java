package com.sb.data.client.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells media file types apart by extension. Extensions are given without the dot and match in any
 * case, so "MP3" and "mp3" are both audio. The extension must not be null.
 */
public class ExtensionVerifier {

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "wav", "mp3", "mp4", "ogg", "m4a", "aac", "aif", "aiff", "mpa", "m3u", "3gp", "amr"));

    private static final Set<String> PIC_EXTENSIONS = new HashSet<String>(Arrays.asList(
            "png", "jpg", "jpeg", "gif", "bmp"));

    private ExtensionVerifier() {
        // Do nothing, static
    }

    public static boolean isValidAudioExtension(String extension) {
        return AUDIO_EXTENSIONS.contains(extension.toLowerCase());
    }

    public static boolean isValidPicExtension(String extension) {
        return PIC_EXTENSIONS.contains(extension.toLowerCase());
    }
}
