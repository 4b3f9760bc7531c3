/*
 * Robolectric tests of what the main activity does at launch, run against a stub server started
 * and stopped around each test. With no account signed up, it starts the sign-up and login
 * activity and finishes itself, and that activity opens on its intro screen. Once an account has
 * signed up, it stays open and shows the recents screen in its content area, next to a drawer that
 * has items.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.onboarding.IntroFragment;
import com.calnorel.ui.onboarding.SignUpLoginActivity;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.calnorel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withoutTokenTheLauncherOpensTheSignInIntro() {
        // No account is signed up before setup, so the launch runs with no token.
        ActivityController<SbMainActivity> main = Robolectric.buildActivity(SbMainActivity.class).setup();
        // The activity that the launch started, taken off the shadow's queue.
        Intent next = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SignUpLoginActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself, so going back from sign-in does not return to it.
        assertTrue(main.get().isFinishing());

        // The login activity is built with the very intent the launcher sent, so it receives
        // whatever that intent carries.
        SignUpLoginActivity login = Robolectric.buildActivity(SignUpLoginActivity.class, next).setup().get();
        // The intro screen is the first fragment the login activity adds.
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof IntroFragment);
    }

    @Test
    public void signedInTheLauncherShowsTheDrawerHomeWithItsFirstItem() {
        // Signing up first means the launch finds a signed-in account.
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        assertTrue(!main.isFinishing());
        // The content fragment is placed after setup, so the test waits for the recents screen to
        // arrive there.
        AppTestSupport.waitUntil("the first drawer item", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof RecentsFragment);
        ListView drawer = main.findViewById(R.id.list);
        // The drawer list must already have at least one item.
        assertTrue(drawer.getAdapter().getCount() > 0);
    }
}
