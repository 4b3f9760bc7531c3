package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.user.UserKey;

public class HomeworkHelpAuthor {

	@SerializedName("cardId")
	@Expose
	private Long cardId;
	
	@SerializedName("docFamilyKey")
	@Expose
	private DocFamilyKey docFamilyKey;
	
	@SerializedName("docKey")
	@Expose
	private DocKey docKey;
	
	@SerializedName("documentName")
	@Expose
	private String documentName;
	
	@SerializedName("firstName")
	@Expose
	private String firstName;
	
	@SerializedName("folderName")
	@Expose
	private String folderName;
	
	@SerializedName("lastName")
	@Expose
	private String lastName;
	
	/**
	 * Unlike cardId, this stays boxed in both getter and setter, so an absent count comes back as
	 * null.
	 */
	@SerializedName("numberOfCards")
	@Expose
	private Long numberOfCards;
	
	@SerializedName("picLink")
	@Expose
	private String picLink;
	
	/**
	 * Times are kept as the strings received; nothing here parses or validates them.
	 */
	@SerializedName("timeCreated")
	@Expose
	private String timeCreated;

	@SerializedName("timeUpdated")
	@Expose
	private String timeUpdated;
	
	@SerializedName("userKey")
	@Expose
	private UserKey userKey;

	/**
	 * 
	 * @return
	 * The cardId
	 */
	public long getCardId() {
		// Unboxes the stored Long, so cardId must be set before this call. A null value throws
		// NullPointerException here.
		return cardId;
	}

	/**
	 * 
	 * @param cardId
	 * The cardId
	 */
	public void setCardId(long cardId) {
		// The primitive argument is boxed on store, so this setter can never clear the field back
		// to null.
		this.cardId = cardId;
	}

	/**
	 * 
	 * @return
	 * The docFamilyKey
	 */
	public DocFamilyKey getDocFamilyKey() {
		return docFamilyKey;
	}

	/**
	 * 
	 * @param docFamilyKey
	 * The docFamilyKey
	 */
	public void setDocFamilyKey(DocFamilyKey docFamilyKey) {
		this.docFamilyKey = docFamilyKey;
	}

	/**
	 * 
	 * @return
	 * The docKey
	 */
	public DocKey getDocKey() {
		return docKey;
	}

	/**
	 * 
	 * @param docKey
	 * The docKey
	 */
	public void setDocKey(DocKey docKey) {
		this.docKey = docKey;
	}

	/**
	 * 
	 * @return
	 * The documentName
	 */
	public String getDocumentName() {
		return documentName;
	}

	/**
	 * 
	 * @param documentName
	 * The documentName
	 */
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	/**
	 * 
	 * @return
	 * The firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * 
	 * @param firstName
	 * The firstName
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * 
	 * @return
	 * The folderName
	 */
	public String getFolderName() {
		return folderName;
	}

	/**
	 * 
	 * @param folderName
	 * The folderName
	 */
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	/**
	 * 
	 * @return
	 * The lastName
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * 
	 * @param lastName
	 * The lastName
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * 
	 * @return
	 * The numberOfCards
	 */
	public Long getNumberOfCards() {
		return numberOfCards;
	}

	/**
	 * 
	 * @param numberOfCards
	 * The numberOfCards
	 */
	public void setNumberOfCards(Long numberOfCards) {
		this.numberOfCards = numberOfCards;
	}

	/**
	 * 
	 * @return
	 * The picLink
	 */
	public String getPicLink() {
		return picLink;
	}

	/**
	 * 
	 * @param picLink
	 * The picLink
	 */
	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}

	/**
	 * 
	 * @return
	 * The timeCreated
	 */
	public String getTimeCreated() {
		return timeCreated;
	}

	/**
	 * 
	 * @param timeCreated
	 * The timeCreated
	 */
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	/**
	 * 
	 * @return
	 * The timeUpdated
	 */
	public String getTimeUpdated() {
		return timeUpdated;
	}

	/**
	 * 
	 * @param timeUpdated
	 * The timeUpdated
	 */
	public void setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
	}

	/**
	 * 
	 * @return
	 * The userKey
	 */
	public UserKey getUserKey() {
		return userKey;
	}

	/**
	 * 
	 * @param userKey
	 * The userKey
	 */
	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

}
