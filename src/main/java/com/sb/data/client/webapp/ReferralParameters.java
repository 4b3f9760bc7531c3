package com.sb.data.client.webapp;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Holds referral and tracking values as plain strings and ints so they pass through both GWT RPC
 * and Java serialization; nothing is checked when set.
 */
public class ReferralParameters implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;

    private String site;

    private String utm_campaign;

    private String utm_source;

    private String utm_medium;

    private String utm_content;

    private String utm_term;

    private String tempEmail;

    private String tempUniName;

    /**
     * Reads 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int tempUniId;

    private String tempName;

    private String inviteEmail;

    private String premiumEvent;

    private String coupon;

    /**
     * The SEO ID fields are kept as raw strings and their getters parse on every read, so bad
     * input fails quietly at read time, not at set time.
     */
    private String SEOSchoolID;

    private String SEODocID;

    private String SEOClassID;



    public String getTempEmail() {
        return tempEmail;
    }

    public void setTempEmail(final String email) {
        this.tempEmail = email;
    }

    public String getTempUniName() {
        return tempUniName;
    }

    public void setTempUniName(final String uniName) {
        this.tempUniName = uniName;
    }

    public int getTempUniId() {
        return tempUniId;
    }

    public void setTempUniId(final int uniID) {
        this.tempUniId = uniID;
    }


    /**
     * @return the site
     */
    public String getSite() {
        return site;
    }

    /**
     * @param site the site to set
     */
    public void setSite(final String site) {
        this.site = site;
    }

    /**
     * @return the utm_campaign
     */
    public String getUtmCampaign() {
        return utm_campaign;
    }

    /**
     * @param utmCampaign the utm_campaign to set
     */
    public void setUtmCampaign(final String utmCampaign) {
        this.utm_campaign = utmCampaign;
    }

    /**
     * @return the utm_source
     */
    public String getUtmSource() {
        return utm_source;
    }

    /**
     * @param utmSource the utm_source to set
     */
    public void setUtmSource(final String utmSource) {
        this.utm_source = utmSource;
    }

    /**
     * @return the utm_medium
     */
    public String getUtmMedium() {
        return utm_medium;
    }

    /**
     * @param utmMedium the utm_medium to set
     */
    public void setUtmMedium(final String utmMedium) {
        this.utm_medium = utmMedium;
    }

    /**
     * @return the utm_content
     */
    public String getUtmContent() {
        return utm_content;
    }

    /**
     * @param utmContent the utm_content to set
     */
    public void setUtmContent(final String utmContent) {
        this.utm_content = utmContent;
    }

    /**
     * @return the utm_term
     */
    public String getUtmTerm() {
        return utm_term;
    }

    /**
     * @param utmTerm the utm_term to set
     */
    public void setUtmTerm(final String utmTerm) {
        this.utm_term = utmTerm;
    }



    /**
     * @param tempName
     */
    public void setTempName(final String tempName) {
        this.tempName = tempName;
    }

    public String getTempName() {
        return tempName;
    }


    public String getInviteEmail() {
        return inviteEmail;
    }

    public void setInviteEmail(final String inviteEmail) {
        this.inviteEmail = inviteEmail;
    }

    public String getPremiumEvent() {
        return premiumEvent;
    }

    public void setPremiumEvent(final String premiumEvent) {
        this.premiumEvent = premiumEvent;
    }

    /**
     * @return the coupon
     */
    public String getCoupon() {
        return coupon;
    }

    /**
     * @param coupon the coupon to set
     */
    public void setCoupon(final String coupon) {
        this.coupon = coupon;
    }

    /**
     * @return the SEOSchoolID
     */
    public Integer getSEOSchoolID() {
        return getInteger(SEOSchoolID);
    }

    /**
     * @param seoSchool the SEOSchoolID to set
     */
    public void setSEOSchoolID(final String seoSchool) {
        this.SEOSchoolID = seoSchool;
    }

    /**
     * @return the SEODocID
     */
    public Integer getSEODocID() {
        return getInteger(SEODocID);
    }

    /**
     * @param seoDoc the SEODocID to set
     */
    public void setSEODocID(final String seoDoc) {
        this.SEODocID = seoDoc;
    }

    /**
     * @return the SEOClassID
     */
    public Integer getSEOClassID() {
        return getInteger(SEOClassID);
    }

    /**
     * @param seoClass the SEOClassID to set
     */
    public void setSEOClassID(final String seoClass) {
        this.SEOClassID = seoClass;
    }

    /**
     * Parses an int ID, returning null for null, empty, non-numeric or out-of-range input, since
     * every exception is swallowed. Examples: "42" gives 42, " 42" gives null because no trimming
     * is done, and "99999999999" gives null.
     */
    public Integer getInteger(final String id) {

        Integer thisInt = 0;
        // Start from null, not 0, so a failed parse returns null instead of a valid-looking zero.
        thisInt = null;
        try{
            thisInt = Integer.parseInt(id);
        }catch(final Exception e){}

        return thisInt;

    }
}
