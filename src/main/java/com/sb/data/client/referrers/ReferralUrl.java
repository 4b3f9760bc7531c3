/*
 * Wraps a URL string for links that carry referral data. Instances come only from the fixed
 * constants and the static factories, because the constructor is private. Document links are built
 * from the lower-cased document type and the key's id; e.g. type "Quiz" with id 7 gives a path
 * ending in /notes/note/n/quiz/7.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.structure.GroupKey;

import java.io.Serializable;

/**
 * An URL that includes referrer information
 * 
 *
 */
public class ReferralUrl implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	
	public static final ReferralUrl HELLO = new ReferralUrl("http://www.studynotes.example/hello/hello.html");
	public static final ReferralUrl HOME = new ReferralUrl("http://www.studynotes.example");
	public static final ReferralUrl HELLO_INDEX = new ReferralUrl("http://www.studynotes.example/hello/");
	
	private String url;
	
	public static ReferralUrl getDocumentReferralURL(DocumentBase doc) {
		return new ReferralUrl("http://www.studynotes.example/notes/note/n/" + doc.getType().toString().toLowerCase() + "/" + doc.getDocumentKey().getId());
	}
	/**
	 * Generates a URL without the addition of the domain
	 * E.g. "/notes/note/n/sbf/123"
	 */
	public static ReferralUrl getDocumentReferralURLWithoutDomain(DocumentDisplay doc){
	  return new ReferralUrl("/notes/note/n/" + doc.getType().toString().toLowerCase() + "/" + doc.getDocumentKey().getId());
	}

	/**
	 * Same format from raw values; the type is lower-cased, so a null type or id throws.
	 */
	public static ReferralUrl getDocumentReferralURL(String type, Integer id) {
		return new ReferralUrl("http://www.studynotes.example/notes/note/n/" + type.toLowerCase() + "/" + id.toString());
	}

	/**
	 * Prefixes the group id with G, so id 15 gives the query value course/G15. This URL already
	 * has a query string, so getShareLink adds its parameters after &.
	 */
	public static ReferralUrl getInviteClassmateUrl(GroupKey groupKey) {
		return new ReferralUrl("http://www.studynotes.example/?site=course/G" + groupKey.getId());
	}
	
	private ReferralUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Returns the exact URL, which getShareLink starts from.
	 */
	@Override
	public String toString() {
		return url;
	}
}
