package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * User actions logged to the server (logUserActivity). The server receives the constant's name;
 * the code is the numeric id the server stores for it.
 */
public enum UserActivityEnum implements Serializable, IsSerializable {
	TRIGGER_BILLING_POPUP(1),
	VIEW_UNPURCHASED_STUDY_GUIDE(2),
	INTENT_TO_PURCHASE_STUDY_GUIDE(3),
	MONTHLY_OPTION(4),
	SEMESTER_OPTION(5),
	YEARLY_OPTION(6),
	ONBOARDING(7),
	NOTIFICATION_ACTION(8);

	private final int code;

	private UserActivityEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
