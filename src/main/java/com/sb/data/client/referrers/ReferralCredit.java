package com.sb.data.client.referrers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

/**
 * Credit a user gets for a referred user (the referree). Only EARNED credits can be claimed, by
 * sending the referree ids back to share/creditreferrals.
 */
@LegacyType(value = "com.sb.data.client.referrers.ReferralCredit")
public class ReferralCredit implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	public enum ReferralStatus implements Serializable, IsSerializable {
		PENDING, EARNED, CREDITED;
	}

	private UserKey referree;
	private ReferralStatus status;

	@JsonProperty
	public UserKey getReferree() {
		return referree;
	}

	public void setReferree(UserKey referree) {
		this.referree = referree;
	}

	@JsonProperty
	public ReferralStatus getStatus() {
		return status;
	}

	public void setStatus(ReferralStatus status) {
		this.status = status;
	}
}
