/*
 * Holds a document's metadata as a plain bean whose getters feed both Jackson and the web-service
 * output. It also presents the document as a leaf ContentNode, mapping node key, owner, group and
 * item type onto its own fields. Size and size units are derived from the type: decks count cards,
 * and every other type reports null. updateFrom copies most fields from another instance. The
 * STUDY_GUIDES_ON_TOP comparator sorts lists using isStudyGuide, purchase status from UserUtils
 * and getUpdatedOn.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.Android;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.search.MaterialEntity;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;
import com.calnorel.util.UserUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.document.DocumentBase")
@WebServiceValue("document")
public class DocumentBase extends MaterialEntity implements WebServiceObject, ContentNode {

	private static final long   serialVersionUID       = 1L;

	/**
	 * Returned by getDocumentKey, getEntityKey and getKey alike; it stays null after the
	 * no-argument constructor until it is set.
	 */
	private DocumentKey         documentKey;
	private DOC_TYPE            type;
	private DOC_SUB_TYPE        subType;
	private String              name;
	private String              description;
	private UserKey				creatorKey;
	private Date                createdOn;
	/**
	 * May be null; getUpdatedOn then falls back to createdOn.
	 */
	private Date                updatedOn;
	private boolean             anonymous;
	private boolean             readOnly;
	private boolean             draft;
	private boolean             isCopyAndEdit;
	private boolean             isLastMissingMaterial;
	private String              password;
	private DOC_PRIVACY         privacy;
	private int                 numberOfCards;
	private String              keywords;
	private GroupKey            originalGroupKey;
	private DocumentKey         attachedDoc;
	private int					version;
	private boolean				processed;

	private String              networkName;
	private NetworkKey          networkKey;

	/**
	 * Package-private and unannotated; updateFrom leaves it unchanged.
	 */
	SbApps						application;
	
	@Android
	public static final Comparator<DocumentBase> STUDY_GUIDES_ON_TOP = new Comparator<DocumentBase>() {
		@Override
		public int compare(DocumentBase d1, DocumentBase d2) {
			int retVal = -1;
			// When d1 is a study guide and d2 is not, the initial -1 is kept, so d1 sorts first.
			if (d1.isStudyGuide() && !d2.isStudyGuide()) {
				// do nothing
			} else if (d2.isStudyGuide() && !d1.isStudyGuide()) {
				retVal = 1;
			} else { // Both are study guides or both are not
				if (d1.isStudyGuide() && d2.isStudyGuide()) {
					// Both documents need a non-null key here, since getId is called on each.
					int d1Id = d1.getKey().getId();
					int d2Id = d2.getKey().getId();
					// Purchase status only decides the order when exactly one of the two is
					// purchased. Example: d1 purchased and d2 not returns -1. If both or neither
					// are purchased, the order falls through to the date comparison.
					if (UserUtils.isDocumentPurchased(d1Id)
							&& !UserUtils.isDocumentPurchased(d2Id)) {
						return -1;
					} else if (UserUtils.isDocumentPurchased(d2Id)
							&& !UserUtils.isDocumentPurchased(d1Id)) {
						return 1;
					}
				}
				// Newest first
				if (d1.getUpdatedOn() != null && d2.getUpdatedOn() != null) {
					retVal = d2.getUpdatedOn().compareTo(d1.getUpdatedOn());
				} else {
					retVal = 0;
				}
			}
			return retVal;
		}
	};

	public static enum DOCUMENT_DETAIL implements Serializable, IsSerializable {
		NAME,
		DESCRIPTION,
		ANONYMOUS,
		PRIVACY,
		PASSWORD,
		READ_ONLY,
		KEYWORDS,
		GROUP_ID,
		NETWORK_ID
	};

	public enum DOC_TYPE implements Serializable, IsSerializable {
		DECK, FILE,
	};

	public enum DOC_SUB_TYPE implements Serializable, IsSerializable {
		PPT, XLS, PDF, DOC, AUDIO, VIDEO, PIC, CODE, ONENOTE, EVERNOTE, UNKNOWN, HOMEWORK_HELP, @Deprecated
		MM_INCLUSIVE, STUDY_GUIDE, OCR_DOC
	};

	public enum DOC_PRIVACY implements Serializable, IsSerializable {
		PUBLIC, PRIVATE, PROTECTED
	};

	
	public SbApps getApplication() {
		return application;
	}
	
	public void setApplication(SbApps application) {
		this.application = application;
	}
	

	public DocumentBase() {

	}

	/**
	 * Sets only the key; every other field keeps its Java default of null, false or 0.
	 */
	public DocumentBase(int id) {
		this.documentKey = new DocumentKey(id);
	}

	@JsonProperty("isProcessed")
	@WebServiceValue("isProcessed")
	public boolean isProcessed(){
		return processed;
	}
	
	public void setProcessed(boolean processed){
		this.processed = processed;
	}
	
	
	@JsonProperty("documentKey")
	@WebServiceValue("documentKey")
	public DocumentKey getDocumentKey() {
		return documentKey;
	}

	public void setDocumentKey(DocumentKey documentKey) {
		this.documentKey = documentKey;
	}

	@Override
	public EntityKey getEntityKey() {
		return documentKey;
	}

	@JsonProperty("numberOfCards")
	@WebServiceValue("numberOfCards")
	public int getNumberOfCards() {
		return numberOfCards;
	}

	public void setNumberOfCards(int numberOfCards) {
		this.numberOfCards = numberOfCards;
	}

	@JsonProperty("type")
	@WebServiceValue("type")
	public DOC_TYPE getType() {
		return type;
	}

	public void setType(DOC_TYPE type) {
		this.type = type;
	}

	@JsonProperty("subType")
	@WebServiceValue("subType")
	public DOC_SUB_TYPE getSubType() {
		return subType;
	}

	public void setSubType(DOC_SUB_TYPE subType) {
		this.subType = subType;
	}

	@Override
	@JsonProperty("name")
	@WebServiceValue("name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("description")
	@WebServiceValue("description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	@Override
	@JsonProperty("createdOn")
	@WebServiceValue("createdOn")
	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	@JsonProperty("anonymous")
	@WebServiceValue("anonymous")
	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	@JsonProperty("privacy")
	@WebServiceValue("privacy")
	public DOC_PRIVACY getPrivacy() {
		return privacy;
	}

	public void setPrivacy(DOC_PRIVACY privacy) {
		this.privacy = privacy;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@JsonProperty("creatorKey")
	@WebServiceValue("creatorKey")
	public UserKey getCreatorKey() {
		return creatorKey;
	}

	public void setCreatorKey(UserKey creatorKey) {
		this.creatorKey = creatorKey;
	}

	@JsonProperty("originalGroupKey")
	@WebServiceValue("originalGroupKey")
	public GroupKey getOriginalGroupKey() {
		return originalGroupKey;
	}

	public void setOriginalGroupKey(GroupKey originalGroupKey) {
		this.originalGroupKey = originalGroupKey;
	}

	@JsonProperty("isDraft")
	@WebServiceValue("isDraft")
	public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}
	
	public void setCopyAndEdit(boolean copyAndEdit){
		this.isCopyAndEdit = copyAndEdit;
	}
	
	@JsonProperty("isCopyAndEdit")
	@WebServiceValue("isCopyAndEdit")
	public boolean isCopyAndEdit(){
		return isCopyAndEdit;
	}

	

	public DocumentKey getAttachedDoc() {
		return attachedDoc;
	}

	public void setAttachedDoc(DocumentKey attachedDoc) {
		this.attachedDoc = attachedDoc;
	}

	@JsonProperty("updatedOn")
	@WebServiceValue("updatedOn")
	public Date getUpdatedOn() {
		// This fallback value is what the JSON output, the comparator and updateFrom all see. A
		// document that was never updated therefore reports its creation date here.
		return updatedOn != null ? updatedOn : this.createdOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	@JsonProperty("version")
	@WebServiceValue("version")
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * doc must be non-null. Because updatedOn is read through getUpdatedOn, a source with no
	 * update date hands its createdOn to this object's updatedOn. processed, isCopyAndEdit,
	 * isLastMissingMaterial, networkName and application are not copied.
	 */
	public void updateFrom(DocumentBase doc) {
		setAnonymous(doc.isAnonymous());
		setAttachedDoc(doc.getAttachedDoc());
		setCreatedOn(doc.getCreatedOn());
		setUpdatedOn(doc.getUpdatedOn());
		setVersion(doc.getVersion());
		setCreatorKey(doc.getCreatorKey());
		setDescription(doc.getDescription());
		setDraft(doc.isDraft());
		setDocumentKey(doc.getDocumentKey());
		setKeywords(doc.getKeywords());
		setName(doc.getName());
		setNumberOfCards(doc.getNumberOfCards());
		setOriginalGroupKey(doc.getOriginalGroupKey());
		setNetworkKey(doc.getNetworkKey());
		setPassword(doc.getPassword());
		setPrivacy(doc.getPrivacy());
		setReadOnly(doc.isReadOnly());
		setSubType(doc.getSubType());
		setType(doc.getType());
	}

	/**
	 * Always a leaf ITEM node, which is why getChildNodes returns an empty list.
	 */
	@WebServiceValue("nodeType")
	@Override
	public NODE_TYPE getNodeType() {
		return NODE_TYPE.ITEM;
	}

	@WebServiceValue("key")
	@Override
	public EntityKey getKey() {
		return getDocumentKey();
	}

	@WebServiceValue("groupKey")
	@Override
	public GroupKey getGroupKey() {
		return this.getOriginalGroupKey();
	}

	/**
	 * An ITEM node has no container type, so callers receive null here.
	 */
	@Override
	public ContentNode.CONTAINER_TYPE getContainerType() {
		return null;
	}

	@WebServiceValue("itemType")
	@Override
	public DOC_TYPE getItemType() {
		return this.getType();
	}

	@WebServiceValue("itemSubType")
	@Override
	public DOC_SUB_TYPE getItemSubType() {
		return this.getSubType();
	}

	@WebServiceValue("owner")
	@Override
	public UserKey getOwner() {
		return this.getCreatorKey();
	}

	/**
	 * type must be set, because a switch on a null enum throws NullPointerException. Example: a
	 * DECK with 25 cards gives 25, while a FILE gives null.
	 */
	@WebServiceValue("size")
	@Override
	public Integer getSize() {
		Integer size;
		switch (this.getType()) {
		case DECK:
			size = this.getNumberOfCards();
			break;
		default:
			size = null;
		}
		return size;
	}

	/**
	 * Mirrors getSize, so a non-null size always comes with CARDS units and a null size with null
	 * units.
	 */
	@WebServiceValue("sizeUnits")
	@Override
	public ContentNode.SIZE_UNIT_TYPE getSizeUnits() {
		ContentNode.SIZE_UNIT_TYPE sizeUnits;
		switch (this.getType()) {
		case DECK:
			sizeUnits = ContentNode.SIZE_UNIT_TYPE.CARDS;
			break;
		default:
			sizeUnits = null;
		}
		return sizeUnits;
	}

	@Override
	public List<ContentNode> getChildNodes() {
		// The list returned by Collections.emptyList is immutable, so callers cannot add children
		// to it.
		return Collections.emptyList();
	}

	public NetworkKey getNetworkKey() {
		return networkKey;
	}

	public void setNetworkKey(NetworkKey networkKey) {
		this.networkKey = networkKey;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public void setLastMMD(boolean lastMMD) {
		this.isLastMissingMaterial = lastMMD;
	}
	
	/**
	 * Reads the value stored by setLastMMD, serialized under the name "isLastMMD".
	 */
	@Override
	@JsonProperty("isLastMMD")
	@WebServiceValue("isLastMMD")
	public boolean isLastMMD(){
		return isLastMissingMaterial;
	}

	@Android
	public boolean isStudyGuide() {
		// A study guide needs both the DECK type and the STUDY_GUIDE sub type. A FILE with the
		// STUDY_GUIDE sub type does not count.
		return type == DOC_TYPE.DECK && subType == DOC_SUB_TYPE.STUDY_GUIDE;
	}
}
