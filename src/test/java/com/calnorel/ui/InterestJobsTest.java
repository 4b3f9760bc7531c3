/*
 * Robolectric test of the interest picker in the main activity, run against a stub server that is
 * started before each test and stopped after it. Tapping an interest in the popular list adds a
 * folder of that name for the account on the server, and tapping it again removes it; the test
 * checks both the server and the picker's own list. Moving on shows the interest page, where the
 * kept interest is in the drawer and the pager's last page lists a deck published by another
 * account. rowNamed and listedNames are package-private static helpers, and the drawer helpers
 * come from AddClassJobsTest.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.sb.data.client.document.DocumentBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InterestJobsTest {

    /**
     * The stub server for the running test; folderNames reads each account's folders from it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Adding two interests and removing one leaves only the first on the server, and its interest
     * page recommends a deck another account published.
     */
    @Test
    public void interestsAddedOneRemovedAndTheOtherShowsItsRecommendedDecks() {
        AppTestSupport.signUp("Pat", "Lee", "pat@example.com", "secret12");
        // The first account publishes the deck that will later be recommended to the second
        // account.
        AppTestSupport.publishDeck("SAT Prep word list", 0);
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // The drawer's add-interest button replaces the content with the interest picker.
        AddClassJobsTest.clickDrawerAdd(main, R.id.btn_add_interest);
        assertTrue(AddClassJobsTest.content(main) instanceof LoginOnboardInterestsFrag);

        RecyclerView popular = main.findViewById(R.id.recyclelist);
        // The popular list fills in after the picker opens, and rows are searched only once it
        // holds more than two items.
        AppTestSupport.waitUntil("popular interests", () -> popular.getAdapter() != null && popular.getAdapter().getItemCount() > 2);
        rowNamed(popular, "SAT Prep").findViewById(R.id.mainHolder).performClick();
        // Each tap that adds an interest adds one folder on the server, so the counts go to 1 and
        // then 2.
        AppTestSupport.waitUntil("the first interest", () -> server.folderNames("sam@example.com").size() == 1);
        rowNamed(popular, "MCAT").findViewById(R.id.mainHolder).performClick();
        AppTestSupport.waitUntil("the second interest", () -> server.folderNames("sam@example.com").size() == 2);
        // A second tap on the same interest removes it.
        rowNamed(popular, "MCAT").findViewById(R.id.mainHolder).performClick();
        // the screen drops the interest once the server's answer reaches it
        LoginOnboardInterestsFrag picker = (LoginOnboardInterestsFrag) AddClassJobsTest.content(main);
        // Both the server and the picker's private list, read by reflection, must be down to one
        // interest before the test moves on.
        AppTestSupport.waitUntil("the second interest removed", () -> server.folderNames("sam@example.com").size() == 1
                && ((List<?>) ReflectionHelpers.getField(picker, "regdFolderDisplays")).size() == 1);
        assertEquals(Arrays.asList("SAT Prep"), server.folderNames("sam@example.com"));

        // Moving on to the next step shows the interest page in place of the picker.
        main.findViewById(R.id.next_to_classes).performClick();
        AppTestSupport.waitUntil("the interest page", () -> AddClassJobsTest.content(main) instanceof InterestFragment);
        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil("the interest in the drawer", () -> AddClassJobsTest.drawerNames(drawer).contains("SAT Prep"));
        ViewPager pager = main.findViewById(R.id.pager);
        // The recommended decks are on the pager's last page, so the test jumps straight there.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppTestSupport.waitUntil("its recommended decks", () -> listedNames(pager).contains("SAT Prep word list"));
    }

    static View rowNamed(RecyclerView list, String name) {
        // Each row is built through recyclerRow and matched on its place-name title; contentEquals
        // compares the characters, so styled text also matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppTestSupport.recyclerRow(list, i);
            TextView title = row.findViewById(R.id.placeName);
            if (title != null && name.contentEquals(title.getText())) {
                return row;
            }
        }
        // No row with that title fails the test at once instead of returning null.
        throw new AssertionError("no row " + name);
    }

    /** The names of the documents every list under the view shows. */
    static List<String> listedNames(View view) {
        List<String> names = new ArrayList<>();
        // A ListView with an adapter gives the names of its DocumentBase items and skips any other
        // item. A ListView without an adapter falls to the ViewGroup branch and is searched
        // through its children.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof DocumentBase) {
                    names.add(((DocumentBase) item).getName());
                }
            }
        } else if (view instanceof ViewGroup) {
            // Other view groups are searched depth-first, and the names of all the lists found are
            // joined in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                names.addAll(listedNames(((ViewGroup) view).getChildAt(i)));
            }
        }
        return names;
    }
}
