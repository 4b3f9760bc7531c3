package com.calnorel.util;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.calnorel.SbApplication;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FacebookLoggerUtils {
	
	private static AppEventsLogger appEventsLogger;

	private FacebookLoggerUtils(){
		// No instantiating this class
	}
	
	/**
	 * Created lazily from the application context, so the static field holds no Activity.
	 */
	private static AppEventsLogger getAppEventsLogger() {
		if (appEventsLogger == null){
			appEventsLogger = AppEventsLogger.newLogger(SbApplication.getAppContext());
		}
		return appEventsLogger;
	}
	
	/**
	 * Log a prospective purchase of the given sku
	 * @param currSku the current purchase sku
	 * @param price the supplied price of the purchase
	 */
	public static void pricingButtonClicked(final String currSku, final double price){
		Bundle parameters = new Bundle();
		// Same parameter key as in purchaseCompleted, so both events carry the sku the same way.
		parameters.putString("fb_content_type", currSku);
		getAppEventsLogger().logEvent("fb_mobile_initiated_checkout", price, parameters);
	}
	
	/**
	 * Log a successful purchase of the given sku
	 * @param currSku the current purchase sku
	 * @param price the supplied price of the purchase
	 */
	public static void purchaseCompleted(final String currSku, final double price){
		Bundle parameters = new Bundle();
		parameters.putString("fb_content_type", currSku);
		// The currency is always USD, whatever the device locale. BigDecimal.valueOf goes through
		// Double.toString, so 9.99 is sent as 9.99, not its binary expansion.
		getAppEventsLogger().logPurchase(BigDecimal.valueOf(price), Currency.getInstance(Locale.US), parameters);
	}
	
	/**
	 * Log to the application that a user viewed a document
	 * @param docType the document type (e.g. Flashcards)
	 * @param docId the identifier of the document
	 */
	public static void documentViewed(final String docType, final int docId){
		Bundle parameters = new Bundle();
		parameters.putString("fb_content_type", docType);
		parameters.putInt("fb_content_id", docId);
		getAppEventsLogger().logEvent("fb_mobile_content_view", parameters);
	}
	
	/**
	 * Log a completed registration with the given registration method
	 */
	public static void successfulRegistration(final String registrationMethod) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_registration_method", registrationMethod);
		getAppEventsLogger().logEvent("fb_mobile_complete_registration", parameters);
	}
	
}
