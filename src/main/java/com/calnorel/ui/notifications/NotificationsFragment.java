/*
 * Shows the user's notifications as a list screen with six tabs in an action-bar spinner: activity
 * feed, inbox, sent, archive, classmates and reminders. The activity feed comes from an Rx request
 * to the V2 API that runs on the io scheduler and is delivered on the main thread. The other tab
 * lists come from a loader that is restarted each time the activity is created. Each tab reads
 * from a final list that is shared with its adapter, so new results are copied into that list in
 * place and the adapter is then notified. Picking a tab swaps the list adapter, and clicks are
 * routed by adapter type. EventBus events and message-view callbacks reload the feed, while
 * reminder events drop entries locally.
 */
package com.calnorel.ui.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.message.reminders.ReminderState;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.notifications.NotificationsV2;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.badge.BadgesService;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.events.ReminderCanceledEvent;
import com.calnorel.events.StudyStartEvent;
import com.calnorel.loader.NotificationsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.DateUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationsFragment extends AbstractSbListFragment implements ActionBar.OnNavigationListener, ViewMessageFragment.ViewMessageCallback,
        SbSwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = NotificationsFragment.class.getSimpleName();
    /**
     * Spinner entries, in tab order. The list lives as long as the retained fragment and is built
     * only once.
     */
    private final List<NotificationNavSpinnerItem> navSpinnerItemList = new ArrayList<NotificationNavSpinnerItem>();
    /**
     * Feed contents shared with activitiesAdapter. Only updateNotificationsV2ResultData changes
     * them, in place, so the adapter keeps pointing at the same list.
     */
    private final List<NotificationsV2> notificationList = new ArrayList<>();
    private final List<ReminderDisplay> remindersList = new ArrayList<>();
    /**
     * Handed to the activity adapter together with the feed. Its contents are replaced only when
     * the threads loader delivers data.
     */
    private final List<GroupUserProfile> groupList = new ArrayList<>();
    private final List<MessageThreadContainer> inboxNotificationsList = new ArrayList<MessageThreadContainer>();
    private final List<MessageThreadContainer> sentNotificationsList = new ArrayList<MessageThreadContainer>();
    private final List<MessageThreadContainer> archiveNotificationsList = new ArrayList<MessageThreadContainer>();
    private final List<UserDisplay> classmateNotificationsList = new ArrayList<UserDisplay>();
    private InboxAdapter inboxAdapter;
    private SentAdapter sentAdapter;
    private ArchiveAdapter archiveAdapter;
    private ClassmatesAdapter classmatesAdapter;
    private RemindersAdapter remindersAdapter;
    private ActivitiesAdapterV2 activitiesAdapter;
    private NotificationListSpinnerAdapter navSpinnerAdapter;
    /**
     * Becomes true after the first non-null feed result. When the view is built again later, the
     * refresh indicator is shown instead of hiding the list behind the progress state.
     */
    private boolean updateOnActionbar;
    private boolean mNeedsRefresh;
    /**
     * Page size for the feed request. Every reload asks again from offset 0, so only the newest 20
     * items are ever held.
     */
    private static final int NUM_RESULTS_TO_GET = 20;
    /**
     * Passing the same ID to restartLoader throws away the previous threads load and starts a new
     * one.
     */
    private static final int THREADS_LOADER_ID = 1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties event delivery to the retained
        // fragment's life, not its view's. Events can therefore arrive while no view exists.
        EventBus.getDefault().register(this);
        // Each adapter is bound to a final list field that is never reassigned. Because of that,
        // refilling a list in place is enough to update what the adapter shows.
        activitiesAdapter = new ActivitiesAdapterV2(getActivity(), notificationList, groupList);
        inboxAdapter = new InboxAdapter(getActivity(), inboxNotificationsList);
        remindersAdapter = new RemindersAdapter(getActivity(), remindersList);
        sentAdapter = new SentAdapter(getActivity(), sentNotificationsList);
        archiveAdapter = new ArchiveAdapter(getActivity(), archiveNotificationsList);
        classmatesAdapter = new ClassmatesAdapter(getActivity(), classmateNotificationsList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Retaining the instance keeps the lists, the adapters and updateOnActionbar across
        // activity recreation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Sets the standard title before the list view is created. The spinner replaces it later,
        // in onActivityCreated.
        activityHelper.setActionBarToStandardMode(getActionBar(), R.string.notifications_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        activityHelper.setActionBarToStandardMode(getActionBar(), "Notifications");

        setEmptyText(getString(R.string.nothing_to_show));
        // A view rebuilt after an earlier successful load keeps the list visible and only shows
        // the refresh indicator. A first load hides the list until the feed arrives or fails.
        if (updateOnActionbar) {
            setRefreshing(true);
        } else {
            // Start out with a progress indicator.
            setListShown(false);
        }

        // now make the call
        loadV2Notifications();

        // The tabs: the activity feed, then the lists the threads loader fills.
        if (navSpinnerItemList.isEmpty()) {
            // The isEmpty guard keeps the retained instance from adding the six entries again on
            // each recreation. Position 0 must stay the activity tab, because onNext compares the
            // selected index with 0.
            navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_activity, getString(R.string.notification_tab_activity), notificationList));
            navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_inbox, getString(R.string.notification_tab_inbox), inboxNotificationsList, BadgesService.BadgeType.UNREAD_MESSAGES));
            navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_sent, getString(R.string.notification_tab_sent), sentNotificationsList));
            navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_archive, getString(R.string.archive), archiveNotificationsList));
            navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_classmates, getString(R.string.notification_tab_classmates), classmateNotificationsList));
            navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_reminders, getString(R.string.notification_tab_reminders), remindersList, BadgesService.BadgeType.OVERDUE_REMINDER));
        }
        // Each new view gets a new spinner adapter over the same retained item list. This fragment
        // is its navigation listener.
        navSpinnerAdapter = new NotificationListSpinnerAdapter(getActivity(), navSpinnerItemList);
        activityHelper.setActionBarToSpinnerMode(getActionBar(), navSpinnerAdapter, this, 0);
        // Restarted so that coming back from a thread shows it read, archived or deleted.
        getLoaderManager().restartLoader(THREADS_LOADER_ID, null, threadsCallbacks);
    }

    /**
     * Refills the thread, classmate and reminder lists in place; their adapters hold them.
     */
    private final SbLoaderCallbacks<NotificationsLoader.NotificationsResult> threadsCallbacks = new SbLoaderCallbacks<NotificationsLoader.NotificationsResult>() {
        @Override
        public Loader<SbLoaderResult<NotificationsLoader.NotificationsResult>> onCreateLoader(int id, Bundle args) {
            // The loader is created with the token stored at the moment it is created.
            return new NotificationsLoader(getActivity(), PreferenceUtils.getToken());
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<NotificationsLoader.NotificationsResult>> loader, SbLoaderResult<NotificationsLoader.NotificationsResult> result) {
            NotificationsLoader.NotificationsResult data = result.getData();
            // With no data, every list keeps its previous contents.
            if (data != null) {
                // refill clears and copies rather than swapping lists, because each adapter holds
                // the exact list object it was built with.
                refill(inboxNotificationsList, data.getInboxMessageList(), inboxAdapter);
                refill(sentNotificationsList, data.getSentMessagesList(), sentAdapter);
                refill(archiveNotificationsList, data.getArchivedMessagesList(), archiveAdapter);
                refill(classmateNotificationsList, data.getClassmatesList(), classmatesAdapter);
                refill(remindersList, data.getReminderDisplayList(), remindersAdapter);
                // groupList has no adapter of its own, so it is copied in place without any notify
                // call.
                groupList.clear();
                groupList.addAll(data.getGroupList());
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<NotificationsLoader.NotificationsResult>> loader) {
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tabs belong to this screen; the next one keeps its own title.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Keeps the identity of list and only replaces its contents, then tells the adapter to redraw.
     * data must not be null, because ArrayList.addAll throws NullPointerException on null.
     */
    private static <T> void refill(List<T> list, List<T> data, ArrayAdapter<T> adapter) {
        list.clear();
        list.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private void loadV2Notifications() {

        // Subscribes on the io scheduler and observes on the main thread, so onNext and onError
        // can touch views and adapters directly. Each call creates a new subscription, and nothing
        // here cancels an earlier one.
        ApiV2RestClient.getApiV2Client(true).getNotifications(true, 0, NUM_RESULTS_TO_GET).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<NotificationsV2>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed load is told, and the progress state and refresh indicator are cleared.
                Log.e(TAG, "Logging: loadV2Notifications " + e);
                // The response can arrive after the fragment is detached, when getActivity()
                // returns null. In that case it is only logged.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_SHORT).show();
                    setListShown(true);
                    setRefreshing(false);
                }
            }

            @Override
            public void onNext(ArrayList<NotificationsV2> result) {
                // Same detachment guard as in onError. A null result leaves the list and the
                // refresh state as they were and only shows the error toast.
                if (isAdded()) {
                    if (result != null) {
                        updateNotificationsV2ResultData(result);
                        // Only the activity tab shows this list; another chosen tab stays shown.
                        if (navSpinnerAdapter.getSelectedIndex() == 0) {
                            setListAdapter(activitiesAdapter);
                            setEmptyText(getString(R.string.no_activity));
                        }
                        setListShown(true);
                        // Marks the first success so that later view rebuilds take the
                        // refresh-indicator branch in onActivityCreated.
                        updateOnActionbar = true;
                        setRefreshing(false);
                    } else {
                        if (getActivity() != null) {
                            // show an error toast
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Defaults to true so the handled menu item counts as consumed. Only the default branch
        // lets the superclass decide.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.add_message:
                // Opens the new-message screen on the back stack, so Back returns here.
                NavigationItem navigationItem = new NavigationItem(NewMessageFragment.class, getString(R.string.newmessage_placeholder));
                navigationItem.setAddToBackStack(true);
                activityHelper.replaceFragment(getActivity(), navigationItem);
                break;


            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The current adapter shows which tab is selected, and that decides what a click opens.
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof ActivitiesAdapterV2) {
            Log.d(TAG, "Logging: onListItemClick ");
            NotificationsV2 inboxItem = ((ActivitiesAdapterV2) adapter).getItem(position);
            viewV2Message(inboxItem, false);
        } else if (adapter instanceof ArchiveAdapter) {
            MessageThreadContainer archiveItem = ((ArchiveAdapter) adapter).getItem(position);
            viewMessage(archiveItem, false);
        } else if (adapter instanceof ClassmatesAdapter) {
            UserDisplay classmatesItem = ((ClassmatesAdapter) adapter).getItem(position);
            activityHelper.openClassmate(getActivity(), classmatesItem);
        } else if (adapter instanceof InboxAdapter) {
            MessageThreadContainer inboxItem = ((InboxAdapter) adapter).getItem(position);
            // Only unread threads change anything. The row is marked read in place, the thread's
            // count is set to 0, and the unread total is recomputed across the whole inbox.
            if (inboxItem.getThread() != null && inboxItem.getThread().getUnreadCount() > 0) {
                ((InboxAdapter) adapter).markRead(v);
                inboxItem.getThread().setUnreadCount(0);

                // Worked example: three threads with 2, 0 and 5 unread. Clicking the first one
                // sets it to 0, and 5 is stored.
                int totalUnreadMessageCount = 0;
                for (MessageThreadContainer messageThreadContainer : inboxNotificationsList) {
                    totalUnreadMessageCount += messageThreadContainer.getThread().getUnreadCount();
                }

                PreferenceUtils.setUnreadMessageCount(totalUnreadMessageCount);
            }
            viewMessage(inboxItem, false);
        } else if (adapter instanceof RemindersAdapter) {
            // Records that a reminder's document was opened. Nothing in this fragment reads the
            // flag.
            mNeedsRefresh = true;
            ReminderDisplay remindersItem = ((RemindersAdapter) adapter).getItem(position);
            activityHelper.openDocument(getActivity(), remindersItem.getDocument());
        } else if (adapter instanceof SentAdapter) {
            MessageThreadContainer sentItem = ((SentAdapter) adapter).getItem(position);
            viewMessage(sentItem, false);
        } else {
            // if we didn't know the adapter maybe there's something else that knows how to handle it.
            super.onListItemClick(l, v, position, id);
        }
    }

    /**
     * A null argument leaves the feed untouched. Otherwise the contents are replaced and the
     * activity adapter is notified.
     */
    private void updateNotificationsV2ResultData(ArrayList<NotificationsV2> notificationsList) {

        if (notificationsList != null) {

            notificationList.clear();
            notificationList.addAll(notificationsList);

            activitiesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Backwards-compatible version of {@link android.app.ActionBar.OnNavigationListener#onNavigationItemSelected(int, long)}.
     * Switches the list adapter depending on which notification type is chosen.
     */
    @Override
    public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {

        // Stays false unless the position has no spinner item. In that case true is returned and
        // nothing is switched.
        boolean result = false;

        NotificationNavSpinnerItem navSpinnerItem = navSpinnerAdapter.getItem(itemPosition);

        if (navSpinnerItem == null) {
            result = true;
        } else if (getView() != null) {
            // Each entry shows its own adapter. The spinner posts its selection, so it may arrive
            // after the view is gone; it is dropped then.
            switch (navSpinnerItem.getItemId()) {

                // Only this tab sets its own empty text, so the other tabs show whatever empty
                // text was set last.
                case R.id.notification_activity:
                    setListAdapter(activitiesAdapter);
                    setEmptyText(getString(R.string.no_activity));
                    break;
                case R.id.notification_inbox:
                    setListAdapter(inboxAdapter);
                    break;
                case R.id.notification_sent:
                    setListAdapter(sentAdapter);
                    break;
                case R.id.notification_archive:
                    setListAdapter(archiveAdapter);
                    break;
                case R.id.notification_classmates:
                    setListAdapter(classmatesAdapter);
                    break;
                case R.id.notification_reminders:
                    setListAdapter(remindersAdapter);
                    break;
                // An unknown item ID leaves the current adapter in place but still records the
                // selected index below.
                default:

            }

            // onNext reads this index to decide whether a fresh feed should replace the visible
            // adapter.
            navSpinnerAdapter.setSelectedIndex(itemPosition);
            navSpinnerAdapter.notifyDataSetChanged();
        }

        return result;
    }

    /**
     * EventBus calls this on the main thread, where the list and its adapter live. Scanning from
     * the end lets remove(i) leave unvisited indices intact. The break means at most one overdue
     * reminder for the started document is removed per event.
     */
    public void onEventMainThread(StudyStartEvent event) {
        if (remindersList != null) {
            for (int i = remindersList.size() - 1; i >= 0; i--) {
                ReminderDisplay reminder = remindersList.get(i);
                // Worked example: a StudyStartEvent for document 42 removes the last-listed
                // reminder for document 42 whose state is OVERDUE. A non-overdue reminder for that
                // document stays.
                if (reminder.getDocument().getKey().getId().intValue() == event.getDocumentId() && reminder.getState() == ReminderState.OVERDUE) {
                    remindersList.remove(i);
                    remindersAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Scans from the end and removes the first match found, that is, the last-listed reminder
     * whose entity key ID equals the event's reminder ID, whatever its state. The break stops
     * after one removal.
     */
    public void onEventMainThread(ReminderCanceledEvent event) {
        if (remindersList != null) {
            for (int i = remindersList.size() - 1; i >= 0; i--) {
                Reminder reminder = remindersList.get(i).getReminder();
                if (reminder.getEntityKey().getId().intValue() == event.getReminderId()) {
                    remindersList.remove(i);
                    remindersAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * A received push message reloads the feed on the main thread. Because registration lasts
     * until onDestroy, this can also run while no view exists.
     */
    public void onEventMainThread(GCMReceivedEvent event) {
        onUpdateMessages();
    }

    /**
     * Deleting, archiving and reading in the message view all reload only the feed. The thread
     * lists refresh when this view is rebuilt and its loader restarts.
     */
    @Override
    public void onDeleteMessage() {
        onUpdateMessages();
    }

    @Override
    public void onArchiveMessage() {
        onUpdateMessages();
    }

    @Override
    public void onReadMessage() {
        onUpdateMessages();
    }

    /**
     * Reloads the first page and shows the refresh indicator, which a non-null result or a failure
     * clears.
     */
    private void onUpdateMessages() {
        loadV2Notifications();
        setRefreshing(true);
    }

    private void viewV2Message(NotificationsV2 notification, boolean allowReply) {

        notification.getNotificationHTML();

        Bundle args = new Bundle();
        // Joins first and last name with a single space, for example "Ada" and "Lee" give "Ada
        // Lee".
        String displayName = notification.getInstigatorDetails().getFirstName() + " " + notification.getInstigatorDetails().getLastName();

        args.putString("USER_DISPLAY_NAME", displayName);
        // The feed item's update time becomes the displayed time period.
        String timePeriod = DateUtils.formatSimpleDate(notification.getUpdated());
        args.putString("TIME_PERIOD_KEY", timePeriod);
        args.putString("MESSAGE", notification.getNotificationHTML());
        args.putBoolean("ALLOW_REPLY", allowReply);

        NavigationItem navigationItem = new NavigationItem(ViewMessageV2Fragment.class, getString(R.string.message_placeholder));
        navigationItem.setBundle(args);
        navigationItem.setAddToBackStack(true);
        activityHelper.replaceFragment(getActivity(), navigationItem);
        // Links the opened screen back to this fragment, which implements
        // ViewMessageFragment.ViewMessageCallback.
        navigationItem.setTargetFragment(this, 0);
    }

    private void viewMessage(MessageThreadContainer message, boolean allowReply) {
        Bundle args = new Bundle();
        // The whole thread container is passed as a Serializable, so the opened screen receives
        // the thread from the bundle instead of fetching it.
        args.putSerializable("MESSAGE", message);
        args.putBoolean("ALLOW_REPLY", allowReply);
        NavigationItem navigationItem = new NavigationItem(ViewMessageFragment.class, getString(R.string.message_placeholder));
        navigationItem.setBundle(args);
        navigationItem.setAddToBackStack(true);
        activityHelper.replaceFragment(getActivity(), navigationItem);
        navigationItem.setTargetFragment(this, 0);
    }

    @Override
    public void onRefresh() {
        // A swipe reload refetches only the feed. The indicator is cleared by onNext or onError.
        loadV2Notifications();
    }

    /**
     * Class that represents an item in the notifications nav spinner.
     */
    public class NotificationNavSpinnerItem {

        private int itemId;
        private String title;
        /**
         * The same list object that this tab's adapter shows, so refills are visible through it
         * without resetting it.
         */
        private List<?> objectList;
        /**
         * Only the inbox and reminders entries are given a badge type, UNREAD_MESSAGES and
         * OVERDUE_REMINDER. The others keep NONE.
         */
        private BadgesService.BadgeType badgeType = BadgesService.BadgeType.NONE;

        public NotificationNavSpinnerItem(final int itemId, final String title, final List<?> objectList) {
            this.itemId = itemId;
            this.title = title;
            this.objectList = objectList;
            badgeType = BadgesService.BadgeType.NONE;
        }

        public NotificationNavSpinnerItem(final int itemId, final String title, final List<?> objectList, final BadgesService.BadgeType badgeType) {
            this.itemId = itemId;
            this.title = title;
            this.objectList = objectList;
            this.badgeType = badgeType;
        }

        public int getItemId() {
            return itemId;
        }

        @Override
        public String toString() {
            // Returns the tab title, so code that renders items through toString shows the title.
            return title;
        }

        public List<?> getObjectList() {
            return objectList;
        }

        /**
         * Accepts only List<Object>, which is narrower than the List<?> that the constructors
         * take.
         */
        public void setObjectList(final List<Object> objectList) {
            this.objectList = objectList;
        }

        public BadgesService.BadgeType getBadgeType() {
            return badgeType;
        }

        public void setBadgeType(final BadgesService.BadgeType badgeType) {
            this.badgeType = badgeType;
        }

    }

}
