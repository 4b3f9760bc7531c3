package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.IntroFragment;
import com.calnorel.ui.onboarding.SignUpLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void withoutTokenTheLauncherOpensTheSignInIntro() {
        ActivityController<SbMainActivity> main = Robolectric.buildActivity(SbMainActivity.class).setup();
        Intent next = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SignUpLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());

        SignUpLoginActivity login = Robolectric.buildActivity(SignUpLoginActivity.class, next).setup().get();
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof IntroFragment);
    }
}
