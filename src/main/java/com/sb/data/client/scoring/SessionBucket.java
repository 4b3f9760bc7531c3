package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * What a study session draws its cards from: one document or a whole folder. The name is a path
 * segment of the session endpoints.
 */
public enum SessionBucket implements Serializable, IsSerializable {
	DOCUMENT,
	FOLDER;
}
