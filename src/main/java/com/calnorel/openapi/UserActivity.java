/*
 * Sends user activity tracking events to the logUserActivity endpoint without blocking the caller.
 * Each post helper builds a note and funnels into postUserActivity, which appends an event to a
 * shared FIFO queue and starts a background worker thread if none is running. The worker takes
 * events one at a time, sends one POST per event, logs the outcome, and exits once the queue is
 * empty. The queue and the worker reference are read and written only while holding the queue's
 * monitor, so at most one worker drains the queue at a time.
 */
package com.calnorel.openapi;

import android.text.TextUtils;

import com.sb.data.client.common.UserActivityEnum;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;
import com.calnorel.util.Log;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Api calls for user activity tracking
 */
public class UserActivity extends SbAbstractOpenApi {

    private static final String TAG = UserActivity.class.getSimpleName();

    public static void postUserActivity(String sessionToken, UserActivityEnum userActivityEnum,
            String note) {
        // The worker's empty-queue exit takes this same lock, so an event added just as the worker
        // finds the queue empty is either polled by that worker or starts a new one; it is never
        // left waiting in the queue.
        synchronized (mEventQueue) {
            mEventQueue.add(new UserActivityEvent(sessionToken, userActivityEnum, note));
            if (sQueueProcessor == null) {
                sQueueProcessor = new Thread(new QueueProcessor());
                sQueueProcessor.start();
            }
        }
    }

    /**
     * The note is "studyguide;" followed by the document id, so id 42 gives "studyguide;42".
     */
    public static void postUpgradeFromStudyGuide(String mSessionToken, int mDocumentId) {
        postUserActivity(mSessionToken, UserActivityEnum.TRIGGER_BILLING_POPUP,
                "studyguide;" + mDocumentId);
    }

    public static void postViewUnpurchasedStudyGuide(String mSessionToken, int mDocumentId) {
        postUserActivity(mSessionToken, UserActivityEnum.VIEW_UNPURCHASED_STUDY_GUIDE,
                String.valueOf(mDocumentId));
    }

    /**
     * The note joins three fields with semicolons, so entry point "menu" and document 7 give
     * "study_guide;menu;7".
     */
    public static void postViewStudyGuideBillingPopup(String mSessionToken, String mPopupEntryPoint,
            int mDocumentId) {
        postUserActivity(mSessionToken, UserActivityEnum.TRIGGER_BILLING_POPUP,
                "study_guide;" + mPopupEntryPoint + ";" + mDocumentId);
    }

    /**
     * The activity is only queued here, so the EventBus post runs on the caller's thread, usually
     * before the network call is made.
     */
    public static void postOnboardingEvent(String token, OnboardingEvent onboardingEvent) {
        postUserActivity(token, UserActivityEnum.ONBOARDING, onboardingEvent.name());
        EventBus.getDefault().post(onboardingEvent);
    }

    public static void postOnboardingEvent(String token, String onboardingEvent) {
        postUserActivity(token, UserActivityEnum.ONBOARDING, onboardingEvent);
        EventBus.getDefault().post(onboardingEvent);
    }

    private static boolean logUserActivity(String session_token, UserActivityEnum userActivityEnum,
            String note) throws SbException {

        String method = "logUserActivity.{format}?"
                + "userActivityEnum={userActivityEnum}&note={note}&token={token}";

        // The arguments follow the placeholder order of the template: format, activity, note,
        // token.
        return ok(new SbPostRequest().execute(method, String.class, "json",
                userActivityEnum.toString(), note, session_token));
    }

    /**
     * Null whenever no worker is draining the queue.
     */
    private static Thread sQueueProcessor;

    private static final Queue<UserActivityEvent> mEventQueue = new LinkedList<UserActivityEvent>();

    private static class UserActivityEvent {

        private final String mToken;

        private final UserActivityEnum mUserActivityEnum;

        private final String mNote;

        public UserActivityEvent(String mSessionToken, UserActivityEnum userActivityEnum, String note) {
            mToken = mSessionToken;
            mUserActivityEnum = userActivityEnum;
            // A null note is stored as "", so it is sent as an empty value and toString leaves it
            // out.
            mNote = note == null ? "" : note;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("UserActivityEvent{").append(mUserActivityEnum)
                    .append('(').append(mUserActivityEnum.getCode()).append(')');
            if (!TextUtils.isEmpty(mNote)) {
                sb.append(", note='").append(mNote).append('\'');
            }
            sb.append('}');
            return sb.toString();
        }

    }

    private static class QueueProcessor implements Runnable {

        @Override
        public void run() {
            while (true) {
                final UserActivityEvent event;
                synchronized (mEventQueue) {
                    event = mEventQueue.poll();
                    if (event == null) {
                        // Clearing the reference before releasing the lock lets the next
                        // postUserActivity call start a fresh thread.
                        sQueueProcessor = null;
                        return;
                    }
                }

                try {
                    boolean status = logUserActivity(event.mToken, event.mUserActivityEnum, event.mNote);
                    if (status) {
                        Log.d(TAG, "Successfully tracked activity: " + event);
                    } else {
                        Log.w(TAG, "Failed to track activity: " + event);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "Failed to track activity: " + event, t);
                }
            }
        }

    }

}
