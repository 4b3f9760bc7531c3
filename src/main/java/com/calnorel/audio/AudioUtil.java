package com.calnorel.audio;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.calnorel.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities related to audio.
 */
public class AudioUtil {

    private static final boolean LOCAL_DEBUG = false;

    /**
     * Holds lowercase extensions only. isValidAudioExtension lowercases its input, so matching
     * ignores case.
     */
    private static final Set<String> VALID_AUDIO_EXT = new HashSet<String>();

    private static final String TAG = AudioUtil.class.getSimpleName();

    static {
        VALID_AUDIO_EXT.add("wav");
        VALID_AUDIO_EXT.add("mp3");
        VALID_AUDIO_EXT.add("mp4");
        VALID_AUDIO_EXT.add("ogg");
        VALID_AUDIO_EXT.add("m4a");
        VALID_AUDIO_EXT.add("aac");
        VALID_AUDIO_EXT.add("aif");
        VALID_AUDIO_EXT.add("aiff");
        VALID_AUDIO_EXT.add("mpa");
        VALID_AUDIO_EXT.add("m3u");
    }

    /**
     * Iterates over the given cards and if a chunk's {@link ChunkBase#getSubType()} is
     * {@link ChunkBase.CHUNK_SUB_TYPE#IMAGE} and the URL indicates the type is one of our
     * known audio types, sets the chunk sub type to {@link ChunkBase.CHUNK_SUB_TYPE#AUDIO}.
     *
     * @param cards List of cards that are required to have {@link ChunkBase#getSubType()}
     *              set as {@link ChunkBase.CHUNK_SUB_TYPE#AUDIO} when appropriate.
     */
    public static void fixAudioTypeBasedOnUrlExtension(List<? extends CardDisplay> cards) {

        // A null list is a no-op. Null cards inside it are skipped by the single-card overload.
        if (cards != null) {

            for (CardDisplay card : cards) {
                fixAudioTypeBasedOnUrlExtension(card);
            }
        }

    }

    /**
     * Sets the card chunks as {@link ChunkBase.CHUNK_SUB_TYPE#AUDIO} if the URL
     * indicates a valid audio extension.
     *
     * @see #fixAudioTypeBasedOnUrlExtension(List)
     *
     * @param card The CardDisplay we are looking for a possible chunk to flag as audio.
     */
    private static void fixAudioTypeBasedOnUrlExtension(CardDisplay card) {
        if (card == null || card.getChunks() == null) {
            return;
        }


        for (ChunkBase chunkBase : card.getChunks()) {
            if (shouldBeAudio(chunkBase)) {
                chunkBase.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
                Log.d(TAG, "fixAudioTypeBasedOnUrlExtension: fixed " + chunkBase);
            }
        }

    }

    /**
     * Fixes audio references within quiz questions.
     *
     * @see #fixAudioTypeBasedOnUrlExtension(List)
     *
     * @param quiz the Quiz whose questions reference the cards to fix.
     */
    public static void fixAudioTypeBasedOnUrlExtension(Quiz quiz) {

        // The quiz and its question list must be non-null. Each question's card may be null.
        for (QuizQuestion question : quiz.getQuizQuestions()) {
            fixAudioTypeBasedOnUrlExtension(question.getCardDisplay());
        }
    }

    private static boolean shouldBeAudio(ChunkBase chunkBase) {

        boolean shouldBeAudio = false;
        // Only CardChunk carries a URL. Other chunk types are never converted.
        if (chunkBase instanceof CardChunk) {

            CardChunk cardChunk = (CardChunk) chunkBase;

            // Only IMAGE chunks are reconsidered, so chunks already marked AUDIO stay as they are
            // and a second pass changes nothing.
            if (cardChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE) {

                String mediaURL = cardChunk.getUrl();

                if (mediaURL != null) {
                    // Takes the text after the last dot. "a/clip.MP3" gives "MP3", which matches.
                    // "clip.mp3?x=1" gives "mp3?x=1", which does not. With no dot, the whole URL
                    // is tested.
                    String extension = mediaURL.substring(mediaURL.lastIndexOf('.') + 1);

                    if (isValidAudioExtension(extension)) {
                        shouldBeAudio = true;
                    }
                }
            }
        }

        return shouldBeAudio;
    }

    /**
     * The extension must be non-null, since it is lowercased before the lookup.
     */
    public static boolean isValidAudioExtension(String extension) {
        return VALID_AUDIO_EXT.contains(extension.toLowerCase());
    }
}
