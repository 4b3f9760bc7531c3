/*
 * Keeps an offline copy of a user's documents by running a sync pass on a Timer thread, either
 * when the service is created or when a bound client calls update(). A pass collects
 * premium-unlocked recent documents and the documents in the class and interest folders handed
 * over through setClassesInterestsList. It purges cached details for documents in neither set. It
 * then fetches details, card media and file content for each document whose cached version is
 * absent or older than the server's. Static fields hold the last start time and a running flag, so
 * the ten-minute spacing and the single-pass guard hold across service instances, and progress and
 * outcome go to SbMainActivity as local broadcasts with the action com.calnorel.SYNC_FOR_OFFLINE.
 */
package com.calnorel.service.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.search.RecentItem;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.http.SbHttpRequest;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.FileUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound service: clients reach it through LocalOfflineBinder to set the folder list or force a
 * pass, while onCreate starts the first pass without any client call.
 */
public class SyncServiceForOffline extends Service {

    private static final String TAG = SyncServiceForOffline.class.getSimpleName();

    /**
     * Matched case-insensitively by isApprovedImageExtension; a file with one of these extensions
     * is fetched from its preview URL into the image loader's cache rather than downloaded to
     * disk.
     */
    private static final String[] IMAGE_FILE_EXTENSIONS = { "png", "jpg", "jpeg", "gif" };
    /**
     * Extensions whose content cacheFile fetches as a string and stores in the JSON cache under
     * the file URL.
     */
    private static final String[] TEXT_FILE_EXTENSIONS = { "rtf", "xml", "csv", "java", "cpp",
            "awk", "c", "c++", "cc", "lisp", "m4", "make", "pas", "pascal", "patch", "perl", "sql" };
    /**
     * Extensions downloaded as original files into the downloads directory, on the same path as
     * PDF and PPT documents.
     */
    private static final String[] OTHER_FILE_EXTENSIONS = { "doc", "docx", "ods",  "xlsx",  "xls", "txt"};

    /*
     * Static variables:
     * ================
     *
     * Shared by all instances of this service.
     */
    private static long lastRunStartTime = 0;
    /**
     * Static together with lastRunStartTime, so the running flag and the time spacing between
     * passes hold across service instances; the helpers below set it under RUNNING_LOCK.
     */
    private static Boolean amRunning = false;
    private static final Object RUNNING_LOCK = new Object();


    /**
     * Zeroing the start time makes the next interval check pass, because the current time minus
     * zero is far above ten minutes, so the next scheduled pass runs in full.
     */
    public static void clearLastRunStartTime() {
        lastRunStartTime = 0;
    }

    /*
     * Member variables
     * ================
     */

    private Context context;
    /**
     * Taken once from the SbJsonCache singleton in onCreate; SyncTask skips the pass while it is
     * null.
     */
    private SbJsonCache dataCache;

    /**
     * Each Timer owns one background thread on which SyncTask runs; a cancelled Timer cannot
     * schedule again, which is why update() replaces it.
     */
    private Timer timer = new Timer();
    /**
     * Created in onCreate and scheduled once; a TimerTask cannot be scheduled a second time, so
     * update() builds a new SyncTask.
     */
    private TimerTask syncTask;

    /**
     * Read once in onCreate and used for the API calls of every pass; if it is null no pass runs.
     */
    private String token;
    /**
     * Rebuilt at the start of each pass: first filled with class and interest documents, then
     * extended with the recents not already present, and finally scanned for stale versions.
     */
    private List<DocumentBase> backpackDocuments;

    private   DisplayImageOptions displayImageOptions;
    private ServiceErrorEnum error;



    /**
     * Gates the FILE branch of the download loop; it starts true and nothing here changes it.
     */
    private boolean mAllowOfflineSync = true;

    /**
     * Raw folder contents gathered from the class and interest nodes; as a field it keeps the
     * previous pass's content when the node list is later null or empty.
     */
    private List<ContentNode> mClassesAndInterestsDecksAndFiles;
    /**
     * Supplied by a bound client; while it is null, the pass treats the folder list as incomplete
     * and skips the purge.
     */
    private ArrayList<ContentNode> mClassesAndInterestsNodes;
    /**
     * Documents whose cached detail is absent or older than the server version; the progress
     * broadcasts and the outer error cleanup both read it.
     */
    private List<DocumentBase> mMissingDocumentsList;
    /**
     * Holds the key of the document being cleared in the outer error handler.
     */
    private DocumentKey mCurrentDocKey;
    /**
     * Set when no folder list was supplied or when a folder request fails for a reason other than
     * insufficient privileges; while set, the purge does not run.
     */
    private boolean mFolderListIncomplete = false;

    /*
     * Service bindings
     * ================
     */
    private Binder localBinder = new LocalOfflineBinder();

    /**
     * Local binder handing the running service instance to clients in the same process.
     */
    public class LocalOfflineBinder extends Binder {
        public SyncServiceForOffline getService() {
            return SyncServiceForOffline.this;
        }
    }

    /**
     * Failure and empty-URL flags collected over a pass; they are attached as extras to the
     * closing broadcast and then reset to false.
     */
    private Boolean syncNotSuccessful = false;
    private Boolean mMediaUrlEmpty = false;
    private Boolean mFileUrlEmpty = false;



    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 milliseconds between passes.
     */
    private static final long RE_SYNC_TIME_IN_MILLISECONDS = 10 * 60 * 1000;
    private long mReSyncTimeMillis = RE_SYNC_TIME_IN_MILLISECONDS;
    /**
     * Number of missing documents attempted so far in the current pass; it is counted before each
     * fetch, so failed documents are included.
     */
    private int mCurrentMissingsCnt = 0;

    private String mCurrentDoc = "";
    private int mCurrentDocId = -1;

    /**
     * Sets up the context, cache and token before the first pass is queued, because SyncTask
     * checks the cache and the token and skips the pass when either is null.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = this.getBaseContext();

        if(dataCache == null) {
            dataCache = SbJsonCache.getInstance();
        }

        if(token == null) {
            token = PreferenceUtils.getToken(context);
        }

        syncTask = new SyncTask();

        Log.d(TAG,"Logging: ImageLoader.getInstance().isInited() " + ImageLoader.getInstance().isInited());

        //start self
        Log.i(TAG, "Sync service starting...");
        // Queues the first pass at once on the Timer thread, so creation does not wait for the
        // network.
        startservice();

    }

    private void startservice() {

        // A zero delay runs SyncTask once as soon as the Timer thread picks it up; there is no
        // repeat period, so later passes need update() or a new service instance.
        timer.schedule(syncTask, 0L);

    }

    /**
     * Reads the shared running flag under the lock, so a pass on another thread is seen.
     */
    private boolean isRunning() {
        boolean returnValue;

        synchronized (RUNNING_LOCK) {
            returnValue = amRunning;
        }

        return returnValue;
    }

    /**
     * Writes the shared running flag under the lock; used to clear it when a pass ends and when
     * the service stops.
     */
    private boolean setRunning(Boolean running) {
        synchronized (RUNNING_LOCK) {
            amRunning = running;
        }

        return amRunning;
    }

    /**
     * Checks and sets the flag in one locked step, so two passes starting together cannot both see
     * it clear; the one that loses gets false and its pass ends early.
     */
    private boolean trySetRunning() {
        synchronized (RUNNING_LOCK) {
            if (amRunning) {
                return false;
            }
            amRunning = true;
            return true;
        }
    }

    /**
     * Cancels the timer, which drops queued tasks but does not stop a pass already running, and
     * clears the running flag so a later instance can start.
     */
    private void stopservice() {

        if (timer != null) {
            timer.cancel();
        }

        if(isRunning()) setRunning(false);

    }

    /**
     * Must be called before a pass collects folders, or the class and interest documents are left
     * out and the purge is skipped; the list is kept as given.
     */
    public void setClassesInterestsList(ArrayList<ContentNode> classesInterestsList)
    {
        mClassesAndInterestsNodes = classesInterestsList;
    }


    /**
     * Forces a pass now. Setting the start time to exactly one interval ago makes the elapsed time
     * equal mReSyncTimeMillis, which is not less than it, so the check passes: at 1,000,000 ms the
     * start becomes 400,000 and the difference is 600,000. The old Timer is then cancelled and a
     * fresh one runs a new SyncTask.
     */
    public void update()
    {
        lastRunStartTime =  System.currentTimeMillis() - (mReSyncTimeMillis);
        timer.cancel();
        timer = new Timer();
        timer.schedule(new SyncTask(),0L);
    }


    /**
     * Stops the timer and clears the running flag when the system destroys the service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopservice();

    }

    /**
     * The extras are only logged; every bind returns the same local binder.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Bundle extras = intent.getExtras();

        if (extras == null) {
            Log.d(TAG, "Logging: Service extras null");
        } else {
            Log.d(TAG, "Logging: Service extras");

        }
        return localBinder;
    }


    //////////////////***********************   SyncTask *********************////////////////
    class SyncTask extends TimerTask {

        /**
         * Runs one pass only when online, when the cache and token exist and when the configured
         * maximum JSON cache size is above zero. Every exception is caught and logged, because an
         * exception escaping a TimerTask ends the Timer's thread.
         */
        @Override
        public void run() {

            Log.d(TAG, "service is starting ");

            if (NetworkReceiver.isOnline()) {
                try {
                    if (dataCache != null && token != null && PreferenceUtils.getMaxJsonCacheSize() > 0) {
                        synchronize();
                    }
                    else {
                        Log.d(TAG, "not synchronizing (" + dataCache + ", " + token + ", " + PreferenceUtils.getMaxJsonCacheSize());

                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "Logging: synchronize e.getMessage() " + e.getMessage());

                    Log.d(TAG, e.getMessage(), e);
                }
            }
            else {
                Log.d(TAG, "not connected to internet, so not synchronizing");
            }

            Log.d(TAG, "thread is done");

        }
    }

    //////////////////***********************   synchronize   *********************///////////

    /**
     * Synchronizes this user's recent and class/interest documents into the local data cache.
     */
    private void synchronize() throws Exception {
        // Skips the pass when less than mReSyncTimeMillis has passed since the last start;
        // everything below, including the closing broadcast, sits inside the else branch. For
        // example, a start five minutes ago gives 300000 < 600000, so nothing runs.
        if (System.currentTimeMillis() - lastRunStartTime < (mReSyncTimeMillis)) {
            Log.d(TAG, "Logging: synchronize method is returning and will not sync since it was run "+ ((System.currentTimeMillis() - lastRunStartTime)/(60 * 1000))  +" minutes ago.");
        } else {

            // Announces the start of a pass to SbMainActivity with startstop set to true; the
            // closing broadcast sends false.
            Intent intentSyncStart = new Intent(this, SbMainActivity.class);
            intentSyncStart.setAction("com.calnorel.SYNC_FOR_OFFLINE");
            intentSyncStart.putExtra("startstop", true);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentSyncStart);


        // Recorded before the guard, so the interval counts from this attempt and the elapsed time
        // logged at the end is measured from here.
        lastRunStartTime =  System.currentTimeMillis();

        try {

            Log.d(TAG, "synchronize method is starting, Checking for another instance: "+ isRunning());

            // If another pass holds the flag, this one returns here and leaves the method before
            // the closing broadcast.
            if(!trySetRunning()) {
                Log.d(TAG, "synchronize another service is running, closing.");
                return;
            }

            setRunning(true);


            // Every cached detail URL starts as a purge candidate; each document kept by this pass
            // removes its own "/document/<key>/detailsSilently.json" entry, and what remains is
            // deleted.
            Set<String> purgeList = dataCache.getCachedDocuments();

            if(purgeList != null) {
                Log.d(TAG, "Logging: current cache/purgeList size "+purgeList.size());
            }


            // get the users recent documents

            Log.d(TAG, "Logging: getRecentDocuments");


            // Recents kept by the filter; they are merged into backpackDocuments after the purge.
            List<DocumentBase> recentDocuments = new ArrayList<DocumentBase>();


            // Stays empty when the request fails without cached data, so the pass continues with
            // no recents.
            List<RecentItem> recents = Collections.emptyList();

            // On SbHttpUsingCacheException the request failed but may carry a cached result, which
            // is used in place of a fresh list.
            try {
                recents = Documents.getRecentDocuments(token);
            }
            catch (SbHttpUsingCacheException e) {

                Log.d(TAG, "Logging: synchronize e.getMessage() "+ e.getMessage());

                if (e.getResult() != null) {
                    recents = (List<RecentItem>) e.getResult();
                }
            }

            // Only premium-unlocked recents are kept, and of those only typed documents that are
            // not protected and, for files, not audio or video. For example, an unlocked FILE of
            // sub-type VIDEO is dropped and its cached details stay on the purge list.
            for(RecentItem item : recents) {
                if (item.isPremiumUnlocked()) {
                    DocumentBase doc = item.getDoc();

                    if (doc != null) {

                        boolean showDoc = true;

                        // Skip documents without a type.
                        if (showDoc && doc.getType() != null) {
                            showDoc = true;
                        } else {
                            showDoc = false;
                        }

                        // Skip protected documents.
                        if (showDoc && (doc.getPrivacy() != null) && doc.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED)) {
                            showDoc = false;
                        }

                        // check for audio and video, and ignore.
                        if(showDoc && doc.getType().equals(DocumentBase.DOC_TYPE.FILE)){
                            DocumentBase.DOC_SUB_TYPE docFileSubType = doc.getSubType();
                            if(docFileSubType != null && (docFileSubType.equals(DocumentBase.DOC_SUB_TYPE.AUDIO) || docFileSubType.equals(DocumentBase.DOC_SUB_TYPE.VIDEO)))
                            {
                                Log.d(TAG, "Logging: ommitting adding to recent list "+doc.getName() );
                                showDoc = false;
                            }

                        }

                        if (showDoc) {

                            recentDocuments.add(doc);
                            // Taking the recent off the purge list preserves its cached details;
                            // the key must match the form used for the version lookup below.
                            purgeList.remove("/document/"+doc.getDocumentKey()+"/detailsSilently.json");

                        }

                    }
                }
                else
                {
                   Log.d(TAG, "Logging: skipped caching recents non premium "+item.getDoc().getName() );
                }

            }


            // Cleared before the folder pass fills it, so documents from a previous pass do not
            // carry over.
            backpackDocuments = new ArrayList<DocumentBase>();
            // With no folder list supplied the purge is skipped, so class and interest documents
            // cached earlier are not deleted just because this pass cannot see them.
            mFolderListIncomplete = mClassesAndInterestsNodes == null;
            // Must run before the purge: it fills backpackDocuments, whose entries are taken off
            // the purge list next.
            cacheClassesAndInterestsFolderStructure();


            Log.d(TAG, "Logging:backpackDocuments "+backpackDocuments.size());

            // Every collected class and interest document keeps its cached details.
            for(com.sb.data.client.document.DocumentBase documentBase : backpackDocuments) {
                 purgeList.remove("/document/"+documentBase.getDocumentKey()+"/detailsSilently.json");
            }


            // remove all non-matching entries from the local data cache.
            // These are the documents that are neither in the recents list nor in the classes and interests.

            int deleteCount = 0;
            // Runs only after both the recents and the class and interest documents have been
            // removed from purgeList. Moving it earlier would delete details that are still
            // needed. It is skipped when the class and interest folders could not all be loaded.
            if (!mFolderListIncomplete) {
                for(String url : purgeList) {
                    dataCache.deleteDocumentAndChildren(url);
                    deleteCount++;
                }
            }

            Log.d(TAG, "Logging:  deleted "+deleteCount+" old documents");

            Log.d(TAG, "Logging:recentDocuments "+recentDocuments.size());
            Log.d(TAG, "Logging:backpackDocuments "+backpackDocuments.size());

            // Merges recents into the backpack list; contains relies on DocumentBase equality, so
            // a recent equal to a folder document is not added twice.
            for(com.sb.data.client.document.DocumentBase documentBase : recentDocuments)
            {
                if(!backpackDocuments.contains(documentBase)) {
                    backpackDocuments.add(documentBase);
                }
            }

            // Reset each pass, so the counts and the error cleanup cover only this pass.
            mMissingDocumentsList = new ArrayList<DocumentBase>();

            for (com.sb.data.client.document.DocumentBase doc : backpackDocuments) {

                {

                    // Check need to update.
                    int storedVal = -1;

                    // The cached detail JSON carries the version stored at the last fetch; without
                    // it storedVal stays -1.
                    String json = dataCache.get("/document/" + doc.getDocumentKey() + "/detailsSilently.json");
                    if (json != null) {
                        DocumentDetailContainer cachedDoc = SbJsonMapper.jsonToObject(json, DocumentDetailContainer.class);
                        storedVal = cachedDoc.getDocumentDisplay().getVersion();
                    }


                    // A document is fetched when its cached version is older than the server's or
                    // when no detail is cached. For example, cached 3 against server 4 gives 3 <
                    // 4, so it is fetched; cached 4 against 4 is skipped; no cache gives -1 < 4.
                    if (storedVal < doc.getVersion())
                    {

                        // Same filter as for recents, applied again because documents taken from
                        // subfolders were added without it.
                        boolean showDoc = true;

                        if (showDoc && doc != null) {
                            showDoc = true;
                        } else {
                            showDoc = false;
                        }

                        // Skip documents without a type.
                        if (showDoc && doc.getType() != null) {
                            showDoc = true;
                        } else {
                            showDoc = false;
                        }

                        // Skip protected documents.
                        if (showDoc && (doc.getPrivacy() != null) && doc.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED)) {
                            showDoc = false;
                        }

                        // check for audio and video, and ignore.
                        if (showDoc && doc.getType().equals(DocumentBase.DOC_TYPE.FILE)) {
                            DocumentBase.DOC_SUB_TYPE docFileSubType = doc.getSubType();
                            if (docFileSubType != null && (docFileSubType.equals(DocumentBase.DOC_SUB_TYPE.AUDIO) || docFileSubType.equals(DocumentBase.DOC_SUB_TYPE.VIDEO))) {
                                Log.d(TAG, "Logging: ommitting add to mMissingDocumentsList " + doc.getName());
                                showDoc = false;
                            }
                        }

                        if (showDoc) {

                            Log.d(TAG, "Logging: adding mMissingDocumentsList  doc.getName() "+doc.getName());
                            mMissingDocumentsList.add(doc);
                        }


                    } else {
                        if (doc.getType().equals(DocumentBase.DOC_TYPE.FILE)) {

                        }
                    }
                }
            }
            if(mMissingDocumentsList != null) {
                Log.d(TAG,"Logging:  missing or outdated documents found: " + mMissingDocumentsList.size());
            }
            // Gives this Timer thread a Looper only when there is work. Looper.prepare throws if
            // the thread already has one; such an error is caught by the outer handler and fails
            // the pass.
            if (mMissingDocumentsList != null && mMissingDocumentsList.size() > 0)
            {
                Looper.prepare();
            }

            // Counter and failure flag are reset for this pass; the counter feeds the progress
            // broadcasts.
            mCurrentMissingsCnt = 0;
            syncNotSuccessful = false;
            for (DocumentBase missingDocument : mMissingDocumentsList) {

                Log.d(TAG,"Logging: get missingDocument "+missingDocument.getName());
                mCurrentMissingsCnt ++;
                // Fetched inside the per-document try, so a failure here skips just this
                // document.
                try {
                    DocumentDetailContainer documentDetail =  Documents.findDetailSilently(token, missingDocument.getDocumentKey().toString());

                    // For decks, card media is cached only when the user has unlocked the deck or
                    // owns it; the details are fetched either way.
                    if (missingDocument.getType() == DocumentBase.DOC_TYPE.DECK) {

                        if(documentDetail.getUserDetails().isPremiumUnlocked() || documentDetail.getUserDetails().isMine())
                        {
                            List<CardDisplay> cards = Flashcards.findCardsSilently(token,missingDocument.getDocumentKey().toString());

                            // Only input chunks carry media URLs, and a URL is used only when its
                            // last '.' is not the first character: "a/b.png" qualifies, while
                            // ".png" gives position 0 and is skipped.
                            for (CardDisplay card : cards) {
                                for (ChunkBase chunk : card.getChunks()) {

                                    // Check if input chunk
                                    if (chunk instanceof InputChunk) {

                                        String fullUrl = ((InputChunk) chunk).getUrl();



                                        if (fullUrl != null) {
                                            int pos = fullUrl.lastIndexOf('.');

                                            if (pos > 0 && pos < fullUrl.length()) {
                                                // Image and equation chunks are cached through the
                                                // image loader from their thumbnail URL, not from
                                                // the full URL.
                                                String thumbUrl = ImageUtils.getThumbnailUrl(fullUrl);


                                                if (chunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.IMAGE || chunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION)
                                                {
                                                    if(StringUtils.isNullOrEmpty(thumbUrl))
                                                    {
                                                        mMediaUrlEmpty = true;
                                                    }
                                                    Log.d(TAG,"Logging: caching CHUNK_SUB_TYPE.IMAGE "+ "thumbUrl " + thumbUrl);
                                                    // loadImage with an empty listener only fills the
                                                    // image loader's cache; the result is not used here.
                                                    ImageLoader.getInstance().loadImage(thumbUrl,new SimpleImageLoadingListener());

                                                }

                                                // Audio chunks are downloaded to a file with a
                                                // blocking OkHttp call, so the pass waits for each
                                                // file.
                                                if (chunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                                                    if(StringUtils.isNullOrEmpty(fullUrl))
                                                    {
                                                        mMediaUrlEmpty = true;
                                                    }
                                                    Log.d(TAG, "Logging: caching CHUNK_SUB_TYPE.AUDIO " + "url " + fullUrl);
                                                    OkHttpClient client = new OkHttpClient();

                                                    Request request = new Request.Builder()
                                                            .url(fullUrl)
                                                            .get()
                                                            .build();

                                                    Call callAudioFileDownLoad = client.newCall(request);

                                                    String audioFileName = Uri.parse(fullUrl).getLastPathSegment();

                                                    // Wrapping the segment in a File and taking getName
                                                    // keeps only its last path component, so the file
                                                    // lands directly in the music directory.
                                                    File myExternalFile = new File(FileUtils.getSbOnlyMusicDirectory(context), new File("/" + audioFileName).getName());

                                                    Log.d(TAG, "Logging: myExternalFile " + myExternalFile);



                                                    try {
                                                        Response downloadResponse = callAudioFileDownLoad.execute();

                                                        try {
                                                            // Only a 200 response is written; any other status
                                                            // leaves no file and raises no error flag.
                                                            if (downloadResponse.code() == 200) {
                                                                try {
                                                                    InputStream inputStream = downloadResponse.body().byteStream();
                                                                    OutputStream outStream = new FileOutputStream(myExternalFile);

                                                                    try {
                                                                        byte[] buffer = new byte[4096];
                                                                        int bytes_read;
                                                                        long total = 0;
                                                                        // contentLength is -1 when the length is unknown,
                                                                        // and then the completion log never fires; the
                                                                        // download is kept either way.
                                                                        long file_length = downloadResponse.body().contentLength();

                                                                        while ((bytes_read = inputStream.read(buffer)) != -1) {
                                                                            total += bytes_read;
                                                                            outStream.write(buffer, 0, bytes_read);
                                                                        }

                                                                        outStream.flush();
                                                                        outStream.close();
                                                                        inputStream.close();
                                                                        if (total == file_length) {

                                                                            Log.d(TAG, "Logging: AUDIO isDownloadComplete ");
                                                                        }
                                                                    } finally {
                                                                        // Closing again in finally covers a read or write
                                                                        // failure; closing a FileOutputStream that is
                                                                        // already closed has no effect.
                                                                        outStream.close();
                                                                    }

                                                                } catch (IOException ex) {
                                                                    Log.e(TAG, "Error Downloading " + ex);
                                                                }

                                                            }
                                                        } finally {
                                                            // Releases the response body in every case,
                                                            // including non-200 responses.
                                                            downloadResponse.body().close();
                                                        }
                                                    } catch (IOException ex) {
                                                        // A network failure on one audio file is logged, and
                                                        // the deck continues with the next chunk without
                                                        // marking the pass unsuccessful.
                                                        Log.d(TAG, "Logging: onPostExecute 2 " + ex);


                                                    }
                                                }
                                            }

                                        }
                                    }

                                }
                            }
                        }
                        else
                        {
                            Log.d(TAG, "Logging: skipped caching non premium/owned deck "+missingDocument.getName());
                        }
                    }

                    // Files are handled only when offline sync is allowed and the user has
                    // unlocked or owns the file; the route depends on the extension and the
                    // sub-type.
                    if (mAllowOfflineSync && missingDocument.getType() == DocumentBase.DOC_TYPE.FILE) {
                        if(documentDetail.getUserDetails().isPremiumUnlocked() || documentDetail.getUserDetails().isMine())
                        {

                            String htmlUrl = "";
                            String filename = missingDocument.getName();

                            // Takes the text after the last '.', so "Week1.Notes.PDF" gives "PDF",
                            // which the checks lowercase; a name without '.' yields the whole name
                            // because lastIndexOf returns -1.
                            String extension = filename.substring(filename.lastIndexOf('.')+1);

                            // For images, the fetch URL is the preview URL plus the original
                            // extension; a preview URL ending in "/p" with extension "png" ends in
                            // "/p.png".
                            if (!StringUtils.isNullOrEmpty(documentDetail.getDocumentDisplay().getPreviewURL()))
                                htmlUrl = documentDetail.getDocumentDisplay().getPreviewURL()+"."+extension;


                            // Image files with a preview URL go to the image loader cache. An
                            // image without one falls through to the checks below; since image
                            // extensions are neither other nor text extensions, it is cached only
                            // if its sub-type is PDF or PPT.
                            if (!StringUtils.isNullOrEmpty(htmlUrl) && isApprovedImageExtension(extension)) {

                                if(StringUtils.isNullOrEmpty(htmlUrl))
                                {
                                    Log.d(TAG,"Logging: Image mFileUrlEmpty htmlUrl "+htmlUrl);
                                    mFileUrlEmpty = true;
                                }
                                ImageLoader.getInstance().loadImage(htmlUrl,new SimpleImageLoadingListener());

                            }

                            else if (missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.PDF || missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.PPT || isApprovedOtherExtension(extension)) {

                                // PDFs prefer the PDF URL and fall back to the file chunk's
                                // original URL; PPT and other-extension files use only the
                                // original URL.
                                if (missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.PDF) {
                                    htmlUrl = documentDetail.getDocumentDisplay().getPdfURL();
                                    if (htmlUrl == null) {
                                        if (documentDetail.getFileChunk() != null) {

                                            htmlUrl = documentDetail.getFileChunk().getOriginalURL();
                                        }

                                    }
                                } else if (missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.PPT || isApprovedOtherExtension(extension)) {
                                    if (documentDetail.getFileChunk() != null) {

                                        htmlUrl = documentDetail.getFileChunk().getOriginalURL();
                                    }
                                }

                                Log.d(TAG, "Logging:  pdf ppt doc docx xls  url " + htmlUrl);
                                if(StringUtils.isNullOrEmpty(htmlUrl))
                                {
                                    Log.d(TAG,"Logging: mFileUrlEmpty htmlUrl "+htmlUrl);
                                    mFileUrlEmpty = true;
                                }

                                // The file is downloaded into the downloads directory under the
                                // last path segment of its URL; a null directory skips the file
                                // with a log line.
                                if(!StringUtils.isNullOrEmpty(htmlUrl)) {

                                    File folderDirectory = FileUtils.getSbOnlyDownloadsDirectory(context);

                                    if (folderDirectory != null) {
                                        File docFile = new File(folderDirectory, new File("/" + Uri.parse(htmlUrl).getLastPathSegment()).getName());

                                        OkHttpClient client = new OkHttpClient();

                                        Request request = new Request.Builder()
                                                .url(htmlUrl)
                                                .get()
                                                .build();

                                        Call callAudioFileDownLoad = client.newCall(request);

                                        try {
                                            Response downloadResponse = callAudioFileDownLoad.execute();

                                            try {
                                                // Same streaming as for audio: only a 200 response
                                                // is written, and the stream is closed again in
                                                // finally after a failure.
                                                if (downloadResponse.code() == 200) {
                                                    try {
                                                        InputStream inputStream = downloadResponse.body().byteStream();
                                                        OutputStream outStream = new FileOutputStream(docFile);

                                                        try {
                                                            byte[] buffer = new byte[4096];
                                                            int bytes_read;
                                                            long total = 0;
                                                            long file_length = downloadResponse.body().contentLength();

                                                            while ((bytes_read = inputStream.read(buffer)) != -1) {
                                                                total += bytes_read;
                                                                outStream.write(buffer, 0, bytes_read);
                                                            }

                                                            outStream.flush();
                                                            outStream.close();
                                                            inputStream.close();
                                                            if (total == file_length) {

                                                                Log.d(TAG, "Logging: PDF isDownloadComplete ");
                                                            }
                                                        } finally {
                                                            outStream.close();
                                                        }

                                                    } catch (IOException ex) {

                                                        Log.e(TAG, "Error Downloading " + ex);
                                                    }

                                                }
                                            } finally {
                                                downloadResponse.body().close();
                                            }
                                        } catch (IOException ex) {
                                            // A failed download is logged without marking the pass
                                            // unsuccessful.
                                            Log.d(TAG, "Logging: onPostExecute " + ex);


                                        }

                                    }

                                    else
                                    {
                                        Log.d(TAG, "Logging: skipped file with missing url "+missingDocument.getName());
                                    }
                                }
                            } else {

                                // Audio files are left out here; the earlier filter also drops
                                // FILE documents of sub-type AUDIO.
                                if (missingDocument.getSubType() == DocumentBase.DOC_SUB_TYPE.AUDIO) {

                                } else if (isApprovedTextExtension(extension)) {

                                    // Text files prefer the HTML URL and fall back to the original
                                    // URL; an empty result sets the empty-URL flag, and cacheFile
                                    // returns at once for it.
                                    htmlUrl = documentDetail.getDocumentDisplay().getHtmlURL();

                                    if (StringUtils.isNullOrEmpty(htmlUrl)) {
                                        if (documentDetail.getFileChunk() != null) {
                                            if (documentDetail.getFileChunk().getOriginalURL() != null) {
                                                htmlUrl = documentDetail.getFileChunk().getOriginalURL();
                                            }
                                        }
                                    }
                                    if(StringUtils.isNullOrEmpty(htmlUrl))
                                    {
                                        Log.d(TAG,"Logging: mFileUrlEmpty htmlUrl "+htmlUrl);
                                        mFileUrlEmpty = true;
                                    }
                                    Log.d(TAG, "Logging: isApprovedTextExtension fileUrl " + htmlUrl);
                                    cacheFile(htmlUrl);
                                }
                            }
                        }
                        else
                        {
                            Log.d(TAG, "Logging: skipped caching non premium/owned file "+missingDocument.getName());

                        }

                    }
                }catch (Throwable t) {
                    // Something wrong with this specific document. Continue on.
                    Log.e(TAG,"Logging: Error Downloading syncNotSuccessful ");
                    // Any failure for one document, including one from the detail fetch, marks the
                    // pass unsuccessful and moves on to the next document.
                    syncNotSuccessful = true;

                    if (missingDocument != null) {
                        Log.d(TAG, "Logging: Skipping document '" + missingDocument.getName() + "' due to error:", t);

                    }
                }


                // Sends a progress broadcast after each document with syncCounting set, for
                // example fileCount 3 and maxCount 10 after the third of ten.
                if (mMissingDocumentsList != null && mMissingDocumentsList.size() > 0)
                {
                    Intent intentSyncDone = new Intent(this, SbMainActivity.class);
                    intentSyncDone.setAction("com.calnorel.SYNC_FOR_OFFLINE");
                    intentSyncDone.putExtra("fileCount",mCurrentMissingsCnt);
                    intentSyncDone.putExtra("maxCount",mMissingDocumentsList.size());

                    intentSyncDone.putExtra("syncCounting",true);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentSyncDone);
                }
            }


            // Elapsed time since the start recorded at the top of the pass.
            double secondsTaken = (System.currentTimeMillis() - lastRunStartTime) / 1000.0;
            Log.d(TAG, "Logging: synchronize method is ending - completed in "+secondsTaken+" seconds");
            // Clears the flag on the normal path; the outer handler clears it on failure.
            setRunning(false);

        }
        catch (Throwable t) {
            // Show no toast!
            if(t != null) {
                Log.e(TAG, "Logging:  Exception " + t.getMessage(), t);
            }
            syncNotSuccessful = true;
            // Only failures whose message mentions an unknown HTTP error or no data connection
            // trigger the cleanup below; other failures leave cached details in place.
            if(t != null && t.getMessage() != null && (t.getMessage().contains("Unknown http error") || t.getMessage().contains("No data connection")))
            {

                Log.d(TAG,"Logging: interrupted syncNotSuccessful t.getMessage()  "+t.getMessage());

                // Removes the detail entry of every document chosen for fetching, so the next
                // version check reads -1 for each and selects them all again.
                if (dataCache != null && mMissingDocumentsList != null) {

                    for(DocumentBase documentBase :mMissingDocumentsList)
                    {

                        mCurrentDocKey = documentBase.getDocumentKey();

                        if (mCurrentDocKey != null)
                        {
                            dataCache.deleteDocumentAndChildren("/document/" + mCurrentDocKey + "/detailsSilently.json");
                        }
                    }
                }
            }

            setRunning(false);
        }

            Log.d(TAG,"Logging: service done syncNotSuccessful " + syncNotSuccessful);


            // Closing broadcast, sent after failed passes too: startstop false, the count reached
            // and the list size, plus each raised flag, which is reset once copied. maxCount is 0
            // when no list has been built yet.
            Intent intentSyncDone = new Intent(this, SbMainActivity.class);
            intentSyncDone.setAction("com.calnorel.SYNC_FOR_OFFLINE");
            if(syncNotSuccessful){
               intentSyncDone.putExtra("syncNotSuccess",true);
               syncNotSuccessful = false;
            }

            if(mFileUrlEmpty){
                intentSyncDone.putExtra("mFileUrlEmpty",true);
                mFileUrlEmpty = false;
            }
            if(mMediaUrlEmpty){
                intentSyncDone.putExtra("mMediaUrlEmpty",true);
                mMediaUrlEmpty = false;
            }
            intentSyncDone.putExtra("startstop", false);
            intentSyncDone.putExtra("fileCount",mCurrentMissingsCnt);
            intentSyncDone.putExtra("maxCount",mMissingDocumentsList != null ? mMissingDocumentsList.size() : 0);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentSyncDone);

        }
    }//////////////////***********************   END OF synchronize   *********************///////////



    /**
     * Collects the documents of the class and interest folders into backpackDocuments. For each
     * folder node it requests that folder's contents, then hands the combined list to
     * filterAndCache, which looks one level further into subfolders. An insufficient-privileges
     * error only skips that folder; any other failure marks the folder list incomplete so the
     * purge is skipped.
     */
    private void cacheClassesAndInterestsFolderStructure()
    {
        if (NetworkReceiver.isOnline()) {
            if (mClassesAndInterestsNodes != null && mClassesAndInterestsNodes.size() > 0) {

                    mClassesAndInterestsDecksAndFiles = new ArrayList<ContentNode>();


                    // Read again from preferences; this local copy shadows the token field for the
                    // folder requests in this method only.
                    String token = com.calnorel.util.PreferenceUtils.getToken();
                    for (ContentNode contentNodeItem : mClassesAndInterestsNodes) {
                        // Only folder nodes are expanded; document nodes in the supplied list are
                        // ignored here.
                        if (contentNodeItem instanceof com.sb.data.client.document.storage.FolderContentNode) {

                            com.sb.data.client.document.storage.FolderContentNode folderContentNode = (com.sb.data.client.document.storage.FolderContentNode) contentNodeItem;
                            List<ContentNode> tempList;
                            String folderIdStr = folderContentNode.getFolderKey().getId().toString();

                            try {

                                // get the folder data
                                tempList = Documents.getFolder(token, folderIdStr);

                                // attach this current folder
                                mClassesAndInterestsDecksAndFiles.addAll(tempList);
                            } catch (SbOpenApiException e) {
                                if (e.getServiceError() == ServiceErrorEnum.INSUFFICIENT_PRIVILEGES) {
                                    Log.e(TAG, "Query failed INSUFFICIENT_PRIVILEGES", e);

                                } else {
                                    mFolderListIncomplete = true;
                                }
                            } catch (SbException e) {
                                Log.e(TAG, "Query failed, folder", e);
                                mFolderListIncomplete = true;

                            }

                        }
                    }

            }
            // Runs when the folder contents gathered here, or left from an earlier pass, are
            // non-empty, which also keeps the get(0) in filterAndCache from failing.
            if(mClassesAndInterestsDecksAndFiles != null && mClassesAndInterestsDecksAndFiles.size() > 0)
            {
                // Swap in real decks/files
                filterAndCache(mClassesAndInterestsDecksAndFiles);
            }
        }
    }


    private void filterForOffline(DocumentBase doc){

    }

    /**
     * Fills backpackDocuments from folder contents. Each subfolder is requested once more and the
     * documents directly inside it are added without filtering, while top-level documents pass the
     * same type, privacy and sub-type filter as recents. Folder errors follow the same rule as in
     * the caller.
     */
    private void filterAndCache(List<ContentNode> classesAndInterestsDecksAndFilesList)
    {

        // Logs the first entry; the caller passes only non-empty lists.
        Log.d(TAG, "Logging: filterAndCache get "+classesAndInterestsDecksAndFilesList.get(0).toString());

        /* Folders contribute the documents directly inside them;
         * documents are added unless they are untyped, protected, audio or video.
         */

        for (ContentNode contentNode : classesAndInterestsDecksAndFilesList) {

            if (contentNode instanceof com.sb.data.client.document.storage.FolderContentNode) {

                com.sb.data.client.document.storage.FolderContentNode folderContentNode = (com.sb.data.client.document.storage.FolderContentNode) contentNode;
                String folderIdStr =  folderContentNode.getFolderKey().getId().toString();

                if(!StringUtils.isNullOrEmpty(folderIdStr)) {


                    try {
                        List<ContentNode> subFolderContentNodeList = Documents.getFolder(token, folderIdStr);
                        for (ContentNode subFolderContentNode : subFolderContentNodeList) {

                            // Folders nested inside the subfolder are not expanded further.
                            if (subFolderContentNode instanceof com.sb.data.client.document.DocumentBase) {

                                com.sb.data.client.document.DocumentBase subdocumentBase = (com.sb.data.client.document.DocumentBase) subFolderContentNode;
                                backpackDocuments.add(subdocumentBase);
                            }

                        }

                    } catch (SbOpenApiException e) {
                        if (e.getServiceError() == ServiceErrorEnum.INSUFFICIENT_PRIVILEGES) {
                            Log.e(TAG, "Query failed INSUFFICIENT_PRIVILEGES", e);

                        } else {
                            mFolderListIncomplete = true;
                        }
                    } catch (SbException e) {
                        Log.e(TAG, "Query failed, folder", e);
                        mFolderListIncomplete = true;

                    }


                }
            } else if (contentNode instanceof com.sb.data.client.document.DocumentBase) {

                com.sb.data.client.document.DocumentBase doc = (com.sb.data.client.document.DocumentBase) contentNode;

                if (doc != null) {

                    boolean showDoc = true;

                    if (showDoc && doc != null) {
                        showDoc = true;
                    } else {
                        showDoc = false;
                    }

                    // Skip documents without a type.
                    if (showDoc && doc.getType() != null) {
                        showDoc = true;
                    } else {
                        showDoc = false;
                    }

                    // Skip protected documents.
                    if (showDoc && (doc.getPrivacy() != null) && doc.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED)) {
                        showDoc = false;
                    }

                    // check for audio and video, and ignore.
                    if (showDoc && doc.getType().equals(DocumentBase.DOC_TYPE.FILE)) {
                        DocumentBase.DOC_SUB_TYPE docFileSubType = doc.getSubType();
                        if (docFileSubType != null && (docFileSubType.equals(DocumentBase.DOC_SUB_TYPE.AUDIO) || docFileSubType.equals(DocumentBase.DOC_SUB_TYPE.VIDEO))) {
                            Log.d(TAG, "Logging: ommitting add to backpackDocuments " + doc.getName());
                            showDoc = false;
                        }
                    }

                    if (showDoc) {
                        backpackDocuments.add(doc);
                    }



                }
            }
            else
            {

                Log.d(TAG,"Logging: not DocumentBase.() "+contentNode);
            }
        }
    }
    /**
     * Fetches a text file's body with SbHttpRequest and stores it in SbJsonCache under its URL.
     * Null or blank URLs and URLs already cached are skipped, and a request failure is only
     * logged, so the caller continues.
     */
    private void cacheFile(String fileUrl) {


        if (fileUrl == null || fileUrl.trim().length() == 0) {
            return;
        }

        // Only fetch what is not cached yet.
        if (!dataCache.exists(fileUrl)) {
            try {
                SbHttpRequest httpRequest = new SbHttpRequest();
                String result = httpRequest.execute(fileUrl);
                // Stored through the singleton, the same cache that dataCache refers to.
                SbJsonCache.getInstance().put(fileUrl, result);
            } catch (SbException e) {

                Log.d(TAG,"Logging: cacheFile SbException "+e.getMessage());
            }
        }
    }


    /**
     * Returns true if the given extension is one of the approved image file extensions.
     */
    private boolean isApprovedImageExtension(String extension) {

        // Lowercasing first makes the match case-insensitive: "JPG" becomes "jpg" and is found,
        // and the scan stops at the first match.
        boolean found = false;
        String ext = extension.toLowerCase();

        for (String imgExt : IMAGE_FILE_EXTENSIONS) {
            if (ext.equals(imgExt)) {
                found = true;
                break;
            }
        }

        return found;
    }


    /**
     * Returns true if the given extension is one of the approved text file extensions.
     * These are simple only, no excel or word or ppt.
     */
    private boolean isApprovedTextExtension(String extension) {

        // Same case-insensitive scan over the text list: "SQL" matches here, while "txt" does not,
        // because it sits in the other list.
        boolean found = false;
        String ext = extension.toLowerCase();

        for (String txtExt : TEXT_FILE_EXTENSIONS) {
            if (ext.equals(txtExt)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns true if the given extension is one of the approved other (office and plain text) file extensions.
     */
    private boolean isApprovedOtherExtension(String extension) {

        // Same scan over the other list: "DOCX" and "txt" match here, which sends such files to a
        // direct download of the original.
        boolean found = false;
        String ext = extension.toLowerCase();

        for (String otherExt : OTHER_FILE_EXTENSIONS) {
            if (ext.equals(otherExt)) {
                found = true;
                break;
            }
        }

        return found;
    }



}
