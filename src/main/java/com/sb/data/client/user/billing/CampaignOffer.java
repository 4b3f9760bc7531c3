/*
 * Carries one discount per billing period as boxed Integers, exposed to Jackson and the
 * WebServiceValue mapping under keys equal to the field names; the setters store values as given,
 * with no range check on the percent.
 */
package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Discounts of a running campaign, in percent, per billing period. A period without a discount is
 * null or 0.
 */
@LegacyType("com.sb.data.client.user.billing.CampaignOffer")
@WebServiceValue("campaignOffer")
public class CampaignOffer implements Serializable, IsSerializable, WebServiceObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed so a missing value stays null; unboxing with int d = offer.getMonthDiscount() then
	 * throws NullPointerException, so callers test for null first.
	 */
	private Integer monthDiscount;
	private Integer semesterDiscount;
	/**
	 * A value of 20 here reads as 20 percent off the price of the year period.
	 */
	private Integer yearDiscount;

	@JsonProperty("monthDiscount")
	@WebServiceValue("monthDiscount")
	public Integer getMonthDiscount() {
		return monthDiscount;
	}

	public void setMonthDiscount(Integer monthDiscount) {
		this.monthDiscount = monthDiscount;
	}

	@JsonProperty("semesterDiscount")
	@WebServiceValue("semesterDiscount")
	public Integer getSemesterDiscount() {
		return semesterDiscount;
	}

	public void setSemesterDiscount(Integer semesterDiscount) {
		this.semesterDiscount = semesterDiscount;
	}

	@JsonProperty("yearDiscount")
	@WebServiceValue("yearDiscount")
	public Integer getYearDiscount() {
		return yearDiscount;
	}

	public void setYearDiscount(Integer yearDiscount) {
		this.yearDiscount = yearDiscount;
	}
}
