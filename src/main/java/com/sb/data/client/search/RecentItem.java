/*
 * Carries one recent-activity entry pairing a document with a user and a date, plus a
 * progress-graph link, a scoring-progress value and a premium flag, for GWT RPC, Java
 * serialization and JSON or web-service output. The annotated getters publish the user and
 * document under the names userKey and document rather than the field names. Identity rests only
 * on the document and the user, so two entries that differ only in date or progress compare equal
 * and occupy one slot in a hash set.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.search.RecentItem")
@WebServiceValue("recentItem")
public class RecentItem implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;
	DocumentBase doc;
	Date date;
	UserKey user;
	private String progressGraphURL;
	private int scoringProgress;
	private boolean premiumUnlocked;

	public RecentItem() {
	}

	/**
	 * Mixes only doc and user using the usual 31 multiplier, matching equals; a null member
	 * contributes 0, so an item with both null hashes to 31*(31*1+0)+0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((doc == null) ? 0 : doc.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecentItem other = (RecentItem) obj;
		if (doc == null) {
			if (other.doc != null)
				return false;
		} else if (!doc.equals(other.doc))
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		return true;
	}

	/**
	 * Published as userKey in JSON and the web-service mapping, not as user.
	 */
	@JsonProperty("userKey")
	@WebServiceValue("userKey")
	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}

	@JsonProperty("document")
	@WebServiceValue("document")
	public DocumentBase getDoc() {
		return doc;
	}

	public void setDoc(DocumentBase doc) {
		this.doc = doc;
	}

	@JsonProperty("date")
	@WebServiceValue("date")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@JsonProperty("progressGraphURL")
	@WebServiceValue("progressGraphURL")
	public String getProgressGraphURL() {
		return progressGraphURL;
	}

	public void setProgressGraphURL(String progressGraphURL) {
		this.progressGraphURL = progressGraphURL;
	}

	@JsonProperty("scoringProgress")
	@WebServiceValue("scoringProgress")
	public int getScoringProgress() {
		return scoringProgress;
	}

	public void setScoringProgress(int scoringProgress) {
		this.scoringProgress = scoringProgress;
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
