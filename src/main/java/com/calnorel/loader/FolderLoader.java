/*
 * Fetches the user's folders on a new background thread and reports the outcome as a sticky
 * FoldersLoadedEvent on the given EventBus, never through a return value. Each load call starts
 * its own thread, so overlapping calls post separate events.
 */
package com.calnorel.loader;

import com.sb.data.client.ContentNode;
import com.calnorel.openapi.Classes;
import com.calnorel.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FolderLoader {
  private static final String TAG = FolderLoader.class.getSimpleName();

  private final EventBus mEventBus;
  private final String   mUnfiledFolderName;
  private final String   mToken;

  public FolderLoader(EventBus eventBus, String unfiledFolderName, String token) {
    mEventBus = eventBus;
    mUnfiledFolderName = unfiledFolderName;
    mToken = token;
  }

  public void load() {
    loadAfterDelay(0);
  }

  public void loadAfterDelay(final long delay) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // A delay of zero or less loads at once; an interrupted sleep is logged and the load still
        // runs.
        if (delay > 0) {
          try {
            Thread.sleep(delay);
          } catch (InterruptedException e) {
            Log.w(TAG, e);
          }
        }

        try {
          List<ContentNode> folders = Classes.getMyFolders(mToken);

          if (folders == null) {
            folders = new ArrayList<>();
          }

          mEventBus.postSticky(new FoldersLoadedEvent(folders));
        } catch (Throwable t) {
          mEventBus.postSticky(new FoldersLoadedEvent(t));
        }
      }
    }).start();
  }

  /**
   * Carries either the folder list or the failure: each constructor sets one field and leaves the
   * other null.
   */
  public static class FoldersLoadedEvent {
    public final List<ContentNode> folders;
    public final Throwable exception;

    public FoldersLoadedEvent(List<ContentNode> folders) {
      this.folders = folders;
      this.exception = null;
    }

    public FoldersLoadedEvent(Throwable e) {
      this.folders = null;
      this.exception = e;
    }
  }
}
