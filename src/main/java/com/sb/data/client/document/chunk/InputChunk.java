package com.sb.data.client.document.chunk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.client.utils.CardUtils;
import com.sb.client.utils.StringClientUtils;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * A chunk the user types or picks: HTML text plus an optional media url (image, audio or
 * equation image), as on one side of a card.
 */
@LegacyType("com.sb.data.client.document.chunk.InputChunk")
public class InputChunk extends ChunkBase {
  private static final long serialVersionUID = 1L;

  private String text;
  private String url;
  private boolean imageFill;

  public InputChunk() {
  }

  public InputChunk(CHUNK_TYPE type, CHUNK_SUB_TYPE subType) {
    super(type, subType);
  }

  @JsonProperty("text")
  @WebServiceValue("text")
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  @JsonProperty("url")
  @WebServiceValue("url")
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Whether the image is stretched to fill the side rather than fitted inside it.
   */
  @JsonProperty("imageFill")
  @WebServiceValue("imageFill")
  public boolean isImageFill() {
    return imageFill;
  }

  public void setImageFill(boolean imageFill) {
    this.imageFill = imageFill;
  }

  /**
   * Empty when the text shows nothing (only blanks, &amp;nbsp; and bare br/p/hr tags, see
   * CardUtils.isEmptyCardSide) and there is no url.
   */
  @Override
  public boolean isEmpty() {
    return CardUtils.isEmptyCardSide(text) && StringClientUtils.isEmpty(url);
  }
}
