package com.sb.data.client.network;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Kind of network. The name is sent as networkType when a new school is requested.
 */
public enum NetworkTypeEnum implements Serializable, IsSerializable {
	SCHOOL;
}
