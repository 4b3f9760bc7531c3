/*
 * Input chunk of type CARD: the sub-type constructor passes CARD and the given sub-type up to
 * InputChunk.
 */
package com.sb.data.client.document.chunk;

import com.sb.data.client.webservice.WebServiceValue;

@WebServiceValue("cardChunk")
public class CardChunk extends InputChunk {
  private static final long serialVersionUID = 1L;

  public CardChunk() {
  }

  public CardChunk(CHUNK_SUB_TYPE subType) {
    super(CHUNK_TYPE.CARD, subType);
  }
}
