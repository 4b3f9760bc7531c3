/*
 * Holds one pair of folders for a group merge: the folder from the duplicate group and the master
 * group's folder it merges into. Both are plain mutable references with no checks, so either may
 * be null.
 */
package com.sb.data.client.comparator;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.storage.FolderDisplay;

import java.io.Serializable;

/**
 * A folder of the duplicate group paired with the folder of the master group it merges into.
 */
public class FolderMerge implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private FolderDisplay existingDuplicateFolder;
	private FolderDisplay existingMasterFolder;

	/**
	 * The no-argument constructor lets serializers build an empty instance and fill it through the
	 * setters; both folders stay null until then.
	 */
	public FolderMerge() {

	}

	public FolderMerge(FolderDisplay existingDuplicateFolder, FolderDisplay existingMasterFolder) {
		this.existingDuplicateFolder = existingDuplicateFolder;
		this.existingMasterFolder = existingMasterFolder;
	}

	public FolderDisplay getExistingDuplicateFolder() {
		return existingDuplicateFolder;
	}

	public void setExistingDuplicateFolder(FolderDisplay existingDuplicateFolder) {
		this.existingDuplicateFolder = existingDuplicateFolder;
	}

	public FolderDisplay getExistingMasterFolder() {
		return existingMasterFolder;
	}

	public void setExistingMasterFolder(FolderDisplay existingMasterFolder) {
		this.existingMasterFolder = existingMasterFolder;
	}
}
