package com.sb.data.client.document.chunk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.client.utils.StringClientUtils;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * An uploaded file: where the original is stored, its name, extension and size.
 */
@LegacyType("com.sb.data.client.document.chunk.FileChunk")
@WebServiceValue("fileChunk")
public class FileChunk extends ChunkBase {
  private static final long serialVersionUID = 1L;

  private String originalURL;
  private String originalName;
  private String extension;
  private int sizeKB;
  private String signature;

  /**
   * The type is FILE; the sub type is left unset.
   */
  public FileChunk() {
    this.type = CHUNK_TYPE.FILE;
  }

  @JsonProperty("originalURL")
  @WebServiceValue("originalURL")
  public String getOriginalURL() {
    return originalURL;
  }

  public void setOriginalURL(String originalURL) {
    this.originalURL = originalURL;
  }

  @JsonProperty("originalName")
  @WebServiceValue("originalName")
  public String getOriginalName() {
    return originalName;
  }

  public void setOriginalName(String originalName) {
    this.originalName = originalName;
  }

  /**
   * Without the dot, e.g. "pdf".
   */
  @JsonProperty("extension")
  @WebServiceValue("extension")
  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  @JsonProperty("sizeKB")
  @WebServiceValue("sizeKB")
  public int getSizeKB() {
    return sizeKB;
  }

  public void setSizeKB(int sizeKB) {
    this.sizeKB = sizeKB;
  }

  /**
   * The version signature of the stored file, which changes when the file does.
   */
  @JsonProperty("signature")
  @WebServiceValue("signature")
  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  /**
   * A file chunk is empty when it points at no file.
   */
  @Override
  public boolean isEmpty() {
    return StringClientUtils.isEmpty(originalURL);
  }
}
