package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Keys of the experience tips kept per user, i.e. which creator program prompts the user has seen
 * and the number of documents counted towards eligibility.
 */
public enum UserExperienceTipType implements Serializable, IsSerializable {
	VIP_ELIGIBLE,
	VIP_ELIGIBLE_COUNT,
	VIP_PROGRESS,
	VIP_STATE;
}
