/*
 * Associates a platform string with a list of GroupedCount entries and can flatten that list into
 * a lookup map.
 */
package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformGroupedCounts implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private List<GroupedCount> groupedCounts;
	private String platform;

	public void setGroupedCounts(List<GroupedCount> groupedCounts) {
		this.groupedCounts = groupedCounts;
	}

	public List<GroupedCount> getGroupedCounts() {
		return groupedCounts;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

	/**
	 * Builds a grouping-to-count map from the list, which must be set; when two entries share a
	 * grouping the later one wins, e.g. [(a,1),(a,3)] gives {a=3}.
	 */
	public static Map<String, Integer> getGroupedCountsMap(
			PlatformGroupedCounts platformGroupedCounts) {
		HashMap<String, Integer> groupedCountsMap = new HashMap<String, Integer>();
		for (GroupedCount groupedCount : platformGroupedCounts
				.getGroupedCounts()) {
			groupedCountsMap.put(groupedCount.getGrouping(),
					groupedCount.getCount());
		}
		return groupedCountsMap;
	}

}
