/*
 * Carries the proof of one payment together with its payment type. Objects are created only
 * through the static factories because the constructor is private, and the type is fixed at
 * creation.
 */
package com.sb.data.client.user.billing;

public class PaymentDetails
{
	private final PaymentType paymentType;
	private String receiptData;
	private String receiptSignature;
	private int receiptIndexNumber;
	
	private PaymentDetails(PaymentType paymentType)
	{
		this.paymentType = paymentType;
	}

	public String getReceiptData()
	{
		return receiptData;
	}

	public String getReceiptSignature()
	{
		return receiptSignature;
	}

	public int getReceiptIndexNumber()
	{
		return receiptIndexNumber;
	}

	public PaymentType getPaymentType()
	{
		return paymentType;
	}
	
	public static PaymentDetails forCreditCard (String nonce) 
	{
		PaymentDetails ccDet = new PaymentDetails(PaymentType.CREDIT_CARD);
		// The card nonce is kept in receiptData; receiptSignature stays null and
		// receiptIndexNumber stays 0.
		ccDet.receiptData = nonce;

		return ccDet;
	}
	
	public static PaymentDetails forAndroid (String receiptData, String receiptSignature, int indexNumber) 
	{
		// The only factory that sets receiptSignature and receiptIndexNumber.
		PaymentDetails ccDet = new PaymentDetails(PaymentType.GOOGLE);
		ccDet.receiptData = receiptData;
		ccDet.receiptSignature = receiptSignature;
		ccDet.receiptIndexNumber = indexNumber;

		return ccDet;
	}
	
	public static PaymentDetails forIOS (String receiptData) 
	{
		PaymentDetails ccDet = new PaymentDetails(PaymentType.IOS);
		ccDet.receiptData = receiptData;
		return ccDet;
	}
}
