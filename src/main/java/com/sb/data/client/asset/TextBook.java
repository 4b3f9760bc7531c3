/*
 * Holds a textbook's catalogue details and links, with its identity carried by a TextBookKey
 * rather than a plain id field. getId, setId and the int constructor all go through that key, and
 * getEntityKey hands the same key to the Entity base type. Getters marked JsonProperty define the
 * serialized fields. Setters assign directly, with no validation.
 */
package com.sb.data.client.asset;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.asset.TextBook")
public class TextBook extends Entity {

	private static final long serialVersionUID = 1L;
	
	private TextBookKey textBookKey;
	private String ISBN;
	private String title;
	private String author;
	private String edition;
	private String publisher;
	private String pictureLink;
	private String vendorLink;
	/**
	 * Other editions are full TextBook objects, so serialization nests them. The setter stores the
	 * given list itself rather than a copy.
	 */
	private List<TextBook> otherEditions;
	private Date lastUpdate;
	private String buyURL;
	private String sellURL;
	
	public TextBook() {
	}
	
	public TextBook(TextBookKey key) {
		this.textBookKey = key;
	}
	
	public TextBook(int id) {
		this.textBookKey = new TextBookKey(id);
	}
	
	/**
	 * Returns null when no key is set, which is the state after the no-argument constructor.
	 */
	public Integer getId() {
		return textBookKey != null ? textBookKey.getId() : null;
	}
	
	/**
	 * Builds a new key instead of changing the current one, so a key object shared elsewhere is
	 * left as it was. A null id is unboxed for the int constructor and throws
	 * NullPointerException.
	 */
	public void setId(Integer id) {
		this.textBookKey = new TextBookKey(id);
	}

	@Override
	public EntityKey getEntityKey() {
		return textBookKey;
	}

	@JsonProperty
	public TextBookKey getTextBookKey() {
		return textBookKey;
	}

	public void setTextBookKey(TextBookKey textBookKey) {
		this.textBookKey = textBookKey;
	}
	
	@JsonProperty
	public String getISBN() {
		return ISBN;
	}

	public void setISBN(String iSBN) {
		ISBN = iSBN;
	}

	@JsonProperty
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@JsonProperty
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@JsonProperty
	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	@JsonProperty
	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	@JsonProperty
	public String getPictureLink() {
		return pictureLink;
	}

	public void setPictureLink(String pictureLink) {
		this.pictureLink = pictureLink;
	}

	@JsonProperty
	public String getVendorLink() {
		return vendorLink;
	}

	public void setVendorLink(String vendorLink) {
		this.vendorLink = vendorLink;
	}

	@JsonProperty
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@JsonProperty
	public List<TextBook> getOtherEditions() {
		return otherEditions;
	}

	public void setOtherEditions(List<TextBook> otherEditions) {
		this.otherEditions = otherEditions;
	}
	
	public void setBuyURL(String url) {
		buyURL = url;
	}
	
	@JsonProperty
	public String getBuyURL() {
		return buyURL;
	}

	public void setSellURL(String url) {
		sellURL = url;
	}
	
	@JsonProperty
	public String getSellURL() {
		return sellURL;
	}
}
