/*
 * Checks under Robolectric that the manifest's application starts as an SbApplication, registers
 * itself as the static app context and finishes startup with a tracker set.
 */
package com.calnorel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromTheManifest() {
        Application application = RuntimeEnvironment.getApplication();
        // Throws ClassCastException, failing the test, if the manifest names another class.
        SbApplication app = (SbApplication) application;
        assertSame(app, SbApplication.getAppContext());
        // onCreate ran through Google Analytics, Adjust, OneSignal and EmojiCompat to its end
        assertNotNull(app.getGaTracker());
    }
}
