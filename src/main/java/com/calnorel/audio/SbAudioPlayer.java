package com.calnorel.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.calnorel.util.Log;

import java.io.IOException;

/**
 * This class provides a simple audio playback from a remote or local file
 */
public class SbAudioPlayer implements MediaPlayer.OnPreparedListener
{
    private static final String TAG = "SbAudioPlayer";

    /**
     * Compared against the lowercased URL, so ".FLV" is skipped as well.
     */
    private final String flvFileExt = ".flv";

    private MediaPlayer mMediaPlayer;

    private boolean playing = false;

    public SbAudioPlayer() {
        prepMediaPlayer();
    }

    /**
     * Initializes media player.
     */
    private void prepMediaPlayer()
    {
        mMediaPlayer= new MediaPlayer();
        // Playback starts from onPrepared, after prepareAsync completes.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Starts playing an audio file asynchronously. FLV files are not played.
     *
     * @param audioUrl    The URL of the audio file
     *
     * @return true if playback preparation was started.
     */
    public boolean playAudioUrlAsync(String audioUrl)
    {
        boolean validWorkToDo = false;

        if ((audioUrl != null) && !audioUrl.isEmpty())
        {
            // A playing player is stopped first, so reset() stops the old sound before the new
            // source loads.
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }

            if (!audioUrl.toLowerCase().endsWith(flvFileExt))
            {

                // reset() returns the player to its idle state, which setDataSource requires when
                // the player has been used before.
                mMediaPlayer.reset();

                try
                {
                    mMediaPlayer.setDataSource(audioUrl);
                    mMediaPlayer.prepareAsync();
                    // The flag is set as soon as preparation begins, before any sound plays.
                    // stopAndResetAudio relies on it to cancel a pending start.
                    playing = true;
                    validWorkToDo = true;
                }
                catch (IllegalArgumentException | IOException e)
                {
                    Log.e(TAG, "Could not open file " + audioUrl + " for playback.", e);
                }
            }
        }

        return validWorkToDo;
    }


    /**
     * Gets the active media player that is playing sound
     *
     * @return active media player
     */
    public MediaPlayer getActiveMediaPlayer()
    {
        // Null after dispose().
        return (mMediaPlayer != null) ? mMediaPlayer : null;
    }

    // Callback to be invoked when the media source is ready for playback.
    @Override
    public void onPrepared(MediaPlayer player)
    {
        // Guards against dispose() having cleared the player before preparation finished.
        if (mMediaPlayer != null)
        {

            mMediaPlayer.start();
            playing = true;
        }
    }

    /**
     * Gets the duration of the file.
     *
     * @param file        The name of the audio file.
     *
     * @return            The duration in seconds.
     */
    public int getFileDurationSeconds(String file)
    {
        int duration = 0;
        MediaPlayer durationPlayer = new MediaPlayer();

        try
        {
            // Uses a separate player, leaving the playback player untouched. prepare() blocks until
            // the source is ready.
            durationPlayer.reset();
            durationPlayer.setDataSource(file);
            durationPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            durationPlayer.prepare();
            duration = durationPlayer.getDuration();

            if (duration > 0)
            {
                // getDuration() is in milliseconds, and the integer division truncates: 2999 ms
                // gives 2. Zero or negative values are returned unchanged.
                duration = duration / 1000;
            }

            durationPlayer.stop();
        }
        catch (IOException e)
        {
            Log.e(TAG, "problem playing audio file " + e);
            duration = 0;
        }
        finally
        {
            durationPlayer.release();
        }

        return duration;
    }

    public void dispose()
    {
        if (mMediaPlayer != null)
        {
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
            }

            // After release() the player cannot be reused. Nulling it makes the other methods skip
            // it.
            mMediaPlayer.reset();
            mMediaPlayer.release();

            mMediaPlayer = null;
        }

        playing = false;
    }

    /**
     * Stops self audio playback.
     */
    public void stopAndResetAudio()
    {
        // stop() is only called when playAudioUrlAsync started work, so a player that was never
        // started is left alone.
        if (mMediaPlayer != null && playing == true)
        {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }

        playing = false;
    }

    /**
     * Simply stops ALL audio playback including remote audio URL's
     */
    public void simpleStopAudio()
    {
        // Stops regardless of the playing flag.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        playing = false;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }
}
