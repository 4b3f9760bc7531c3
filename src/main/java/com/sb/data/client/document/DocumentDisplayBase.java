/*
 * Adds creator and original group display objects to a document. Each setter also writes the
 * matching key in DocumentBase, so the display object and its key stay in step.
 */
package com.sb.data.client.document;

import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.user.UserDisplay;

public class DocumentDisplayBase extends DocumentBase {

	private static final long serialVersionUID = 1L;

	private UserDisplay creator;
	private GroupDisplay originalGroup;

	public DocumentDisplayBase() {

	}

	public DocumentDisplayBase(int id) {
		super(id);
	}

	public UserDisplay getCreator() {
		return creator;
	}

	public void setCreator(UserDisplay creator) {
		this.creator = creator;
		// A null creator leaves any existing creatorKey in place. setOriginalGroup, by contrast,
		// clears the group key when given null.
		if (creator != null) {
			super.setCreatorKey(creator.getUserKey());
		}
	}

	public GroupDisplay getOriginalGroup() {
		return originalGroup;
	}

	public void setOriginalGroup(GroupDisplay originalGroup) {
		this.originalGroup = originalGroup;
		super.setOriginalGroupKey(originalGroup != null ? originalGroup
				.getGroupKey() : null);
	}

	/**
	 * The base copy runs first. The setters then overwrite the copied creator and group keys with
	 * those taken from the display objects, when those objects are present.
	 */
	public void updateFrom(DocumentDisplayBase doc) {
		super.updateFrom(doc);
		this.setCreator(doc.getCreator());
		this.setOriginalGroup(doc.getOriginalGroup());
	}

}
