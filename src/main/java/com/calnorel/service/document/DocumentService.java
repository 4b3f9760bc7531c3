/*
 * Runs document and card requests against the server on background threads and hands the results
 * to callbacks; clients reach it through LocalBinder after binding. Card additions go through a
 * first-in, first-out queue that at most one worker thread drains at a time. runningLock and the
 * running flag coordinate this, so cards are sent one after another in the order addCard was
 * called. Card deletion, document add or update, document deletion and document fetch each start
 * their own thread, with no ordering between them. Argument checks run only in debuggable builds,
 * and callbacks run on worker threads, except deleteCard's immediate success for cards without an
 * id.
 */
package com.calnorel.service.document;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Handles CalnoRel API document manipulation on background threads. Cards are added through a sequential queue.
 */
public class DocumentService extends Service {
    private static final String TAG = DocumentService.class.getSimpleName();

    /**
     * Guards both cardQueue and running; every read or write of either one happens inside a
     * synchronized block on this object.
     */
    private final Object runningLock = new Object();
    /**
     * True while a card worker thread exists; addCard starts a new worker only when this is false.
     */
    private Boolean running = false;

    /**
     * The one binder that onBind hands out, so every bound client gets this same service instance.
     */
    private LocalBinder localBinder = new LocalBinder();

    /**
     * Each queued card with the arguments of the addCard call that queued it.
     */
    private Queue<QueuedCard> cardQueue = new LinkedList<>();

    /**
     * Holds the arguments of one addCard call, so each card is sent with its own token, index,
     * deck and callback even when later calls pass different ones.
     */
    private static class QueuedCard {
        final String token;
        final CardUserDisplay card;
        final int index;
        final String deckId;
        final String origCardIdStr;
        final CardCallback callback;

        QueuedCard(String token, CardUserDisplay card, int index, String deckId, String origCardIdStr, CardCallback callback) {
            this.token = token;
            this.card = card;
            this.index = index;
            this.deckId = deckId;
            this.origCardIdStr = origCardIdStr;
            this.callback = callback;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return this.localBinder;
    }

    /**
     * Add Card.
     */
    public void addCard(final String token, final CardUserDisplay card, final int index, final String deckId, final String origCardIdStr, final CardCallback callback) {
        // These checks run only in debuggable builds; in other builds any arguments go straight
        // into the queue.
        if (PreferenceUtils.isDebuggable()) {
            // prevent calls with bad data
            if (StringUtils.isNullOrEmpty(token)) {
                throw new IllegalArgumentException("token can't be null or empty");
            }
            if (card == null) {
                throw new IllegalArgumentException("card must be valid");
            }
            if (StringUtils.isNullOrEmpty(deckId)) {
                throw new IllegalArgumentException("deckId can't be null or empty");
            }
        }
        // Adding to the queue and testing running under one lock matter because of a race. Without
        // it, a card could slip in after the worker has found the queue empty but before it clears
        // running, and that card would stay unsent.
        synchronized (runningLock) {
            Log.i(TAG, "Queueing index " + index);
            cardQueue.add(new QueuedCard(token, card, index, deckId, origCardIdStr, callback)); /* sequential queue */

            // Only a call made while no worker is running starts a thread; other calls just
            // enqueue and rely on the running worker to pick the card up.
            if (!running) {
                running = true;

                // One worker sends every queued card, each with the token, index, deckId,
                // origCardIdStr and callback of the call that queued it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            QueuedCard next;
                            // Polling and clearing running in one locked step is the worker's half
                            // of the handshake with addCard; once the worker returns here, the
                            // next addCard starts a fresh worker.
                            synchronized (runningLock) {
                                next = cardQueue.poll();
                                if (next == null) {
                                    running = false;
                                    return;
                                }
                            }
                            // With no deckId, onError is reported for that card and the loop
                            // stops, leaving any remaining cards in the queue.
                            if (!StringUtils.isNullOrEmpty(next.deckId)) {
                                try {
                                    // deckId is kept as a string and converted to an Integer just
                                    // before the call, and onAdded receives the id that the server
                                    // call returns.
                                    Integer id = Documents.addCard(next.token, next.card, next.index, Integer.valueOf(next.deckId), next.origCardIdStr);
                                    next.callback.onAdded(id);
                                } catch (SbException e) {
                                    String logMessage = "Failed adding card";
                                    Log.e(TAG, logMessage, e);

                                    // The exception's message is passed on when present, and the
                                    // fixed log text otherwise; after an error the loop goes on to
                                    // the next card.
                                    next.callback.onError(StringUtils.isNullOrEmpty(e.getMessage()) ? logMessage : e.getMessage());
                                }
                            } else {
                                // Cards left behind by this break are sent first by the worker
                                // that the next addCard call starts, because the queue is first
                                // in, first out.
                                next.callback.onError("No deck ID. Card cannot be saved.");
                                break;
                            }
                        }
                        // Reached only through the break above; clearing running lets a later
                        // addCard start a new worker.
                        synchronized (runningLock) {
                            running = false;
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Deletes a card on the server. Cards without a valid id are reported as deleted right away.
     */
    public void deleteCard(final String token, final CardUserDisplay card, final String deckId, final CardCallback callback) {
        if (PreferenceUtils.isDebuggable()) {
            // prevent calls with bad data
            if (StringUtils.isNullOrEmpty(token) || card == null || StringUtils.isNullOrEmpty(deckId)) {
                throw new IllegalArgumentException("token and deckId can't be null or empty and card must be valid");
            }
        }

        // Only a card with a non-negative entity id is sent for deletion; a null key, a null id or
        // an id such as -1 skips the request.
        if ((card.getEntityKey() != null) && (card.getEntityKey().getId() != null) && (card.getEntityKey().getId() >= 0)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The card id is sent as its decimal string, and onDeleted receives the
                        // success flag that the server call returns.
                        boolean success = Documents.deleteCard(token, deckId, card.getEntityKey().getId().toString());
                        callback.onDeleted(success);
                    } catch (SbException e) {
                        String logMessage = "failed to deleteCard";
                        Log.e(TAG, logMessage, e);

                        callback.onError(StringUtils.isNullOrEmpty(e.getMessage()) ? logMessage : e.getMessage());
                    }
                }
            }).start();
        } else {
            // This callback runs synchronously on the caller's thread, unlike the threaded path
            // above.
            callback.onDeleted(true);
        }
    }

    /**
     * Delete Document on SBServer.
     */
    public void deleteDocument(final String token, final String deckId) {
        if (PreferenceUtils.isDebuggable()) {
            // prevent calls with bad data
            if (StringUtils.isNullOrEmpty(token) || StringUtils.isNullOrEmpty(deckId)) {
                throw new IllegalArgumentException("token and deckId can't be null or empty");
            }
        }

        // No callback is given, so a failed deletion is only logged and the caller never learns
        // the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Documents.deleteDocument(token, Integer.parseInt(deckId));
                } catch (SbException e) {
                    String logMessage = "failed to deleteCard";
                    Log.e(TAG, logMessage, e);
                }
            }
        }).start();
    }

    /**
     * Adds the document on SBServer, or updates it if it already has a document key.
     */
    public void addDocument(final String token, final DocumentDisplay document, final DocumentCallback callback) {
        if (PreferenceUtils.isDebuggable()) {
            // prevent calls with bad data
            if (StringUtils.isNullOrEmpty(token) || document == null) {
                throw new IllegalArgumentException("token can't be null or empty and document must be valid");
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // folderId stays null when the document has no group key or group id, and it is
                // then passed as null to addDocument.
                String folderId = null;
                if ((document.getGroupKey() != null) && (document.getGroupKey().getId() != null)) {
                    folderId = document.getGroupKey().getId().toString();
                }

                DocumentKey updatedDocument = null;
                // A document key with an id selects the update path; a successful update still
                // reports through onAdded with the existing key, not through onUpdated.
                if ((document.getDocumentKey() != null) && (document.getDocumentKey().getId() != null)) {
                    try {
                        Documents.updateDocument(token, document);
                        updatedDocument = document.getDocumentKey();
                    } catch (SbException e) {
                        String logMessage = "updateDocument failed";
                        Log.e(TAG, logMessage, e);

                        callback.onError(StringUtils.isNullOrEmpty(e.getMessage()) ? logMessage : e.getMessage());
                    }
                } else {
                    try {
                        // A new document is created from its type name, name and folder id, and
                        // the key that comes back becomes the result.
                        updatedDocument = Documents.addDocument(token, document.getType().name(), document.getName(), folderId);
                    } catch (SbException e) {
                        String logMessage = "addDocument failed";
                        Log.e(TAG, logMessage, e);

                        callback.onError(StringUtils.isNullOrEmpty(e.getMessage()) ? logMessage : e.getMessage());
                    }
                }
                // After onError, updatedDocument is still null, so onAdded is never called for a
                // failed request.
                if (updatedDocument != null) {
                    callback.onAdded(updatedDocument);
                }
            }
        }).start();
    }

    /**
     * Gets a document
     */
    public void getDocument(final String token, final int documentId, final DocumentCallback callback) {
        if (PreferenceUtils.isDebuggable()) {
            // prevent calls with bad data
            if (StringUtils.isNullOrEmpty(token)) {
                throw new IllegalArgumentException("token can't be null or empty");
            }
            if (documentId <= 0) {
                throw new IllegalArgumentException("documentId must be valid");
            }
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Catching Exception rather than SbException also turns a null container, or
                    // any runtime failure, into onError with a fixed message.
                    DocumentDetailContainer docDetailContainer = Documents.findDetail(token, documentId);
                    callback.onRetrieved(docDetailContainer.getDocumentDisplay());
                } catch (Exception e) {
                    callback.onError("Could not get document.");
                    Log.w(TAG, "Could not get document. " + e.getMessage(), e);
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * addCard reports through onAdded or onError, and deleteCard through onDeleted or onError; no
     * method of this service calls onUpdated.
     */
    public interface CardCallback extends GenericSBCallback {
        void onAdded(Integer cardUserDisplayId);

        void onUpdated(Boolean result);

        void onDeleted(Boolean result);
    }

    /**
     * addDocument reports through onAdded or onError, and getDocument through onRetrieved or
     * onError; onUpdated is not called by this service.
     */
    public interface DocumentCallback extends GenericSBCallback {

        void onAdded(DocumentKey documentKey);

        void onUpdated(Boolean result);

        void onRetrieved(DocumentDisplay document);
    }

    interface GenericSBCallback {
        void onError(String cause);
    }

    /**
     * Used to let objects access this service.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the outer service itself, so bound clients call its public methods directly.
         */
        public DocumentService getService() {
            // Return this instance so clients can call public methods
            return DocumentService.this;
        }
    }
}
