package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Keys of the user preferences stored on the server (user/preferences, userPreferenceType
 * parameter): the card side shown first, the session filter, the number of cards per session and
 * whether studying is posted to the Facebook timeline.
 */
public enum UserPreferenceType implements Serializable, IsSerializable {
	FLASHCARD_SIDE_CHOICE,
	FILTER_PREF,
	NUM_CARDS,
	FACEBOOK_TIMELINE_ON_STUDY;
}
