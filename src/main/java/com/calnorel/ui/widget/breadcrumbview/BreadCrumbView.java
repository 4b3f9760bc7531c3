/*
 * Shows up to ten result markers, one slot per entry of a list of booleans, where each slot shows
 * either its correct view or its wrong view. Outside the layout editor, the constructors inflate
 * the layout and fill two parallel view arrays by id. updateCrumbTrail then hides every marker and
 * reveals one view per entry. Entries past the tenth are ignored.
 */
package com.calnorel.ui.widget.breadcrumbview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.calnorel.R;

import java.util.List;

public class BreadCrumbView extends TableLayout {
    /**
     * Index i of wrongs and of corrects holds the two views for entry i of the trail.
     */
    private View[] wrongs = new View[10];
    private View[] corrects = new View[10];
    private List<Boolean> crumbTrail;

    public BreadCrumbView(Context context) {
        super(context);

        if (!isInEditMode()) {
            loadLayout(context);
        }
    }

    public BreadCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            loadLayout(context);
        }
    }

    public void updateCrumbTrail(List<Boolean> crumbTrail) {
        this.crumbTrail = crumbTrail;

        // Hiding every marker first clears slots left over from a longer earlier list. For
        // example, going from 7 entries to 3 leaves slots 3 to 9 blank.
        setAllViewsInvisible();

        // The cap of 10 matches the array length, so a longer list cannot index past the arrays.
        for (int ii = 0; ii < Math.min(10, crumbTrail.size()); ii++) {
            boolean result = crumbTrail.get(ii);
            if (result) {
                corrects[ii].setVisibility(View.VISIBLE);
            } else {
                wrongs[ii].setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tableLayout = inflater.inflate(R.layout.widget_breadcrumb_view, null);
        // findViews searches this view's hierarchy, so it must run after the inflated tree is
        // added here.
        addView(tableLayout);
        findViews();
    }

    private void findViews() {
        wrongs[0] = findViewById(R.id.wrong_0);
        wrongs[1] = findViewById(R.id.wrong_1);
        wrongs[2] = findViewById(R.id.wrong_2);
        wrongs[3] = findViewById(R.id.wrong_3);
        wrongs[4] = findViewById(R.id.wrong_4);
        wrongs[5] = findViewById(R.id.wrong_5);
        wrongs[6] = findViewById(R.id.wrong_6);
        wrongs[7] = findViewById(R.id.wrong_7);
        wrongs[8] = findViewById(R.id.wrong_8);
        wrongs[9] = findViewById(R.id.wrong_9);

        corrects[0] = findViewById(R.id.correct_0);
        corrects[1] = findViewById(R.id.correct_1);
        corrects[2] = findViewById(R.id.correct_2);
        corrects[3] = findViewById(R.id.correct_3);
        corrects[4] = findViewById(R.id.correct_4);
        corrects[5] = findViewById(R.id.correct_5);
        corrects[6] = findViewById(R.id.correct_6);
        corrects[7] = findViewById(R.id.correct_7);
        corrects[8] = findViewById(R.id.correct_8);
        corrects[9] = findViewById(R.id.correct_9);
    }

    /**
     * This walks all ten slots of both arrays, whatever the length of the current trail.
     */
    private void setAllViewsInvisible() {
        for (View wrong : wrongs) {
            wrong.setVisibility(View.INVISIBLE);
        }
        for (View correct : corrects) {
            correct.setVisibility(View.INVISIBLE);
        }
    }
}
