package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.detail.UserAddress;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * User Billing Information
 */
@LegacyType("com.sb.data.client.user.billing.UserBillingInfo")
@WebServiceValue("userBillingInfo")
public class UserBillingInfo extends Entity implements Serializable, IsSerializable, WebServiceObject {
    /**
     * Changing this value makes previously serialized instances fail to deserialize under Java
     * serialization.
     */
    private static final long serialVersionUID = 122782635781897308L;

    /**
     * Also serves as the entity key returned by getEntityKey.
     */
    private UserKey userKey;

    private boolean quickPurchaser;

    private boolean premium;

    private String giftCode;

    private boolean sendReceipts;

    private int cardExpYear;

    private int cardExpMonth;

    private String cardLastFour;

    private String cardCode;

    private Date premiumStartDate;

    private Date premiumEndDate;

    private Date lastBillDate;

    private Date nextBillDate;

    private UserAddress address;

    /**
     * Null when unset; no scale or rounding is applied here.
     */
    private BigDecimal renewalPrice;

    private PremiumState premiumState;

    private PremiumLevel premiumLevel;

    private String subscriptionId;

    private String skuId;

    private String paymentProfileId;

    /**
     * Held by reference: setReceipts stores the caller's list and getReceipts returns that same
     * list, or null if never set.
     */
    private List<PremiumRecord> receipts;

    private int lastPurchaseTimePeriod;

    /**
     * Starts false, the same as the Java default; exposed through hasAccessAllStudyGuides.
     */
    private boolean accessAllStudyGuides = false;

	/**
	 * @return the userKey
	 */
	public UserKey getUserKey() {
		return userKey;
	}

	/**
	 * @param userKey the userKey to set
	 */
	public void setUserKey(final UserKey userKey) {
		this.userKey = userKey;
	}

	/**
	 * @return the quickPurchaser
	 */
	@JsonProperty("quickPurchaser")
	@WebServiceValue("quickPurchaser")
	public boolean isQuickPurchaser() {
		// The JsonProperty value, not the method name, fixes the JSON key. Keep these strings when
		// renaming a getter, or the serialized key changes.
		return quickPurchaser;
	}

	/**
	 * @param quickRegistration the quickPurchaser to set
	 */
	public void setQuickPurchaser(final boolean quickRegistration) {
		this.quickPurchaser = quickRegistration;
	}

	/**
	 * @return the premium
	 */
	@JsonProperty("premium")
	@WebServiceValue("premium")
	public boolean isPremium() {
		return premium;
	}

	/**
	 * @param premiumAccount the premium to set
	 */
	public void setPremium(final boolean premiumAccount) {
		this.premium = premiumAccount;
	}

	/**
	 * @return the address
	 */
	public UserAddress getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(final UserAddress address) {
		this.address = address;
	}

	/**
	 * @return the premiumStartDate
	 */
	@JsonProperty("premiumStartDate")
	@WebServiceValue("premiumStartDate")
	public Date getPremiumStartDate() {
		return premiumStartDate;
	}

	/**
	 * @param premiumStartDate the premiumStartDate to set
	 */
	public void setPremiumStartDate(final Date premiumStartDate) {
		this.premiumStartDate = premiumStartDate;
	}

	/**
	 * @return the receipts
	 */
	@JsonProperty("receipts")
	@WebServiceValue("receipts")
	public List<PremiumRecord> getReceipts() {
		return receipts;
	}

	/**
	 * @param receipts the receipts to set
	 */
	public void setReceipts(final List<PremiumRecord> receipts) {
		this.receipts = receipts;
	}

	/**
	 * @return the nextBillDate
	 */
	@JsonProperty("nextBillDate")
	@WebServiceValue("nextBillDate")
	public Date getNextBillDate() {
		return nextBillDate;
	}

	/**
	 * @param nextBillDate the nextBillDate to set
	 */
	public void setNextBillDate(final Date nextBillDate) {
		this.nextBillDate = nextBillDate;
	}

	/**
	 * @return the premiumEndDate
	 */
	@JsonProperty("premiumEndDate")
	@WebServiceValue("premiumEndDate")
	public Date getPremiumEndDate() {
		return premiumEndDate;
	}

	/**
	 * @param premiumEndDate the premiumEndDate to set
	 */
	public void setPremiumEndDate(final Date premiumEndDate) {
		this.premiumEndDate = premiumEndDate;
	}

	/**
	 * @return the subscriptionId
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * @param subscriptionId the subscriptionId to set
	 */
	public void setSubscriptionId(final String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	/**
	 * @return the paymentProfileId
	 */
	public String getPaymentProfileId() {
		return paymentProfileId;
	}

	/**
	 * @param paymentProfileId the paymentProfileId to set
	 */
	public void setPaymentProfileId(final String paymentProfileId) {
		this.paymentProfileId = paymentProfileId;
	}

	/**
	 * @return the renewalPrice
	 */
	@JsonProperty("renewalPrice")
	@WebServiceValue("renewalPrice")
	public BigDecimal getRenewalPrice() {
		return renewalPrice;
	}

	/**
	 * @param renewalPrice the renewalPrice to set
	 */
	public void setRenewalPrice(final BigDecimal renewalPrice) {
		this.renewalPrice = renewalPrice;
	}

	/**
	 * @return the giftCode
	 */
	public String getGiftCode() {
		return giftCode;
	}

	/**
	 * @param giftCode the giftCode to set
	 */
	public void setGiftCode(final String giftCode) {
		this.giftCode = giftCode;
	}

	/**
	 * @return the sendReceipts
	 */
	public boolean isSendReceipts() {
		return sendReceipts;
	}

	/**
	 * @param sendReceipts the sendReceipts to set
	 */
	public void setSendReceipts(final boolean sendReceipts) {
		this.sendReceipts = sendReceipts;
	}

	/**
	 * @return the cardExpYear
	 */
	public int getCardExpYear() {
		return cardExpYear;
	}

	/**
	 * @param cardExpYear the cardExpYear to set
	 */
	public void setCardExpYear(final int cardExpYear) {
		this.cardExpYear = cardExpYear;
	}

	/**
	 * @return the cardExpMonth
	 */
	public int getCardExpMonth() {
		return cardExpMonth;
	}

	/**
	 * @param cardExpMonth the cardExpMonth to set
	 */
	public void setCardExpMonth(final int cardExpMonth) {
		this.cardExpMonth = cardExpMonth;
	}

	/**
	 * @return the cardLastFour
	 */
	public String getCardLastFour() {
		return cardLastFour;
	}

	/**
	 * @param cardLastFour the cardLastFour to set
	 */
	public void setCardLastFour(final String cardLastFour) {
		this.cardLastFour = cardLastFour;
	}

	/**
	 * @return the lastBillDate
	 */
	@JsonProperty("lastBillDate")
	@WebServiceValue("lastBillDate")
	public Date getLastBillDate() {
		return lastBillDate;
	}

	/**
	 * @param lastBillDate the lastBillDate to set
	 */
	public void setLastBillDate(final Date lastBillDate) {
		this.lastBillDate = lastBillDate;
	}

	/**
	 * @return the cardCode
	 */
	public String getCardCode() {
		return cardCode;
	}

	/**
	 * @param cardCode the cardCode to set
	 */
	public void setCardCode(final String cardCode) {
		this.cardCode = cardCode;
	}

	/**
	 * @return the skuId
	 */
	@JsonProperty("skuId")
	@WebServiceValue("skuId")
	public String getSkuId() {
		return skuId;
	}

	/**
	 * @param skuId the skuId to set
	 */
	public void setSkuId(final String skuId) {
		this.skuId = skuId;
	}

	/* (non-Javadoc)
	 * @see com.sb.data.client.Entity#getEntityKey()
	 */
	@Override
	public EntityKey getEntityKey() {
		// The entity's identity is the user key itself, so it is null until setUserKey is called
		// and changes with it.
		return userKey;
	}

	/**
	 * Builds a new CreditCard on every call from the stored card fields; editing the result does
	 * not change this object.
	 */
	public CreditCard getCreditCard() {
		CreditCard c = new CreditCard();
		c.setCardCode(this.cardCode);
		// An unset month or year arrives as 0, the int default.
		c.setCardExpMonth(this.cardExpMonth);
		c.setCardExpYear(this.cardExpYear);
		// The card's number is set from cardLastFour; this object stores no other card number.
		c.setCardNumber(this.cardLastFour);
		return c;
	}

	/**
	 * @return the premiumState
	 */
	@JsonProperty("premiumState")
	@WebServiceValue("premiumState")
	public PremiumState getPremiumState() {
		return premiumState;
	}

	/**
	 * @param premiumState the premiumState to set
	 */
	public void setPremiumState(final PremiumState premiumState) {
		this.premiumState = premiumState;
	}

	/**
	 * @return the premiumLevel
	 */
	@JsonProperty("premiumLevel")
	@WebServiceValue("premiumLevel")
	public PremiumLevel getPremiumLevel() {
		return premiumLevel;
	}

	/**
	 * @param premiumLevel the premiumLevel to set
	 */
	public void setPremiumLevel(final PremiumLevel premiumLevel) {
		this.premiumLevel = premiumLevel;
	}

	/**
	 * @return the lastPurchaseTimePeriod
	 */
	@JsonProperty("lastPurchaseTimePeriod")
	@WebServiceValue("lastPurchaseTimePeriod")
	public int getLastPurchaseTimePeriod() {
		return lastPurchaseTimePeriod;
	}

	/**
	 * @param lastPurchaseTimePeriod the lastPurchaseTimePeriod to set
	 */
	public void setLastPurchaseTimePeriod( final int lastPurchaseTimePeriod ) {
		this.lastPurchaseTimePeriod = lastPurchaseTimePeriod;
	}


	/**
	 * Derived, with no backing field or setter: true exactly when nextBillDate is set, so clearing
	 * nextBillDate is what turns this false.
	 */
	@WebServiceValue("recurringBilling")
	public boolean isRecurringBilling(){
		return (this.nextBillDate != null) ? true : false;
	}

	/**
	 * A "has" prefix is not a bean getter name, so this JsonProperty is what lets Jackson see the
	 * property under this key.
	 */
	@JsonProperty("accessAllStudyGuides")
	@WebServiceValue("accessAllStudyGuides")
	public boolean hasAccessAllStudyGuides() {
		return accessAllStudyGuides;
	}

	public void setAccessAllStudyGuides(boolean accessAllStudyGuides) {
		this.accessAllStudyGuides = accessAllStudyGuides;
	}


}
