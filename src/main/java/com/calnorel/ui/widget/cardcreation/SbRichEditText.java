/*
 * Rich-text EditText that applies bold, italic, underline, superscript, subscript and foreground
 * color as spans, driven by toggle buttons the caller attaches one at a time or through a
 * StyleToolbarContainer. A toggle click over selected text adds or removes that style across the
 * selection. With only a cursor, a checked toggle means "style what is typed next", and
 * SbTextWatcher.afterTextChanged then lays an inclusive span from styleStart to the new cursor.
 * Each selection change reads the spans at the cursor back into the toggles' checked state, so the
 * toggles both show and drive the style. The color toggle's text color doubles as the color to
 * type with, and isColorToggleSet decides whether its next click clears color or opens
 * TextColorPickerDialog.
 */
package com.calnorel.ui.widget.cardcreation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.calnorel.R;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.util.Log;

public class SbRichEditText extends EditText implements TextColorPickerDialog.OnColorSelectedListener {
    public static final String TAG = SbRichEditText.class.getSimpleName();

    /**
     * Style codes passed by each toggle's click listener to formatButtonClick, where they pick the
     * switch case and so the span class to add or remove.
     */
    private static final int STYLE_BOLD = 0;
    private static final int STYLE_ITALIC = 1;
    private static final int STYLE_UNDERLINED = 2;
    private static final int STYLE_SUPERSCRIPT = 3;
    private static final int STYLE_SUBSCRIPT = 4;

    /**
     * Cursor position last handled by afterTextChanged; a text change that leaves the cursor at
     * this same position applies no styling.
     */
    private int lastPosition;
    /**
     * Set by beforeTextChanged just before each edit and read by afterTextChanged to skip styling
     * after deletions.
     */
    private boolean isBackspace;
    /**
     * True once a color has been applied through the picker and false after color is cleared or
     * the cursor moves off colored text; colorButtonClick uses it to choose between clearing and
     * opening the picker.
     */
    private boolean isColorToggleSet;
    private int pickedColor;
    /**
     * Start of the range that newly typed text is styled from; it is set from the selection start
     * on every toggle click and selection change, and pulled back in afterTextChanged when it lies
     * past the cursor.
     */
    private int styleStart;
    private IUpgradeListener onUpsellListener;

    private ToggleButton boldToggle;
    private ToggleButton italicsToggle;
    private ToggleButton underlineToggle;
    private ToggleButton colorToggle;
    private ToggleButton superscriptToggle;
    private ToggleButton subscriptToggle;

    /**
     * Palette colors loaded from resources; updateColorToggle compares a span's color against them
     * only to pick the matching "selected" drawable.
     */
    private int colorBlack;
    private int colorRed;
    private int colorOrange;
    private int colorGreen;
    private int colorBlue;
    private int colorPurple;

    public SbRichEditText(Context context) {
        super(context);
        initialize(context);
    }

    public SbRichEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public SbRichEditText(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize(context);
    }

    /**
     * Registers the watcher that styles typed text, then loads the palette; the resource lookups
     * are skipped in the layout editor's preview, which leaves all six colors at 0 there.
     */
    private void initialize(Context context) {
        addTextChangedListener(new SbTextWatcher());
        if (!isInEditMode()) {
            colorBlack = context.getResources().getColor(R.color.rich_text_edit_text_black);
            colorRed = context.getResources().getColor(R.color.rich_text_edit_text_red);
            colorOrange = context.getResources().getColor(R.color.rich_text_edit_text_orange);
            colorGreen = context.getResources().getColor(R.color.rich_text_edit_text_green);
            colorBlue = context.getResources().getColor(R.color.rich_text_edit_text_blue);
            colorPurple = context.getResources().getColor(R.color.rich_text_edit_text_purple);
        }
    }

    /**
     * Returns the live Editable, so spans set on the result change the field's text directly.
     */
    public Spanned getSpannedText() {
        return getText();
    }

    public void setSpannedText(Spanned text) {
        setText(text);
    }

    public String getStringText() {
        return getText().toString();
    }

    public void setStringText(String text) {
        setText(text);
    }

    /**
     * Html.toHtml serialises the current spans into markup; setTextHtml parses markup back with no
     * image getter and no tag handler.
     */
    public String getTextHtml() {
        return Html.toHtml(getText());
    }

    public void setTextHtml(String text) {
        setText(Html.fromHtml(text, null, null));
    }

    /**
     * Re-syncs every attached toggle with the spans at the current cursor, the same work done on
     * each selection change.
     */
    public void updateToggleButtons() {
        setStyleToggleButtons();
    }

    /**
     * Runs on each cursor or selection move; besides updating the toggles it moves styleStart to
     * the new selection start.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        setStyleToggleButtons();
    }

    /**
     * Only non-null buttons are attached; any style left without a button keeps a null field, and
     * every use of those fields checks for null first.
     */
    public void setToggleButtons(StyleToolbarContainer styleToolbarContainer) {
        if (styleToolbarContainer.getBoldToggleButton() != null) {
            setBoldToggleButton(styleToolbarContainer.getBoldToggleButton());
        }
        if (styleToolbarContainer.getItalicsToggleButton() != null) {
            setItalicsToggleButton(styleToolbarContainer.getItalicsToggleButton());
        }
        if (styleToolbarContainer.getUnderlineToggleButton() != null) {
            setUnderlineToggleButton(styleToolbarContainer.getUnderlineToggleButton());
        }
        if (styleToolbarContainer.getColorToggleButton() != null) {
            setColorToggleButton(styleToolbarContainer.getColorToggleButton());
        }
        if (styleToolbarContainer.getSubscriptToggleButton() != null) {
            setSubscriptToggleButton(styleToolbarContainer.getSubscriptToggleButton());
        }
        if (styleToolbarContainer.getSuperscriptToggleButton() != null) {
            setSuperscriptToggleButton(styleToolbarContainer.getSuperscriptToggleButton());
        }
    }

    /**
     * A ToggleButton flips its own checked state before its click listener runs, so inside
     * formatButtonClick isChecked already reports the state the user just chose.
     */
    public void setBoldToggleButton(ToggleButton toggleButton) {
        boldToggle = toggleButton;

        boldToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                formatButtonClick(boldToggle, STYLE_BOLD);
            }
        });
    }

    public void setItalicsToggleButton(ToggleButton toggleButton) {
        italicsToggle = toggleButton;

        italicsToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                formatButtonClick(italicsToggle, STYLE_ITALIC);
            }
        });
    }

    public void setUnderlineToggleButton(ToggleButton toggleButton) {
        underlineToggle = toggleButton;

        underlineToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                formatButtonClick(underlineToggle, STYLE_UNDERLINED);
            }
        });
    }

    public void setSuperscriptToggleButton(ToggleButton toggleButton) {
        superscriptToggle = toggleButton;

        superscriptToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                formatButtonClick(superscriptToggle, STYLE_SUPERSCRIPT);
            }
        });
    }

    public void setSubscriptToggleButton(ToggleButton toggleButton) {
        subscriptToggle = toggleButton;

        subscriptToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                formatButtonClick(subscriptToggle, STYLE_SUBSCRIPT);
            }
        });
    }

    public void setColorToggleButton(ToggleButton toggleButton) {
        colorToggle = toggleButton;

        colorToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                colorButtonClick();
            }
        });
    }

    /**
     * Empties the field; since the spans live on the text, all styling goes with it.
     */
    public void setClearButton(View button){
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setText("");
            }
        });
    }

    /**
     * The selection is captured before the picker opens, so the chosen color applies to the range
     * that was selected at click time. If a color is already set, the click clears it instead of
     * opening the picker.
     */
    private void colorButtonClick() {
        final int selectionStart = getSelectionStart();
        final int selectionEnd = getSelectionEnd();
        if (isColorToggleSet) {
            uncheckColorToggle(selectionStart, selectionEnd);
        } else {
            TextColorPickerDialog textColorDlg = new TextColorPickerDialog(getContext(), new TextColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void colorSelected(int color) {
                    colorButtonClick(selectionStart, selectionEnd, color);
                }
            });
            textColorDlg.show();
        }
    }

    /**
     * Picks the toggle's drawable by matching the color against the palette; a color matching none
     * keeps the black drawable. The toggle's text color is always set to the span color, and
     * afterTextChanged reads that text color as the color for newly typed characters.
     */
    private void updateColorToggle(int colorSpanColor) {
        int imageResourceId = R.drawable.btn_rte_color_selected_black;
        if (colorSpanColor == colorBlack) {
            imageResourceId = R.drawable.btn_rte_color_selected_black;
        } else if (colorSpanColor == colorRed) {
            imageResourceId = R.drawable.btn_rte_color_selected_red;
        } else if (colorSpanColor == colorOrange) {
            imageResourceId = R.drawable.btn_rte_color_selected_orange;
        } else if (colorSpanColor == colorGreen) {
            imageResourceId = R.drawable.btn_rte_color_selected_green;
        } else if (colorSpanColor == colorBlue) {
            imageResourceId = R.drawable.btn_rte_color_selected_blue;
        } else if (colorSpanColor == colorPurple) {
            imageResourceId = R.drawable.btn_rte_color_selected_purple;
        }
        if (colorToggle != null) {
            colorToggle.setBackgroundDrawable(getContext().getResources().getDrawable(imageResourceId));
            colorToggle.setTextColor(colorSpanColor);
        }
    }

    /**
     * The picker opened in colorButtonClick gets its own anonymous listener, so this
     * implementation is not the one that applies a chosen color.
     */
    @Override
    public void colorSelected(int color) {
        return;
    }

    /**
     * Selection ends arrive in either order (a backwards drag puts start after end) and are
     * normalised first. Over a non-empty range every overlapping color span is removed whole,
     * including any part outside the range, and one span of the new color is laid over the range.
     * For example, picking red over 2..5 inside a blue span 0..8 drops the blue span entirely and
     * leaves red on 2..5 only.
     */
    private void colorButtonClick(int newSelectionStart, int newSelectionEnd, int color) {
        styleStart = newSelectionStart;
        int selectionStart;
        int selectionEnd;
        if (newSelectionStart <= newSelectionEnd) {
            selectionStart = newSelectionStart;
            selectionEnd = newSelectionEnd;
        } else {
            selectionStart = newSelectionEnd;
            selectionEnd = newSelectionStart;
        }
        Spannable spannable = getText();
        if (selectionEnd > selectionStart) {
            ForegroundColorSpan[] styleSpans = spannable.getSpans(selectionStart, selectionEnd, ForegroundColorSpan.class);
            for (ForegroundColorSpan styleSpan : styleSpans) {
                spannable.removeSpan(styleSpan);
            }
            // Exclusive-inclusive lets the color grow over text typed right at the end of the
            // range but not at its start.
            spannable.setSpan(new ForegroundColorSpan(color), selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            updateColorToggle(color);
        } else {
            // With an empty range, the color spans touching the cursor are removed before the new
            // span is placed at it.
            ForegroundColorSpan[] spans = spannable.getSpans(selectionStart, selectionEnd, ForegroundColorSpan.class);

            for (ForegroundColorSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
            }
            spannable.setSpan(new ForegroundColorSpan(color), selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            updateColorToggle(color);
        }
        // Marks color as active so the next click on the color toggle runs uncheckColorToggle
        // instead of opening the picker.
        isColorToggleSet = true;
    }


    /**
     * Removes color spans overlapping a non-empty selection and returns the color toggle to its
     * unselected look. With an empty selection, the color span ending at the cursor stops growing.
     */
    private void uncheckColorToggle(int selectionStart, int selectionEnd){
        // Normalises a backwards selection so getSpans gets start before end.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        if (selectionStart != selectionEnd) {
            Spannable spannable = getText();
            ForegroundColorSpan[] spans = spannable.getSpans(selectionStart, selectionEnd,
                    ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                spannable.removeSpan(span);
            }
        } else {
            // Color turned off at the cursor: re-set the span ending there so it stops growing
            Spannable spannable = getText();
            ForegroundColorSpan[] spans = spannable.getSpans(selectionStart - 1, selectionStart,
                    ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                int spanStart = spannable.getSpanStart(span);
                int spanEnd = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                // The replacement keeps the same color and range, but its exclusive-exclusive
                // flags stop characters inserted at spanEnd from being colored.
                spannable.setSpan(new ForegroundColorSpan(span.getForegroundColor()), spanStart, spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (colorToggle != null) {
            colorToggle.setBackgroundDrawable(getContext().getResources().getDrawable(
                            R.drawable.btn_rte_color_unselected));
            colorToggle.setChecked(false);
            isColorToggleSet = false;
        }
    }

    /**
     * Over a non-empty selection, each click flips one style: matching spans that overlap the
     * selection are removed, and only if none were found is a new span laid over exactly the
     * selection. For example, selecting 0..5 of "hello" and pressing bold adds a bold span 0..5,
     * and pressing bold again removes it. Over a bare cursor, checking a toggle does nothing here
     * because afterTextChanged styles what is typed next; unchecking it cuts off the span ending
     * at the cursor. Any exception is logged so a click never propagates one.
     */
    private void formatButtonClick(ToggleButton button, int selectedStyle) {
        boolean styleFound = false;
        int spanStart = 0;
        int spanEnd = 0;
        try {
            Spannable spannable = getText();
            int newSelectionStart = getSelectionStart();
            // styleStart takes the raw selection start before normalising, which is the cursor
            // position when nothing is selected.
            styleStart = newSelectionStart;
            int newSelectionEnd = getSelectionEnd();
            int selectionStart;
            int selectionEnd;
            if (newSelectionStart <= newSelectionEnd) {
                selectionStart = newSelectionStart;
                selectionEnd = newSelectionEnd;
            } else {
                selectionStart = newSelectionEnd;
                selectionEnd = newSelectionStart;
            }
            // A non-empty selection is styled here directly, so each case unchecks its toggle
            // afterwards and the style is not also carried into later typing.
            if (selectionEnd > selectionStart) {
                Spannable editableText = getText();
                switch (selectedStyle) {
                    case STYLE_BOLD:
                        if (boldToggle != null) {
                            StyleSpan[] styleSpans = editableText.getSpans(selectionStart,
                                    selectionEnd, StyleSpan.class);
                            // Styles are matched by exact value, so a StyleSpan carrying a
                            // combined bold-italic style counts as neither bold nor italic.
                            for (StyleSpan styleSpan : styleSpans) {
                                int spanStyle = styleSpan.getStyle();
                                if (spanStyle == Typeface.BOLD) {
                                    editableText.removeSpan(styleSpan);
                                    styleFound = true;
                                }
                            }
                            if (!styleFound) {
                                editableText.setSpan(new StyleSpan(Typeface.BOLD), selectionStart,
                                        selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            boldToggle.setChecked(false);
                        }
                        break;
                    case STYLE_ITALIC:
                        if (italicsToggle != null) {
                            StyleSpan[] styleSpans = editableText.getSpans(selectionStart,
                                    selectionEnd, StyleSpan.class);
                            for (StyleSpan styleSpan : styleSpans) {
                                int spanStyle = styleSpan.getStyle();
                                if (spanStyle == Typeface.ITALIC) {
                                    editableText.removeSpan(styleSpan);
                                    styleFound = true;
                                }
                            }
                            if (!styleFound) {
                                editableText.setSpan(new StyleSpan(Typeface.ITALIC), selectionStart,
                                        selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            italicsToggle.setChecked(false);
                        }
                        break;
                    case STYLE_UNDERLINED:
                        if (underlineToggle != null) {
                            SbUnderlineSpan[] styleSpans = editableText.getSpans(selectionStart,
                                    selectionEnd, SbUnderlineSpan.class);
                            for (SbUnderlineSpan styleSpan : styleSpans) {
                                editableText.removeSpan(styleSpan);
                                styleFound = true;
                            }
                            if (!styleFound) {
                                editableText.setSpan(new SbUnderlineSpan(), selectionStart,
                                        selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            underlineToggle.setChecked(false);
                        }
                        break;
                    case STYLE_SUPERSCRIPT:
                        if (superscriptToggle != null) {
                            SuperscriptSpan[] styleSpans = editableText.getSpans(selectionStart,
                                    selectionEnd, SuperscriptSpan.class);
                            for (SuperscriptSpan styleSpan : styleSpans) {
                                editableText.removeSpan(styleSpan);
                                styleFound = true;
                            }
                            if (!styleFound) {
                                editableText.setSpan(new SuperscriptSpan(), selectionStart,
                                        selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            superscriptToggle.setChecked(false);
                        }
                        break;
                    case STYLE_SUBSCRIPT:
                        if (subscriptToggle != null) {
                            SubscriptSpan[] styleSpans = editableText.getSpans(selectionStart,
                                    selectionEnd, SubscriptSpan.class);
                            for (SubscriptSpan styleSpan : styleSpans) {
                                editableText.removeSpan(styleSpan);
                                styleFound = true;
                            }
                            if (!styleFound) {
                                editableText.setSpan(new SubscriptSpan(), selectionStart,
                                        selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            subscriptToggle.setChecked(false);
                        }
                        break;
                }
            } else {
                // A toggle that is now checked at a bare cursor is left for afterTextChanged to
                // apply once text is typed.
                if (button.isChecked()) {
                    return;
                }
                // Style turned off at the cursor: re-set the span ending there so it stops growing
                switch (selectedStyle) {
                    case STYLE_BOLD:
                    case STYLE_ITALIC:
                        // Bold and italic share the StyleSpan class, so both cases use one query
                        // and each loop body re-sets only the spans whose style matches the
                        // clicked toggle.
                        StyleSpan[] styleSpans = spannable.getSpans(styleStart - 1,
                                styleStart, StyleSpan.class);

                        for (StyleSpan styleSpan : styleSpans) {
                            if (styleSpan.getStyle() == Typeface.BOLD && selectedStyle == STYLE_BOLD) {
                                spanStart = spannable.getSpanStart(styleSpan);
                                spanEnd = spannable.getSpanEnd(styleSpan);
                                spannable.removeSpan(styleSpan);
                                // The span keeps its range but becomes exclusive at both ends, so
                                // text typed at the cursor no longer joins it.
                                spannable.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (styleSpan.getStyle() == Typeface.ITALIC && selectedStyle == STYLE_ITALIC) {
                                spanStart = spannable.getSpanStart(styleSpan);
                                spanEnd = spannable.getSpanEnd(styleSpan);
                                spannable.removeSpan(styleSpan);
                                spannable.setSpan(new StyleSpan(Typeface.ITALIC), spanStart, spanEnd,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        break;
                    case STYLE_UNDERLINED:
                        SbUnderlineSpan[] underlineStyleSpans = spannable.getSpans(styleStart - 1,
                                styleStart, SbUnderlineSpan.class);

                        for (SbUnderlineSpan styleSpan : underlineStyleSpans) {
                            spanStart = spannable.getSpanStart(styleSpan);
                            spanEnd = spannable.getSpanEnd(styleSpan);
                            spannable.removeSpan(styleSpan);
                            spannable.setSpan(new SbUnderlineSpan(), spanStart, spanEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case STYLE_SUPERSCRIPT:
                        SuperscriptSpan[] superscriptSpans = spannable.getSpans(styleStart - 1,
                                styleStart, SuperscriptSpan.class);

                        for (SuperscriptSpan styleSpan : superscriptSpans) {
                            spanStart = spannable.getSpanStart(styleSpan);
                            spanEnd = spannable.getSpanEnd(styleSpan);
                            spannable.removeSpan(styleSpan);
                            spannable.setSpan(new SuperscriptSpan(), spanStart, spanEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case STYLE_SUBSCRIPT:
                        SubscriptSpan[] subscriptSpans = spannable.getSpans(styleStart - 1,
                                styleStart, SubscriptSpan.class);

                        for (SubscriptSpan styleSpan : subscriptSpans) {
                            spanStart = spannable.getSpanStart(styleSpan);
                            spanEnd = spannable.getSpanEnd(styleSpan);
                            spannable.removeSpan(styleSpan);
                            spannable.setSpan(new SubscriptSpan(), spanStart, spanEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                }
            }
        } catch (Exception exc) {
            Log.e(TAG, "Error Handling style button click", exc);
        }
    }

    /**
     * All style toggles are unchecked first, then each one is checked again if a span of its kind
     * touches the cursor. A zero-length getSpans query returns spans that start, end or lie across
     * that point, so a cursor just after bold text checks bold and the next typed characters
     * extend it.
     */
    private void setStyleToggleButtons() {
        setToggleState(boldToggle, false);
        setToggleState(italicsToggle, false);
        setToggleState(underlineToggle, false);
        setToggleState(subscriptToggle, false);
        setToggleState(superscriptToggle, false);
        boolean hasForegroundColorSpan = false;
        int colorSpanColor = 0;

        Spannable spannable = getText();
        styleStart = getSelectionStart();

        CharacterStyle[] spans = spannable.getSpans(styleStart, styleStart,
                CharacterStyle.class);

        for (CharacterStyle span : spans) {
            if (span instanceof StyleSpan) {
                StyleSpan ss = (StyleSpan) span;
                if (ss.getStyle() == Typeface.BOLD) {
                    setToggleState(boldToggle, true);
                }
                if (ss.getStyle() == Typeface.ITALIC) {
                    setToggleState(italicsToggle, true);
                }
            }
            if (span instanceof SbUnderlineSpan) {
                setToggleState(underlineToggle, true);
            }
            if (span instanceof SuperscriptSpan) {
                setToggleState(superscriptToggle, true);
            }
            if (span instanceof SubscriptSpan) {
                setToggleState(subscriptToggle, true);
            }
            if (span instanceof ForegroundColorSpan) {
                hasForegroundColorSpan = true;
                // With several color spans at the cursor, the last one returned sets the toggle
                // color.
                colorSpanColor = ((ForegroundColorSpan) span).getForegroundColor();
            }
        }

        // Without a color span at the cursor, the color toggle returns to its unselected look and
        // isColorToggleSet is cleared, so its next click opens the picker.
        if (hasForegroundColorSpan) {
            updateColorToggle(colorSpanColor);
        } else if (colorToggle != null){
            colorToggle.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.btn_rte_color_unselected));
            colorToggle.setChecked(false);
            isColorToggleSet = false;
        }
    }

    /**
     * Null-safe setter, needed because any toggle may never have been attached.
     */
    private void setToggleState(ToggleButton button, boolean state) {
        if (button != null) {
            button.setChecked(state);
        }
    }


    /**
     * A distinct subclass lets the code tell its own underlines apart; only this class is queried,
     * so underline spans of any other class are neither flipped by the underline toggle nor shown
     * on it.
     */
    private class SbUnderlineSpan extends UnderlineSpan {
    }

    private class SbTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Per the TextWatcher contract, the third argument here is the number of characters
            // about to be replaced and the fourth the number replacing them, so a difference of 1
            // is a single-character deletion; for example, a backspace in "abc" arrives as 1 and
            // 0. An empty field also sets the flag, which afterTextChanged lets through only when
            // the cursor lands on 1.
            if (before - count == 1 || charSequence.length() == 0) {
                isBackspace = true;
            } else {
                isBackspace = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: [" + charSequence.length() + "] \"" + charSequence.toString() +"\"");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // The selection start is -1 when there is no selection, which the clamp below
                // turns into 0.
                int position = Selection.getSelectionStart(getSpannedText());
                // Styling runs after any non-deleting edit, and also after the first character
                // typed into an empty field, where isBackspace is true but the cursor sits at 1.
                if (!isBackspace || position == 1) {
                    if (lastPosition != position) {
                        if (position < 0) {
                            position = 0;
                        }

                        lastPosition = position;
                        if (position > 0) {
                            // Keeps styleStart at or before the cursor so each new span covers at
                            // least the character just before it.
                            if (styleStart > position) {
                                styleStart = position - 1;
                            }
                            if (boldToggle != null) {
                                if (boldToggle.isChecked()) {
                                    // A span is added only if none of its kind already overlaps
                                    // styleStart..position. For example, with bold checked and
                                    // styleStart at 5, typing one character moves the cursor to 6,
                                    // finds no bold span over 5..6 and adds one; later characters
                                    // land inside that inclusive span, so it grows and is found
                                    // instead of being duplicated.
                                    StyleSpan[] styleSpans = editable.getSpans(styleStart, position,
                                            StyleSpan.class);
                                    boolean found = false;
                                    for (StyleSpan styleSpan : styleSpans) {
                                        if (styleSpan.getStyle() == Typeface.BOLD) {
                                            found = true;
                                        }
                                    }
                                    if (!found) {
                                        // Inclusive at both ends, so the span keeps growing as
                                        // typing continues at either of its edges.
                                        editable.setSpan(new StyleSpan(Typeface.BOLD), styleStart, position,
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            }
                            if (italicsToggle != null) {
                                if (italicsToggle.isChecked()) {
                                    StyleSpan[] styleSpans = editable.getSpans(styleStart, position,
                                            StyleSpan.class);
                                    boolean found = false;
                                    for (StyleSpan styleSpan : styleSpans) {
                                        if (styleSpan.getStyle() == Typeface.ITALIC) {
                                            found = true;
                                        }
                                    }
                                    if (!found) {
                                        editable.setSpan(new StyleSpan(Typeface.ITALIC), styleStart, position,
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            }
                            if (underlineToggle != null) {
                                if (underlineToggle.isChecked()) {
                                    SbUnderlineSpan[] foundSpans = editable.getSpans(styleStart, position,
                                            SbUnderlineSpan.class);
                                    boolean found = false;
                                    // Any overlapping span of this class counts as found, so the
                                    // loop stops at the first one.
                                    for (SbUnderlineSpan s : foundSpans) {
                                        found = true;
                                        break;
                                    }
                                    if (!found) {
                                        editable.setSpan(new SbUnderlineSpan(), styleStart, position,
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            }
                            if (subscriptToggle != null) {
                                if (subscriptToggle.isChecked()) {
                                    SubscriptSpan[] foundSpans = editable.getSpans(styleStart, position,
                                            SubscriptSpan.class);
                                    boolean found = false;
                                    for (SubscriptSpan s : foundSpans) {
                                        found = true;
                                        break;
                                    }
                                    if (!found) {
                                        editable.setSpan(new SubscriptSpan(), styleStart, position,
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            }
                            if (superscriptToggle != null) {
                                if (superscriptToggle.isChecked()) {
                                    SuperscriptSpan[] foundSpans = editable.getSpans(styleStart, position,
                                            SuperscriptSpan.class);
                                    boolean found = false;
                                    for (SuperscriptSpan s : foundSpans) {
                                        found = true;
                                        break;
                                    }
                                    if (!found) {
                                        editable.setSpan(new SuperscriptSpan(), styleStart, position,
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            }
                            if (colorToggle != null){
                                if (colorToggle.isChecked()) {
                                    ForegroundColorSpan[] foregroundColorSpans = editable.getSpans(styleStart, position,
                                            ForegroundColorSpan.class);
                                    boolean found = false;
                                    for (ForegroundColorSpan s : foregroundColorSpans) {
                                        // Only a span of exactly the toggle's current text color
                                        // counts as found; a different color under the cursor
                                        // still gets the toggle's color laid over it.
                                        if (s.getForegroundColor() == colorToggle.getCurrentTextColor()) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        editable.setSpan(new ForegroundColorSpan(colorToggle.getCurrentTextColor()), styleStart, position,
                                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception exc) {
                // Failures are printed and swallowed so a styling error never escapes the
                // text-change callback.
                exc.printStackTrace();
            }
        }
    }

    /**
     * Only stores the listener; getOnUpsellListener hands it back unchanged.
     */
    public void setOnUpsellListener(final IUpgradeListener onUpsellListener) {
        this.onUpsellListener = onUpsellListener;
    }

    public IUpgradeListener getOnUpsellListener() {
        return onUpsellListener;
    }

}
