package com.sb.data.client;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A node of a material tree: an ITEM (a document) or a CONTAINER (a folder or a group) holding
 * child nodes.
 */
public interface ContentNode {

	public enum NODE_TYPE implements Serializable, IsSerializable {
		ITEM, CONTAINER
	}

	public enum CONTAINER_TYPE implements Serializable, IsSerializable {
		GROUP, FOLDER
	}

	public enum SIZE_UNIT_TYPE implements Serializable, IsSerializable {
		CARDS, ITEMS, PAGES, KBYTES
	}

	NODE_TYPE getNodeType();

	EntityKey getKey();

	GroupKey getGroupKey();

	String getName();

	Date getCreatedOn();

	/**
	 * Null for an ITEM node.
	 */
	CONTAINER_TYPE getContainerType();

	/**
	 * Null for a CONTAINER node.
	 */
	DocumentBase.DOC_TYPE getItemType();

	DocumentBase.DOC_SUB_TYPE getItemSubType();

	UserKey getOwner();

	/**
	 * The size counted in {@link #getSizeUnits()}, or null when the node has no size.
	 */
	Integer getSize();

	SIZE_UNIT_TYPE getSizeUnits();

	List<ContentNode> getChildNodes();

	boolean isLastMMD();
}
