/*
 * One piece of a card as stored in mongo. A chunk is either text-like, with an optional media URL
 * and image-fill flag, or file-like, with a URL, size, extension and name. convertBase turns a
 * card's chunks into client ChunkBase objects, using CardChunk for the CARD and NOTE types and
 * FileChunk for every other type. It then stamps each chunk with the parent card's creation time
 * and author and a 1-based side position.
 */
package com.sb.data.client.mongo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.ChunkBase.CHUNK_SUB_TYPE;
import com.sb.data.client.document.chunk.ChunkBase.CHUNK_TYPE;
import com.sb.data.client.document.chunk.FileChunk;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Mongo chunk. An object representing a chunk of a card, holding either text or file data.
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class MongoChunk implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private CHUNK_TYPE type;
	private CHUNK_SUB_TYPE subType;
	private String text;
	private String mediaURL;
	/**
	 * Null means the flag is unset, and convertBase reads null as false.
	 */
	private Boolean imageFill = null;
	private int size;
	private String extension;
	private String fileName;
	@Deprecated
	private String evernoteVersion;

	public MongoChunk(){
		
	}
	
	/**
	 * 
	 * Mongo chunks to be converted to and from when entering and exiting MongoDB
	 * 
	 * @param inType
	 * @param inSubType
	 * @param inText
	 * @param inMediaURL
	 * @param isImageFill
	 */
	public MongoChunk(CHUNK_TYPE inType, CHUNK_SUB_TYPE inSubType, String inText, String inMediaURL, boolean isImageFill) {
		type = inType;
		subType = inSubType;
		text = inText;
		mediaURL = inMediaURL;
		// The image-fill flag is stored only when a media URL is given. A text-only chunk
		// therefore keeps imageFill null, and its serialised form omits the flag.
		if (mediaURL != null)
			imageFill = isImageFill;
	}
	
	/**
	 * File-chunk constructor. It sets the type, media URL, size, extension and file name, while
	 * subType, text and imageFill stay unset.
	 */
	public MongoChunk(CHUNK_TYPE inType, String inMediaURL, int inSize, String inExt, String inName) {
		type = inType;
		mediaURL = inMediaURL;
		size = inSize;
		extension = inExt;
		fileName = inName;
	}

	@Deprecated
	public MongoChunk(CHUNK_TYPE inType, String inMediaURL, int inSize, String inExt, String inName, String inVersion) {
		// Delegates to the file constructor and then adds the deprecated version value.
		this(inType, inMediaURL, inSize, inExt, inName);
		evernoteVersion = inVersion;
	}

	public CHUNK_TYPE getType() {
		return type;
	}

	public void setType(CHUNK_TYPE type) {
		this.type = type;
	}

	public CHUNK_SUB_TYPE getSubType() {
		return subType;
	}

	public void setSubType(CHUNK_SUB_TYPE subType) {
		this.subType = subType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMediaURL() {
		return mediaURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Deprecated
	public String getEvernoteVersion() {
		return evernoteVersion;
	}

	@Deprecated
	public void setEvernoteVersion(String evernoteVersion) {
		this.evernoteVersion = evernoteVersion;
	}
	
	/**
	 * 
	 * Convert and match the basic chunk list 
	 * 
	 * @param inParentCard 
	 * @return
	 */
	public static List<ChunkBase> convertBase (MongoCard inParentCard){
		List<ChunkBase> ret = new ArrayList<ChunkBase>();
		if (inParentCard.getChunks() != null){
			for (int i=0; i<inParentCard.getChunks().size(); i++) {
				MongoChunk curMChunk = inParentCard.getChunks().get(i);
				ChunkBase curChunk;
				// A null type throws NullPointerException here, as any switch on a null enum does.
				switch (curMChunk.getType()){
				case CARD:
				case NOTE:
					curChunk = new CardChunk (curMChunk.getSubType());
					((CardChunk)curChunk).setText(curMChunk.getText());
					((CardChunk)curChunk).setUrl(curMChunk.getMediaURL());
					((CardChunk)curChunk).setImageFill(curMChunk.isImageFill() != null ? curMChunk.isImageFill() : false);
					break;
				// Any type other than CARD or NOTE is treated as a file.
				default:
					curChunk = new FileChunk();
					((FileChunk) curChunk).setExtension(curMChunk.getExtension());
					((FileChunk) curChunk).setOriginalName(curMChunk.getFileName());
					((FileChunk) curChunk).setOriginalURL(curMChunk.getMediaURL());
					((FileChunk) curChunk).setSizeKB(curMChunk.getSize());
					((FileChunk) curChunk).setSignature(curMChunk.getEvernoteVersion());
					break;
				}
				// The creation time and creator come from the parent card, so every chunk of a
				// card shares them.
				curChunk.setCreatedOn(inParentCard.getTimeCreated());
				curChunk.setCreator(new UserKey (inParentCard.getAuthorID()));
				// Positions are 1-based, so the first chunk gets 1.
				curChunk.setSideOrderNumber(i+1);
				ret.add(curChunk);
			}
		}
		return ret;
	}
	
	public Boolean isImageFill() {
		return imageFill;
	}

	public void setImageFill(Boolean imageFill) {
		this.imageFill = imageFill;
	}
}
