/*
 * Static, stateless helpers for client file names and media URLs: thumbnail URLs get a size suffix
 * before the extension, document type and subtype map to a style name, names are rewritten to
 * URL-safe characters with one dot, names are shortened for display, and a chunk subtype is chosen
 * from a URL's extension or last path segment.
 */
package com.sb.client.utils;

import com.sb.data.client.common.ExtensionVerifier;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentBase.DOC_SUB_TYPE;
import com.sb.data.client.document.DocumentBase.DOC_TYPE;
import com.sb.data.client.document.chunk.ChunkBase.CHUNK_SUB_TYPE;

public class ClientFileUtils {

	public enum THUMBS {
		FLASHCARD_400, PROFILE_50,
	}

	private static final String THUMB_400_STRING = "-thumb400";
	private static final String THUMB_50_STRING = "-thumb50";

	/**
	 * Printable ASCII bounds used by cleanFilename; '~' is also listed in URL_UNSAFE, so it is
	 * replaced even though it is the upper bound.
	 */
	private static final char URL_MAX = '~';
	private static final char URL_MIN = '!';
	private static final String URL_RESERVED = "$&+,/:;=?@";
	private static final String URL_UNSAFE = " \"<>#%{}|\\^~[]`";

	/**
	 * A null URL yields an empty string. The suffix is added only when it does not already sit
	 * just before the extension: for "a/b.png" the check compares -1 with 7-4-9=-6 and gives
	 * "a/b-thumb400.png", while for "a/b-thumb400.png" both sides are 3, so it comes back
	 * unchanged.
	 */
	public static String getThumbImage(String imgURL, THUMBS type) {
		if (imgURL != null) {
			String ext = imgURL
					.substring(imgURL.lastIndexOf("."));

			switch (type) {
			case FLASHCARD_400:
				if (imgURL.indexOf(THUMB_400_STRING) != imgURL.length()
						- ext.length() - THUMB_400_STRING.length())
					imgURL = imgURL.replace(ext, THUMB_400_STRING + ext);
				break;
			case PROFILE_50:
				if (imgURL.indexOf(THUMB_50_STRING) != imgURL.length()
						- ext.length() - THUMB_50_STRING.length()) {
					imgURL = imgURL.replace(ext, THUMB_50_STRING + ext);
				}
				break;
			}
		} else
			imgURL = "";

		return imgURL;
	}

	public static String getExtensionStyleName(DocumentBase document) {
		return getExtensionStyleName(document.getType(), document.getSubType());
	}

	/**
	 * Any type other than FILE or DECK gives "unknown". A deck with subtype MM_INCLUSIVE gives
	 * "deck mm_inclusive" with a space, STUDY_GUIDE gives "deck-study_guide" with a hyphen, and
	 * any other deck subtype gives plain "deck".
	 */
	public static String getExtensionStyleName(DOC_TYPE type, DOC_SUB_TYPE subType) {
		String style = "unknown";

		switch (type) {
		case FILE:
			style = "file-" + subType.toString().toLowerCase();
			break;
		case DECK:
			style = "deck";
			if (subType != null && subType.equals(DOC_SUB_TYPE.MM_INCLUSIVE))
				style = style + " " + subType.name().toLowerCase();
			else if (subType != null
					&& subType.equals(DOC_SUB_TYPE.STUDY_GUIDE))
				style = style
						+ "-"
						+ subType.name().toLowerCase();
			break;
		}

		return style;

	}

	/**
	 * Null comes back as null. Every character outside '!'..'~' or in either set becomes '_', then
	 * all dots but the last are dropped: "my file.v2.txt" becomes "my_file.v2.txt" and then
	 * "my_filev2.txt".
	 */
	public static String cleanFilename(String name) {
		String filename;

		if (name == null)
			filename = name;
		else {
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);

				// URL safe
				boolean inRange = (c >= URL_MIN && c <= URL_MAX);
				boolean unReserved = URL_RESERVED.indexOf(c) < 0; // inverted
																	// because
																	// this says
																	// whether
																	// reserved
																	// char
				boolean safe = URL_UNSAFE.indexOf(c) < 0; // same as above

				if (inRange && unReserved && safe)
					result.append(c); // it is safe
				else
					result.append('_'); // rep char
			}

			filename = result.toString();

			int lastDot = filename.lastIndexOf('.');
			if (lastDot > 0) {
				int firstDot = filename.indexOf('.');

				while (firstDot != lastDot) {
					filename = filename.replaceFirst("\\.", "");
					lastDot = filename.lastIndexOf('.');
					firstDot = filename.indexOf('.');
				}
			}
		}

		return filename;
	}

	/**
	 * fileName must be non-null. Below 6 it is a plain cut. Otherwise the last 4 characters are
	 * kept after "..", so the result is length long, e.g. ("presentation.pptx", 10) gives
	 * "pres..pptx".
	 */
	public static String truncate(String fileName, int length) {
		if (length < 6 && fileName.length() > length)
			fileName = fileName.substring(0, length);
		else if (fileName.length() > length)
			fileName = fileName.substring(0, length - 6) + ".."
					+ fileName.substring(fileName.length() - 4, fileName.length());
		return fileName;
	}

	/**
	 * With no dot the whole URL is taken as the extension. Audio is tested before image, and
	 * anything matching neither, including an empty extension, is VIDEO.
	 */
	public static CHUNK_SUB_TYPE getMediaChunkType(String mediaURL) {
		String extension = mediaURL.substring(mediaURL.lastIndexOf('.') + 1);

		if (ExtensionVerifier.isValidAudioExtension(extension))
			return CHUNK_SUB_TYPE.AUDIO;
		else if (ExtensionVerifier.isValidPicExtension(extension))
			return CHUNK_SUB_TYPE.IMAGE;
		else
			return CHUNK_SUB_TYPE.VIDEO;
	}

	/**
	 * Same as getMediaChunkType except that a last path segment starting with "equation" wins
	 * before any extension check.
	 */
	public static CHUNK_SUB_TYPE getMediaChunkTypeEquation(String mediaURL) {
		if (mediaURL.substring(mediaURL.lastIndexOf('/') + 1).startsWith(
				"equation"))
			return CHUNK_SUB_TYPE.EQUATION;

		String extension = mediaURL.substring(mediaURL.lastIndexOf('.') + 1);

		if (ExtensionVerifier.isValidAudioExtension(extension))
			return CHUNK_SUB_TYPE.AUDIO;
		else if (ExtensionVerifier.isValidPicExtension(extension))
			return CHUNK_SUB_TYPE.IMAGE;
		else
			return CHUNK_SUB_TYPE.VIDEO;
	}

}
