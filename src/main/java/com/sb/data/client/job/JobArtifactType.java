/*
 * Names the kinds of entity a Job can target and turns a name plus an id back into the matching
 * typed key. Job's message-body constructor finds the constant with valueOf and then calls
 * getArtifact with the parsed id.
 */
package com.sb.data.client.job;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBookKey;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.message.reminders.ReminderKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

public enum JobArtifactType implements Serializable, IsSerializable {

	DOCUMENT, USER, FAMILY, BOOK, CARD, REMINDER, GROUP, NETWORK, FOLDER;
	
	/**
	 * Every current constant has its own case, so default is reached only by a constant added
	 * without one; it then returns null, which Job would store as its key. For example,
	 * BOOK.getArtifact(12) returns a TextBookKey built with 12.
	 */
	public JobArtifact getArtifact(int id) {
		
		JobArtifact artifact;
		
		switch(this) {
		case DOCUMENT:
			artifact = new DocumentKey(id);		
			break;
		case USER:
			artifact = new UserKey(id);		
			break;
		case FAMILY:
			artifact = new FamilyKey(id);
			break;
		case BOOK:
			artifact = new TextBookKey(id);
			break;
		case CARD:
			artifact = new CardKey(id);
			break;
		case REMINDER:
			artifact = new ReminderKey(id);
			break;
		case GROUP:
			artifact = new GroupKey(id);
			break;
		case NETWORK:
			artifact = new NetworkKey(id);
			break;
		case FOLDER:
			artifact = new FolderKey(id);
			break;
		default:
			artifact = null;
			break;	
		}
		
		return artifact;	
	}
}
