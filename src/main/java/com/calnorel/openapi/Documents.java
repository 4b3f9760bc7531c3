/*
 * Wraps the server's document, bookmark, folder and card endpoints as static calls that fill URL
 * templates and return the decoded reply. Each templated call names its {placeholders} and passes
 * one value per placeholder occurrence, in the order they appear, to a GET, POST, PUT or DELETE
 * request object, with "json" filling {format}. Card saving and deleting instead post a multipart
 * form to servlets/contentCreation, with the token in both a Cookie header and an sb-token header.
 * addCard checks the two sides and normalizes their HTML, then handleImagesAndAudio and
 * addChunkImage attach local files, scaled JPEGs or external image URLs as extra form parts.
 */
package com.calnorel.openapi;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.search.RecentItem;
import com.calnorel.SbApplication;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbExchangeRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;
import com.calnorel.http.SbPutRequest;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.MediaUtils;
import com.calnorel.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class Documents extends SbAbstractOpenApi {

	/**
	 * Side selectors passed to handleImagesAndAudio and addChunkImage; they choose between the
	 * front field names (cardaudio, cardimage, externalImageUrl) and their back variants.
	 */
	private static final int FRONT_SIDE = 0;
	private static final int BACK_SIDE = 1;
	
	public static List<RecentItem> getRecentDocuments(String token) throws SbException {
		List<RecentItem> returnResult = new SbGetRequest().execute("user/recentDocuments.{format}?token={token}", 
				List.class, "json", token);

		// A null reply becomes an immutable empty list so callers can iterate without a null
		// check; any other result is returned as decoded.
		if( returnResult == null ){
			returnResult = Collections.emptyList();
		}

		return returnResult;
	}

	public static DocumentDetailContainer findDetail(String token, int docId) throws SbException {
		return new SbGetRequest().execute("document/{docId}/details.{format}?token={token}", DocumentDetailContainer.class, docId, "json", token);
	}

	public static void deleteDocument(String token, int docId) throws SbException {
		// The local JSON cache entry for the document is removed first, then the draft is deleted
		// on the server.
		SbJsonCache.getInstance().deleteDocument(docId);
		new SbDeleteRequest().execute("document/{docId}/draft.{format}?token={token}", docId, "json", token);
	}

	public static DocumentDetailContainer findDetailSilently(String token, String docId) throws SbException {
		return new SbGetRequest().execute("document/{docId}/detailsSilently.{format}?token={token}", DocumentDetailContainer.class, docId, "json", token);
	}

	public static boolean authorizeDocument(String token, int docId, String password) throws SbException {
		// {docId} appears twice in the template, so docId is passed twice; the values run path id,
		// format, document_id, password, token.
		final String method = "document/{docId}/authorize.{format}?document_id={docId}&password={password}&token={token}";
		return ok(new SbPostRequest().execute(method, String.class, docId, "json", docId, password, token));
	}

	public static void removeBookmark(String token, int docId) throws SbException {
		new SbDeleteRequest().execute("document/{docId}.{format}?token={token}", docId, "json", token);
	}

	public static List<ContentNode> getBackpack(String token) throws SbException {
		return new SbGetRequest().execute("user/folders.{format}?token={token}", List.class, "json", token);
	}

	public static List<ContentNode> getDrafts(String token) throws SbException {
		return new SbGetRequest().execute("user/drafts.{format}?token={token}", List.class, "json", token);
	}

	public static List<ContentNode> getArchivedClasses(String token) throws SbException {
		return new SbGetRequest().execute("folders/archived.{format}?token={token}", List.class, "json", token);
	}

	public static List<ContentNode> getFolder(String token, String folderId) throws SbException {
		return new SbGetRequest().execute("folder/{folderId}.{format}?token={token}", List.class, folderId, "json", token);
	}

	public static boolean addBookmark(String token, String docId, String... folderIds) throws SbException {
		final String method = "/document/{docId}/bookmark.{format}?folders={folders}&token={token}";
		// The folder ids go through commaString and are sent as the single {folders} value.
		String stringFolderIds = commaString(folderIds);
		return ok(new SbPostRequest().execute(method, String.class, docId, "json", stringFolderIds, token));
	}
	
	/**
	 * Saves one two-sided card and returns the id the server assigns, or -1 when a side is null,
	 * both sides are empty, or the server returns no key. The deck id, the optional
	 * originalCardId, each side's text and media, the cardId of an existing card (which marks the
	 * request as an edit) and a positive cardOrderNumber all go into one multipart form.
	 */
	public static int addCard(String token, CardDisplay cardDisplay, int cardOrderNumber, int docId, String originalCardId) throws SbException {
		CardKey cardKey = null;
		
		//setup the headers
		HttpHeaders requestHeaders = new HttpHeaders();
		// The token goes both in a Cookie header, alongside the application name and format, and
		// in the sb-token header.
		requestHeaders.set("Cookie", "applicationName=ANDROID;format=json;token="+token);
		requestHeaders.set("sb-token", token);
		requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		//need to create a multi part request
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();

		//for now we only support 2 sides
		InputChunk frontSide = (InputChunk) cardDisplay.getChunks().get(0);
		// Only the first two chunks are read: chunk 0 is the front and chunk 1 the back.
		InputChunk backSide = (InputChunk) cardDisplay.getChunks().get(1);
		
		if(frontSide == null || backSide == null) {
			return -1;
		} 

		// A card whose sides are both blank is not sent; one non-empty side is enough to continue.
		if(bothSidesEmpty(frontSide, backSide)) {
			return -1;
		}

		form.add("documentId", String.valueOf(docId));
		
		if(!StringUtils.isNullOrEmpty(originalCardId)) {
			form.add("originalCardId", originalCardId);
		}
		
		if(frontSide.getText() != null) {
			//normalize paragraph and font markup
			String html = frontSide.getText().replaceAll("<[pP]>", "");
			html = html.replaceAll("</[pP]>", "<br /><br />");
			html = html.replace("<font color =", "<font color=");
			form.add("front", html.trim());
		}
		if(backSide.getText() != null) {
			//normalize paragraph and font markup
			String html = backSide.getText().replaceAll("<[pP]>", "");
			html = html.replaceAll("</[pP]>", "<br /><br />");
			html = html.replace("<font color =", "<font color=");
			form.add("back", html.trim());
		}
		
		//handle images and audio
		handleImagesAndAudio(frontSide, form, FRONT_SIDE);
		// Each side is passed with its selector so its media lands under the front or back field
		// names.
		handleImagesAndAudio(backSide, form, BACK_SIDE);
		
		//are we editing?
		if(cardDisplay.getCardKey() != null && cardDisplay.getCardKey().getId() != null) {
			//this is an edit
			form.add("cardId", String.valueOf(cardDisplay.getCardKey().getId()));
		}
		
		//position of the card in the deck
		if(cardOrderNumber > 0) {
			// Zero or negative order numbers are left out, so the form then carries no position.
			form.add("cardOrderNumber", String.valueOf(cardOrderNumber));
		}

		//execute the request
		cardKey = new SbExchangeRequest().execute("servlets/contentCreation", 
				HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>(form, requestHeaders), CardKey.class);

		//handle results
		return cardKey != null ? cardKey.getId() : -1;
	}

	/**
	 * True only when both sides are empty by sideEmpty's rules; one blank side next to a filled
	 * one does not count.
	 */
	private static boolean bothSidesEmpty(InputChunk frontSide, InputChunk backSide) {
		boolean frontSideEmpty = sideEmpty(frontSide);
		boolean backSideEmpty = sideEmpty(backSide);
		
		return frontSideEmpty && backSideEmpty;	
	}
	
	/**
	 * A side is empty when it is null, when it is text whose trimmed text is blank, or when it is
	 * image or audio whose trimmed URL is blank; any other subtype is never empty. Example: an
	 * IMAGE side with url "  " is empty, while an IMAGE side with a real URL and no text is not.
	 */
	private static boolean sideEmpty(InputChunk side) {
		boolean isEmpty = false;

		if(side == null) {
			isEmpty = true;
		} else if(side.getSubType().equals( ChunkBase.CHUNK_SUB_TYPE.TEXT ) && side.getText().trim().length() == 0) {
			//empty text
			isEmpty = true;
		} else if( (side.getSubType().equals( ChunkBase.CHUNK_SUB_TYPE.IMAGE) || 
					side.getSubType().equals( ChunkBase.CHUNK_SUB_TYPE.AUDIO)) && 
					side.getUrl().trim().length() == 0) {
			isEmpty = true;
		}
		return isEmpty;	
	}
	
	/**
	 * Creates a document and returns the server's key. When folderId is given, {folderId} is
	 * appended last and its value passed last, so the positional values still line up with the
	 * placeholders.
	 */
	public static DocumentKey addDocument(String token, String type, String name, String folderId) throws SbException {
		String method = "newDocument.{format}?type={type}&name={name}&token={token}";
	
		DocumentKey docKey;
		
		if(folderId != null) {
			method = method + "&folderId={folderId}";
			docKey = new SbPostRequest().execute(method, DocumentKey.class, "json", type, name, token, folderId);
		} else {
			docKey = new SbPostRequest().execute(method, DocumentKey.class, "json", type, name, token);
		}
		
		return docKey;
	}
	
	public static boolean updateDocument(String token, DocumentDisplay display) throws SbException {
		return updateDocument(token, display, -1);
	}
	
	/**
	 * Posts the document's name, anonymous flag and privacy and returns ok() of the reply. A
	 * folderId of -1, which the two-argument overload passes, leaves the folder out. Example: a
	 * PROTECTED document saved to folder 12 sends id, json, name, anonymous, PROTECTED, token,
	 * password, 12, matching the placeholders in order.
	 */
	public static boolean updateDocument(String token, DocumentDisplay display, int folderId) throws SbException {
		
		String method = "document/{docId}/update.{format}?name={name}&anonymous={anonymous}&privacy={privacy}&token={token}";
		
		List<Object> args = new ArrayList<Object>();		
		args.add(display.getDocumentKey().getId());
		args.add("json");
		args.add(display.getName());
		args.add(display.isAnonymous());
		args.add(display.getPrivacy().name());
		args.add(token);
		
		// Only protected documents carry a password; other privacy values send none.
		if(display.getPrivacy().equals(DocumentBase.DOC_PRIVACY.PROTECTED)) {
			method = method + "&password={password}";
			args.add(display.getPassword());
		}
		
		if(folderId != -1) {
			method = method + "&folderId={folderId}";
			args.add(folderId);
		}
		
		return ok(new SbPostRequest().execute(method, String.class, args));
	}
	
	public static void documentEditComplete(String token, String docId) throws SbException {
		new SbPutRequest().execute("document/{docId}/completeEdit.{format}?token={token}", docId, "json", token);
	}
	
	/**
	 * Deletes a card by posting delete=1 with the document and card ids to the content servlet.
	 * Success means the server echoed a key whose id equals cardId: for cardId "42", a reply id of
	 * 42 gives true, while a null reply or any other id gives false.
	 */
	public static boolean deleteCard(String token, String documentId, String cardId) throws SbException {
		CardKey cardKey = null;
		
		//setup the headers
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.set("Cookie", "applicationName=ANDROID;format=json;token="+token);
		requestHeaders.set("sb-token", token);
		requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		//need to create a multi part request
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<String, Object>();

		form.add("documentId", documentId);
		form.add("cardId", cardId);
		form.add("delete", "1");
		
		//execute the request
		cardKey = new SbExchangeRequest().execute("servlets/contentCreation", 
				HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>(form, requestHeaders), CardKey.class);
		
		return (cardKey != null && cardKey.getId().equals(Integer.parseInt(cardId))) ? true : false;
	}
	
	
	//get the image or audio file and add it as a part to the request
	private static void handleImagesAndAudio(InputChunk chunk, MultiValueMap<String, Object> form, int SIDE) {
		//chunk actually has a subtype?
		if(chunk.getSubType() != null && (chunk.getSubType().equals( ChunkBase.CHUNK_SUB_TYPE.IMAGE) || 
			chunk.getSubType().equals( ChunkBase.CHUNK_SUB_TYPE.AUDIO))) {
			
			//check for local file
			File file = new File(chunk.getUrl().replaceAll("file:", ""));
			// Every "file:" is removed from the URL to form a path, so "file:/sdcard/a.jpg"
			// becomes "/sdcard/a.jpg". An existing file is attached directly as audio or handed to
			// addChunkImage as an image.
			if(file.exists()) {
				//check for audio first
				if(chunk.getSubType().equals( ChunkBase.CHUNK_SUB_TYPE.AUDIO)) {
					if(SIDE == FRONT_SIDE) {
						// Audio is sent as the raw file through FileSystemResource, under
						// cardaudio for the front and cardaudioback for the back.
						form.add("cardaudio", new FileSystemResource(file) );
					} else {
						form.add("cardaudioback", new FileSystemResource(file) );
					}
				} else {
					addChunkImage(chunk, form, SIDE);
				}
			} else if(chunk != null && chunk.getUrl() != null && MediaUtils.isLocalUrl(chunk.getUrl())) {
				// A URL with no file on disk that MediaUtils still reports as local is read
				// through addChunkImage.
				addChunkImage(chunk, form, SIDE);
			} else {
				//this might be an external image
				if (chunk.getUrl() != null && chunk.getUrl().toLowerCase(Locale.getDefault()).startsWith("http") ) {
						if(SIDE == FRONT_SIDE) {
							form.add("externalImageUrl", chunk.getUrl());
						} else {
							form.add("externalImageUrlBack", chunk.getUrl());
						}
				}
			}
		}
	}

	/**
	 * Scales the image down with ImageUtils, compresses it as JPEG at quality 75 and adds it as a
	 * named byte part under cardimage or cardimageback. If the bitmap is null or reading throws
	 * IOException, no image part is added and the card is sent without it; the exception is only
	 * logged.
	 */
	private static void addChunkImage(InputChunk chunk, MultiValueMap<String, Object> form, int SIDE) {
		Bitmap bitmap;
		try {
			bitmap = ImageUtils.getSmallerImageForUpload(SbApplication.getAppContext(), Uri.parse(chunk.getUrl()));
		
			if(bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
				ByteArrayResource bar;
				
				String partialName;
				if(chunk.getText() !=null){
					 partialName=chunk.getText();
				}
				else{
					// Without chunk text, the current time in milliseconds forms the name, giving
					// android_image_<millis>_1.jpg.
					partialName=Long.toString(System.currentTimeMillis());
				}
				bar = new NamedByteArrayResource(baos.toByteArray(), "android_image_" +partialName + "_1.jpg", "image/jpg");

				if(SIDE == FRONT_SIDE) {
					form.add("cardimage", bar );
				} else {
					form.add("cardimageback", bar );
				}
			}
		} catch(IOException e) {
			Log.e("EditNewDeck", e.getMessage());
		}
	}

	/**
	 * A plain ByteArrayResource reports no filename; this subclass returns the given name so the
	 * multipart part carries a file name, and passes the type string on as the resource
	 * description.
	 */
	private static class NamedByteArrayResource extends ByteArrayResource {

		private String filename;

		NamedByteArrayResource(byte[] res, String name, String description) {
			super(res, description);

			filename = name;
		}

		@Override
		public String getFilename() throws IllegalStateException {
			return filename;
		}
	}
}
