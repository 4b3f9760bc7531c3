/*
 * Builds a grid of one-character input boxes for a fill-in-the-blank answer and tracks which box
 * the user is typing in. The constructor decodes HTML in the answer, works out how many boxes fit
 * across the screen, and then lays out the boxes row by row. Letters and digits get editable
 * boxes, other characters get disabled boxes, and a row wraps before a word that would not fit.
 * Text and focus callbacks from every editable box come back to this one object, which uses
 * currentPos to move focus forward after typing and backward on delete. getUserInput and
 * getBoxMatchedAnswer read the same editable boxes, so the typed text and the expected text line
 * up character by character.
 */
package com.calnorel.ui.widget.quizzing.shortAnswer;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.calnorel.R;

import java.util.ArrayList;

public class FillInTheBlankAnswer implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Static, so all instances share it; setUpBoxes resets it to 0 at the start of each layout.
     */
    private static int currentRowLength = 0;
    /**
     * Static and shared by all instances; calculateRowLength must set it before setUpBoxes reads
     * it.
     */
    private static int maxRowLength = 0;
    private TableLayout container;
    private ArrayList<EditText> boxes;
    private char[] answer;
    /**
     * Decoded answer text; setUpBoxes then uses it up one word at a time to look ahead for
     * wrapping.
     */
    private String answerString;
    /**
     * Index into boxes of the box that last gained focus, set in onFocusChange.
     */
    private int currentPos;

    /**
     * Until this is set true, onTextChanged skips centering and auto-advance; the owning view sets
     * it right after construction.
     */
    private boolean ready;

    private static final int BOX_PIXEL_SIZE = 50;

    private final Context context;
    private final View view;

    /**
     * Box text captured in beforeTextChanged, so afterTextChanged can tell which character is the
     * new one.
     */
    private String currBoxString = "";
    /**
     * Starts at 100 and goes up by one for each editable box, giving each box its own view id.
     */
    private int boxId = 100;

    /**
     * Only the letters and digits of the answer, in box order, so it has exactly one character per
     * editable box.
     */
    private String boxesAnswerString = "";

    public FillInTheBlankAnswer(final Context context, final View layout, final char[] answer) {
        this.context = context;
        // Decodes entities such as "&amp;" to "&" so each box holds one displayed character.
        answerString = Html.fromHtml(new String(answer)).toString();
        this.answer = answerString.toCharArray();
        this.view = layout;
        this.container = (TableLayout) layout.findViewById(R.id.fill_in_blank_view);
        this.currentPos = 0;
        this.ready = false;
        calculateRowLength();
        setUpBoxes();
    }

    public void calculateRowLength() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Treats BOX_PIXEL_SIZE as density-independent; for example, widthPixels 1080 and density
        // 3.0 give floor(1080 / 150) = 7 boxes per row.
        maxRowLength = (int) Math.floor(displayMetrics.widthPixels /
                (displayMetrics.density * BOX_PIXEL_SIZE));
    }

    public void setUpBoxes() {
        boxes = new ArrayList<EditText>();
        final LayoutInflater inflator = LayoutInflater.from(context);
        TableRow row = (TableRow) inflator.inflate(R.layout.fillintheblank_row, null);
        currentRowLength = 0;
        // Keep only the words after the first one for the look-ahead wrapping
        if(answerString.contains(" ")) {
        	// After this, answerString starts at the second word, which is the word nextWord reads
        	// when the loop meets the first space.
        	answerString = answerString.substring(answerString.indexOf(" ")+1);
        }
        for(char item : answer) {
            currentRowLength++;
            // The count includes the current character, so the character that would be
            // maxRowLength + 1 starts a new row and counts as 1.
            if(currentRowLength > maxRowLength) {
                //Add row to the layout
                container.addView(row);
                row =  (TableRow) inflator.inflate(R.layout.fillintheblank_row, null);
                currentRowLength = 1;
            }
            if(Character.isLetterOrDigit(item)) {
                //add regular box
                final FillInTheBlankBox newBox = (FillInTheBlankBox) inflator.inflate(R.layout.fillintheblank_box,
                        null);
                newBox.setId(boxId++);
                newBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                newBox.addTextChangedListener(this);
                newBox.setOnFocusChangeListener(this);
                // Lets the box's input connection call focusBackward when delete is pressed on an
                // empty box.
                newBox.setContainer(this);
                boxes.add(newBox);
                boxesAnswerString += item;
                row.addView(newBox);
            }
            else {
                // add a disabled box showing the non-letter character, except a space at the start of a row
            	if(!String.valueOf(item).equals(" ") || currentRowLength != 1) {
	                final FillInTheBlankBox newBox = (FillInTheBlankBox) inflator.inflate(R.layout.fillintheblank_space,
	                        null);
	                newBox.setText(String.valueOf(item));
	                newBox.setEnabled(false);
	                row.addView(newBox);
	            }
            	if(String.valueOf(item).equals(" ")) {
            		// start a new row if the next word does not fit on this one
            		String nextWord;
            		if(answerString.contains(" ")) {
            			nextWord = answerString.substring(0, answerString.indexOf(" "));
                		answerString = answerString.substring(answerString.indexOf(" ")+1);
            		}
            		else
            			nextWord = answerString;
            		// Example: with maxRowLength 7 and the space at position 3, a next word
            		// "hello" gives 3 + 5 + 1 = 9 > 7, so the row wraps; the count resets to 0 and
            		// the next character makes it 1.
            		if(currentRowLength+nextWord.length()+1>maxRowLength) {
              			container.addView(row);
              			row =  (TableRow) inflator.inflate(R.layout.fillintheblank_row, null);
                        currentRowLength = 0;
              		}
            	}
            }
        }
        // Adds the last row, even if it is only partly filled.
        container.addView(row);
    }

    public String getBoxMatchedAnswer() {
        return boxesAnswerString;
    }

    public void setReady(boolean val) {
        ready = val;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // keep a single character per box, preferring the newly typed one
        if(s.length() > 1) {
            final String thisStr = s.toString();
            // If the old text is the first character, the new one was typed after it, so only the
            // last is kept. For example, "a" plus typed "b" gives "ab", which becomes "b".
            // Otherwise the first character is kept.
            if(String.valueOf(thisStr.charAt(0)).equals(currBoxString)) {
                s.delete(0, s.length()-1);
            }
            else {
                s.delete(1, s.length());
            }
        }
        // Cleared so the next edit compares against a fresh capture.
        currBoxString = "";
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
        currBoxString = s.toString();
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, int before, final int count) {
        // A typed space clears the current box and sends focus back to the previous box without
        // advancing, unless this is the first box.
        if(s.toString().substring(start).contains(" ")) {
        	if(currentPos-1>=0) {
	        	boxes.get(currentPos).setText("");
	        	boxes.get(currentPos-1).requestFocus();
	        	return;
        	}
        }
        if(ready) {
            boxes.get(currentPos).setGravity(Gravity.CENTER);
            // if text was added, focus forward
            if(before<count && currentPos+1<boxes.size()) {
                boxes.get(currentPos).setBackgroundResource(R.drawable.fill_in_the_blank_box);
                focusForward();
            }            
        }
    }

    /**
     * Empty boxes add nothing, so the result can be shorter than the expected answer.
     */
    public String getUserInput() {
        String finalAnswer = "";
        for(EditText item : boxes) {
            finalAnswer += item.getText().toString();
        }
        return finalAnswer;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if(hasFocus) {
            // Only editable boxes register this listener, so the view is found in boxes.
            currentPos = boxes.indexOf(v);
            boxes.get(currentPos).setBackgroundColor(Color.parseColor("#00ADEF"));
        }
        else {
            // Restores the normal background on the box at currentPos.
            boxes.get(currentPos).setBackgroundResource(R.drawable.fill_in_the_blank_box);
        }
    }

    public void focusBackward() {
        if(currentPos-1>=0) {
            boxes.get(currentPos-1).requestFocus();
        }
    }

    public void focusForward() {
        // Callers must make sure currentPos + 1 is within boxes.
        boxes.get(currentPos+1).requestFocus();
    }

    /**
     * @return the boxes
     */
    public ArrayList<EditText> getBoxes() {
        return boxes;
    }

}
