package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Whether a class or interest folder is current or was archived by the user.
 */
public enum FolderStatusEnum implements Serializable, IsSerializable {
	CURRENT,
	ARCHIVED;
}
