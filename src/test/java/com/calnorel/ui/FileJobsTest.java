/*
 * Robolectric test for file documents against a stub server started before and stopped after each
 * test. It adds a text file and an image file through the documents API, opens each in the main
 * activity's file viewer, and checks the HTML loaded into its web view. It then starts the text
 * file's download through the overflow menu and a confirm dialog, and checks the request that
 * reaches the download manager. shownContent polls the web view until content has been loaded into
 * it.
 */
package com.calnorel.ui;

import static com.calnorel.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.calnorel.R;
import com.calnorel.openapi.Documents;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** A file document is shown and its original downloads through the download manager. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh stub server per test serves the files that the viewer and the downloads point
        // at.
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * An image is shown as an img tag and a text file inside a pre block, both served from the
     * stub server, and confirming the download enqueues one request for the file's URL with the
     * file name as its title.
     */
    @Test
    public void textAndImageFilesAreShownAndTheOriginalDownloads() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.makePro();
        String token = PreferenceUtils.getToken();
        for (String name : new String[] {"bones.csv", "skeleton.png"}) {
            // addDocument makes a FILE document with the given name; its id, passed as a string,
            // then marks the edit complete, which lets the document be opened from the
            // own-documents list.
            Documents.documentEditComplete(token, String.valueOf(Documents.addDocument(token, "FILE", name, null).getId()));
        }
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        FileViewFragment image = (FileViewFragment) AppTestSupport.openOwnDocument(main, "skeleton.png", FileViewFragment.class);
        String picture = shownContent(image);
        // The port and the document id change from run to run, so the regular expression allows
        // any digits for both.
        assertTrue(picture, picture.matches("<html><img src=\"http://127.0.0.1:\\d+/files/\\d+/skeleton.png\"></html>"));

        // Going back leaves the image viewer before the text file is opened.
        main.onBackPressed();
        FileViewFragment text = (FileViewFragment) AppTestSupport.openOwnDocument(main, "bones.csv", FileViewFragment.class);
        // A text file is shown inside a pre block, and here its content begins with the file name.
        assertTrue(shownContent(text).contains("<pre>bones.csv"));

        // External storage is reported as mounted before the download is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_overflow, 0);
        View download = text.getView().findViewById(R.id.btn_download);
        // isShown needs the button and all its ancestors to be visible, not only the button
        // itself.
        waitUntil("the download button", () -> download.isShown());
        download.performClick();
        String tag = "FileDownloadDialogFragment";
        waitUntil("the download choice", () -> text.getFragmentManager().findFragmentByTag(tag) != null
                && text.getFragmentManager().findFragmentByTag(tag).isResumed());
        ((AlertDialog) ((DialogFragment) text.getFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The shadow of the download manager records each enqueued request, so the test can read
        // it.
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is expected from the single confirmation.
        waitUntil("the download", () -> downloads.getRequestCount() == 1);
        String url = Shadows.shadowOf(downloads.getRequest(0)).getUri().toString();
        assertTrue(url, url.matches("http://127.0.0.1:\\d+/files/\\d+/bones.csv"));
        assertEquals("bones.csv", Shadows.shadowOf(downloads.getRequest(0)).getTitle().toString());
    }

    private static String shownContent(FileViewFragment file) {
        WebView web = file.getView().findViewById(R.id.webView);
        waitUntil("the content", () -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // Returns the HTML passed in the web view's most recent loadDataWithBaseURL call.
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
