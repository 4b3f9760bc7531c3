/*
 * Holds one premium-account event for a user: its type and subtype, when it happened, the amount
 * and how it was paid, and the level, period and recurrence involved. As an Entity it reports id
 * as its key, and activityDate defaults to the construction time. The document key is published as
 * document. Several fields, such as subtype, gift code and payment type, have no serialization
 * annotations in this class.
 */
package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.math.BigDecimal;
import java.util.Date;

@LegacyType("com.sb.data.client.user.billing.PremiumRecord")
@WebServiceValue("premiumRecord")
public class PremiumRecord
	extends Entity
	implements WebServiceObject
{
	private static final long serialVersionUID = 1L;

	@Override
	public EntityKey getEntityKey()
	{
		// Returns the private id field; this class itself declares no way to set it.
		return this.id;
	}

	public PremiumRecord()			{}
	private EntityKey id;
	private PremiumEventType type;
	private PremiumEventSubtype subtype;

	/**
	 * Defaults to the moment the record object is built; setActivityDate replaces it.
	 */
	private Date activityDate = new Date();
	private UserKey user;
	private DocumentKey premiumDocument;
	private Integer priceId;
	private String giftCode;
	private BigDecimal amount;
	private String authCode;
	private String detail;
	private PremiumTransactionType priceType;
	/**
	 * The same PaymentType that PaymentDetails fixes at creation, such as CREDIT_CARD, GOOGLE or
	 * IOS.
	 */
	private PaymentType paymentType;
	private PremiumLevel level;
	/**
	 * These three fields have the same types and getter names as the three fields
	 * PremiumPurchaseDescription uses for equals.
	 */
	private int timePeriod;
	private boolean recurring;

	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}

	/**
	 * Published as document rather than premiumDocument for both JSON and web-service output.
	 */
	@JsonProperty("document")
	@WebServiceValue("document")
	public DocumentKey getPremiumDocument() {
		return premiumDocument;
	}

	public void setPremiumDocument(DocumentKey premiumDocument) {
		this.premiumDocument = premiumDocument;
	}

	@JsonProperty("activityDate")
	@WebServiceValue("activityDate")
	public Date getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}

	@JsonProperty("type")
	@WebServiceValue("type")	
	public PremiumEventType getType() {
		return type;
	}

	public void setType(PremiumEventType type) {
		this.type = type;
	}

	public PremiumEventSubtype getSubtype() {
		return subtype;
	}

	public void setSubtype(PremiumEventSubtype subtype) {
		this.subtype = subtype;
	}

	public Integer getPriceId() {
		return priceId;
	}

	public void setPriceId(Integer priceId) {
		this.priceId = priceId;
	}

	public String getGiftCode() {
		return giftCode;
	}

	public void setGiftCode(String giftCode) {
		// Upper-cases the same way GiftCodeDisplay.setGiftCode does, and null stays null.
		this.giftCode = (giftCode != null)
			? giftCode.toUpperCase()
			: null;
	}

	@JsonProperty("amount")
	@WebServiceValue("amount")	
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public PremiumTransactionType getPriceType() {
		return priceType;
	}

	public void setPriceType(PremiumTransactionType priceType) {
		this.priceType = priceType;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	@JsonProperty("level")
	@WebServiceValue("level")
	public PremiumLevel getLevel() {
		return level;
	}

	public void setLevel(PremiumLevel level) {
		this.level = level;
	}

	@JsonProperty("timePeriod")
	@WebServiceValue("timePeriod")
	public int getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	@JsonProperty("recurring")
	@WebServiceValue("recurring")
	public boolean isRecurring() {
		return recurring;
	}

	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}
}
