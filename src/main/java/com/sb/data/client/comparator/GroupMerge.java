/*
 * Records one group-level merge result. It holds either a group paired with a master family, or a
 * duplicate group paired with a master group, plus the folder merges and the master, duplicate and
 * final textbook lists. The constructor chosen decides which pairing is filled, setters fill the
 * rest, and description prints whatever is present to standard output. It implements both
 * Serializable and GWT's IsSerializable so it can be sent over RPC.
 */
package com.sb.data.client.comparator;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBook;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupMerge implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private boolean duplicate;
	private boolean userInBothGroups;
	/**
	 * No constructor creates this list, so it must be supplied through setFolderMerge before
	 * addFolderMergeToList is used.
	 */
	private List<FolderMerge> folderMerge;
	private FamilyDisplay masterFamily;
	private GroupDisplay newAddition;
	private List<TextBook> masterTextBookList;

	private List<TextBook> finalTextBookList;
	private GroupDisplay masterGroup;
	private FamilyDisplay duplicateFamily;
	private GroupDisplay duplicateGroup;
	private List<TextBook> duplicateTextBookList;

	public FamilyDisplay getDuplicateFamily() {
		return duplicateFamily;
	}

	public void setDuplicateFamily(FamilyDisplay duplicateFamily) {
		this.duplicateFamily = duplicateFamily;
	}

	/**
	 * Leaves finalTextBookList null, unlike the other two constructors, so call
	 * setFinalTextBookList before addTextBookToFinalList when using this one.
	 */
	public GroupMerge() {

	}

	
	/**
	 * Prints the fields that are set to standard output and skips each null one. The family line
	 * falls back to the title when the full name is null.
	 */
	public void description(){
		if (masterFamily != null) {
			if(masterFamily.getFullName()!=null){
				System.out.println("MasterFamily: " + masterFamily.getFullName() + "\n");
			}
			else{
				System.out.println("MasterFamily: " + masterFamily.getTitle() + "\n");
			}
		}
		if (folderMerge != null) {
			for (FolderMerge folders : folderMerge) {
				// Each FolderMerge entry needs both existing folders set, because their names are
				// read without a null check.
				System.out.println("Existing duplicate folder: " + folders.getExistingDuplicateFolder().getName());
				System.out.println("Existing master folder: " + folders.getExistingMasterFolder().getName());
			}
		}
		if (newAddition != null) {
			System.out.println("New Addition: " + newAddition.getName() + "\n");
		}
		if (masterGroup != null) {
			System.out.println("Master Group: " + masterGroup.getName() + "\n");
		}
		if (duplicateGroup != null) {
			System.out.println("Duplicate Group: " + duplicateGroup.getName() + "\n");
		}
		// A textbook list is printed only when it holds at least two books, so a one-book list
		// prints nothing. The duplicate and final lists below follow the same rule.
		if(masterTextBookList!=null && masterTextBookList.size()>1){
			System.out.println("Master List of Text Books: " + "\n");
			for(TextBook book : masterTextBookList){
				System.out.println(book.getTitle()+ "\n");
			}
		}
		if(duplicateTextBookList!=null && duplicateTextBookList.size()>1){
			System.out.println("Duplicate List of Text Books: " + "\n");
			for(TextBook book : duplicateTextBookList){
				System.out.println(book.getTitle()+ "\n");
			}
		}
		if(finalTextBookList!=null && finalTextBookList.size()>1){
			System.out.println("FinalTextBookList List of Text Books: " + "\n");
			for(TextBook book : finalTextBookList){
				System.out.println(book.getTitle()+ "\n");
			}
		}
	}
	
	/**
	 * Fills the family-and-added-group pairing and leaves masterGroup and duplicateGroup null. It
	 * also starts an empty final textbook list.
	 */
	public GroupMerge(boolean duplicate, FamilyDisplay master, GroupDisplay newAdd) {
		this.duplicate = duplicate;
		this.masterFamily = master;
		this.newAddition = newAdd;
		this.finalTextBookList = new ArrayList<TextBook>();
	}

	/**
	 * Fills the duplicate-and-master group pairing and leaves masterFamily and newAddition null.
	 * Java picks between this overload and the one above by the static type of the second
	 * argument: FamilyDisplay or GroupDisplay.
	 */
	public GroupMerge(boolean duplicate, GroupDisplay duplicateGroup, GroupDisplay master) {
		this.duplicate = duplicate;
		this.duplicateGroup = duplicateGroup;
		this.masterGroup = master;
		this.finalTextBookList = new ArrayList<TextBook>();
	}

	/**
	 * Appends with no checks, so null books and repeated books are both kept.
	 */
	public void addTextBookToFinalList(TextBook book) {
		finalTextBookList.add(book);
	}

	public List<TextBook> getMasterTextBookList() {
		return masterTextBookList;
	}

	public void setMasterTextBookList(List<TextBook> masterTextBookList) {
		this.masterTextBookList = masterTextBookList;
	}

	public List<TextBook> getDuplicateTextBookList() {
		return duplicateTextBookList;
	}

	public void setDuplicateTextBookList(List<TextBook> duplicateTextBookList) {
		this.duplicateTextBookList = duplicateTextBookList;
	}

	public List<TextBook> getFinalTextBookList() {
		return finalTextBookList;
	}

	public void setFinalTextBookList(List<TextBook> finalTextBookList) {
		this.finalTextBookList = finalTextBookList;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}

	public FamilyDisplay getMasterFamily() {
		return masterFamily;
	}

	public void setMasterFamily(FamilyDisplay masterFamily) {
		this.masterFamily = masterFamily;
	}

	public GroupDisplay getNewAddition() {
		return newAddition;
	}

	public void setNewAddition(GroupDisplay newAddition) {
		this.newAddition = newAddition;
	}

	public GroupDisplay getDuplicateGroup() {
		return duplicateGroup;
	}

	public void setDuplicateGroup(GroupDisplay duplicateGroup) {
		this.duplicateGroup = duplicateGroup;
	}

	public GroupDisplay getMasterGroup() {
		return masterGroup;
	}

	public void setMasterGroup(GroupDisplay masterGroup) {
		this.masterGroup = masterGroup;
	}
	
	public boolean isUserInBothGroups() {
		return userInBothGroups;
	}

	public void setUserInBothGroups(boolean userIsInBothGroups) {
		this.userInBothGroups = userIsInBothGroups;
	}

	public List<FolderMerge> getFolderMerge() {
		return folderMerge;
	}

	public void setFolderMerge(List<FolderMerge> folderMerge) {
		this.folderMerge = folderMerge;
	}
	
	/**
	 * A null argument is ignored, but if folderMerge itself is still null this throws a
	 * NullPointerException.
	 */
	public void addFolderMergeToList(FolderMerge folderMergeToAdd){
		if(folderMergeToAdd!=null)
			folderMerge.add(folderMergeToAdd);
	}
}
