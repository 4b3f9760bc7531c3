package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * The count of one grouping (for example one day or one type) within a platform's counts.
 */
public class GroupedCount implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private String grouping;
	private Integer count;

	public String getGrouping() {
		return grouping;
	}

	public void setGrouping(String grouping) {
		this.grouping = grouping;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

}
