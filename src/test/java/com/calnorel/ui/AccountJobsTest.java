package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The account jobs, driven through the sign-in screens and the drawer home. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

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
    public void signUpWithEmailThenOnboardingEndsOnTheDrawerHome() {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.waitUntil("the drawer home", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof RecentsFragment);
        assertEquals(server.findUserId("ada@example.com"), PreferenceUtils.getUserId(main));
        assertTrue(PreferenceUtils.getToken() != null);
    }
}
