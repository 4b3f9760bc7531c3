/*
 * Static checks on card chunks, plus helpers for loading a cached quiz and for storing integer
 * lists as text. The emptiness checks strip HTML tags, non-breaking spaces and line breaks before
 * testing text and image URL, so content made only of markup counts as empty. The similarity check
 * compares HTML-stripped, trimmed, lower-cased text. Integer lists round-trip through comma-joined
 * strings via serialize and deserialize.
 */
package com.calnorel.quiz;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.Quiz;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuizUtils {

    /**
     * A card with fewer than two chunks counts as empty. Otherwise only CARD-type chunks are
     * checked: the method returns true at the first one whose text and URL are both empty, and
     * false if there is none.
     */
    public static boolean hasEmptyQuestionOrAnswer(CardDisplay card) {
        boolean result = false;
        if (card.getChunks().size() >= 2) {
            for (ChunkBase chunk : card.getChunks()) {
                if (chunk.getType() != ChunkBase.CHUNK_TYPE.CARD) {
                    continue;
                }
                InputChunk inputChunk = (InputChunk) chunk;
                result = areBothEmpty(inputChunk.getText(), inputChunk.getUrl());
                if (result) {
                    break;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    public static boolean areBothEmpty(String text, String imageUrl) {
        if (text == null) {
            text = "";
        } else {
            text = StringUtils.removeHTMLTags(text);
            text = StringUtils.replaceNBSP(text);
            text = StringUtils.removeLineBreaks(text);
        }
        if (imageUrl == null) {
            imageUrl = "";
        } else {
            imageUrl = StringUtils.removeHTMLTags(imageUrl);
            imageUrl = StringUtils.replaceNBSP(imageUrl);
            imageUrl = StringUtils.removeLineBreaks(imageUrl);
        }

        return StringUtils.isEmpty(text) && StringUtils.isEmpty(imageUrl);
    }

    /**
     * URLs are compared only when both are non-null, so equal texts where one side has no URL
     * still count as similar. A null chunk or null text gives false.
     */
    public static boolean areCardsSimilar(InputChunk aChunk, InputChunk bChunk) {
        String aText = aChunk != null ? aChunk.getText() : null;
        String bText = bChunk != null ? bChunk.getText() : null;
        boolean result = false;
        if (aText != null && bText != null) {
            aText = StringUtils.removeHTMLTags(aText).trim().toLowerCase();
            bText = StringUtils.removeHTMLTags(bText).trim().toLowerCase();
            result = aText.equals(bText);
            if (result) {
                String aURL = aChunk.getUrl();
                String bURL = bChunk.getUrl();
                if (aURL != null && bURL != null) {
                    result = aURL.equals(bURL);
                }
            }
        }
        return result;
    }

    /**
     * Defaults to true. Only a card with exactly two chunks whose second chunk has non-empty text
     * returns false, so cards with one or three chunks also return true.
     */
    public static boolean definitionIsOnlyImage(CardUserDisplay card) {
        boolean imageOnly = true;
        if (card.getChunks().size() == 2) {
            InputChunk definitionChunk = (InputChunk) card.getChunks().get(1);
            if (!StringUtils.isEmpty(definitionChunk.getText())) {
                imageOnly = false;
            }
        }
        return imageOnly;
    }

    /**
     * Returns null when the file cannot be read or mapped; the error is only logged.
     */
    public Quiz getCachedQuiz(String fileName) {
        Quiz quiz = null;
        try {
            quiz = SbJsonMapper.jsonToObject(fileName, Quiz.class);
        } catch (Exception e) {
            Log.e("SBJsonMapper Exception! ", e.toString());
        }
        return quiz;
    }

    /**
     * For example, [3, 5, 8] gives "3,5,8" and an empty list gives "".
     */
    public String serialize(List<Integer> list) {
        String ret;
        if (list.size() != 0) {
            ret = String.valueOf(list.get(0));
            for (Integer g : list.subList(1, list.size())) {
                ret = ret + "," + g;
            }
        } else {
            ret = "";
        }
        return ret;
    }

    public List<Integer> deserialize(String list) {
        List<Integer> ret = new ArrayList<Integer>();
        // Splitting "" yields a single empty token, which the check below skips, so the result is
        // an empty list. A non-numeric token makes parseInt throw NumberFormatException.
        String[] splitter = list.split(",");
        if (splitter != null && splitter.length > 0) {
            for (String s : splitter) {
                // an empty list is serialized as ""
                if (s.isEmpty()) {
                    continue;
                }
                ret.add(Integer.parseInt(s));
            }
        }
        return ret;
    }

}
