/*
 * Gathers the outcome of comparing a master network with a duplicate one. It holds both networks,
 * their user counts, a report string, families to add, the per-group GroupMerge results as a set
 * and as a sorted list, and the duplicate users. Callers fill it through setters, add group
 * results one by one, and reset most of it with clearAll. No collection is created here, so each
 * one must be supplied before it is used. It is Serializable and GWT IsSerializable so it can be
 * sent over RPC.
 */
package com.sb.data.client.comparator;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class MergeNetwork implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These are boxed counts, so they stay null rather than 0 until set.
	 */
	private Integer duplicateTotalUsers;
	private Integer masterTotalUsers;
	private String report;
	private List<FamilyDisplay> newFamilyAdditions;
	private NetworkDisplay masterNetwork;
	private NetworkDisplay duplicateNetwork;
	private Set<GroupMerge> groupMergeResults;
	private boolean containsDuplicateGroup;
	private boolean addSubjectDataForFamilies;
	private List<GroupMerge> sortedGroupMerge;
	private List<UserKey> duplicateUsers;
	
	
	public List<GroupMerge> getSortedGroupMerge() {
		return sortedGroupMerge;
	}

	public void setSortedGroupMerge(List<GroupMerge> sortedGroupMerge) {
		this.sortedGroupMerge = sortedGroupMerge;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public Integer getDuplicateTotalUsers() {
		return duplicateTotalUsers;
	}

	public void setDuplicateTotalUsers(Integer duplicateTotalUsers) {
		this.duplicateTotalUsers = duplicateTotalUsers;
	}

	public Integer getMasterTotalUsers() {
		return masterTotalUsers;
	}

	public void setMasterTotalUsers(Integer masterTotalUsers) {
		this.masterTotalUsers = masterTotalUsers;
	}

	public List<FamilyDisplay> getNewFamilyAdditions() {
		return newFamilyAdditions;
	}

	public void setNewFamilyAdditions(List<FamilyDisplay> newFamilyAdditions) {
		this.newFamilyAdditions = newFamilyAdditions;
	}

	public NetworkDisplay getMasterNetwork() {
		return masterNetwork;
	}

	public void setMasterNetwork(NetworkDisplay masterNetwork) {
		this.masterNetwork = masterNetwork;
	}

	public NetworkDisplay getDuplicateNetwork() {
		return duplicateNetwork;
	}

	public void setDuplicateNetwork(NetworkDisplay duplicateNetwork) {
		this.duplicateNetwork = duplicateNetwork;
	}

	public Set<GroupMerge> getGroupMergeResults() {
		return groupMergeResults;
	}

	public void setGroupMergeResults(Set<GroupMerge> groupMergeResults) {
		this.groupMergeResults = groupMergeResults;
	}

	public boolean isContainsDuplicateGroup() {
		return containsDuplicateGroup;
	}

	public void setContainsDuplicateGroup(boolean containsDuplicateGroup) {
		this.containsDuplicateGroup = containsDuplicateGroup;
	}
	
	public boolean isAddSubjectDataForFamilies() {
		return addSubjectDataForFamilies;
	}

	public void setAddSubjectDataForFamilies(boolean addSubjectDataForFamilies) {
		this.addSubjectDataForFamilies = addSubjectDataForFamilies;
	}



	public List<UserKey> getDuplicateUsers() {
		return duplicateUsers;
	}

	public void setDuplicateUsers(List<UserKey> duplicateUsers) {
		this.duplicateUsers = duplicateUsers;
	}


	/**
	 * Leaves every reference field null and both flags false.
	 */
	public MergeNetwork() {
		
	}
	
	/**
	 * Silently drops the result when no set has been supplied. Whether a repeat is kept depends on
	 * the equality rules of the Set that was passed in.
	 */
	public void addGroupMergeToList(GroupMerge groupMerge){
		if(groupMergeResults != null)
			groupMergeResults.add(groupMerge);
	}
	
	/**
	 * Empties the two collections in place, so any caller holding the same set or list sees it
	 * emptied too. The report, the user counts, sortedGroupMerge and duplicateUsers are left
	 * unchanged.
	 */
	public void clearAll(){
		containsDuplicateGroup =  false;
		addSubjectDataForFamilies=false;
		masterNetwork = null;
		duplicateNetwork = null;
		if(groupMergeResults!=null)
			groupMergeResults.clear();
		
		if(newFamilyAdditions != null)
			newFamilyAdditions.clear();
	}
}
