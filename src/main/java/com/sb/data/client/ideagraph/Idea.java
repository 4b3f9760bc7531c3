/*
 * Holds one term and definition pair, with optional media strings for each side, view and
 * frequency counts, signatures, timestamps and a list of author infos, and exposes each value to
 * Jackson through getters marked @JsonProperty. The authors list is the state that ties the rest
 * together: its first entry is the owner, and getEntityKey reads that owner's original card.
 * setAuthorInfos may replace the list with null, so addAuthorInfo and getOwnerDetails both check
 * for null before using it.
 */
package com.sb.data.client.ideagraph;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.search.MaterialEntity;
import com.sb.data.client.webservice.WebServiceResult;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@LegacyType(value = "com.sb.data.client.ideagraph.Idea")
@WebServiceValue(value= "idea")
public class Idea extends MaterialEntity implements WebServiceResult {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Implements both marker interfaces so the enum can travel over GWT RPC as well as Java
	 * serialization.
	 */
	public enum IDEA_TYPE implements Serializable, IsSerializable {
		MEDIA, TEXT;
	}
	
	private String term,definition,termMedia,definitionMedia,ideaSignature;
	private long termSignature;
	private int views;
	private Date timeUpdated,timeCreated;
	private boolean termImageFill = false, definitionImageFill = false;
	
	/**
	 * Starts empty so addAuthorInfo can append right away, but setAuthorInfos can still replace it
	 * with null.
	 */
	private List<IdeaAuthorInfo> authors = new ArrayList<IdeaAuthorInfo>();
	
	@JsonProperty
	public String getTerm() {
		return term;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	
	@JsonProperty
	public String getDefinition() {
		return definition;
	}
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	
	@JsonProperty
	public String getTermMedia() {
		return termMedia;
	}
	public void setTermMedia(String media) {
		this.termMedia = media;
	}
	
	@JsonProperty
	public String getDefinitionMedia() {
		return definitionMedia;
	}
	public void setDefinitionMedia(String definitionMedia) {
		this.definitionMedia = definitionMedia;
	}
	
	@JsonProperty
	public long getTermSignature() {
		return termSignature;
	}
	public void setTermSignature(long termSignature) {
		this.termSignature = termSignature;
	}
	
	@JsonProperty
	public int getViews() {
		return views;
	}
	public void setViews(int views) {
		this.views = views;
	}
	
	@JsonProperty
	public Date getTimeUpdated() {
		return timeUpdated;
	}
	public void setTimeUpdated(Date timeUpdated) {
		this.timeUpdated = timeUpdated;
	}
	
	@JsonProperty
	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	@JsonProperty
	public String getIdeaSignature() {
		return ideaSignature;
	}
	public void setIdeaSignature(String ideaSignature) {
		this.ideaSignature = ideaSignature;
	}
	
	@JsonProperty
	public boolean isTermImageFill() {
		return termImageFill;
	}
	public void setTermImageFill(boolean termImageFill) {
		this.termImageFill = termImageFill;
	}

	@JsonProperty
	public boolean isDefinitionImageFill() {
		return definitionImageFill;
	}
	public void setDefinitionImageFill(boolean definitionImageFill) {
		this.definitionImageFill = definitionImageFill;
	}
	
	@Override
	public EntityKey getEntityKey() {
		// With no owner, for example an empty or null authors list, the result is a CardKey built
		// with -1 rather than null. If an owner exists but its original card was never set, that
		// null is returned as is.
		return (getOwnerDetails() != null) ? (getOwnerDetails().getOriginalCard()) : (new CardKey(-1));
	}
	
	@JsonProperty	
	public List<IdeaAuthorInfo> getAuthorInfos() {
		return this.authors;
	}
	public void setAuthorInfos(List<IdeaAuthorInfo> authors) {
		this.authors = authors;
	}
	public void addAuthorInfo(IdeaAuthorInfo author) {
		// Rebuilds the list when setAuthorInfos stored null; the first entry added to an empty
		// list becomes the owner seen by getOwnerDetails.
		if (authors == null) {
			authors = new ArrayList<IdeaAuthorInfo>();
		}
		authors.add(author);
	}
	
	/**
	 * The first author info is the owner.
	 */
	public IdeaAuthorInfo getOwnerDetails() {
		// Returns null for both a null list and an empty list instead of throwing on get(0).
		return (authors != null && !authors.isEmpty()) ? (authors.get(0)) : null;
		
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	private int frequency;

	@JsonProperty
	public int getFrequency() {
		return frequency;
	}
}
