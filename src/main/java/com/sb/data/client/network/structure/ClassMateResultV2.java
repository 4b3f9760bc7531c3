package com.sb.data.client.network.structure;

import com.sb.data.client.user.UserDisplayV2;

/**
 * One entry of a classmates lookup: key is "classmates" for a member of the same class or
 * "coursemates" for a member of another class of the same course, value is the user.
 */
public class ClassMateResultV2 {

	private String key;
	private UserDisplayV2 value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public UserDisplayV2 getValue() {
		return value;
	}

	public void setValue(UserDisplayV2 value) {
		this.value = value;
	}
}
