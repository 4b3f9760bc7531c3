package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.classes.ChapterFragment;
import com.calnorel.ui.classes.TextbookFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** F3 and F4: textbook solutions from a class page, the textbook picker and the money-back claim. */
@RunWith(RobolectricTestRunner.class)
public class TextbookJobsTest {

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
    public void aClassTextbookShowsChaptersSectionsQuestionsAndAnswerSteps() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(1, "Biology 101");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();

        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil("the class in the drawer", () -> drawerRow(drawer, "Biology 101") >= 0);
        drawer.performItemClick(null, drawerRow(drawer, "Biology 101"), 0);
        AppTestSupport.waitUntil("the class page", () -> current(main) instanceof ClassFragment);
        RecyclerView books = main.findViewById(R.id.textbooks_horiz_recyclerview);
        AppTestSupport.waitUntil("the class textbooks", () -> books.getChildCount() > 0);
        System.out.println("BOOKS " + texts(books));
        books.getChildAt(0).findViewById(R.id.mainHolder).performClick();
        AppTestSupport.waitUntil("the textbook", () -> current(main) instanceof TextbookFragment);
        View textbook = current(main).getView();
        ((ViewGroup) ((ViewGroup) textbook.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        RecyclerView chapters = solutions(textbook);
        AppTestSupport.waitUntil("the chapters", () -> chapters.getChildCount() == 2);
        System.out.println("CH " + texts(chapters));
        chapters.getChildAt(0).findViewById(R.id.searchItemRelativeLayout2).performClick();
        AppTestSupport.waitUntil("the chapter", () -> current(main) instanceof ChapterFragment);
        View chapter = current(main).getView();
        RecyclerView answers = chapter.findViewById(R.id.chapter_outer_recyc_view);
        AppTestSupport.waitUntil("the answers", () -> answers.getChildCount() > 0);
        System.out.println("CHAP " + texts(chapter));
        RecyclerView steps = answers.getChildAt(0).findViewById(R.id.answer_steps_recyc_view);
        AppTestSupport.waitUntil("the steps", () -> steps.getChildCount() == 2);
        System.out.println("STEPS " + texts(steps) + " " + steps.getChildAt(1).getTop() + " " + steps.getChildAt(1).getHeight());
        WebView first = steps.getChildAt(0).findViewById(R.id.section_step_webview);
        WebView second = steps.getChildAt(1).findViewById(R.id.section_step_webview);
        System.out.println("W1 " + Shadows.shadowOf(first).getLastLoadDataWithBaseURL().data);
        System.out.println("W2 " + Shadows.shadowOf(second).getLastLoadedUrl());
        tapItem(steps, 1);
        Intent upgrade = Shadows.shadowOf(main).getNextStartedActivity();
        System.out.println("UP " + upgrade);

        chapter.findViewById(R.id.btmsht_uparrow).performClick();
        RecyclerView sections = chapter.findViewById(R.id.btm_sht_sections_recyc_view2);
        System.out.println("SECT " + texts(sections));
        sections.getChildAt(1).findViewById(R.id.chapt_btmsht_sections_row_txtvw).performClick();
        AppTestSupport.waitUntil("the section's answers", () -> answers.getAdapter().getItemCount() == 2);
        System.out.println("CHAP2 " + texts(chapter));
    }

    /** Taps the list's item at the position with a touch down and up, as a finger would. */
    private static void tapItem(RecyclerView list, int position) {
        View item = list.getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Fragment current(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** The solutions page of the textbook screen: the pager's list of chapter rows. */
    private static RecyclerView solutions(View textbook) {
        ViewGroup pager = textbook.findViewById(R.id.textbook_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) findList(pager.getChildAt(i));
            if (list != null && list.getAdapter() != null
                    && list.getAdapter().getClass().getSimpleName().equals("TextBookSolutionsChaptsAdapter")) {
                return list;
            }
        }
        throw new AssertionError("no solutions page");
    }

    private static View findList(View v) {
        if (v instanceof RecyclerView) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int drawerRow(ListView drawer, String name) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerListItem && name.equals(((NavDrawerListItem) item).getItemName())) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
