/*
 * Reads flashcard content held as chunks in a CardDisplay: it finds the chunk for a side, decides
 * whether a card has any real content, and renders the front side as HTML. The emptiness check
 * counts file chunks as content and runs side text through isEmptyCardSide, which strips &nbsp;
 * and bare br, p and hr tags before testing. The HTML builders choose a layout from the chunk's
 * subtype and wrap images in a div with a FLASHCARD_400 thumbnail URL from ClientFileUtils.
 */
package com.sb.client.utils;

import com.sb.data.client.common.StringUtils;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.mongo.MongoCard;

import java.util.Arrays;
import java.util.List;

public class CardUtils {
    private CardUtils() {
        // Do nothing, static
    }

    /**
     * Returns the first CARD chunk whose side order number equals side, or null when the chunk
     * list is null or nothing matches; the front is side 1 and the back is side 2.
     */
    public static InputChunk getCardSide(CardDisplay card, int side) {
        InputChunk ic = null;
        if (card.getChunks() != null) {
            for (ChunkBase cb : card.getChunks()) {
                if (cb.getType() == ChunkBase.CHUNK_TYPE.CARD && cb.getSideOrderNumber() == side) {
                    ic = (InputChunk) cb;
                    break;
                }
            }
        }
        return ic;
    }

    public static InputChunk getFrontSide(CardDisplay card) {
        return getCardSide(card, 1);
    }

    public static InputChunk getBackSide(CardDisplay card) {
        return getCardSide(card, 2);
    }

    public static boolean isCardEmpty(MongoCard mongo) {
        // Wraps the single card in a one-element list for MongoCard.convertDisplay and checks the
        // first converted display.
        CardDisplay cd = MongoCard.convertDisplay(Arrays.asList(mongo)).get(0);
        return isCardEmpty(cd);
    }

    /**
     * A null card or a null chunk list counts as empty, and the loop stops at the first chunk with
     * content.
     */
    public static boolean isCardEmpty(CardDisplay card) {
        boolean isEmpty = true;
        if (card != null) {
            List<ChunkBase> chunks = card.getChunks();
            if (chunks != null) {
                for (ChunkBase chunk : chunks) {
                    // A FILE chunk makes the card non-empty whatever its contents; every other
                    // chunk is read as an InputChunk for its text and URL.
                    if (chunk.getType() == ChunkBase.CHUNK_TYPE.FILE) {
                        isEmpty = false;
                        break;

                    } else {
                        InputChunk sideChunk = (InputChunk) chunk;
                        String text = sideChunk.getText();
                        if (!isEmptyCardSide(text) || !StringClientUtils.isEmpty(sideChunk.getUrl())) {
                            // kicks in if it finds one side that is not empty, note if both sides are say an img but
                            // the src isn't there it should be empty
                            isEmpty = false;
                            break;
                        }
                    }
                }
            }
        }
        return isEmpty;
    }

    public static boolean isEmptyCardSide(final String contents) {
        boolean isEmpty = true;
        // Content that StringClientUtils.isNotEmpty rejects is empty without further checks;
        // &nbsp; is removed before the tag pass so that a paragraph holding only a non-breaking
        // space also reduces to nothing.
        if (StringClientUtils.isNotEmpty(contents)) {
            String temp = contents;
            temp = temp.replaceAll("&nbsp;", "");
            // Removes open, close and self-closing tags with no attributes whose name contains br,
            // p or hr, so "<p>&nbsp;</p><br/>" becomes "" and counts as empty. A tag with
            // attributes, such as <p class="x">, is left in place and makes the side non-empty.
            temp = temp.replaceAll("\\</?\\w*([Bb][Rr]|[Pp]|[Hh][Rr])\\w*/?\\>", "");
            isEmpty = StringClientUtils.isEmpty(temp);
        }
        return isEmpty;
    }

    /**
     * Returns null for a null display, an empty string when no front CARD chunk exists, and
     * otherwise the HTML of the first CARD chunk with side order 1.
     */
    public static String extractHTMLString(CardDisplay cd) {
        String htmlString = null;
        if (cd != null) {
            htmlString = "";
            if (cd.getChunks() != null) for (ChunkBase chunkBase: cd.getChunks()) {
                if (chunkBase.getType() == ChunkBase.CHUNK_TYPE.CARD) {
                    CardChunk cc = (CardChunk)chunkBase;
                    // only the front of the card is shown
                    if (cc.getSideOrderNumber() == 1) {
                        switch (cc.getSubType()) {
                            case AUDIO:
                                htmlString = buildAudio(cc);
                                break;
                            case IMAGE:
                                htmlString = buildImage(cc);
                                break;
                            case EQUATION:
                                htmlString = buildEquation(cc);
                                break;
                            default:
                                htmlString = buildText(cc);
                                break;
                        }
                        // Leaves the chunk loop, so any later chunks for side 1 are never
                        // rendered.
                        break;
                    }
                }
            }
        }
        return htmlString;
    }

    private static String buildAudio(CardChunk cc) {
        return StringUtils.replaceNonStandardHTML(cc.getText());
    }

    /**
     * Emits <div>, then an img tag when a URL is set, then the cleaned text when there is some,
     * then </div>; with neither, the result is just "<div></div>".
     */
    private static String buildImage(CardChunk cc) {
        StringBuilder htmlSb = new StringBuilder();
        htmlSb.append("<div>");

        if (StringClientUtils.isNotEmpty(cc.getUrl())) {
            htmlSb.append("<img src=\"").append(ClientFileUtils.getThumbImage(cc.getUrl(), ClientFileUtils.THUMBS.FLASHCARD_400)).append("\"/>");
        }

        if (StringClientUtils.isNotEmpty(cc.getText())) {
            htmlSb.append(StringUtils.replaceNonStandardHTML(cc.getText()));
        }

        htmlSb.append("</div>");

        return htmlSb.toString();
    }

    /**
     * Only the image URL is rendered, and any text on an equation chunk is left out.
     */
    private static String buildEquation(CardChunk cc) {
        StringBuilder htmlSb = new StringBuilder();
        htmlSb.append("<div>");

        if (StringClientUtils.isNotEmpty(cc.getUrl())) {
            htmlSb.append("<img src=\"").append(ClientFileUtils.getThumbImage(cc.getUrl(), ClientFileUtils.THUMBS.FLASHCARD_400)).append("\"/>");
        }

        htmlSb.append("</div>");

        return htmlSb.toString();
    }

    private static String buildText(CardChunk cc) {
        return StringUtils.replaceNonStandardHTML(cc.getText());
    }
}
