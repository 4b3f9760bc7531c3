/*
 * Abstract base for one search hit that wraps an entity together with its score, its position in
 * the results, an index name, a creation time and a set of highlighted fragments. Each subclass
 * reports its SearchType through getType. Equality and hashing depend only on the wrapped entity
 * and the exact runtime class, so score, position and highlights never make two hits differ.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceResult;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

@LegacyType("com.sb.data.client.search.SearchBase")
public abstract class SearchBase<T extends Entity> implements WebServiceResult, Serializable, IsSerializable {

	private static final long serialVersionUID = 5715071247032889499L;

	private T wrappedObject;
	private Integer score;
	private Integer position;
	private String index;
	private Date timeCreated;
	private Set<String> highlights;

	/**
	 * Each concrete hit type supplies its own SearchType here.
	 */
	public abstract SearchType getType();

	public SearchBase(final T wrappedObject) {
		super();
		this.wrappedObject = wrappedObject;
	}

	public SearchBase() {
	}

	/**
	 * Never returns null: when no set was assigned it returns an immutable empty set, so callers
	 * can iterate without a check but cannot add to that value.
	 */
	public Set<String> getHighlights() {
		return this.highlights != null ? this.highlights : Collections.<String>emptySet();
	}

	public void setHighlights(final Set<String> highlights) {
		this.highlights = highlights;
	}

	@JsonProperty
	public Date getTimeCreated() {
		return this.timeCreated;
	}

	public void setTimeCreated(final Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	@JsonProperty
	public T getWrappedObject() {
		return wrappedObject;
	}

	@JsonProperty
	public Integer getScore() {
		return score;
	}

	public void setScore(final Integer score) {
		this.score = score;
	}

	@JsonProperty
	public Integer getPosition() {
		return position;
	}

	@JsonProperty
	public String getIndex() {
		return this.index;
	}

	public void setIndex(final String index) {
		this.index = index;
	}

	/**
	 * Delegates to the wrapped entity and returns null when nothing is wrapped, as after the
	 * no-argument constructor.
	 */
	public EntityKey getEntityKey() {
		return this.wrappedObject != null ? this.wrappedObject.getEntityKey() : null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null wrapped object gives 31*1+0 = 31; otherwise the entity's own hash is offset by
		// 31, keeping it consistent with equals.
		result = prime * result + ((this.wrappedObject == null) ? 0 : this.wrappedObject.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so two different subclasses wrapping the same entity are not
		// equal.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final SearchBase<?> other = (SearchBase<?>) obj;
		if (this.wrappedObject == null) {
			if (other.wrappedObject != null) {
				return false;
			}
		} else if (!this.wrappedObject.equals(other.wrappedObject)) {
			return false;
		}
		return true;
	}

	public void setWrappedObject(final T wrappedObject) {
		this.wrappedObject = wrappedObject;
	}

	public void setPosition(final Integer position) {
		this.position = position;
	}

}
