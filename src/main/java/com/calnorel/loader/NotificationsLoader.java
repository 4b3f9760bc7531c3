/*
 * Gathers everything a notifications screen shows in one background load: notifications and
 * reminders, sent, archived and inbox message threads, classmates, the user's groups and badges,
 * each fetched with the same token one after another. Each fetch result is stored in a
 * NotificationsResult, and null results are skipped so their fields stay unset.
 * NotificationsResult getters turn an unset field into an empty list or an empty Badges and keep
 * it, so readers never get null back. An SbException from any fetch ends the load, and the base
 * class then reports only that exception with no data.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.message.notification.NotificationBase;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.notifications.Badges;
import com.sb.data.client.notifications.NotificationsBundle;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Badge;
import com.calnorel.openapi.Classmates;
import com.calnorel.openapi.Messages;
import com.calnorel.openapi.Notifications;
import com.calnorel.openapi.Users;

import java.util.ArrayList;
import java.util.List;

public class NotificationsLoader extends SbAsyncTaskLoader<NotificationsLoader.NotificationsResult> {

    private static final String TAG = NotificationsLoader.class.getSimpleName();

    private final String token;
    /**
     * Replaced at the start of each load and left pointing at the latest result; the field is
     * package-visible.
     */
    NotificationsResult notificationsResult;

    public NotificationsLoader(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
	public NotificationsResult load() throws SbException {
		//Model the final results.
		notificationsResult = new NotificationsResult();
		
		//Fetch the notification list.
		NotificationsBundle resultBundle = Notifications.getNotifications(token); 
		// With no bundle, the notification and reminder lists stay unset, and their getters later
		// supply empty lists.
		if ( resultBundle != null ) {
			notificationsResult.setNotificationList( resultBundle.getNotifications() );
			notificationsResult.setReminderDisplayList( resultBundle.getReminders() );
		}
		
		//Fetch sent messages and stash it
        List<MessageThreadContainer> sentList = Messages.findSentThreads(token);
        // Each message list is stored only when non-null; a null leaves the field unset.
        if (sentList != null)
        	notificationsResult.setSentMessagesList(sentList);
        
        //Fetch archived messages and stash it
        List<MessageThreadContainer> archivedList = Messages.findArchivedThreads(token);
        if (archivedList != null)
        	notificationsResult.setArchivedMessagesList(archivedList);
        
        //Fetch inbox messages and stash it.
        List<MessageThreadContainer> inboxMessageList = Messages.findThreads(token);
        if (inboxMessageList != null)
        	notificationsResult.setInboxMessageList(inboxMessageList);
        
		//Fetch classmates and stash it.
		List<UserDisplay> dataClientList = Classmates.findClassmates(token);
		if (dataClientList != null) {
			notificationsResult.setClassmatesList(dataClientList);
		}
		
		//Fetch group list 
		UserContainer userContainer = Users.getUser(token);
		// Groups come from the user record fetched here; only its group list is used.
		if ( userContainer != null ) {
			notificationsResult.setGroupList(userContainer.getGroups());
		}
		
		//Fetch badges and remember.
		Badges mBadges = Badge.getBadges(token);
		// Stored even when null; getBadges then substitutes an empty Badges.
		notificationsResult.setBadges(mBadges);

		return notificationsResult;
	}
    
    /**
     * An inner, non-static class, so each instance holds a reference to the NotificationsLoader
     * that created it and can only be built through one.
     */
    public class NotificationsResult {
    	
    	private List<MessageThreadContainer> sentMessagesList;
    	private List<MessageThreadContainer> archivedMessagesList;
    	private List<MessageThreadContainer> inboxMessageList;
    	private List<NotificationBase> notificationList;
    	private List<ReminderDisplay> reminderDisplayList;
    	private List<UserDisplay> classmatesList;
    	private List<GroupUserProfile> groupList;
    	private Badges mBadges;

        /**
         * On the first call with a null field, each getter creates an empty list and keeps it, so
         * repeated calls return the same list object and items added to it stay visible to later
         * callers.
         */
        public List<ReminderDisplay> getReminderDisplayList() {
        	if (reminderDisplayList == null) {
        		reminderDisplayList = new ArrayList<ReminderDisplay>();
        	}
            return reminderDisplayList;
        }

        public void setReminderDisplayList( List<ReminderDisplay> reminderDisplayList ) {
        	this.reminderDisplayList = reminderDisplayList;
        }

        public List<NotificationBase> getNotificationList() {
			if (notificationList == null) {
				notificationList = new ArrayList<NotificationBase>();
        	}
			return notificationList;
        }

        public void setNotificationList( List<NotificationBase> notificationList ) {
        	this.notificationList = notificationList;
        }

        public List<MessageThreadContainer> getSentMessagesList() {
        	if (sentMessagesList == null) {
        		sentMessagesList = new ArrayList<MessageThreadContainer>();
        	}
			return sentMessagesList;
        }

        public void setSentMessagesList( List<MessageThreadContainer> sentMessagesList ) {
        	this.sentMessagesList = sentMessagesList;
        }

        public List<MessageThreadContainer> getArchivedMessagesList() {
        	if (archivedMessagesList == null) {
        		archivedMessagesList = new ArrayList<MessageThreadContainer>();
        	}
			return archivedMessagesList;
        }

        public void setArchivedMessagesList( List<MessageThreadContainer> archivedMessageList ) {
        	this.archivedMessagesList = archivedMessageList;
        }

        public List<MessageThreadContainer> getInboxMessageList() {
        	if (inboxMessageList == null) {
        		inboxMessageList = new ArrayList<MessageThreadContainer>();
        	}
			return inboxMessageList;
        }

        public void setInboxMessageList( List<MessageThreadContainer> inboxMessageList ) {
        	this.inboxMessageList = inboxMessageList;
        }

		/**
		 * Setters accept null; the matching getter then replaces it with an empty list.
		 */
		public void setClassmatesList(List<UserDisplay> classmatesList) {
			this.classmatesList = classmatesList;
		}

		public List<UserDisplay> getClassmatesList() {
			if (classmatesList == null) {
				classmatesList = new ArrayList<UserDisplay>();
			}
			return classmatesList;
		}

		public void setGroupList(List<GroupUserProfile> groupList) {
			this.groupList = groupList;
		}

		public List<GroupUserProfile> getGroupList() {
			if (groupList == null) {
				groupList = new ArrayList<GroupUserProfile>();
			}
			return groupList;
		}

		public void setBadges(Badges badges) {
			this.mBadges = badges;
		}

		public Badges getBadges() {
			if (mBadges == null) {
				mBadges = new Badges(); //Initialize so consumers can always call getBadges() without checking for null.
			}
			return mBadges;
		}

    }
}
