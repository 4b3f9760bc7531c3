/*
 * Describes one author of an Idea: the user's name, picture link and key, plus the document the
 * idea came from and where that document sits (network, family, group, subject, textbooks,
 * folder). It also stores the original card, a card count and alternative term and definition
 * media. It is a plain data holder whose getters are exposed to Jackson. Idea treats the first
 * instance in its author list as the owner and uses its original card as the Idea's entity key.
 */
package com.sb.data.client.ideagraph;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBookKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@LegacyType(value = "com.sb.data.client.ideagraph.IdeaAuthorInfo")
public class IdeaAuthorInfo implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String docNetworkName;
	private String picLink;
	private int numberOfCards;
	private String alternativeTermMedia,alternativeDefinitionMedia;
	private String folderName,documentName;
	/**
	 * These five keys start as keys built with -1, so their getters return an object rather than
	 * null until a real key is set; the setters can still store null.
	 */
	private UserKey userKey = new UserKey(-1);
	private DocumentKey docKey = new DocumentKey(-1);
	private FamilyKey docFamilyKey = new FamilyKey(-1);
	private GroupKey docGroupKey = new GroupKey(-1);
	private SubjectKey docSubjectKey = new SubjectKey(-1);
	/**
	 * No default here, so this stays null until set.
	 */
	private NetworkKey docNetworkKey;
	/**
	 * Stays null until set, and Idea.getEntityKey then returns that null for the owner.
	 */
	private CardKey originalCard;
	/**
	 * Null until setDocTextBooks or addDocTextBook runs, so callers of getDocTextBooks must handle
	 * null.
	 */
	private List<TextBookKey> docTextBooks;
	
	
	@JsonProperty
	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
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
	public DocumentKey getDocKey() {
		return docKey;
	}

	public void setDocKey(DocumentKey docKey) {
		this.docKey = docKey;
	}

	@JsonProperty
	public NetworkKey getDocNetworkKey() {
		return docNetworkKey;
	}

	public void setDocNetworkKey(NetworkKey docNetworkKey) {
		this.docNetworkKey = docNetworkKey;
	}

	@JsonProperty
	public FamilyKey getDocFamilyKey() {
		return docFamilyKey;
	}

	public void setDocFamilyKey(FamilyKey docFamilyKey) {
		this.docFamilyKey = docFamilyKey;
	}

	@JsonProperty
	public GroupKey getDocGroupKey() {
		return docGroupKey;
	}

	public void setDocGroupKey(GroupKey docGroupKey) {
		this.docGroupKey = docGroupKey;
	}

	@JsonProperty
	public SubjectKey getDocSubjectKey() {
		return docSubjectKey;
	}

	public void setDocSubjectKey(SubjectKey docSubjectKey) {
		this.docSubjectKey = docSubjectKey;
	}

    @JsonProperty
	public List<TextBookKey> getDocTextBooks() {
		return docTextBooks;
	}

	public void setDocTextBooks(List<TextBookKey> docTextBooks) {
		this.docTextBooks = docTextBooks;
	}

	public void addDocTextBook(TextBookKey textBookKey) {
		// Creates the list on the first add; no duplicate check is made, so adding the same key
		// twice stores it twice.
		if (docTextBooks == null)
			docTextBooks = new ArrayList<TextBookKey>();
		docTextBooks.add(textBookKey);
	}

	@JsonProperty
	public String getDocNetworkName() {
		return docNetworkName;
	}

	public void setDocNetworkName(String docNetworkName) {
		this.docNetworkName = docNetworkName;
	}

	@JsonProperty
	public String getPicLink() {
		return picLink;
	}

	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}
	
	@JsonProperty
	public CardKey getOriginalCard() {
		return originalCard;
	}

	/**
	 * When this instance is first in an Idea's author list, the key stored here becomes that
	 * Idea's entity key.
	 */
	public void setOriginalCard(CardKey originalCard) {
		this.originalCard = originalCard;
	}
	
	public void setNumberOfCards(int numberOfCards) {
		this.numberOfCards = numberOfCards;
	}

	@JsonProperty
	public int getNumberOfCards() {
		return numberOfCards;
	}

	@JsonProperty
	public String getAlternativeTermMedia() {
		return alternativeTermMedia;
	}

	public void setAlternativeTermMedia(String alternativeTermMedia) {
		this.alternativeTermMedia = alternativeTermMedia;
	}

	@JsonProperty
	public String getAlternativeDefinitionMedia() {
		return alternativeDefinitionMedia;
	}

	public void setAlternativeDefinitionMedia(String alternativeDefinitionMedia) {
		this.alternativeDefinitionMedia = alternativeDefinitionMedia;
	}

	@JsonProperty
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	@JsonProperty
	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	
}
