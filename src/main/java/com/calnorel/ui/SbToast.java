/*
 * Builds a Toast whose view is inflated from the sb_toast layout, with the given text, duration
 * and gravity.
 */
package com.calnorel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;

/**
 * Custom toast.
 */
public class SbToast extends Toast
{
    public SbToast(Context context, ViewGroup layoutRoot, CharSequence text, int duration, int gravity)
    {
        super(context);

        // Custom layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // When layoutRoot is non-null, the layout is attached to it and inflate returns layoutRoot
        // itself.
        View layout = inflater.inflate(R.layout.sb_toast, layoutRoot);
        TextView text1 = (TextView) layout.findViewById(R.id.toastText);
        text1.setText(text);

        // Customize duration and gravity
        setDuration(duration);
        // Zero x and y offsets place the toast exactly at the given gravity.
        setGravity(gravity, 0, 0);

        // Use the custom layout
        setView(layout);
    }
}
