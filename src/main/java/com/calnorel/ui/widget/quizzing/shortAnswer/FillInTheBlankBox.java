/*
 * An EditText used for each editable answer box. It wraps its input connection so that a backspace
 * on an already empty box moves focus to the previous box through the owning FillInTheBlankAnswer.
 * Soft keyboards that send a one-character deleteSurroundingText instead of a key event are turned
 * into DEL key events, so both paths reach the same check.
 */
package com.calnorel.ui.widget.quizzing.shortAnswer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class FillInTheBlankBox extends EditText {
    private final Context context;
    /**
     * Set by setContainer; sendKeyEvent uses it, so it must be set before delete is pressed on an
     * empty box.
     */
    FillInTheBlankAnswer container;

    public FillInTheBlankBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setContainer(final FillInTheBlankAnswer container) {
        this.container = container;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // Gives the wrapped connection only when the editor's fieldId is non-negative; otherwise
        // no input connection is returned.
        if(outAttrs.fieldId >= 0) {
            return new SbInputConnection(super.onCreateInputConnection(outAttrs), true);
        } 
        return null;
    }

    private class SbInputConnection extends InputConnectionWrapper {

        public SbInputConnection(final InputConnection target, final boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(final KeyEvent event) {
            // The event is always passed on; focus moves back only on the DEL down event while
            // this box's text is empty.
            boolean ret = super.sendKeyEvent(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL && FillInTheBlankBox.this.getText()
                    .toString().equals("")) {
                // Delete has been pressed on an empty box
                container.focusBackward();
            }
            return ret;
        }

        @Override
        public boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
            boolean ret = true;
            // For successful handling of backspace...
            if (beforeLength == 1 && afterLength == 0) {
                // One character before the cursor and none after is a backspace, so it is sent as
                // DEL down then up; because of the short-circuit, up is not sent if down fails.
                ret = sendKeyEvent(
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(
                                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                // Any other deletion passes straight through to the wrapped connection.
                ret = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return ret;
        }
    }

}
