/*
 * Loads a document's detail container, from the server when online and from the silent lookup
 * otherwise, then unlocks premium for non-study-guide documents in some app builds.
 */
package com.calnorel.loader;

import android.app.Activity;

import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDetails;
import com.calnorel.exception.SbException;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Utils;

public class DocumentDetailContainerLoader extends SbAsyncTaskLoader<DocumentDetailContainer> {
  private final String token;
  private int          documentId;

  public DocumentDetailContainerLoader(Activity context, String token, int documentId) {
    super(context, true);
    this.token = token;
    this.documentId = documentId;
  }

  public DocumentDetailContainer load() throws SbException {
    DocumentDetailContainer container;

    if (NetworkReceiver.isOnline()) {
      container = Documents.findDetail(token, documentId);
    } else {
      // The offline lookup takes the document id as a string.
      container = Documents.findDetailSilently(token, Integer.toString(documentId));
    }

    // Applies only when Utils.isEduApp() or Utils.isAmazon() is true; each nested null check skips
    // the unlock rather than failing, and study guides keep their premium flag as loaded.
    if (container != null && (Utils.isEduApp() || Utils.isAmazon())) {
      DocumentDisplay document = container.getDocumentDisplay();
      if (document != null && !document.isStudyGuide()) {
        DocumentUserDetails userDetails = container.getUserDetails();
        if (userDetails != null) {
          userDetails.setPremiumUnlocked(true);
        }
      }
    }

    return container;
  }
}
