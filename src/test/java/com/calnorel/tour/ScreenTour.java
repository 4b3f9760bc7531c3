/*
 * Drives the app in Robolectric from its launcher and saves a PNG of each screen it reaches. The
 * sign-in screen the launcher starts is built and captured first. Then an account, a deck and a
 * draft are created on the StubServer, and a second launcher is built. Each drawer row with a
 * target is selected in turn and captured once its screen has replaced the previous content
 * fragment. Every capture goes through shoot, which numbers files from the shared count field so
 * the files sort in visiting order. The server is stopped in a finally block, so a failing step
 * still shuts it down.
 */
package com.calnorel.tour;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.openapi.Documents;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * Not a test: runs the app from its launcher against the server stand-in and writes a screenshot
 * of each screen it reaches to target/screens. Run with: mvn -B test -Dtest=ScreenTour
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTour {

    /**
     * Relative path, so the screenshots land under the working directory the build runs from.
     */
    private final File dir = new File("target/screens");
    /**
     * Incremented before each use, so the first screenshot is numbered 01.
     */
    private int count;

    @Test
    public void tour() throws Exception {
        // The return value is ignored, which lets an existing directory from an earlier run be
        // reused.
        dir.mkdirs();
        StubServer server = AppTestSupport.startServer();
        try {
            SbMainActivity launcher = Robolectric.buildActivity(SbMainActivity.class).setup().get();
            // With no token saved, the launcher starts the sign-in screen; the recorded intent is
            // taken from its shadow rather than launched.
            Intent signIn = Shadows.shadowOf(launcher).getNextStartedActivity();
            // The class is loaded by the intent's component name, and asSubclass fails with
            // ClassCastException if it is not an Activity.
            Activity intro = Robolectric.buildActivity(Class.forName(signIn.getComponent().getClassName())
                    .asSubclass(Activity.class), signIn).setup().get();
            shoot(intro, "sign-in");

            String token = AppTestSupport.signUp("Tour", "Guide", "tour@example.com", "secret12");
            // a deck and a draft, or Unfiled and Drafts give way to Recents
            AppTestSupport.makeDeck("Planets", "Mars", "the red planet", "Venus", "the hottest planet");
            Documents.addDocument(token, "DECK", "Moons", null);
            // A fresh launcher, built after the account, deck and draft exist, so its drawer is
            // filled from that data.
            SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
            ListView drawer = main.findViewById(R.id.list);
            // The drawer's adapter fills after setup, so the loop below would see no rows without
            // this wait.
            AppTestSupport.waitUntil("the drawer", () -> drawer.getAdapter().getCount() > 0);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                NavDrawerListItem item = (NavDrawerListItem) drawer.getAdapter().getItem(i);
                // rows without a target (headers, separators, the add row) open no screen
                Object target = ReflectionHelpers.<List<?>>getField(main, "drawerTargets").get(i);
                if (target == null || !drawer.getAdapter().isEnabled(i)) {
                    continue;
                }
                try {
                    // Kept so the wait below can tell a newly shown fragment from the one that was
                    // already there.
                    Fragment before = AppTestSupport.contentFragment(main);
                    main.SelectNavDrwrItem(i);
                    AppTestSupport.waitUntil("the screen of " + item.getItemName(), () -> {
                        Fragment shown = AppTestSupport.contentFragment(main);
                        // a screen with a list container (the profile) is shown once its rows have loaded
                        View rows = shown == null || shown.getView() == null ? null
                                : shown.getView().findViewById(R.id.listContainer);
                        // If the target is a Class, the new fragment must be an instance of it;
                        // any other non-null target accepts any new fragment.
                        return shown != null && shown != before && shown.getView() != null
                                && (!(target instanceof Class) || ((Class<?>) target).isInstance(shown))
                                && (rows == null || rows.getVisibility() == View.VISIBLE);
                    });
                    // Runs of characters other than letters and digits become one underscore, so
                    // "My Decks & Notes" at position 2 gives drawer-2-My_Decks_Notes.
                    shoot(main, "drawer-" + i + "-" + item.getItemName().replaceAll("[^A-Za-z0-9]+", "_"));
                } catch (RuntimeException e) {
                    // A row whose screen never appears is logged and skipped, so one failure does
                    // not end the tour.
                    System.out.println("drawer item " + i + " failed: " + e);
                }
            }
        } finally {
            server.stop();
        }
    }

    private void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured view still gets a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Draws the whole decor view; the NATIVE graphics mode on the class is what gives real
        // pixels here.
        root.draw(new Canvas(bitmap));
        // The count is padded to two digits, so the third capture of the sign-in screen would be
        // named 03-sign-in.png.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
