package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended card: term and definition as HTML, each with an optional media url and a media
 * type (a ChunkBase.CHUNK_SUB_TYPE name), plus the decks the card was found in.
 */
public class CardDataV2 {

	@SerializedName("id")
	@Expose
	private Long id;

	@SerializedName("term")
	@Expose
	private String term;

	@SerializedName("termMedia")
	@Expose
	private String termMedia;

	@SerializedName("termMediaType")
	@Expose
	private String termMediaType;

	@SerializedName("definition")
	@Expose
	private String definition;

	@SerializedName("definitionMedia")
	@Expose
	private String definitionMedia;

	@SerializedName("definitionMediaType")
	@Expose
	private String definitionMediaType;

	/**
	 * One entry per deck holding the card; the first is the one shown.
	 */
	@SerializedName("authorInfos")
	@Expose
	private List<AuthorInfo> authorInfos = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public String getTerm() {
		return term;
	}

	public String getTermMedia() {
		return termMedia;
	}

	public String getTermMediaType() {
		return termMediaType;
	}

	public String getDefinition() {
		return definition;
	}

	public String getDefinitionMedia() {
		return definitionMedia;
	}

	public String getDefinitionMediaType() {
		return definitionMediaType;
	}

	public List<AuthorInfo> getAuthorInfos() {
		return authorInfos;
	}

	/**
	 * Where a recommended card comes from: the deck's author, class and school, the deck id and the
	 * id of the card in that deck.
	 */
	public static class AuthorInfo {

		@SerializedName("firstName")
		@Expose
		private String firstName;

		@SerializedName("lastName")
		@Expose
		private String lastName;

		@SerializedName("picLink")
		@Expose
		private String picLink;

		@SerializedName("folderName")
		@Expose
		private String folderName;

		@SerializedName("docNetworkName")
		@Expose
		private String docNetworkName;

		@SerializedName("docKey")
		@Expose
		private Long docKey;

		@SerializedName("originalCard")
		@Expose
		private Long originalCard;

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getPicLink() {
			return picLink;
		}

		public String getFolderName() {
			return folderName;
		}

		public String getDocNetworkName() {
			return docNetworkName;
		}

		public Long getDocKey() {
			return docKey;
		}

		public Long getOriginalCard() {
			return originalCard;
		}
	}
}
