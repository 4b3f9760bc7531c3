/*
 * Draws a score bar as a list of plain colored views, one per item, each taking an equal share of
 * the parent's measured length: its width in portrait and its height otherwise. getView builds a
 * fresh View on every call rather than reusing convertView. It sizes the view from the current
 * item count, then colors it from the item's selected, right or wrong state.
 */
package com.calnorel.ui.flipper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.calnorel.R;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

public class ScoreAdapter extends ArrayAdapter<FlipperActivity.ScoreBarItem> {

    private static final String TAG = ScoreAdapter.class.getSimpleName();

    private Context context;

    /**
     * Recomputed on every getView call. Only the field for the current orientation is ever set;
     * the other stays 0 and is not read.
     */
    private int     scoreViewHeight = 0;
    private int     scoreViewWidth = 0;
    private boolean isPortrait = false;

    public ScoreAdapter(Context context, List<FlipperActivity.ScoreBarItem> objects,
                        boolean isPortrait) {
        super(context, 0, objects);
        this.context = context;
        this.isPortrait = isPortrait;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // split the parent's size evenly among the items, at least 1px each
        if (getCount() > 0) {
            if (isPortrait) {
                // Integer division drops the remainder. For example, 300px across 7 items gives
                // 42px each, leaving 6px unfilled. If the parent has not been measured yet (0),
                // the max keeps each bar at 1px.
                scoreViewWidth = Math.max(parent.getMeasuredWidth() / getCount(), 1);
            } else {
                scoreViewHeight = Math.max(parent.getMeasuredHeight() / getCount(), 1);
            }
        }

        FlipperActivity.ScoreBarItem scoreItem = getItem(position);
        final View scoreView = new View(context);
        // Selection overrides the right/wrong coloring. An item that is neither right nor wrong
        // gets the initial color.
        boolean isSelectedView = scoreItem.isSelected();
        // set the color for this portion of the scoreview
        if (isSelectedView) {
            scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_selected));
        } else {
            if (scoreItem.isRight()) {
                scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_right));
            } else if (scoreItem.isWrong()) {
                scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_wrong));
            } else {
                scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_init));
            }
        }

        // The layout params class differs by orientation: AbsHListView params in portrait,
        // AbsListView params otherwise. Each bar spans the parent's full measured size on the
        // other axis.
        if (isPortrait) {
            scoreView.setLayoutParams(new AbsHListView.LayoutParams(scoreViewWidth, parent.getMeasuredHeight()));
        } else {
            scoreView.setLayoutParams(new AbsListView.LayoutParams(parent.getMeasuredWidth(), scoreViewHeight));
        }

        return scoreView;
    }

}
