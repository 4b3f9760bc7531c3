/*
 * Two gender values, serializable through both Java serialization and GWT RPC.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum GenderEnum implements Serializable, IsSerializable {
	MALE,
	FEMALE;
}
