/*
 * Holds the criteria for an advanced search on top of the base SearchFilter. It keeps sets of
 * books, families, groups, networks and subjects to include, and sets of groups, families, users
 * and networks to exclude. It also keeps document, sub-type and idea type sets, card and page
 * bounds, a date range, and flags such as fuzzy matching or count-only. Callers fill it through
 * setters and add/remove helpers, and search code reads it back through the getters. The
 * collection getters return the stored sets themselves, so changing a returned set changes the
 * filter.
 */
package com.sb.data.client.search;

import com.sb.data.client.asset.TextBook;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.ideagraph.Idea;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.user.UserKey;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AdvancedSearchFilter extends SearchFilter {


    /**
     * Field initializers run after super() returns and before this body, so docTypes already
     * exists here and a new filter starts with DECK and FILE selected.
     */
    public AdvancedSearchFilter() {
        super();
        docTypes.add(DocumentBase.DOC_TYPE.DECK);
        docTypes.add(DocumentBase.DOC_TYPE.FILE);

    }

	private static final long serialVersionUID = 1L;
    
    Set<TextBook> books = new HashSet<TextBook>();	
	Set<FamilyKey> families = new HashSet<FamilyKey>();
	Set<GroupKey> groups = new HashSet<GroupKey>();
	Set<NetworkKey> networks = new HashSet<NetworkKey>();
	Set<SubjectKey> subjects = new HashSet<SubjectKey>();
	Set<DocumentBase.DOC_TYPE> docTypes = new HashSet<DocumentBase.DOC_TYPE>();
	Set<DocumentBase.DOC_SUB_TYPE> docSubTypes = new HashSet<DocumentBase.DOC_SUB_TYPE>();
	Set<Idea.IDEA_TYPE> ideaTypes = new HashSet<Idea.IDEA_TYPE>();
	/**
	 * The four bounds start at -1 and are stored boxed, but this class assigns them only through
	 * int setters, so the int getters never unbox a null set from here.
	 */
	Integer cardMin = -1;
	Integer cardMax = -1;
	Integer pagesMin = -1;
	Integer pagesMax = -1;

    private Set<GroupKey> excludedGroups = new HashSet<GroupKey>();
    private Set<FamilyKey> excludedFamilies = new HashSet<FamilyKey>();
    private Set<UserKey> excludedUsers = new HashSet<UserKey>();
    private Set<NetworkKey> excludedNetworks = new HashSet<NetworkKey>();

	private boolean fuzzy = false;

	boolean countOnly = false;

	private boolean searchIdeas = true;
	
	private boolean allowHiddenNetworks = false;
	
	private boolean excludePairedContent = false;
	
	private boolean includeMyself = false;

	private boolean exactMatchNameQuery = false;
	
	/**
	 * Both dates stay null until setDate or the copy constructor assigns them, and this class
	 * always sets them as a pair.
	 */
	Date startDate;
	
	Date endDate;

	/**
	 * Assigns fields one by one, and each set is taken by reference, so the copy and the source
	 * share the same set objects: an add or remove on either shows in both. ideaTypes, subjects,
	 * the card and page bounds, allowHiddenNetworks, excludePairedContent, includeMyself and
	 * exactMatchNameQuery are not assigned here and keep their field defaults. The no-arg body is
	 * not run, but docTypes is replaced by the source's set anyway.
	 */
	public AdvancedSearchFilter(AdvancedSearchFilter filterCopy) {
		ascending=filterCopy.ascending;
		author=filterCopy.author;
		books=filterCopy.books;
		countOnly=filterCopy.countOnly;
		docSubTypes=filterCopy.docSubTypes;
		docTypes=filterCopy.docTypes;
		excludedFamilies=filterCopy.excludedFamilies;
		excludedGroups=filterCopy.excludedGroups;
		excludedUsers=filterCopy.excludedUsers;
		excludedNetworks=filterCopy.excludedNetworks;
		families=filterCopy.families;
		fuzzy=filterCopy.fuzzy;
		groups=filterCopy.groups;
		networks=filterCopy.networks;
		numOfRecords=filterCopy.numOfRecords;
		page=filterCopy.page;
		query=filterCopy.query;
		queryID=filterCopy.queryID;
		searchIdeas=filterCopy.searchIdeas;
		sort=filterCopy.sort;
		startDate=filterCopy.startDate;
		endDate=filterCopy.endDate;
	}

	public Set<TextBook> getBooks() {
		return books;
	}

	public void setBooks(Set<TextBook> books) {
		this.books = books;
	}

	public Set<FamilyKey> getFamilies() {
		return families;
	}

	public void setFamilies(Set<FamilyKey> family) {
		this.families = family;
	}

	public Set<GroupKey> getGroups() {
		return groups;
	}

	public void setGroups(Set<GroupKey> group) {
		this.groups = group;
	}
	
	public boolean isAllowHiddenNetworks() {
		return allowHiddenNetworks;
	}

	public Set<FamilyKey> getExcludedFamilies() {
		return excludedFamilies;
	}

	public void setExcludedFamilies(Set<FamilyKey> excludedFamilies) {
		this.excludedFamilies = excludedFamilies;
	}

	public Set<NetworkKey> getNetworks() {
		return networks;
	}

	public void setNetworks(Set<NetworkKey> networks) {
		this.networks = networks;
	}

	/**
	 * Reads the inherited query directly, so query must be non-null when this is called.
	 */
	public boolean queryIsEmpty(){
		return query.isEmpty();
	}

	public void setAllowHiddenNetworks(boolean allow) {
		this.allowHiddenNetworks = allow;	
	}
	
	/**
	 * Returns the same field as isAllowHiddenNetworks.
	 */
	public boolean allowHiddenNetworks() {
		return allowHiddenNetworks;
	}
	
	public void setExcludedGroups(Set<GroupKey> groupKeys) {
		this.excludedGroups = groupKeys;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Sets both ends of the range in one call, replacing any earlier range.
	 */
	public void setDate(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;		
	}

	
	/**
	 * Adds DECK, FILE, MEDIA and TEXT to the existing sets and keeps earlier entries. Because
	 * these are HashSets, repeated calls change nothing. It throws a NullPointerException if
	 * docTypes or ideaTypes was set to null beforehand.
	 */
	public void setDocSearch() {
		docTypes.add(DocumentBase.DOC_TYPE.DECK);
		docTypes.add(DocumentBase.DOC_TYPE.FILE);
		ideaTypes.add(Idea.IDEA_TYPE.MEDIA);
		ideaTypes.add(Idea.IDEA_TYPE.TEXT);
	}

	public Set<DocumentBase.DOC_TYPE> getDocTypes() {
		// Falls back to an immutable empty set when docTypes was set to null, so callers can
		// iterate without a null check. Adding to that fallback throws.
		return (docTypes != null ? docTypes : Collections.<DocumentBase.DOC_TYPE>emptySet());
	}
	public Set<GroupKey> getExcludedGroups() {
		return excludedGroups;
	}

	/**
	 * Returns the first element in HashSet iteration order, or null when the set is null or empty.
	 * After setExcludedFamily the set holds exactly one key, so that key comes back.
	 */
	public FamilyKey getExcludedFamily() {
		return excludedFamilies != null && !excludedFamilies.isEmpty() ? 
				excludedFamilies.iterator().next() : null;
	}

	/**
	 * Replaces all excluded families with this one key and recreates the set if it was nulled.
	 * Passing null stores a null element, which getExcludedFamily then returns.
	 */
	public void setExcludedFamily(FamilyKey familyKey) {
		if (excludedFamilies == null) {
			excludedFamilies = new HashSet<FamilyKey>();
		}
		excludedFamilies.clear();
		excludedFamilies.add(familyKey);
	}

	public void setFuzzy(boolean useFuzzy) {
		fuzzy = useFuzzy;
	}

	public boolean doFuzzySearch() {
		return fuzzy;
	}

	public void setDocTypes(Set<DocumentBase.DOC_TYPE> docTypes) {
		this.docTypes = docTypes;
	}

	/**
	 * Recreates the set if setDocTypes(null) cleared it, so the add does not fail. A type already
	 * present is ignored by the set.
	 */
	public void addDocType(DocumentBase.DOC_TYPE docType) {
		if (docTypes == null) {
			docTypes = new HashSet<DocumentBase.DOC_TYPE>();
		}
		docTypes.add(docType);
	}
	
	public void addIdeaType(Idea.IDEA_TYPE type) {
		if(ideaTypes == null) {
			ideaTypes = new HashSet<Idea.IDEA_TYPE>();
		}
		ideaTypes.add(type);
	}
	
	/**
	 * A null type is ignored, but unlike addDocType this needs docTypes to be non-null.
	 */
	public void removeDocType(DocumentBase.DOC_TYPE docType) {
		if (docType != null) {
			if (docTypes.contains(docType)) {
				docTypes.remove(docType);
			}
		}
	}

	public void setExcludedUsers(Set<UserKey> users) {
		excludedUsers = users;
	}

	public Set<UserKey> getExcludedUsers() {
		return excludedUsers;
	}

	public void setSearchIdeas(boolean searchIdeas) {
		this.searchIdeas = searchIdeas;
	}
	
	public boolean searchIdeas() {
		return searchIdeas;
	}

	public void setCountOnly(boolean countOnly) {
		this.countOnly = countOnly;
	}

	public boolean countOnly() {
		return countOnly;
	}

	public void setDocSubTypes(Set<DocumentBase.DOC_SUB_TYPE> subTypes) {
		this.docSubTypes = subTypes;
	}

	public void addDocSubType(DocumentBase.DOC_SUB_TYPE subType){
		if (docSubTypes == null) {
			docSubTypes = new HashSet<DocumentBase.DOC_SUB_TYPE>();
		}
		docSubTypes.add(subType);
	}

	/**
	 * Unlike removeDocType, this tolerates a null set, and it passes a null subType straight to
	 * remove.
	 */
	public void removeDocSubType(DocumentBase.DOC_SUB_TYPE subType){
		if (docSubTypes != null){
			docSubTypes.remove(subType);
		}
	}
	
	/**
	 * Uses the same null fallback as getDocTypes.
	 */
	public Set<DocumentBase.DOC_SUB_TYPE> getDocSubTypes(){
		return (docSubTypes != null ? docSubTypes : Collections.<DocumentBase.DOC_SUB_TYPE>emptySet());
	}
		
	public void setCardMax(int i) {
		this.cardMax = i;
	}
	
	public void setCardMin(int i) {
		this.cardMin = i;
	}
	
	public void setPagesMax(int i) {
		this.pagesMax = i;
	}
	
	public void setPagesMin(int i) {
		this.pagesMin = i;
	}
	
	public int getCardMax() {
		return this.cardMax;
	}
	
	public int getCardMin() {
		return this.cardMin;
	}
	
	public int getPagesMax() {
		return this.pagesMax;
	}
	
	public int getPagesMin() {
		return this.pagesMin;
	}
	
	public void setExcludedNetworks(Set<NetworkKey> excludedNetworks) {
		this.excludedNetworks = excludedNetworks;
	}

	public Set<NetworkKey> getExcludedNetworks() {
		return excludedNetworks;
	}

	public void setIdeaTypes(Set<Idea.IDEA_TYPE> ideaTypes) {
		this.ideaTypes = ideaTypes;
	}

	/**
	 * Returns the field as is, so unlike getDocTypes this can be null after setIdeaTypes(null).
	 */
	public Set<Idea.IDEA_TYPE> getIdeaTypes() {
		return ideaTypes;
	}

	public Set<SubjectKey> getSubjects() {
		return subjects;
	}

	public void setSubjects(Set<SubjectKey> subjects) {
		this.subjects = subjects;
	}

	public void setExcludePairedContent(boolean exclude) {
		this.excludePairedContent = exclude;		
	}
	
	public boolean isExcludePairedContent() {
		return this.excludePairedContent;
	}

	/**
	 * Only delegates to SearchFilter.setSort.
	 */
	@Override
	public void setSort(SortCategory sort) {
		super.setSort(sort);
	}

	public boolean isIncludeMyself() {
		return includeMyself;
	}

	public void setIncludeMyself(boolean includeMyself) {
		this.includeMyself = includeMyself;
	}

	public void setExactMatchNameQuery(boolean b) {
		this.exactMatchNameQuery = b;
	}
	
	public boolean isExactMatchNameQuery() {
		return exactMatchNameQuery;
	}
}
