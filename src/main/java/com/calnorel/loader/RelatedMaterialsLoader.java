/*
 * Fetches the documents recommended for a folder, calling the backend with the fixed arguments 50
 * and 0. Only the results filed under the "MY_INTEREST" key of the returned map are kept, as a
 * flat document list.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.search.DocumentSearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Recommendations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads related materials
 */
public class RelatedMaterialsLoader extends SbAsyncTaskLoader<List<DocumentDisplay>> {

    private final String token;
    private final String folderId;

    public RelatedMaterialsLoader(Context context, String token, String folderId) {
        super(context, true);
        this.token = token;
        this.folderId = folderId;
    }

    @Override
    public List<DocumentDisplay> load() throws SbException {
        return extractDocumentListFromMap(
        		Recommendations.getRecommendedDocumentsByInterest(token, folderId, 50, 0)
        );
    }

    private static List<DocumentDisplay> extractDocumentListFromMap(Map<String, SearchResultContainer<DocumentSearchResult>> map) {
        List<DocumentDisplay> list = new ArrayList<DocumentDisplay>();
        // A null map or a missing "MY_INTEREST" entry gives an empty list rather than null;
        // entries under any other key are ignored.
        if (map != null) {
        	SearchResultContainer<DocumentSearchResult> interestResults = map.get("MY_INTEREST");
        	if (interestResults != null) {
        		for (DocumentSearchResult docResult : interestResults.getResults()) {
        			// Each search result is unwrapped to its DocumentDisplay, keeping the order
        			// the backend returned.
        			list.add(docResult.getWrappedObject());
        		}
        	}
        }
        return list;
    }
}
