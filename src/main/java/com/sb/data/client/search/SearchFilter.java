/*
 * Holds the parameters of one paged search: query text, an optional author restriction, a sort
 * category and direction, a page number, a page size and a query ID. By default it uses 50 records
 * per page, page 0, descending order by search score, and an empty query. getOffset turns page and
 * page size into a record offset, and getTokenizedSearchString turns the query into per-word
 * suffixed terms. queryID is left out of equals and hashCode, so filters that differ only in it
 * compare equal.
 */
package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.StringUtils;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

public class SearchFilter implements Serializable, IsSerializable {

  private static final long serialVersionUID = 1L;

  private static final int DEFAULT_RECORDS = 50;

  int numOfRecords = DEFAULT_RECORDS;
  SortCategory sort = SortCategory.SEARCH_SCORE;
  boolean ascending = false;
  int queryID = 0;
  int page = 0;
  String query;
  UserKey author;

  public SearchFilter() {
    // Starts with an empty, non-null query.
    this("");
  }

  public SearchFilter(final String query) {
    super();
    this.numOfRecords = DEFAULT_RECORDS;
    this.query = query;
    this.author = null;
  }

  @Override
  public int hashCode() {
    // Joins sort, ascending, page, numOfRecords, query and the author's id with commas and hashes
    // that string; a null author contributes an empty field.
    final StringBuilder builder = new StringBuilder();
    builder.append(this.sort).append(",").append(this.ascending).append(",").append(this.page);
    builder.append(",").append(this.numOfRecords).append(",").append(this.query);
    builder.append(",").append(this.author != null ? (Object) this.author.getId() : "");

    return builder.toString().hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    boolean equal = false;
    if (obj instanceof SearchFilter) {
      final SearchFilter filters = (SearchFilter) obj;
      equal = this.sort == filters.sort && this.ascending == filters.ascending && this.page == filters.page
          && this.numOfRecords == filters.numOfRecords;
      // Two null queries match, but a null query never matches a non-null one; the author check
      // below follows the same rule.
      equal = equal && (this.query == filters.query || this.query != null && filters.query != null && this.query.equals(filters.query));
      equal = equal && (this.author == filters.author || this.author != null && filters.author != null && this.author.equals(filters.author));
    }
    return equal;
  }

  public int getQueryID() {
    return this.queryID;
  }

  public void setQueryID(final int queryID) {
    this.queryID = queryID;
  }

  public String getQuery() {
    return this.query;
  }

  /**
   * Splits on single spaces and appends ~ to each piece when fuzzySearch is true, otherwise *;
   * "red car" gives "red~ car~" or "red* car*". Consecutive spaces yield empty pieces, so "a  b"
   * becomes "a* * b*".
   */
  public String getTokenizedSearchString(final boolean fuzzySearch) {
    String retVal;
    if (StringUtils.isNotEmpty(this.query)) {
      final StringBuilder buf = new StringBuilder();
      final String[] strings = this.query.split(" ");
      for (final String string : strings) {
        if (buf.length() > 0) {
          buf.append(" ");
        }
        buf.append(string).append(fuzzySearch ? "~" : "*");
      }
      retVal = buf.toString();
    } else {
      retVal = "";
    }
    return retVal;
  }

  public void setQuery(final String query) {
    this.query = query;
  }

  public int getPage() {
    return this.page;
  }

  public void setPage(final int page) {
    this.page = page;
  }

  /**
   * Page is zero-based and multiplied by page size: page 2 with 50 records gives offset 100.
   */
  public int getOffset() {
    return this.getPage() * this.getNumOfRecords();
  }

  public int getNumOfRecords() {
    return this.numOfRecords;
  }

  public void setNumOfRecords(final int numOfRecords) {
    this.numOfRecords = numOfRecords;
  }

  public SortCategory getSort() {
    return this.sort;
  }

  public void setSort(final SortCategory sort) {
    this.sort = sort;
  }

  public boolean isAscending() {
    return this.ascending;
  }

  public void setAscending(final boolean ascending) {
    this.ascending = ascending;
  }

  public void setAuthor(final UserKey author) {
    this.author = author;
  }

  public UserKey getAuthor() {
    return this.author;
  }

}
