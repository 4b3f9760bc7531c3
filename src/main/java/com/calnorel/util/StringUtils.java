/*
 * Stateless static helpers that turn raw values into display text: truncating and title-casing
 * strings, stripping HTML and line breaks, cleaning price strings, building short random strings,
 * ordinal suffixes, and a short size or type label for a content node. Methods keep no state
 * between calls, and the constants are the only shared values. setTextFromHtml chains
 * isNullOrEmpty, HtmlSpanner and trimTrailingWhitespace. Methods that check for null return null
 * or an empty string as noted; the others expect non-null input.
 */
package com.calnorel.util;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.storage.FolderContentNode;

import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class StringUtils {

    public static final String ELLIPSIS = "\u2026";
    public static final String NEW_LINE = System.getProperty("line.separator");
    public static final String EMPTY_STRING = "";

    /**
     * Pool for getRandomString: the ten digits plus the 26 lowercase letters, so each character
     * has 36 choices.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * @param cs a CharSequence
     * @return true if the sequence is null or empty
     */
    public static boolean isNullOrEmpty(CharSequence cs) {
        return (cs == null || cs.length() == 0 );
    }

    /**
     * Text longer than 40 characters becomes its first 37 characters plus one ellipsis character,
     * 38 in all; a 50-character title comes back as 38 characters. Shorter text is returned
     * unchanged, while the long path goes through toString and so returns a plain String.
     */
    public static CharSequence truncateSpan(CharSequence raw) {
        return raw.length() > 40 ? raw.subSequence(0, 37).toString() + ELLIPSIS : raw;
    }

    /**
     * Splits on runs of whitespace and rejoins with single spaces, upper-casing each word's first
     * character and lower-casing the rest, so "  hello   WORLD" becomes "Hello World". Leading
     * whitespace yields an empty first word that adds nothing, and the length check keeps the
     * output from starting with a space.
     */
    public static String titleCase( String input) {
        StringBuilder titleCase = new StringBuilder();
        String[] words = input.split("\\s+");
        for ( String word : words) {
            if (titleCase.length() > 0) {
                titleCase.append(' ');
            }
            if (word.length() > 0) {
                titleCase.append(Character.toUpperCase(word.charAt(0)));
            }
            if (word.length() > 1) {
                // Locale.ENGLISH keeps lower-casing independent of the device locale.
                titleCase.append(word.substring(1).toLowerCase(Locale.ENGLISH));
            }
        }

        return titleCase.toString();
    }

    /**
     * Works like titleCase, but a word containing both a digit and an upper-case letter is copied
     * unchanged, so "NEW IPHONE 6S" becomes "New Iphone 6S".
     */
    public static String titleCaseSkipAlphNum( String input) {
        StringBuilder titleCase = new StringBuilder();
        String[] words = input.split("\\s+");
        for ( String word : words) {
            if (!hasDigitAndUpperCase(word)) {
                if (titleCase.length() > 0) {
                    titleCase.append(' ');
                }
                if (word.length() > 0) {
                    titleCase.append(Character.toUpperCase(word.charAt(0)));
                }
                if (word.length() > 1) {
                    titleCase.append(word.substring(1).toLowerCase(Locale.ENGLISH));
                }
            } else {
                if (titleCase.length() > 0) {
                    titleCase.append(' ');
                }
                titleCase.append(word);
            }

        }
        return titleCase.toString();
    }
    // words mixing digits and upper-case letters are kept as they are
    private static boolean hasDigitAndUpperCase(String word) {
        String pattern1 = ".*[0-9].*";
        String pattern2 = ".*[A-Z].*";

        // String.matches needs the whole word to match, hence the leading and trailing ".*". A
        // word with only digits or only capitals fails one of the two tests and gets title-cased.
        return word.matches(pattern1) && word.matches(pattern2);
    }

    public static boolean isEmailValid(final String email) {
        Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,64}");
        return pattern.matcher(email).matches();
    }

    /**
     * Capitalize words, accepting many default delimiters.
     */
    public static String titleCaseDelims(String s) {
        final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized
        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        // Each character's case depends on the one before it: the first character and any
        // character after a delimiter go upper, everything else lower, so "o'NEIL-smith" gives
        // "O'Neil-Smith".
        char[] characters =  s.toCharArray();
        for (char c : characters) {
            c = (capNext)
                    ? Character.toUpperCase(c)
                    : Character.toLowerCase(c);
            sb.append(c);
            capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
        }

        return sb.toString();
    }

    /**
     * Upper-cases the first character and any character that follows a non-letter, and lower-cases
     * the rest. Digits count as non-letters, so "3rd ave" gives "3Rd Ave". A null input is
     * returned as null.
     */
    public static String capitalizedString (String str) {
        if (str == null) return null;

        boolean justCapitalized = true;
        StringBuilder sb = new StringBuilder(str.length());
        for (char ch : str.toCharArray()) {
            if (justCapitalized) {
                sb.append(Character.toUpperCase(ch));
            } else {
                sb.append(Character.toLowerCase(ch));
            }

            if (!Character.isLetter(ch)) {
                justCapitalized = true;
            } else {
                justCapitalized = false;
            }
        }
        return sb.toString();
    }

    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        if(source == null)
            return "";

        // The pre-decrement makes the loop start at the last index. It stops on the last
        // non-whitespace character, or at -1 when every character is whitespace, which yields an
        // empty subsequence.
        int i = source.length();

        // loop back to the last non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.subSequence(0, i+1);
    }

    /**
     * Prefers a known positive size with its unit: 12 cards gives "12 Cards", while 12 pages gives
     * "Pages: 12". A missing or zero size falls back to a label from the node's kind: "Cards: 0"
     * for a deck, a subtype name for other documents, "Items: 0" for a folder, and "File" for
     * anything else.
     */
    public static String getSizeString(ContentNode childObject) {
        String sizeString;
        if (childObject.getSizeUnits() != null && childObject.getSize() != null && childObject.getSize() > 0) {
            switch (childObject.getSizeUnits()) {
                case CARDS:
                    sizeString = childObject.getSize() + " Cards";
                    break;
                case PAGES:
                    sizeString = "Pages: " + childObject.getSize();
                    break;
                case KBYTES:
                    sizeString = "KB: " + childObject.getSize();
                    break;
                default:
                    sizeString = "Items: " + childObject.getSize();
            }
        } else {
            if (childObject instanceof DocumentBase) {
                if (((DocumentBase) childObject).getType() == DocumentBase.DOC_TYPE.DECK) {
                    sizeString = "Cards: 0";
                } else {
                    // A document with no subtype, or with a subtype not listed below, is labelled
                    // "File".
                    if (((DocumentBase) childObject).getSubType() != null) {
                        switch (((DocumentBase) childObject).getSubType()) {
                            case VIDEO:
                                sizeString = "Video";
                                break;
                            case AUDIO:
                                sizeString = "Audio";
                                break;
                            case CODE:
                                sizeString = "Code";
                                break;
                            case PDF:
                                sizeString = "PDF";
                                break;
                            case PPT:
                                sizeString = "Presentation";
                                break;
                            case XLS:
                                sizeString = "Spreadsheet";
                                break;
                            case DOC:
                                sizeString = "Document";
                                break;
                            case PIC:
                                sizeString = "Picture";
                                break;
                            default:
                                sizeString = "File";
                        }
                    } else {
                        sizeString = "File";
                    }
                }
            } else {
                if (childObject instanceof FolderContentNode) {
                    sizeString = "Items: 0";
                } else {
                    sizeString = "File";
                }
            }
        }
        return sizeString;
    }

    /**
     * Unlike isNullOrEmpty, whitespace-only text such as "  " counts as empty here.
     */
    public static boolean isEmpty( String str) {
        return (str == null) || str.trim().isEmpty();
    }

    /**
     * Each break form becomes one space, so "a<br/>b" gives "a b". Carriage returns are left in
     * place, and other casings such as "<BR>" do not match.
     */
    public static String removeLineBreaks(String content) {
        String str = content.replaceAll("\n", " ");
        str = str.replaceAll("<br>", " ");
        str = str.replaceAll("<br/>", " ");
        str = str.replaceAll("<br />", " ");
        return str;
    }

    /**
     * Deletes every span from "<" to the next ">", attributes included. Entities such as &nbsp;
     * stay in the text, and replaceNBSP handles that one.
     */
    public static String removeHTMLTags(String content) {
        return content.replaceAll("<[^>]*>","");
    }

    public static String replaceNBSP(String content) {
        return content.replaceAll("&nbsp;", " ");
    }

    /**
     * Null or empty input returns EMPTY_STRING without creating a spanner. Otherwise the styled
     * text from HtmlSpanner is returned with its trailing whitespace cut off.
     */
    public static CharSequence setTextFromHtml(final String html) {
        if (!isNullOrEmpty(html)) {
            HtmlSpanner spanner = new HtmlSpanner();
            final CharSequence text = spanner.fromHtml(html);
            return trimTrailingWhitespace(text);
        }
        return EMPTY_STRING;
    }

    /**
     * String.valueOf gives "5.0" for 5f, which the String overload trims to "5"; 5.5f gives "5.5",
     * which is kept.
     */
    public static String filterZeroCents(float val) {
        String priceText = String.valueOf(val);
        return filterZeroCents(priceText);
    }

    public static String filterZeroCents(String priceText) {
        if (priceText == null) {
            return null;
        }

        if(priceText.endsWith(".0")) {
            return priceText.replace(".0","");
        } else if (priceText.endsWith(".00")) {
            return priceText.replace(".00", "");
        } else if(priceText.startsWith("US") && priceText.endsWith(",00")) {
            return priceText.replace("US","").replace(",00","");
        } else if (priceText.endsWith(",00")) {
            return priceText.replace(",00","");
        } else if (priceText.endsWith(",00\u00a0$US")) { //the space between: &nbsp;
            return "$"+priceText.replace(",00\u00a0$US","");
        }else if (priceText.endsWith("$US")) {
            return "$"+priceText.replace("$US","");
        } else if (priceText.startsWith("US")) {
            return priceText.replace("US","");
        }
        return priceText;
    }

    public static String filterDollarSign(String priceText) {
        if (priceText == null) {
            return null;
        }

        // Removal happens only when the text starts with "$", and then every "$" in it is removed.
        if (priceText.startsWith("$")) {
            return priceText.replace("$", "");
        }
        return priceText;
    }

    public static String stripNonNumeric(String priceText) {
        if (priceText == null) {
            return null;
        }
        // Keeps digits, dots and commas, so "$1,299.99 USD" gives "1,299.99".
        return priceText.replaceAll("[^\\d.,]", "");
    }

    public static String getRandomString(int sizeOfRandomString)
    {
        // Each character is drawn from ALLOWED_CHARACTERS with java.util.Random. A size of 0 gives
        // "", and a negative size makes the StringBuilder constructor throw.
        Random random = new Random();

        StringBuilder secureRandomString = new StringBuilder(sizeOfRandomString);
        for (int k=0; k<sizeOfRandomString; ++k)
            secureRandomString.append(ALLOWED_CHARACTERS.charAt(
                    random.nextInt(ALLOWED_CHARACTERS.length())));

        return secureRandomString.toString();
    }

    public static String ordinalAbbrev(int n) {
        String ans = "th";

        // numbers ending in 11-19 always use "th"
        int m = n%100/10;

        if (m != 1) {
            switch (n % 10) {
                case 1:
                    ans = "st";
                    break;
                case 2:
                    ans = "nd";
                    break;
                case 3:
                    ans = "rd";
                    break;
                default:
                    // original value th
                    break;
            }
        }
        return ans;
    }
}
