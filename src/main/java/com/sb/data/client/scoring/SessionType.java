package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * How cards are studied. The name is a path segment of the session endpoints.
 */
public enum SessionType implements Serializable, IsSerializable {
	FLASHCARDS,
	QUIZ,
	REVIEW,
	PREVIEW;
}
