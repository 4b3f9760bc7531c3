package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One answer of a homework help search: a card's term and definition, the author of the card
 * shown and how many authors have the same card. The checked, deck and new-id fields are client
 * state (whether the user saved the answer to one of their decks), never sent or received.
 */
public class HomeworkHelpResult {

	@SerializedName("resultId")
	@Expose
	private Long resultId;

	@SerializedName("term")
	@Expose
	private String term;

	@SerializedName("definition")
	@Expose
	private String definition;

	@SerializedName("author")
	@Expose
	private HomeworkHelpAuthor author;

	@SerializedName("numAuthors")
	@Expose
	private Long numAuthors;

	private transient boolean checked;

	/**
	 * The id of the card made in the user's deck when the answer was saved there.
	 */
	private transient String idAfterAddedToDeck;

	private transient String deckId;

	private transient String deckName;

	public Long getResultId() {
		return resultId;
	}

	public String getTerm() {
		return term;
	}

	public String getDefinition() {
		return definition;
	}

	public HomeworkHelpAuthor getAuthor() {
		return author;
	}

	public Long getNumAuthors() {
		return numAuthors;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The saved card's id as a number. Only valid once setIdAfterAddedToDeck got a numeric id;
	 * otherwise this throws NumberFormatException.
	 */
	public int getIdAfterAddedToDeck() {
		return Integer.parseInt(idAfterAddedToDeck);
	}

	public void setIdAfterAddedToDeck(String idAfterAddedToDeck) {
		this.idAfterAddedToDeck = idAfterAddedToDeck;
	}

	public String getDeckId() {
		return deckId;
	}

	public void setDeckId(String deckId) {
		this.deckId = deckId;
	}

	public String getDeckName() {
		return deckName;
	}

	public void setDeckName(String deckName) {
		this.deckName = deckName;
	}
}
