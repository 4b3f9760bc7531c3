/*
 * Describes a premium product offer: its level, time period and whether it recurs, plus prices,
 * product identifiers and optional campaign and store-product data. The shorter constructors chain
 * to the six-argument one, which drops recurringPrice for nonrecurring offers. equals and hashCode
 * depend only on premium level, recurring flag and time period, so offers that differ only in
 * price or product id compare equal. Most getters are annotated for JSON and web-service output,
 * and the setters are plain.
 */
package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.math.BigDecimal;

@LegacyType("com.sb.data.client.user.billing.PremiumPurchaseDescription")
	
	@WebServiceValue("premiumPurchaseDescription")

public class PremiumPurchaseDescription implements Serializable, IsSerializable, WebServiceObject
{

	private static final long serialVersionUID = 1L;
	
	@Expose
	@SerializedName("@type")
	private String			Type;
	private PremiumLevel	premiumLevel;
	private int				timePeriod;
	private boolean			recurring;
	private BigDecimal		price;
	private BigDecimal		recurringPrice;
	private String			productId;
	private String			playStoreSKU;

	private String productName;
	private CampaignOffer campaignOffer;

	private PlayStoreProduct playStoreProduct;

	public PremiumPurchaseDescription(PremiumLevel premiumLevel, int timePeriod, boolean recurring, BigDecimal price, BigDecimal recurringPrice, String productId)
	{
		super();
		this.premiumLevel	       = premiumLevel;
		this.timePeriod		       = timePeriod;
		this.recurring 		       = recurring;
		this.price			       = price;
		// In this constructor a nonrecurring offer always ends with a null recurringPrice. For
		// example, recurring=false with 9.99 passed keeps price 9.99 and leaves recurringPrice
		// null.
		this.recurringPrice        = !recurring
				                   ? null
				                   : recurringPrice
				                   ;
		this.productId		       = productId;
	}
	
	public PremiumPurchaseDescription(PremiumLevel premiumLevel, int timePeriod, boolean recurring, BigDecimal price, String productId)
	{
		// Uses the one price for both charges; for a nonrecurring offer the main constructor
		// discards the second copy.
		this(premiumLevel, timePeriod, recurring, price, price, productId);
	}
	
	public PremiumPurchaseDescription(PremiumLevel premiumLevel, int timePeriod, boolean recurring)
	{
		// Leaves price, recurringPrice and productId null.
		this(premiumLevel, timePeriod, recurring, (BigDecimal) null, null);
	}
	
	/**
	 * Leaves every field at its default, so premiumLevel is null and toString starts with an empty
	 * level name.
	 */
	public PremiumPurchaseDescription() {}
	
	@JsonProperty("premiumLevel")
	@WebServiceValue("premiumLevel")
	public PremiumLevel getPremiumLevel() {
		return premiumLevel;
	}
	
    @JsonProperty("timePeriod")
    @WebServiceValue("timePeriod")
    public int getTimePeriod() {
        return timePeriod;
    }
    
    @JsonProperty("recurring")
    @WebServiceValue("recurring")
    public boolean isRecurring() {
        return recurring;
    }
    
    @JsonProperty("price")
    @WebServiceValue("price")
    public BigDecimal getPrice() {
        return price;
    }

    @JsonProperty("recurringPrice")
    @WebServiceValue("recurringPrice")
    public BigDecimal getRecurringPrice()
	{
		return recurringPrice;
	}
	
    @JsonProperty("productId")
	@WebServiceValue("productId")
    public String getProductId()
	{
		return productId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((premiumLevel == null) ? 0 : premiumLevel.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false. The price
		// fields are left out to stay consistent with equals.
		result = prime * result + (recurring ? 1231 : 1237);
		result = prime * result + timePeriod;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		}
		PremiumPurchaseDescription other = (PremiumPurchaseDescription) obj;
	
		// Compared with != on the references, so two null levels match.
		if (premiumLevel != other.premiumLevel) {
			return false;
		} else if (recurring != other.recurring) {
			return false;
		} else if (timePeriod != other.timePeriod) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		// For example, level null, timePeriod 12 and recurring true give " 12 Recurring ", with a
		// leading and a trailing space; prices are not shown.
		return	(premiumLevel != null ? premiumLevel.name() : "")
                + " " + timePeriod
                + (recurring ? " Recurring " : " Nonrecurring ")
                ;
	}
	
	public void setPremiumLevel(PremiumLevel premiumLevel)
	{
		this.premiumLevel = premiumLevel;
	}

	public void setTimePeriod(int timePeriod)
	{
		this.timePeriod = timePeriod;
	}

	public void setRecurring(boolean recurring)
	{
		this.recurring = recurring;
	}

	public void setPrice(BigDecimal price)
	{
		this.price = price;
	}
	
	public void setRecurringPrice(BigDecimal recurringPrice)
	{
		// Stores the value as given: the null-when-nonrecurring rule is applied only in the
		// constructor, and setRecurring does not clear this field either.
		this.recurringPrice = recurringPrice;
		}
	
	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public String getplayStoreSKU()
	{
		return playStoreSKU;
	}
	
	public void setplayStoreSKU(String playStoreSKU)
	{
		this.playStoreSKU = playStoreSKU;
	}

	@JsonProperty("Type")
	@WebServiceValue("Type")
    public String getType() {return Type;}

	public void setType(String Type) {this.Type = Type;}

	@JsonProperty("productName")
	@WebServiceValue ("productName")
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@JsonProperty("campaignOffer")
	@WebServiceValue ("campaignOffer")
	public CampaignOffer getCampaignOffer() {
		return campaignOffer;
	}

	public void setCampaignOffer(CampaignOffer campaignOffer) {
		this.campaignOffer = campaignOffer;
	}

	@JsonProperty("playStoreProduct")
	@WebServiceValue ("playStoreProduct")
	public PlayStoreProduct getPlayStoreProduct() {
		return playStoreProduct;
	}

	public void setPlayStoreProduct(PlayStoreProduct playStoreProduct) {
		this.playStoreProduct = playStoreProduct;
	}
}
