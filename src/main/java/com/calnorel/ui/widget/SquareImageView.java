/*
 * An image view that can force itself square. Two boolean layout attributes choose whether the
 * side length comes from the width or from the height measure; with neither set it measures
 * normally.
 */
package com.calnorel.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnorel.R;

public class SquareImageView extends ImageView {

    private boolean squareFromHeight = false;
    private boolean squareFromWidth = false;

    /**
     * Reads no attributes, so both flags stay false and measuring is normal.
     */
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomAttributes(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomAttributes(context, attrs);
    }

    private void getCustomAttributes(Context context, AttributeSet attrs) {
        // Attributes are read once at construction; the array is recycled after use.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        if (typedArray != null) {
            squareFromHeight = typedArray.getBoolean(R.styleable.SquareImageView_squareFromHeight, false);
            squareFromWidth = typedArray.getBoolean(R.styleable.SquareImageView_squareFromWidth, false);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!squareFromWidth && !squareFromHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int value;
            // Width wins when both flags are set. getDefaultSize returns the spec size for exact
            // and at-most specs and the suggested minimum when unspecified. Example: an exact
            // width of 120 px gives a 120 by 120 view whatever the height spec.
            if (squareFromWidth) {
                value = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            } else {
                value = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            }
            setMeasuredDimension(value, value);
        }
    }
}
