package com.calnorel.tour;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Not a test: runs the app from its launcher against the server stand-in and writes a screenshot
 * of each screen it reaches to target/screens. Run with: mvn -B test -Dtest=ScreenTour
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTour {

    private final File dir = new File("target/screens");
    private int count;

    @Test
    public void tour() throws Exception {
        dir.mkdirs();
        StubServer server = AppTestSupport.startServer();
        try {
            SbMainActivity launcher = Robolectric.buildActivity(SbMainActivity.class).setup().get();
            Intent signIn = Shadows.shadowOf(launcher).getNextStartedActivity();
            Activity intro = Robolectric.buildActivity(Class.forName(signIn.getComponent().getClassName())
                    .asSubclass(Activity.class), signIn).setup().get();
            shoot(intro, "sign-in");

            AppTestSupport.signUp("Tour", "Guide", "tour@example.com", "secret12");
            SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
            ListView drawer = main.findViewById(R.id.list);
            AppTestSupport.waitUntil("the drawer", () -> drawer.getAdapter().getCount() > 0);
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                Object item = drawer.getAdapter().getItem(i);
                if (!drawer.getAdapter().isEnabled(i)) {
                    continue;
                }
                try {
                    main.SelectNavDrwrItem(i);
                    AppTestSupport.waitUntil("the screen", () -> true);
                    Thread.sleep(300);
                    AppTestSupport.waitUntil("the screen", () -> true);
                    shoot(main, "drawer-" + i + "-" + String.valueOf(item).replaceAll("[^A-Za-z0-9]+", "_"));
                } catch (RuntimeException e) {
                    System.out.println("drawer item " + i + " failed: " + e);
                }
            }
        } finally {
            server.stop();
        }
    }

    private void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
