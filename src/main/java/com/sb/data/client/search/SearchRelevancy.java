package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * How a search result relates to the searching user: from one of the user's classes (group) or
 * courses (family), authored independently, from a class using the same textbook, from one of the
 * user's departments (subject) or from one of the user's schools (network). Result lists show the
 * sections in this declaration order.
 */
public enum SearchRelevancy implements Serializable, IsSerializable {
	MY_GROUP,
	MY_FAMILY,
	CALNOREL,
	MY_TEXTBOOK,
	MY_SUBJECT,
	MY_NETWORK;
}
