package com.calnorel.audio;

import android.view.View;

/**
 * Implemented by the screens that play card audio. The button views are reset to their play icon
 * when playback ends or is stopped.
 */
public interface AudioBtnListener {

    void playAudioUrl(View btnView, View btn2View, String urlString);

    void stopAudio();
}
