package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClassPageJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theClassPageShowsItsMaterialsTextbookAndClassmates() {
        AppTestSupport.signUp("Pat", "Lee", "pat@example.com", "secret12");
        AppTestSupport.publishDeck("Cell biology notes", joinSection(2, "Biology 101"));
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        joinSection(2, "Biology 101");

        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openDrawerRow(main, "Biology 101");
        assertTrue(AddClassJobsTest.content(main) instanceof ClassFragment);
        View page = AddClassJobsTest.content(main).getView();
        AppTestSupport.waitUntil("the class materials", () -> AppTestSupport.shownTexts(page).contains("Cell biology notes"));
        AppTestSupport.waitUntil("the textbook", () -> AppTestSupport.shownTexts(page).contains("Foundations of Biology"));
        ViewPager pager = page.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        AppTestSupport.waitUntil("the classmates", () -> AppTestSupport.shownTexts(pager).contains("Pat Lee"));
    }

    /** Joins an instructor's section through the app's own v2 call; returns the class folder id. */
    static int joinSection(int groupId, String name) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("group", groupId);
        return ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(), GroupKey.class,
                new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(body).toBlocking().first().getFolderKey().getId();
    }

    /** Taps the drawer row with this name once the drawer lists it. */
    static void openDrawerRow(SbMainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil(name + " in the drawer", () -> AddClassJobsTest.drawerNames(drawer).contains(name));
        int row = AddClassJobsTest.drawerNames(drawer).indexOf(name);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        AppTestSupport.waitUntil("the page", () -> true);
    }
}
