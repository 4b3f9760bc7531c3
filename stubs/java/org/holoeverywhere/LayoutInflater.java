// Stand-in for HoloEverywhere (not served by any registry): its LayoutInflater, a platform
// LayoutInflater that also inflates a layout id alone (no root) and, like the phone inflater,
// finds bare widget names in android.widget, android.webkit and android.app.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {

    private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    public LayoutInflater(Context context) {
        super(context);
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : CLASS_PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
