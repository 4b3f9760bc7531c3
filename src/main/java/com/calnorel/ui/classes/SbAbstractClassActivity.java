package com.calnorel.ui.classes;

import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;

/**
 * Base of the single-fragment screens of the class pairing flow (school, subject, class and
 * instructor selection). Back presses are tracked under CLASS_PAIRING.
 */
public abstract class SbAbstractClassActivity extends AbstractSbFragmentContainerActivity {

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.CLASS_PAIRING;
    }
}
