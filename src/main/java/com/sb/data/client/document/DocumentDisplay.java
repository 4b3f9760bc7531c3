/*
 * Extends the document display data with viewer-facing URLs, view and like counts, quality scores
 * and a page count. It builds per-page preview image paths from the preview and blurred base URLs.
 * For non-deck documents with a known page count, size is reported in pages; otherwise the
 * card-count logic of DocumentBase applies. Two shared static instances, with fixed ids 1 and 2,
 * take their names from Android string resources.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.ContentNode;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceDetailLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;
import com.calnorel.R;
import com.calnorel.SbApplication;

@LegacyType("com.sb.data.client.document.DocumentDisplay")
@WebServiceValue("document")
public class DocumentDisplay extends DocumentDisplayBase implements
		WebServiceObject {

	private static final long serialVersionUID = 1L;

	private static final int WITH_MY_INSTRUCTOR_ID = 1;
	private static final int WITH_OTHER_INSTRUCTOR_ID = 2;

	/**
	 * Built when the class loads, and this calls SbApplication.getAppContext().getString. The
	 * application context must therefore be available before DocumentDisplay is first touched.
	 */
	public static final DocumentDisplay WITH_MY_INSTRUCTOR = new DocumentDisplay(
			WITH_MY_INSTRUCTOR_ID, SbApplication.getAppContext().getString(
					R.string.with_my_instr));

	public static final DocumentDisplay WITH_OTHER_INSTRUCTORS = new DocumentDisplay(
			WITH_OTHER_INSTRUCTOR_ID, SbApplication.getAppContext().getString(
					R.string.with_other_instr));

	String pdfURL;

	String swfURL;
	String htmlURL;
	String encrypedSwfURL;
	String previewURL;
	String blurredURL;
	int views;
	int likes;
	int qualityScore;
	int qualityScoreRaw;
	int pendingIdeaViews;
	Integer pageCount;
	boolean recentlyCreated;

	public DocumentDisplay() {
	}

	public DocumentDisplay(int docId) {
		super(docId);
	}
	
	/**
	 * Used only for the two static entries; it sets the id and a display name and nothing else.
	 */
	private DocumentDisplay(int id, String name) {
		super(id);
		setName(name);
	}

	@JsonProperty("pdfURL")
	@WebServiceValue(level = WebServiceDetailLevel.DETAIL, value = "pdfURL")
	public String getPdfURL() {
		return pdfURL;
	}

	public void setPdfURL(String pdfURL) {
		this.pdfURL = pdfURL;
	}

	@JsonProperty("swfURL")
	@WebServiceValue(level = WebServiceDetailLevel.DETAIL, value = "swfURL")
	public String getSwfURL() {
		return swfURL;
	}

	public void setSwfURL(String swfURL) {
		this.swfURL = swfURL;
	}

	public String getEncryptedSWF() {
		return encrypedSwfURL;
	}

	public void setEncryptedSWF(String url) {
		encrypedSwfURL = url;
	}
	
	@JsonProperty("htmlURL")
	@WebServiceValue(level = WebServiceDetailLevel.DETAIL, value = "htmlURL")
	public String getHtmlURL() {
		return htmlURL;
	}

	public void setHtmlURL(String htmlURL) {
		this.htmlURL = htmlURL;
	}


	@JsonProperty("previewURL") 
	@WebServiceValue(level = WebServiceDetailLevel.DETAIL, value = "previewURL")
	public String getPreviewURL() {
		return previewURL;
	}

	@Android
	public String getPreviewURL(String size) {
		// Defaults to the first page, which is numbered 0.
		return getPreviewURL(size, 0);
	}

	@Android
	public String getPreviewURL(String size, int page) {
		// Example: previewURL "base", size "large" and page 3 give "base/large/preview3.jpg".
		return previewURL + '/' + size + "/preview" + page + ".jpg";
	}

	public void setPreviewURL(String previewURL) {
		this.previewURL = previewURL;
	}

	@Android
	public boolean hasBlurredURL() {
		return blurredURL != null;
	}

	@JsonProperty("blurredURL")
	@WebServiceValue(level = WebServiceDetailLevel.DETAIL, value = "blurredURL")
	public String getBlurredURL() {
		return blurredURL;
	}

	@Android
	public String getBlurredURL(int page) {
		// Returns null when no blurred base is set. Example: blurredURL "b" and page 2 give
		// "b/blur/preview2.jpg".
		return blurredURL != null ? blurredURL + "/blur" + "/preview" + page + ".jpg" : null;
	}

	public void setBlurredURL(String blurredURL) {
		this.blurredURL = blurredURL;
	}

	@JsonProperty("pageCount")
	@WebServiceValue("pageCount")
	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	@JsonProperty("views")
	@WebServiceValue("views")
	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getPendingIdeaViews() {
		return pendingIdeaViews;
	}

	public void setPendingIdeaViews(int pendingIdeaViews) {
		this.pendingIdeaViews = pendingIdeaViews;
	}

	@JsonProperty("likes")
	@WebServiceValue("likes")
	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getQualityScore() {
		return qualityScore;
	}

	public void setQualityScore(int qualityScore) {
		this.qualityScore = qualityScore;
	}

	public int getQualityScoreRaw() {
		return qualityScoreRaw;
	}

	public void setQualityScoreRaw(int qualityScoreRaw) {
		this.qualityScoreRaw = qualityScoreRaw;
	}

	public boolean isRecentlyCreated() {
		return recentlyCreated;
	}

	public void setRecentlyCreated(boolean recentlyCreated) {
		this.recentlyCreated = recentlyCreated;
	}

	@WebServiceValue("size")
	@Override
	public Integer getSize() {
		// The page count wins only when it is known and the type is not DECK. type must be
		// non-null here, or when pageCount is null the base switch needs it. Example: a FILE with
		// pageCount 12 gives 12. A FILE with no pageCount gives null. A DECK of 40 cards gives 40.
		if (pageCount != null && !getType().equals(DOC_TYPE.DECK)) {
			return pageCount;
		} else {
			return super.getSize();
		}
	}

	@WebServiceValue("sizeUnits")
	@Override
	public ContentNode.SIZE_UNIT_TYPE getSizeUnits() {
		// Uses the same condition as getSize, so a page count always comes with PAGES units and a
		// card count with CARDS units.
		if (pageCount != null && !getType().equals(DOC_TYPE.DECK)) {
			return ContentNode.SIZE_UNIT_TYPE.PAGES;
		} else {
			return super.getSizeUnits();
		}
	}
	
}
