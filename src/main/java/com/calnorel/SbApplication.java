/*
 * Sets up the app process: at launch it stores the application context, preloads JSON and image
 * helpers, then starts Intercom, Firebase, Google Analytics, Crashlytics, Facebook, Amplitude,
 * Adjust, OneSignal, activity lifecycle callbacks and bundled emoji. Keys and tokens for several
 * SDKs are read from manifest metadata through Utils.getManifestMetadata. Analytics leave through
 * sendFirebaseAnalyticsEvent, sendGoogleAnalyticsEvent and EventBus-delivered TrackableEvents sent
 * to the shared Google Analytics tracker. Adjust attribution changes are turned into a UTM query
 * string and handed to SbAttributionManager. The send and tracker methods rely on onCreate having
 * run, since the fields they read are set there.
 */
package com.calnorel;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.sb.data.client.common.StringConstants;
import com.calnorel.analytics.SbAdjustMapper;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.events.TrackableEvent;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.keyconstant.AdjustEvents;
import com.calnorel.keyconstant.Device;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.onesignal.SbOneSignalNotificationOpenedHandler;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.Log;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.util.Locale;
import java.util.Map;

public class SbApplication extends MultiDexApplication implements OnAttributionChangedListener {

	private static final String TAG = SbApplication.class.getSimpleName();
    /**
     * Set once in onCreate and null until then, so getAppContext returns null if called earlier.
     */
    private static Context appContext;

    private final static boolean USE_BUNDLED_EMOJI = true;
    
    private FirebaseAnalytics firebaseAnalytics;
    
    /**
     * Created in initGoogleAnalytics and shared by getGaTracker, sendGoogleAnalyticsEvent and
     * onEvent.
     */
    private Tracker mTracker;
    
    
    public static Context getAppContext() {
    	return appContext;
    }

	/**
	 * Builds the value on each call by joining a fixed literal with StringConstants.helpStr.
	 */
	public static String getHelperKey() {
		return"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiZefIFcVr50LXhc/q+Z/ZZoZEHQ0nCkGSOBzp56Vuh5boRLoSEdaOgYQPFFqeXGEkoctARZyq+Q9/6fHwrvubz/H4YbQR/vhcHoghqO6Vx8sxuLXIdTW9yJE/6pDMyf6efzoDjuMV6ZqfYwDkMMECeLR6kheAASH1gyu+fwaijRx8ObqfCwaOYC"
					+ StringConstants.helpStr;
	}
   
	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned before any SDK setup so the Facebook callback and other callers of
		// getAppContext see a non-null context.
		appContext = getApplicationContext();

		SbJsonMapper.preload();
		// card images, avatars and thumbnails are shown through the ImageLoader singleton
		ImageUtils.initImageLoader();

		String intercomkey = Utils.getManifestMetadata("Intercomkey");
        String intercomId = Utils.getManifestMetadata("IntercomId");

        Intercom.initialize(this, intercomkey, intercomId);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        // Runs before anything could post a TrackableEvent, because it both creates mTracker and
        // registers this object with EventBus.
        initGoogleAnalytics();

		Crashlytics crashlytics = new Crashlytics.Builder()
		  .core(new CrashlyticsCore.Builder().disabled(false).build())
		  .build();
		
		Fabric.with(this, crashlytics, new Crashlytics());
		Log.setCrashlyticsInitialized();
		 
		//init fb
		if (FacebookSdk.isInitialized()) {
    		AppEventsLogger.activateApp(getAppContext(), getString(R.string.facebook_application_id));
		}
		else {
			FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
				@Override
				public void onInitialized() {
               		AppEventsLogger.activateApp(getAppContext(), getString(R.string.facebook_application_id));
				}
			});
		}

		// Intitialize Amplitude
		int logUserId = PreferenceUtils.getUserId(this);
        // Amplitude starts only for a stored user id above zero, e.g. 42 becomes the Amplitude
        // user id "42"; with 0 or less it is skipped.
        if (logUserId > 0) {
			Log.d(TAG, "Logging: Amplitude init ");
			String userId = Integer.toString(logUserId);
			Amplitude.getInstance().initialize(this, Utils.getManifestMetadata("ampliture_prod_trackingId"), userId).enableForegroundTracking(this);
		}
        
        initAdjust();

		SbAttributionManager.getInstance().onAppLaunch();
        AdjustEvents.app_opens.track();
        
        OneSignal.startInit(this)
		.setNotificationOpenedHandler(new SbOneSignalNotificationOpenedHandler())
		.init();
        
        registerActivityLifecycleCallbacks(new ActLifecycleHandler());
		if (USE_BUNDLED_EMOJI) {
			 EmojiCompat.Config config = new BundledEmojiCompatConfig(getApplicationContext());
				EmojiCompat.init(config);              
		 }
	}

	/**
	 * The event name is the enum name as declared, while the bundle carries lowercased copies;
	 * e.g. value 5 is stored as the string "5". Requires onCreate to have set firebaseAnalytics.
	 */
	public void sendFirebaseAnalyticsEvent(EventCategory category, EventAction action, String eventTerm, long value) {
	    String strValue = Long.toString(value);
		Bundle bundle = new Bundle();
		bundle.putString("item_category", category.name().toLowerCase(Locale.ENGLISH));
	    bundle.putString("item_name", action.name().toLowerCase(Locale.ENGLISH));
	    bundle.putString("term", eventTerm);
	    bundle.putString("value", strValue);

	    firebaseAnalytics.logEvent(category.name(), bundle);
	    
	}	
	
	private void initGoogleAnalytics() {
		 GoogleAnalytics.getInstance(this).setAppOptOut(false);
		 GoogleAnalytics.getInstance(this).setDryRun(false);

	        // Create tracker for app.
		mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
	    // From here EventBus delivers each TrackableEvent posted on the default bus to onEvent.
	    EventBus.getDefault().register(this);
	}

	public Tracker getGaTracker() {
		return mTracker;
	}

    public void sendGoogleAnalyticsEvent(EventCategory eventCategory, EventAction eventAction, String eventDetail, long eventValue) {
        // Category and action are lowercased with Locale.ENGLISH so the result does not change
        // with device language; detail and value pass through unchanged.
        Map<String, String> eventMap = MapBuilder.createEvent(
                eventCategory.name().toLowerCase(Locale.ENGLISH),
                eventAction.name().toLowerCase(Locale.ENGLISH),
                eventDetail,
                eventValue).build();

        mTracker.send(eventMap);
    }

    private void initAdjust() {
    	String appToken = Utils.getManifestMetadata("AdjustAppToken");
    	String environment = Utils.getManifestMetadata("AdjustEnvironment");
        String logLevel = Utils.getManifestMetadata("AdjustLogLevel");

		Log.d(TAG, "initAdjust: appToken = " + appToken);
		Log.d(TAG, "initAdjust: environment = " + environment);
		Log.d(TAG, "initAdjust: logLevel = " + logLevel);

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setOnAttributionChangedListener(this);
		// An unrecognized level name such as "chatty" makes valueOf throw; it is logged and the
		// config keeps whatever log level it already had.
		try {
			config.setLogLevel(LogLevel.valueOf(logLevel.toUpperCase()));
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Unexpected Adjust log level '" + logLevel + "' found in manifest; defaulting to INFO");
		}
		Adjust.onCreate(config);
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
		Log.d(TAG, "onAttributionChanged: " + attribution);
        // E.g. campaign "spring" and network "ads" reach SbAttributionManager as
        // "utm_campaign=spring&utm_source=ads"; a null attribution is passed on as null.
        handleAttributionChange(attribution);
    }

    private void handleAttributionChange(AdjustAttribution attribution) {
		Log.i(TAG, "handleAttributionChange(" + attribution + ")");
		SbAttributionManager.getInstance().onAttributionArrival(SbAdjustMapper.getUtmString(attribution));
    }

	/**
	 * Sends the event's tracker map through mTracker, which initGoogleAnalytics sets before
	 * registering this object.
	 */
	public void onEvent(TrackableEvent event) {
	    mTracker.send(event.getTrackerEvent());
	}

	/**
	 * Checks run in order: Build.PRODUCT for the tablet first, then case-insensitive Build.MODEL
	 * matches; anything else becomes UNKNOWN, so the result is never null.
	 */
	public Device getDevice() {
		Device device = null;
		if (Build.PRODUCT.equals("GT-P7510")) {
			device = Device.GALAXY_TAB_10_1; 
		} else if (Build.MODEL.equalsIgnoreCase("Droid")) { 
			device = Device.DROID; 
		} else if (Build.MODEL.equalsIgnoreCase("DroidX")) { 
			device = Device.DROID_X; 
		} else if (Build.MODEL.equalsIgnoreCase("Nexus One")) { 
			device = Device.NEXUS_ONE;
		} else {
			device = Device.UNKNOWN; 
		}
		return device; 
	}
	
}
