/*
 * Holds card fields for Java serialization and GWT RPC only; unlike its neighbours it has no
 * Jackson or WebServiceValue annotations, and every setter stores its argument unchecked.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Card data of a billing account. Built from UserBillingInfo, where the number holds only the last
 * four digits.
 */
public class CreditCard implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	private String cardNumber;
	private String cardCode;
	/**
	 * Primitive ints, so both read 0 until set; no 1 to 12 month range or year range is enforced.
	 */
	private int cardExpMonth;
	private int cardExpYear;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(final String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(final String cardCode) {
		this.cardCode = cardCode;
	}

	public int getCardExpMonth() {
		return cardExpMonth;
	}

	public void setCardExpMonth(final int cardExpMonth) {
		this.cardExpMonth = cardExpMonth;
	}

	public int getCardExpYear() {
		return cardExpYear;
	}

	public void setCardExpYear(final int cardExpYear) {
		this.cardExpYear = cardExpYear;
	}
}
