/*
 * Runs server-side searches over documents, classes, users, networks, groups and interests. Most
 * calls take a query plus limit and offset path segments for paging. They return a result parsed
 * from a raw class token, so the generic element type in each signature is not checked by the
 * request. Values are passed in placeholder order: path segments first, then format, token and
 * query.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.GroupSearchResult;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Search extends SbAbstractOpenApi {

    private static final String TAG = Search.class.getSimpleName();

    public static SearchResult<DocumentDisplay> searchDocuments(String token,
                                                                String query,
                                                                int limit,
                                                                int offset) throws SbException {

        // limit and offset are path segments and the query is a query-string value after the
        // token, so limit 20 and offset 40 give "search/documents/20/40.json?token=...&query=...".
        String path = "search/documents/{limit}/{offset}.{format}?token={token}&query={query}";
        return new SbGetRequest().execute(path, SearchResult.class, limit, offset, FORMAT, token,
                query);
    }

    public static SearchResult<FamilyDisplay> searchClasses(String token,
                                                            String query,
                                                            int limit,
                                                            int offset) throws SbException {
        // Uses the same shape as the document search, with the classes segment.
        String path = "search/classes/{limit}/{offset}.{format}?token={token}&query={query}";
        return new SbGetRequest().execute(path, SearchResult.class, limit, offset, FORMAT, token,
                query);
    }

    public static SearchResult<FamilyDisplay> searchForAddClasses(String token,
                                                                  String query,
                                                                  int limit,
                                                                  int offset) throws SbException {
        // Same as searchClasses, with addClass=true
        String path =
                "search/classes/{limit}/{offset}" +
                        ".{format}?token={token}&query={query}&addClass=true";
        return new SbGetRequest().execute(path, SearchResult.class, limit, offset, FORMAT, token,
                query);
    }

    public static SearchResult<UserSearchContainer> searchUsers(String token,
                                                                String query,
                                                                int limit,
                                                                int offset) throws SbException {
        // Uses the same paging shape for users; per the signature, each result row is a
        // UserSearchContainer.
        String path = "search/users/{limit}/{offset}.{format}?token={token}&query={query}";
        return new SbGetRequest().execute(path, SearchResult.class, limit, offset, FORMAT, token,
                query);

    }

    public static SearchResult<NetworkDisplay> searchNetworks(String token,
                                                              String query,
                                                              int limit,
                                                              int offset) throws SbException {
        // Uses the same paging shape for networks.
        String path = "search/networks/{limit}/{offset}.{format}?token={token}&query={query}";
        return new SbGetRequest().execute(path, SearchResult.class, limit, offset, FORMAT, token,
                query);
    }

    public static SearchResultContainer<GroupSearchResult> searchGroups(String token,
                                                                        String query,
                                                                        int networkId,
                                                                        int limit,
                                                                        int offset)
            throws SbException {
        // Groups are scoped to one network: networkId is the first path segment, ahead of limit
        // and offset, and the result is a SearchResultContainer rather than a SearchResult.
        String path =
                "search/groups/{networkId}/{limit}/{offset}.{format}?token={token}&query" +
                        "={query}";
        return new SbGetRequest().execute(path, SearchResultContainer.class, networkId, limit,
                offset, FORMAT, token, query);
    }

    /**
     * Queries the server and searches for interests matching the query.
     *
     * @param token User's authorization token
     * @param query Search string used to find matching interests
     * @return A list of interests that match the query string
     * @throws SbException
     */
    public static List<InterestSearchResult> searchInterests(String token,
                                                             String query) throws SbException {
        // There is no paging here: the interest search sends only format, token and query, and
        // returns a plain list.
        String path = "interests/search.{format}?token={token}&query={query}";
        return new SbGetRequest().execute(path, List.class, FORMAT, token, query);
    }

}
