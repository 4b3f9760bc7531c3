/*
 * Serializable holder for two counts, of objects and of users; the accessors use camel-case names
 * over the underscored fields, and both default to 0 until set.
 */
package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class ObjectUserCount implements Serializable,
		IsSerializable {
	private static final long serialVersionUID = 1L;

	private int num_objects;
	private int num_users;

	public int getNumUsers() {
		return num_users;
	}

	public void setNumUsers(int numUsers) {
		num_users = numUsers;
	}

	public int getNumObjects() {
		return num_objects;
	}

	public void setNumObjects(int numObjects) {
		num_objects = numObjects;
	}

}
