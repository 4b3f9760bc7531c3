/*
 * Per-user view of one document, carrying the flags, reminder, bookmarks and VIP status that apply
 * to one user and one document pair. Values are filled in through the setters and read back
 * through annotated getters, which give each value the same name under Jackson's @JsonProperty and
 * under @WebServiceValue. Identity rests only on the document key and the user key, so equals and
 * hashCode ignore every flag, the reminder, the bookmarks and the VIP status. The class is both
 * Java Serializable and GWT IsSerializable.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

@LegacyType("com.sb.data.client.document.DocumentUserDetails")
@WebServiceValue("details")
public class DocumentUserDetails implements Serializable, IsSerializable, WebServiceObject {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Document and user keys together form this object's identity in equals and hashCode.
	 */
	private DocumentKey			    doc;
	private UserKey 			    user;
	private boolean				    needsPassword;
	private boolean				    premiumUnlocked;
	private boolean                 mine;
	private boolean                 liked;
	private Reminder                reminder;
	private List<BookmarkDisplay>   bookmarks;
	private int                     vipStatus;

	@JsonProperty("reminder")
	@WebServiceValue("reminder")
	public Reminder getReminder() {
		return reminder;
	}

	public void setReminder(Reminder reminder) {
		this.reminder = reminder;
	}

	@JsonProperty("bookmarks")
	@WebServiceValue("bookmarks")
	public List<BookmarkDisplay> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(List<BookmarkDisplay> bookmarks) {
		this.bookmarks = bookmarks;
	}


    @JsonProperty("liked")
	@WebServiceValue("liked")
	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean iLike) {
		this.liked = iLike;
	}


    @JsonProperty("mine")
	@WebServiceValue("mine")
	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

    @JsonProperty("needsPassword")
    @WebServiceValue("needsPassword")
	public boolean needsPassword() {
		return needsPassword;
	}

	public void setNeedsPassword(boolean needsPassword) {
		this.needsPassword = needsPassword;
	}

    @JsonProperty("premiumUnlocked")
    @WebServiceValue("premiumUnlocked")
    public boolean isPremiumUnlocked() {
		return premiumUnlocked;
	}

	public void setPremiumUnlocked(boolean premiumUnlocked) {
		this.premiumUnlocked = premiumUnlocked;
	}

    /**
     * The wire name "userKey" differs from the field and accessor name "user".
     */
    @JsonProperty("userKey")
	@WebServiceValue("userKey")
    public UserKey getUser() {
        return user;
    }

    public void setUser(UserKey user) {
        this.user = user;
    }

    /**
     * The wire name "docKey" differs from the field and accessor name "doc".
     */
    @JsonProperty("docKey")
    @WebServiceValue("docKey")
    public DocumentKey getDoc() {
        return doc;
    }

    public void setDoc(DocumentKey doc) {
        this.doc = doc;
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier combination of doc and user, with null counting as 0.
        // With both keys null: 31*1+0 = 31, then 31*31+0 = 961.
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
        // An exact class match is required, so a subclass instance never equals a base instance
        // even with the same keys.
        if (getClass() != obj.getClass())
            return false;
        DocumentUserDetails other = (DocumentUserDetails) obj;
        // Two null document keys count as equal. The same rule applies to the user key below,
        // which keeps equals consistent with hashCode.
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

    @JsonProperty("vipStatus")
    @WebServiceValue("vipStatus")
    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }
}
