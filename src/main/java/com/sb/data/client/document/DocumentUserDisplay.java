/*
 * Per-user display of a document that extends DocumentDisplay with premium status, scoring
 * progress, the time of the last progress update, a progress graph URL and the owning user key.
 * The sized graph URL is built by appending dimensions to the stored base URL. Only the
 * parameterless URL getter is annotated for serialization, so the base URL is what gets written
 * out.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

/***
 * User level view of a document.
 */
@LegacyType("com.sb.data.client.document.DocumentUserDisplay")
@WebServiceValue("document")
public class DocumentUserDisplay extends DocumentDisplay {
	private static final long	serialVersionUID	= 1L;

	private boolean premiumUnlocked;
	private int scoringProgress;
	private Date scoringProgressUpdated;
	private String progressGraphURL;
	private UserKey user;

	public DocumentUserDisplay() {
		super();
	}

	@JsonProperty("scoringProgressUpdated")
	@WebServiceValue("scoringProgressUpdated")
	public Date getScoringProgressUpdated() {
		return scoringProgressUpdated;
	}

	public void setScoringProgressUpdated(Date scoringProgressUpdated) {
		this.scoringProgressUpdated = scoringProgressUpdated;
	}

	@JsonProperty("scoringProgress")
	@WebServiceValue("scoringProgress")
	public int getScoringProgress() {
		return scoringProgress;
	}

	public void setScoringProgress(int scoringProgress) {
		this.scoringProgress = scoringProgress;
	}

	/**
	 * Appends the size straight onto the stored base with no separator. For example, a base ending
	 * in "/graph/" with width 300 and height 200 gives "/graph/300x200". A null base stays null.
	 */
	public String getProgressGraphURL(int width, int height) {
		if (progressGraphURL != null) {
			return progressGraphURL + width + "x" + height;
		}
		return progressGraphURL;
	}

	public void setProgressGraphURL(String progressGraphURL) {
		this.progressGraphURL = progressGraphURL;
	}

	@JsonProperty("progressGraphURL")
	@WebServiceValue("progressGraphURL")
	public String getProgressGraphURL() {
		return progressGraphURL;
	}

    public void setUser(UserKey user) {
        this.user = user;
    }

    public UserKey getUser() {
        return user;
    }

    @JsonProperty("premiumUnlocked")
    @WebServiceValue("premiumUnlocked")
	public boolean isPremiumUnlocked() {
		return premiumUnlocked;
	}

	public void setPremiumUnlocked(boolean premiumUnlocked) {
		this.premiumUnlocked = premiumUnlocked;
	}
}
