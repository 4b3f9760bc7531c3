/*
 * A plain holder for six formatting toggles (bold, italics, underline, superscript, subscript and
 * colour), each stored and read through its own setter and getter with no checks or defaults.
 */
package com.calnorel.ui.widget.cardcreation;

import android.widget.ToggleButton;

/**
 * Holds the text style toggles of the deck editor; SbRichEditText binds to whichever are set.
 */
public class StyleToolbarContainer {

    /**
     * Every toggle starts null and stays null until its setter runs, so a reader must expect null
     * for any toggle not set.
     */
    private ToggleButton boldToggleButton;
    private ToggleButton italicsToggleButton;
    private ToggleButton underlineToggleButton;
    /**
     * Superscript and subscript are separate fields, and nothing here links the two toggles.
     */
    private ToggleButton superscriptToggleButton;
    private ToggleButton subscriptToggleButton;
    private ToggleButton colorToggleButton;

    public ToggleButton getBoldToggleButton() {
        return boldToggleButton;
    }

    /**
     * Setters only store the reference, so a second call replaces the earlier toggle without
     * changing it.
     */
    public void setBoldToggleButton(ToggleButton boldToggleButton) {
        this.boldToggleButton = boldToggleButton;
    }

    public ToggleButton getItalicsToggleButton() {
        return italicsToggleButton;
    }

    public void setItalicsToggleButton(ToggleButton italicsToggleButton) {
        this.italicsToggleButton = italicsToggleButton;
    }

    public ToggleButton getUnderlineToggleButton() {
        return underlineToggleButton;
    }

    public void setUnderlineToggleButton(ToggleButton underlineToggleButton) {
        this.underlineToggleButton = underlineToggleButton;
    }

    public ToggleButton getSuperscriptToggleButton() {
        return superscriptToggleButton;
    }

    public void setSuperscriptToggleButton(ToggleButton superscriptToggleButton) {
        this.superscriptToggleButton = superscriptToggleButton;
    }

    public ToggleButton getSubscriptToggleButton() {
        return subscriptToggleButton;
    }

    public void setSubscriptToggleButton(ToggleButton subscriptToggleButton) {
        this.subscriptToggleButton = subscriptToggleButton;
    }

    public ToggleButton getColorToggleButton() {
        return colorToggleButton;
    }

    public void setColorToggleButton(ToggleButton colorToggleButton) {
        this.colorToggleButton = colorToggleButton;
    }
}
