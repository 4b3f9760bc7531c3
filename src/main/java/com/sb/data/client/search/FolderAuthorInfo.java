/*
 * Carries one author's public details for a folder: the user key, the folder key, the number of
 * public documents, and the author's first name, last name and picture link. The three-argument
 * constructor reads the user fields out of a UserDisplay once, at construction time. Every getter
 * is marked @JsonProperty for JSON output, and the class is both Serializable and GWT
 * IsSerializable.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

/**
 * Author information related to the public folder object.
 *
 */
public class FolderAuthorInfo implements Serializable, IsSerializable {
	
	private static final long serialVersionUID = 1L;

	private UserKey userKey;
	private FolderKey folderKey;
	
	private int numPublicDocuments;

    private String firstName;
	private String lastName;
	private String picLink;

	/**
	 * Sets both keys to id -1 as placeholders, while the names and picture link stay null and the
	 * document count stays 0.
	 */
	public FolderAuthorInfo() {
		userKey = new UserKey(-1);
		folderKey = new FolderKey(-1);
	}
	
	/**
	 * userDisplay must be non-null, since its key, names and picture link are read here; later
	 * changes to its name fields do not flow into this object.
	 */
	public FolderAuthorInfo(UserDisplay userDisplay, FolderKey folderKey, int numPublicDocuments) {
		this.folderKey = folderKey;
		this.numPublicDocuments = numPublicDocuments;
		userKey = userDisplay.getUserKey();
		firstName = userDisplay.getFirstName();
		lastName = userDisplay.getLastName();
		picLink = userDisplay.getPicLink();
	}
	
	@JsonProperty
	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	@JsonProperty
	public FolderKey getFolderKey() {
		return folderKey;
	}

	public void setFolderKey(FolderKey folderKey) {
		this.folderKey = folderKey;
	}

	@JsonProperty
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@JsonProperty
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@JsonProperty
	public String getPicLink() {
		return picLink;
	}

	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}

	@JsonProperty
	public int getNumPublicDocuments() {
		return numPublicDocuments;
	}

	public void setNumPublicDocuments(int numPublicDocuments) {
		this.numPublicDocuments = numPublicDocuments;		
	}

}
