/*
 * Looks up unread-message and overdue-reminder counts for a token and hands them back to the
 * caller through a ResultReceiver carried in the starting Intent. IntentService runs
 * onHandleIntent on its worker thread, so the blocking fetch stays off the main thread. The caller
 * must put the receiver under RESULT_RECEIVER_EXTRA and the token under "TOKEN". The counts travel
 * back in a BadgesParcelable stored under BADGE_VALUES.
 */
package com.calnorel.badge;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.sb.data.client.notifications.Badges;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Badge;
import com.calnorel.util.Log;

public class BadgesService extends IntentService {
	
	/**
	 * Key to get the ResultReceiver Handler Parcelable Object from the Intent.
	 */
	public static final String RESULT_RECEIVER_EXTRA = "RESULT_RECEIVER_EXTRA";
	
	/**
	 * Value indicating failure to synchronize.
	 */
	public static final int RESULT_FAILED = -1;
	
	/**
	 * Value indicating successful synchronization attempt.
	 */
	public static final int RESULT_SUCCESS = 1;
	
	/**
	 * Key to get Badge Values from ResultReceiver.
	 */
	public static final String BADGE_VALUES = "BADGE_VALUES";
	
	/**
	 * Possible types of badges to display
	 * 
	 */
	public enum BadgeType {
		UNREAD_MESSAGES,
		OVERDUE_REMINDER,
		NONE
	}
	
	/**
	 * The name passed to super labels the IntentService worker thread.
	 */
	public BadgesService() {
		super("BadgesService");
	}
	
	
	/**
	 * Fetches the badge counts for the given token.
	 */
	public Badges getNotifications(String token) throws SbException {
		return Badge.getBadges(token);
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			ResultReceiver result = (ResultReceiver) intent.getParcelableExtra("RESULT_RECEIVER_EXTRA");
			// Capacity hint of one mapping, matching the single BADGE_VALUES entry put below.
			Bundle resultData = new Bundle(1);
			
			try {
				// Three outcomes: non-null counts send RESULT_SUCCESS with the parcelable, any
				// exception sends RESULT_FAILED with the still-empty bundle, and a null result
				// sends nothing, so the receiver gets no callback at all.
				Badges badges = getNotifications(intent.getStringExtra("TOKEN"));
				if (badges != null) {
					BadgesParcelable badgePods = new BadgesParcelable(badges.getUnreadMessages(), badges.getOverdueReminders());
					resultData.putParcelable(BADGE_VALUES, badgePods);
					result.send(RESULT_SUCCESS, resultData);
				}
			} catch (Exception e) {
				Log.i("ReminderService", "Could not get reminders", e);
				result.send(RESULT_FAILED, resultData);
			} 
		} 
	}
	
	/**
	 * A very basic Parcelable implementation
	 *
	 */
	public static class BadgesParcelable implements Parcelable {
		int unreadMessages = 0;
		int overdueReminders = 0;

		protected BadgesParcelable(int unreadMessages, int overdueReminders) {
			this.unreadMessages = unreadMessages;
			this.overdueReminders = overdueReminders;
		}
		
		/**
		 * Reads the two ints in the same order writeToParcel writes them, unread messages first;
		 * reordering either side would swap the two counts.
		 */
		protected BadgesParcelable(Parcel in) {
			this.unreadMessages = in.readInt();
			this.overdueReminders = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(unreadMessages);
			dest.writeInt(overdueReminders);
		}
		
		/**
		 * Creator required for class implementing Parcelable.
		 */
		public static final Parcelable.Creator<BadgesParcelable> CREATOR
				= new Parcelable.Creator<BadgesParcelable>() {
			public BadgesParcelable createFromParcel(Parcel in) {
				return new BadgesParcelable(in);
			}

			public BadgesParcelable[] newArray(int size) {
				return new BadgesParcelable[size];
			}
		};
		
		/**
		 * Plain int sum, e.g. 3 unread messages plus 2 overdue reminders gives 5.
		 */
		public int getTotalCount(){
			return unreadMessages+overdueReminders;
		}
		
		public int getUnreadMessages() {
			return unreadMessages;
		}
		
		public int getOverdueReminders() {
			return overdueReminders;
		}
	}


}
