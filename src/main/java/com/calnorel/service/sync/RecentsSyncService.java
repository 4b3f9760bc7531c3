/*
 * Keeps a local JSON cache of the user's recent documents in step with the server, using a
 * background run that starts when the service is created or when update() is called. A Timer
 * thread runs SyncTask, which checks connectivity, the cache, the token and the cache size
 * preference before calling synchronize. synchronize allows one run per ten minutes through the
 * static lastRunStartTime and prevents overlapping runs through the static amRunning flag guarded
 * by runningLock, both shared by all instances in the process. It fetches the recent list, deletes
 * cached documents that are no longer in it, finds the remaining ones that are missing or
 * outdated, and refetches their details, card images and files within the size limit.
 */
package com.calnorel.service.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.search.RecentItem;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.http.SbHttpRequest;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service for doing a recents sync in the background.
 */
public class RecentsSyncService extends Service {

    private static final String TAG = RecentsSyncService.class.getSimpleName();

    /**
     * Upper bound for caching a file document, compared with the file chunk's size in KB: a 4800
     * KB file is cached, a 5200 KB file is not.
     */
    private static final int FILE_SIZE_LIMIT = 5000; // KB

    /**
     * Runs scheduled tasks on its own background thread; update() replaces it because a cancelled
     * Timer cannot schedule again.
     */
    private Timer timer = new Timer();

    private Binder localBinder = new LocalBinder();

    private TimerTask syncTask;

    // start time of the last sync run
    private static long lastRunStartTime = 0L;
    
    /**
     * Resets the throttle so the next synchronize runs at once: with a start time of 0, the
     * current time minus 0 is far above ten minutes.
     */
    public static void clearLastRunStartTime () {
    	lastRunStartTime = 0L;
    }

    /**
     * Static, so a sync started by one service instance blocks syncs from any other instance in
     * the same process.
     */
    private static Boolean amRunning = false;

    private static final Object runningLock = new Object();

    private DisplayImageOptions displayImageOptions;
    private SbJsonCache dataCache;
    /**
     * Read from preferences only in onCreate, so a token saved later is not seen by this instance.
     */
    private String token;

    /**
     * Command run when service constructed.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The base context is needed only to read the stored token.
        Context context = getBaseContext();
        if (dataCache == null) {
            dataCache = SbJsonCache.getInstance();
        }

        if (token == null) {
            token = PreferenceUtils.getToken(context);
        }

        // A fresh task is created because a TimerTask can be scheduled only once.
        syncTask = new SyncTask();
        Log.i(TAG, "Sync service starting...");
        startservice();
    }

    /**
     * Call to start the timer service.
     */
    private void startservice() {
        // A delay of 0 runs the task once, immediately, on the timer thread; it is not repeated.
        timer.schedule(syncTask, 0);
    }

    private boolean isRunning() {
        synchronized (runningLock) {
            return amRunning;
        }
    }

    private boolean setRunning(Boolean isRunning) {
        synchronized (runningLock) {
            amRunning = isRunning;
        }
        return amRunning;
    }

    /**
     * kills the service.
     */
    private void stopservice() {
        if (timer != null) {
            timer.cancel();
        }
        // Clears the shared flag so a later service instance is not blocked by a run this one
        // started.
        if (isRunning()) {
            setRunning(false);
        }
        Log.i(TAG, "Sync service stopped.");
    }

    /**
     * Cancels any pending run and schedules a new one at once on a new Timer with a new task,
     * since neither the cancelled Timer nor a used task can be scheduled again.
     */
    public void update() {
        timer.cancel();
        timer = new Timer();
        timer.schedule(new SyncTask(), 0);
    }

    /**
     * Overrides command to destroy service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Stopping service.");
        stopservice();
    }

    /**
     * Runs on the timer thread; when offline, or when the cache, token or cache size setting is
     * missing, it only logs, and nothing here reschedules it.
     */
    class SyncTask extends TimerTask {
        public void run() {

            Log.d(TAG, "service is starting");
            if (NetworkReceiver.isOnline()) {
                try {
                    // A maximum cache size of zero or less turns syncing off.
                    if (dataCache == null
                            || token == null
                            || PreferenceUtils.getMaxJsonCacheSize() <= 0) {
                        Log.d(TAG, "not synchronizing ("
                                + dataCache
                                + ", "
                                + token
                                + ", "
                                + PreferenceUtils.getMaxJsonCacheSize());
                    } else {
                        // actually run the sync
                        synchronize();
                    }
                } catch (Exception ex) {
                    // Covers failures from the preference lookups and from synchronize, so the
                    // timer thread is not ended by an exception.
                    Log.d(TAG, ex.getMessage(), ex);
                }

            } else {
                Log.d(TAG, "not connected to internet, so not synchronizing");
            }
            
            Log.d(TAG, "thread is done");

        }
    }

    /**
     * Lets clients in the same process get the service object and call update() directly.
     */
    public class LocalBinder extends Binder {

        /**
         * Gets recentsSyncService.
         *
         * @return RecentsSyncService
         */
        public RecentsSyncService getService() {
            return RecentsSyncService.this;
        }

    }

    /**
     * Binds to the background timer service.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return localBinder;
    }

    /**
     * Synchronize the recent documents with SB server.
     *
     * @throws Exception
     */
    private void synchronize() throws Exception {

        // Only synchronize if the last run started at least 10 minutes ago
        if (System.currentTimeMillis() - lastRunStartTime < 10 * 60 * 1000) {
            // The throttle is 10 * 60 * 1000 = 600000 ms; a run started 240000 ms ago is skipped
            // and logged as 4 minutes ago.
            Log.d(TAG, "synchronize method is returning and will not sync since it "
                    + "was run "
                    + ((System.currentTimeMillis() - lastRunStartTime) / (1000 * 60))
                    + " minutes ago.");
            return;
        }

        // The start time is set before the running check, so a run turned away because another is
        // running still delays the next attempt by ten minutes.
        lastRunStartTime = System.currentTimeMillis();

        try {

            Log.d(TAG, "synchronize method is starting, Checking for another instance: "
                    + isRunning());

            // The check and the set happen under the same lock, so two threads cannot both see the
            // flag as false and start.
            synchronized (runningLock) {
                if (isRunning()) {
                    Log.d(TAG, "synchronize another service is running, closing.");
                    return;
                }
                setRunning(true);
            }

            // Retrieve the cached document urls
            Set<String> purgeList = dataCache.getCachedDocuments();

            List<DocumentBase> recentDocuments = new ArrayList<DocumentBase>();

            // Empty default, replaced by the server list or the cached list below.
            List<RecentItem> recentItems = Collections.emptyList();

            try {
                // Get latest recent documents from server
                recentItems = Documents.getRecentDocuments(token);
            } catch (SbHttpUsingCacheException e) {
                if (e.getResult() != null) {
                    // On a cache-backed failure the cached list is used if present. Otherwise
                    // the run ends here and no cached document is deleted.
                    recentItems = (List<RecentItem>) e.getResult();
                } else {
                    // The rethrow reaches the outer Throwable handler, which clears the running
                    // flag.
                    throw e;
                }
            }

            for (RecentItem recentItem : recentItems) {
                // If it's a sync type document add it for sync
                DocumentBase document = recentItem.getDoc();
                if (document != null) {
                    // Documents with no type and file documents with audio or video subtypes are
                    // not synced.
                    boolean syncType = true;

                    if (document.getType() != null) {
                        if (document.getType().equals(DocumentBase.DOC_TYPE.FILE)) {
                            DocumentBase.DOC_SUB_TYPE subtype = document.getSubType();
                            if (subtype != null
                                    && (subtype.equals(DocumentBase.DOC_SUB_TYPE.AUDIO) ||
                                    subtype.equals(DocumentBase.DOC_SUB_TYPE.VIDEO))) {
                                syncType = false;
                            }
                        }
                    } else {
                        syncType = false;
                    }

                    // Documents skipped here keep their key in purgeList, so their cached data is
                    // deleted below.
                    if (syncType) {
                        recentDocuments.add(document);
                        // Remove from purge list
                        purgeList.remove("/document/"
                                + document.getDocumentKey()
                                + "/detailsSilently.json");
                    }
                }
            }

            List<DocumentBase> updateDocuments = new ArrayList<DocumentBase>();

            for (DocumentBase document : recentDocuments) {

                // Check latest version on server against local copy of document and card details
                String storedDetail;
                DocumentDetailContainer storedDetailDocument = null;
                // -1 marks a missing cached detail, so a server version of 3 is above it and the
                // document is refetched.
                int storedVersion = -1;
                storedDetail = dataCache.get("/document/"
                        + document.getDocumentKey()
                        + "/detailsSilently.json");
                if (storedDetail != null) {
                    // Read stored detail from cache
                    storedDetailDocument = SbJsonMapper
                            .jsonToObject(storedDetail, DocumentDetailContainer.class);
                    storedVersion = storedDetailDocument.getDocumentDisplay()
                            .getVersion();
                }
                // A stored version of 2 against a server version of 3 marks the document for
                // refetching.
                if (storedVersion < document.getVersion()) {
                    // If the local stored version is less than the server version then get the details for the local
                    // version
                    updateDocuments.add(document);
                } else {
                    // Otherwise check if all supporting documents present for card or file already in cache
                    if (document.getType().equals(DocumentBase.DOC_TYPE.FILE)) {
                        // An up-to-date file is still refetched if its cached HTML or small
                        // preview image is missing; a null URL skips that check.
                        boolean update = false;

                        if (storedDetailDocument.getDocumentDisplay().getHtmlURL() != null) {
                            if (!update
                                    && dataCache.exists(storedDetailDocument.getDocumentDisplay()
                                    .getHtmlURL())) {
                                update = false;
                            } else {
                                update = true;
                            }
                        }
                        // The preview counts as cached only when its first small image, the URL
                        // plus "/small/preview0.jpg", is present.
                        if (storedDetailDocument.getDocumentDisplay().getPreviewURL() != null) {
                            if (!update
                                    && dataCache.exists(storedDetailDocument.getDocumentDisplay()
                                    .getPreviewURL()
                                    + "/small/preview0.jpg")) {
                                update = false;
                            } else {
                                update = true;
                            }
                        }
                        if (update) {
                            updateDocuments.add(document);
                        }
                    } else {
                        // Compare number of cards in stored card list to document on server
                        String cardList = dataCache.get("/document/"
                                + document.getDocumentKey()
                                + "/cardsSilently.json");
                        if (cardList != null) {
                            // Read stored detail from cache
                            List<CardDisplay> cardDocument = (List<CardDisplay>) SbJsonMapper
                                    .jsonToObject(cardList, List.class);
                            // Only the card count is compared: 20 cached cards against 22 on the
                            // server marks the deck for refetching.
                            if (cardDocument.size() != document.getNumberOfCards()) {
                                updateDocuments.add(document);
                            }
                        } else {
                            // A missing cached card list always forces a refetch.
                            updateDocuments.add(document);
                        }
                    }
                }
            }

            // Once we go through the list of recent documents, remove extra files from the json cache by deleting all
            // matching URIs.
            int purgedCount = 0;
            // Every key still in the set belongs to a cached document that is not a synced recent
            // document, and it is deleted together with its child entries.
            for (String purgeKey : purgeList) {
                int rowsDeleted = dataCache.deleteDocumentAndChildren(purgeKey);
                Log.d(TAG, "deleted " + purgeKey
                        + " (" + rowsDeleted + " rows)");
                ++purgedCount;
            }

            if (purgedCount > 0) {
                Log.d(TAG, "deleted " + purgedCount
                        + " old documents");
            }

            Log.d(TAG, updateDocuments.size()
                    + " missing or outdated documents found");
            // Gives the timer thread a Looper before the loads below; a thread may be prepared
            // only once.
            Looper.prepare();
            for (DocumentBase documentBase : updateDocuments) {

                try {
                    // For decks, the thumbnails of image and equation chunks are loaded first,
                    // before the detail fetch.
                    if (documentBase.getType() == DocumentBase.DOC_TYPE.DECK) {
                        List<CardDisplay> cards = Flashcards.findCardsSilently(token,
                                documentBase.getDocumentKey().toString());
                        for (CardDisplay card : cards) {
                            for (ChunkBase chunk : card.getChunks()) {
                                if (chunk instanceof InputChunk) {
                                    String imageUrl = ((InputChunk) chunk).getUrl();
                                    if (imageUrl != null) {
                                        // Requires a dot after the first character: "a.png" gives
                                        // 1 and passes, ".png" gives 0 and "png" gives -1, and
                                        // both are skipped.
                                        int suffixPoint = imageUrl.lastIndexOf('.');
                                        if (suffixPoint > 0
                                                && suffixPoint < imageUrl.length()) {
                                            String thumbnailUrl = ImageUtils
                                                    .getThumbnailUrl(imageUrl);
                                            if (chunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE
                                                    || chunk.getSubType()
                                                    == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                                                Bitmap loadImageSync = ImageLoader
                                                        .getInstance()
                                                        .loadImageSync(thumbnailUrl);
                                                if (loadImageSync != null) {
                                                    Log.d(TAG,
                                                            "process: recycling bitmap "
                                                                    + loadImageSync);
                                                    // The bitmap itself is not kept, so it is recycled
                                                    // at once to free its pixel memory.
                                                    loadImageSync.recycle();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Fetched for every document that needs updating, but only file documents use
                    // the result here.
                    DocumentDetailContainer detailContainer = Documents.findDetailSilently(token,
                            documentBase.getDocumentKey().toString());

                    if (documentBase.getType() == DocumentBase.DOC_TYPE.FILE) {
                        if (detailContainer.getFileChunk().getSizeKB() <= FILE_SIZE_LIMIT) {
                            // Cache the file
                            cacheFile(detailContainer.getDocumentDisplay().getHtmlURL());
                        }
                    }
                } catch (Throwable throwable) {
                    // Catching per document lets one failing document be skipped while the rest of
                    // the list is processed.
                    Log.d(TAG, "Skipping document '"
                            + documentBase.getName()
                            + "' due to error:", throwable);
                }
            }

            // Measured from lastRunStartTime, so it covers the whole run, including the server
            // list fetch.
            double elapsed = (System.currentTimeMillis() - lastRunStartTime) / 1000.0;
            Log.d(TAG, "synchronize method is ending - completed in " + elapsed +
                    " seconds");

            setRunning(false);
        } catch (Throwable t) {
            Log.d(TAG, "synchronize failed:", t);
            // Clears the flag on any failure so later runs are not blocked forever.
            setRunning(false);
        }
    }

    private void cacheFile(String fileUrl) {
        // Null or blank URLs, such as a file detail without an HTML URL, are ignored.
        if (fileUrl == null || fileUrl.trim().length() == 0) {
            return;
        }

        // If it doesn't already exist in the cache
        if (!dataCache.exists(fileUrl)) {
            // Add to the cache manually
            try {
                // The response is stored under the source URL; when an SbException occurs nothing
                // is stored, so the next sync finds the HTML missing and tries again.
                String downloadUrl = new SbHttpRequest().execute(fileUrl);
                SbJsonCache.getInstance().put(fileUrl, downloadUrl);
            } catch (SbException ex) {
                /* no-op */
            }
        }
    }
}
