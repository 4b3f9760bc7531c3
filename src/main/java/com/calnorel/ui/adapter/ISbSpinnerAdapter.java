package com.calnorel.ui.adapter;

/**
 * Action bar navigation spinner adapter that keeps track of the selected item.
 */
public interface ISbSpinnerAdapter {

    void setSelectedIndex(int index);
}
