/*
 * Search result that describes one folder or several folders merged together. It holds a folder
 * name, update time, user and document counts, the ids of the folders involved and a list of their
 * authors. Ids and authors are appended one at a time into lists created on first use. The first
 * author counts as the owner, whose folder key serves as the entity key. It reports
 * SearchType.FOLDERS and can be reduced to an InterestSearchResult that holds only the name and
 * counts.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.webservice.WebServiceResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * Search result class that contains folder information or aggregated 
 * folders information
 *
 */
public class FolderSearchResult extends SearchBase<MaterialEntity> implements WebServiceResult {
    
    private String folderName;
    private Date timeUpdated;
    private int numUsers;
    private int numDocuments;
    private List<Integer> folderIds;
    private List<FolderAuthorInfo> authors;
    
    @JsonProperty
    public String getFolderName() {
        return folderName;
    }
    
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    
    @JsonProperty
    public Date getTimeUpdated() {
        return timeUpdated;
    }
    
    public void setTimeUpdated(Date timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    @JsonProperty
    public int getNumUsers() {
        return numUsers;
    }

    public void setNumUsers(int numUsers) {
        this.numUsers = numUsers;
    }

    @JsonProperty
    public int getNumDocuments() {
        return numDocuments;
    }

    public void setNumDocuments(int numDocuments) {
        this.numDocuments = numDocuments;
    }

    @JsonProperty
    public List<Integer> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(List<Integer> folderIds) {
        this.folderIds = folderIds;
    }
    
    /**
     * Creates the list on first use, so folderIds stays null until an id is added or set.
     * Duplicate ids are kept.
     */
    public void addFolderId(Integer folderId) {
        if (this.folderIds == null) {
            this.folderIds = new ArrayList<Integer>();
        }
        folderIds.add(folderId);
    }

    @JsonProperty
    public List<FolderAuthorInfo> getAuthors() {
        return authors;
    }

    public void setAuthors(List<FolderAuthorInfo> authors) {
        this.authors = authors;
    }
    
    public void addAuthor(FolderAuthorInfo author) {
        if (this.authors == null) {
            this.authors = new ArrayList<FolderAuthorInfo>();
        }
        authors.add(author);
    }
    
    /**
     * The owner is whichever author sits at index 0, meaning the first one added or set; the
     * result is null when there are no authors.
     */
    public FolderAuthorInfo getOwnerDetails() {
        return (authors != null && !authors.isEmpty() ?  authors.get(0) : null);
    }

    @Override
    public EntityKey getEntityKey() {
        // Falls back to a new FolderKey(-1) when there is no owner, so a result without authors
        // still yields a key.
        return (this.getOwnerDetails() != null ? this.getOwnerDetails().getFolderKey() : new FolderKey(-1));
    }

    @Override
    public SearchType getType() {
        return SearchType.FOLDERS;
    }
    
    /**
     * Copies only the folder name and the two counts; folder ids, authors and update time are not
     * carried over.
     */
    public InterestSearchResult shortForm() {
    	InterestSearchResult result = new InterestSearchResult();
    	
    	result.setFolderName(this.getFolderName());
    	result.setNumDocuments(this.getNumDocuments());
    	result.setNumUsers(this.getNumUsers());
    	
    	return result;
    	
    }
}
