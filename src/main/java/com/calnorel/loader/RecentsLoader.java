/*
 * Loads the user's recent documents and turns them into content nodes. When the request fails but
 * a cache is available, it uses the cached data and attaches the error to the result.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.search.RecentItem;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Documents;

import java.util.ArrayList;
import java.util.List;

public class RecentsLoader extends SbAsyncTaskLoader<List<ContentNode>> {

    private final String token;

    public RecentsLoader(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public List<ContentNode> load() throws SbException {
        List<RecentItem> queryList = null;
        try {
            queryList = Documents.getRecentDocuments(token);
        } catch (SbHttpUsingCacheException e) {
            // The cast is unchecked; a cache exception with no result leaves the list null, so an
            // empty list is returned along with the exception.
            if (e.getResult() != null) {
                queryList = (List<RecentItem>) e.getResult();
            }
            // The base class attaches this exception to the data this load returns.
            setException(e);
        }
        List<ContentNode> resultList = new ArrayList<ContentNode>();
        if (queryList != null) {
            for (RecentItem item : queryList) {
            	// Items with progress above 0 are copied into a DocumentUserDisplay that carries
            	// the progress and graph URL; all other items are added as their plain document,
            	// so one list mixes both kinds.
            	if (item.getScoringProgress() > 0) {
            		DocumentUserDisplay doc = new DocumentUserDisplay();
            		doc.updateFrom(item.getDoc());
            		doc.setScoringProgress(item.getScoringProgress());
            		doc.setProgressGraphURL(item.getProgressGraphURL());
            		resultList.add(doc);
            	}
            	else {
            		resultList.add(item.getDoc());
            	}
            }
        }
        return resultList;
    }

}
