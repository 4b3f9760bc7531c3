package com.calnorel.ui.cardcreate;

import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * Sends drag events from every view passed to on() to the one listener given to to(). That
 * listener must be set before a drag reaches any registered view.
 */
public class DropTarget implements View.OnDragListener {
    private ArrayList<View> views = new ArrayList<>();
    private View.OnDragListener listener;

    public DropTarget on(View... views) {
        for (View v : views) {
            this.views.add(v);
            v.setOnDragListener(this);
        }
        return this;
    }

    public void to(View.OnDragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        boolean result;

        if (Build.VERSION.SDK_INT < 24) {
            result = listener.onDrag(view, dragEvent);
        } else {
            result = listener.onDrag(view, dragEvent);

            // From API 24 the event is also passed to each registered ancestor of the target,
            // except drag started and ended events, which every view already receives.
            // Their return values are ignored; only the target's result is returned.
            int action = dragEvent.getAction();
            ViewParent parent = (action == DragEvent.ACTION_DRAG_STARTED
                    || action == DragEvent.ACTION_DRAG_ENDED) ? null : view.getParent();
            while (parent != null && parent instanceof View) {
                View parentView = (View) parent;
                if (views.contains(parentView)) { // make sure the parent is registered
                    listener.onDrag(parentView, dragEvent);
                }
                parent = parentView.getParent();
            }
        }
        return result;
    }
}
