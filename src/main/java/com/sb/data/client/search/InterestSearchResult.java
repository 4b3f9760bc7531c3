package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * Short form of an interest folder found by search: its name and how many documents and users it
 * has. See FolderSearchResult.shortForm.
 */
@LegacyType("com.sb.data.client.search.InterestSearchResult")
public class InterestSearchResult implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private String folderName;
	private int numDocuments;
	private int numUsers;

	@JsonProperty
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	@JsonProperty
	public int getNumDocuments() {
		return numDocuments;
	}

	public void setNumDocuments(int numDocuments) {
		this.numDocuments = numDocuments;
	}

	@JsonProperty
	public int getNumUsers() {
		return numUsers;
	}

	public void setNumUsers(int numUsers) {
		this.numUsers = numUsers;
	}
}
