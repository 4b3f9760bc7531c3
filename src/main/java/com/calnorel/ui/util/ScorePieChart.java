/*
 * Draws a ring-shaped score chart of unstudied, incorrect and correct counts. After construction
 * the caller must call init once; it builds three slices whose share of 360 degrees follows the
 * counts. onDraw then paints each slice as a filled arc and covers the center with a white circle.
 * The view is rotated -90 degrees about its center so the first slice starts at the top.
 */
package com.calnorel.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.calnorel.R;

import java.util.ArrayList;
import java.util.List;

public class ScorePieChart extends ViewGroup {

    private static final String TAG = ScorePieChart.class.getSimpleName();
    /**
     * Square drawing area from (0,0) to the size given to init; onDraw uses it before init runs
     * only if drawing happens first, which would find it null.
     */
    RectF mBounds;
    private Paint mPiePaint;
    private int mPieRotation;
    private List<Item> mData = new ArrayList<Item>();
    /**
     * Sum of all slice values; it divides each value when angles are assigned.
     */
    private float mTotal = 0.0f;
    private float mWidthHeight = 0.0f;
    /**
     * Ratio of the white center circle's diameter to the chart size, e.g. 0.5 leaves a ring half
     * the radius thick.
     */
    private float mPercentWhite = 0.0f;
    private RectF mPieBounds = new RectF();
    private Paint whitePaint = new Paint();

    private float mHighlightStrength = 1.0f;
    private PointF mPivot = new PointF();

    public ScorePieChart(Context context) {
        super(context);
    }

    public ScorePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No child views are placed, so layout has nothing to do.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Must run before the first draw; it sets the size, adds the three slices in a fixed order and
     * computes their angles.
     */
    public void init(int corrects, int incorrects, int unstudied, float widthheight, float percentWhite) {

        // A ViewGroup skips onDraw unless told otherwise, and the chart draws in onDraw.
        setWillNotDraw(false);
        mWidthHeight = widthheight;
        mPercentWhite = percentWhite;
        mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPiePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        mBounds = new RectF(0, 0, widthheight, widthheight);
        // A -90 rotation turns the arc origin from the 3 o'clock position to 12 o'clock.
        mPieRotation = -90;
        setPivot(widthheight / 2f, widthheight / 2f);
        addItem("unstudied", unstudied, getResources().getColor(R.color.gray215));
        addItem("incorrects", incorrects, getResources().getColor(R.color.red_secondary));
        addItem("corrects", corrects, getResources().getColor(R.color.green_secondary));

        // Assign each slice its angle range in proportion to its value
        int currentAngle = 0;
        for (Item it : mData) {
            it.mStartAngle = currentAngle;
            it.mEndAngle = Math.round(currentAngle + it.mValue * 360.0f / mTotal);
            currentAngle = it.mEndAngle;

            // Use a gradient to highlight the pie
            it.mShader = new SweepGradient(
                    mPieBounds.width() / 2,
                    mPieBounds.height() / 2,
                    new int[]{it.mHighlight, it.mHighlight,
                            it.mColor, it.mColor},
                    new float[]{0,
                            ((360 - it.mEndAngle) / 360f),
                            ((360 - it.mStartAngle) / 360f),
                            1});
        }

        // Below Honeycomb the view has no rotation property, so it only redraws and the chart
        // stays unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setRotation(mPieRotation);
        else
            invalidate();
    }

    /**
     * Returns the index of the new slice and adds its value to the running total, so it must run
     * before angles are computed. With a strength of 1.0 each channel is unchanged and the
     * highlight equals the color; stronger values are clamped to 255 per channel.
     */
    public int addItem(String label, float value, int color) {
        Item it = new Item();

        it.mLabel = label;
        it.mColor = color;
        it.mValue = value;
        it.mHighlight = Color.argb(0xff,
                Math.min((int) (mHighlightStrength * Color.red(color)), 0xff),
                Math.min((int) (mHighlightStrength * Color.green(color)), 0xff),
                Math.min((int) (mHighlightStrength * Color.blue(color)), 0xff));

        mTotal += value;
        mData.add(it);
        return mData.size() - 1;
    }

    /**
     * Kept in mPivot for the center circle and, on Honeycomb and later, also set as the view pivot
     * so the rotation turns about the chart center.
     */
    public void setPivot(float x, float y) {
        mPivot.x = x;
        mPivot.y = y;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPivotX(x);
            setPivotY(y);
        } else
            invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {


        // Angles are counted from the end, so each arc starts at 360 minus its end and sweeps
        // clockwise. The unstudied slice from 0 to 72 becomes an arc from 288 sweeping 72.
        for (Item it : mData) {
            mPiePaint.setShader(it.mShader);
            // Per-slice rounding can leave the last end at 359 or 361; snapping it to 360 closes
            // the ring without a gap or overlap.
            if (it.mEndAngle >= 359) {
                it.mEndAngle = 360;
            }

            canvas.drawArc(mBounds, 360 - it.mEndAngle, it.mEndAngle - it.mStartAngle, true, mPiePaint);
        }
        // White circle in the middle turns the pie into a ring
        canvas.drawCircle(mPivot.x, mPivot.y, mWidthHeight * mPercentWhite / 2f, whitePaint);


    }

    // Class for pie data
    private class Item {
        public int mColor;
        public float mValue;
        public String mLabel;
        public int mStartAngle;
        public int mEndAngle;
        public int mHighlight;
        public Shader mShader;
    }
}
