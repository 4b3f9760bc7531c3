/*
 * Input filter that accepts text unchanged unless any inserted character fails isValidChar. In
 * that case it replaces the whole inserted range with the subclass's cleaned string.
 */
package com.calnorel.util;

import android.text.InputFilter;
import android.text.Spanned;

public abstract class SbInputCharacterFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!isValidChar(source.charAt(i))) {
                // A single invalid character is enough to send the whole inserted range, not just
                // that character, through removeInvalidChars.
                return removeInvalidChars(source.subSequence(start, end).toString());
            }
        }
        // Returning null tells the framework to keep the source unchanged.
        return null;
    }

    protected abstract boolean isValidChar(char c);
    protected abstract String removeInvalidChars(String str);
}
