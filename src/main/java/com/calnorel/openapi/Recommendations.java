package com.calnorel.openapi;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.search.DocumentSearchResult;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers for the recommendation endpoints. Each call lists its values in the order their
 * placeholders appear in the path, and FORMAT and token always come last.
 */
public class Recommendations extends SbAbstractOpenApi {

    /**
     * Get recommended documents for a group.
     *
     * @param token    The user's token
     * @param groupId  The group id
     * @param limit    Limit of documents
     * @param offset   Offset to use for paging
     * @return the recommended documents
     * @throws SbException SbException
     */
    public static SearchResult<DocumentDisplay> getRecommendedDocumentsByGroup(String token,
                                                                               String groupId,
                                                                               int limit,
                                                                               int offset) throws
            SbException {
        // Limit and offset are path segments here, not query parameters, so both are always sent.
        // Paging is by offset.
        String path =
                "recommendedDocumentsByGroup/{groupId}/{limit}/{offset}.{format}?token={token}";
        return new SbGetRequest()
                .execute(path, SearchResult.class, groupId, limit, offset, FORMAT, token);
    }

    /**
     * Get recommended documents for a Family.
     *
     * @param token    The user's token
     * @param familyId The family id
     * @param limit    Limit of documents
     * @param offset   Offset to use for paging
     * @return the recommended documents
     * @throws SbException SbException
     */
    public static SearchResult<DocumentDisplay> getRecommendedDocumentsByFamily(String token,
                                                                                String familyId,
                                                                                int limit,
                                                                                int offset) throws
            SbException {
        // Same shape as the group call, keyed by family id instead.
        String path =
                "recommendedDocumentsByFamily/{familyId}/{limit}/{offset}.{format}?token={token}";
        return new SbGetRequest()
                .execute(path, SearchResult.class, familyId, limit, offset, FORMAT, token);
    }

    /**
     * Get document recommendations for interests subscribed to in a user folder.
     *
     * @param token    The user's token
     * @param folderId The folder id of the user's folder
     * @param limit    Limit of documents per interest
     * @param offset   Offset to use for paging
     * @return A map of interests to their document recommendations.
     * @throws SbException
     */
    public static Map<String, SearchResultContainer<DocumentSearchResult>>
    getRecommendedDocumentsByInterest(String token, String folderId, int limit, int offset)
            throws SbException {
        // Unlike the calls above, limit and offset go in the query string, and the offset value is
        // sent under the name page. The limit applies to each interest separately.
        final String path =
                "folders/{folderId}/recommendedDocuments.{format}?limit={limit}&page={offset}&token" +
                        "={token}";
        // Returned as a raw HashMap, so keys and values are not checked against the declared
        // generic types at runtime.
        return new SbGetRequest().execute(path, HashMap.class, folderId, FORMAT, limit, offset,
                token);
    }

}
