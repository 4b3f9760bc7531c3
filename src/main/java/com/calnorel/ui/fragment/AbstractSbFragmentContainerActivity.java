/*
 * Activity that shows one fragment, supplied by the subclass, in R.id.container. Both the
 * action-bar up button and the system back button record a BACK_BUTTON event. The event uses the
 * subclass's category and the activity's local class name as its label.
 */
package com.calnorel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbAbstractActivity;

/**
 * An Activity containing a Single Fragment
 **/
public abstract class AbstractSbFragmentContainerActivity extends SbAbstractActivity {
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_fragment_container);

        // The up arrow is enabled only when an action bar exists.
        if(this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // On recreation the FragmentManager restores the fragment from the saved state, so adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment frag = onCreateFragment();
            if(frag != null ) { // extending classes can return null if they don't want a default fragment shown
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, frag)
                        .commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed;

        switch(item.getItemId()) {
            // The up arrow closes the activity the same way back does and is tracked the same way.
            case android.R.id.home:
                // implement "back" navigation
                trackBackButton();
                this.finish();
                consumed = true;
                break;
            default:
                // main navigation handled by default
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // The event is tracked before super, because super may finish the activity.
        trackBackButton();
        super.onBackPressed();
    }

    private void trackBackButton() {
        trackEvent(getAnalyticsEventCategory(), EventAction.BACK_BUTTON, getLocalClassName());
    }

    protected abstract EventCategory getAnalyticsEventCategory();

    protected abstract Fragment onCreateFragment();
}
