package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * What a search looks for. Each SearchBase subclass reports one of these; recent searches carry
 * the type they were made with.
 */
public enum SearchType implements Serializable, IsSerializable {
	ANSWERS,
	DOCUMENTS,
	COURSES,
	PEOPLE,
	GROUPS,
	BOOKS,
	FOLDERS,
	NETWORKS,
	IDEAS;
}
