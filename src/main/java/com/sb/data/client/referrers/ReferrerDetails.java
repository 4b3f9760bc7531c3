/*
 * Entity describing a referrer: its key, status, type, owning user and a like reason, all exposed
 * as JSON properties. Its referrer key doubles as the entity key. The static helpers build share
 * links by appending utm query parameters to a ReferralUrl, with the referrer's key id prefixed by
 * REF as the term.
 */
package com.sb.data.client.referrers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

@LegacyType(value = "com.sb.data.client.referrers.ReferrerDetails")
public class ReferrerDetails extends Entity {
  private static final long serialVersionUID = 1L;

  private static final String REFFERER_PREFIX = "REF";
	private ReferrerKey refKey;
	private ReferrerStatusEnum referrerStatus;
  private ReferrerTypeEnum referrerType;
  private UserKey userKey;
  private String likeReason;

  public ReferrerDetails() {
  }

  /**
   * Creates a referrer with only its key set; the other fields stay null.
   */
  public ReferrerDetails(int referrerId) {
    this.refKey = new ReferrerKey(referrerId);
  }

  @Override
  public EntityKey getEntityKey() {
    return this.refKey;
  }

  @JsonProperty
  public ReferrerKey getReferrerKey() {
    return refKey;
  }

  public void setReferrerKey(ReferrerKey refKey) {
    this.refKey = refKey;
  }

  @JsonProperty
  public ReferrerStatusEnum getReferrerStatus() {
    return referrerStatus;
  }

  public void setReferrerStatus(ReferrerStatusEnum referrerStatus) {
    this.referrerStatus = referrerStatus;
  }

  @JsonProperty
  public ReferrerTypeEnum getReferrerType() {
    return referrerType;
  }

  public void setReferrerType(ReferrerTypeEnum referrerType) {
    this.referrerType = referrerType;
  }

  @JsonProperty
  public UserKey getUserKey() {
    return userKey;
  }

  public void setUserKey(UserKey userKey) {
    this.userKey = userKey;
  }

  @JsonProperty
  public String getLikeReason() {
    return likeReason;
  }

  public void setLikeReason(String likeReason) {
    this.likeReason = likeReason;
  }

  /**
   * Determines which parameters will be included in the URL.
   */
  public static String getShareLink(
      ReferralUrl url, ReferralCampaign campaign, ReferralSource source, ReferralMedium medium,
      ReferralContent content, ReferrerDetails referrer) {
    // Chooses ? or & by whether the URL already has a query string, so the constants get ? while
    // invite URLs get &.
    StringBuilder buffer = new StringBuilder(url.toString());

    // Does the URL already have a query string?
    if (buffer.indexOf("?") < 0) buffer.append("?");
    else buffer.append("&");

    // Start adding query params
    buffer.append("utm_campaign=").append(campaign);
    buffer.append("&utm_source=").append(source);
    buffer.append("&utm_medium=").append(medium);
    // Campaign, source and medium are always appended; content and term are added only when given.
    // E.g. a URL with no query, campaign C, source S, medium M, no content and referrer id 42
    // gives ?utm_campaign=C&utm_source=S&utm_medium=M&utm_term=REF42.
    if (content != null) buffer.append("&utm_content=").append(content);
    if (referrer != null) buffer.append("&utm_term=").append(getReferrerTerm(referrer));

    return buffer.toString();
  }

  /**
   * Needs a referrer with a key set; e.g. key id 42 gives REF42.
   */
  public static String getReferrerTerm(ReferrerDetails referrer) {
    return REFFERER_PREFIX + referrer.getReferrerKey().getId();
  }


}
