package com.sb.data.client.communication;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * The channel a pending communication is sent through.
 */
public enum CommunicationTypeEnum implements Serializable, IsSerializable {
	EMAIL, SMS, PUSH
}
