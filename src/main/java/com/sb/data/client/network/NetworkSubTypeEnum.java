package com.sb.data.client.network;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Kind of school. The name is sent as networkSubType and read back with valueOf.
 */
public enum NetworkSubTypeEnum implements Serializable, IsSerializable {
	UNIVERSITY,
	HIGH_SCHOOL;
}
