/*
 * Shows one scoring segment as a vertical layout holding a single colored view of a given height.
 * The view takes the segment's card id as its id, and its color comes from the segment's type.
 * convertView reuses an existing view for another segment, changing only the id and color.
 */
package com.calnorel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnorel.R;

import java.io.Serializable;

public class ScoreAdapterView extends LinearLayout {
    private View view;

    /**
     * Fixed id given to the inner colored view in every instance.
     */
    private static final int SCORE_VIEW_ID = 1;

    /**
     * Maps each segment state to a color resource that is looked up when the view is built or
     * converted.
     */
    public enum SegmentType {
        INACTIVE(R.color.gray100),
        ACTIVE(R.color.white),
        RIGHT(R.color.green),
        WRONG(R.color.red);

        private int resourceColor;

        SegmentType(int resourceColor) {
            this.resourceColor = resourceColor;
        }

        public int getResourceColor() {
            return resourceColor;
        }
    }

    public ScoreAdapterView(Context context) {
        super(context);
    }

    public ScoreAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor creates the inner colored view, so instances made with the other
     * constructors have none and convertView would fail on them.
     */
    public ScoreAdapterView(Context context, Segment segment, int segH) {
        super(context);

        setId(segment.getCardId());

        setOrientation(LinearLayout.VERTICAL);

        view = new View(context);

        view.setId(SCORE_VIEW_ID);
        view.setBackgroundColor(getResources().getColor(segment.getType().getResourceColor()));

        // The colored view fills the width and has a fixed height of segH pixels.
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, segH);
        this.addView(view, Params);
    }

    /**
     * Keeps the existing height and replaces only the id and color, so a view can show a different
     * segment.
     */
    public void convertView(Segment segment) {
        setId(segment.getCardId());
        view.setBackgroundColor(getResources().getColor(segment.getType().getResourceColor()));
    }

    /**
     * Pairs a card id with its state; the type can change later while the card id cannot.
     */
    public static class Segment implements Serializable {
        private static final long serialVersionUID = 4572591746805521363L;
        private int cardId;
        private SegmentType type;

        public Segment(int cardId, SegmentType type) {
            this.cardId = cardId;
            this.type = type;
        }

        public int getCardId() {
            return cardId;
        }

        public SegmentType getType() {
            return type;
        }

        public void setType(SegmentType type) {
            this.type = type;
        }
    }
}
