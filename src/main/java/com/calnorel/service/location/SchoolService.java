package com.calnorel.service.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Schools;
import com.calnorel.openapi.Search;
import com.calnorel.util.Log;

import java.util.List;

/**
 * Service used for getting schools.
 */
public class SchoolService extends Service {

    private static final String TAG = SchoolService.class.getSimpleName();

    private LocalBinder iBinder = new LocalBinder();

    public class LocalBinder extends Binder {

        /**
         * Gets the schoolService.
         *
         * @return {@link SchoolService}
         */
        public SchoolService getService() {
            return SchoolService.this;
        }

    }

    /**
     * Callback for the results of a search by school name.
     */
    public interface SchoolSearchCallback {

        /**
         * Is called when the search by school name is finished loading the results.
         *
         * @param results past in result list.
         * @param query   past in string.
         */
        public void onSchoolsLoaded(List<NetworkDisplay> results, String query);
    }

    /**
     * Callback for the results of a search by location.
     */
    public interface SchoolLocationCallback {

        /**
         * Is called when the search by location is finished loading the results.
         *
         * @param results past in result list.
         * @param query   past in string.
         */
        public void onSchoolsLoaded(List<NetworkDistanceDisplay> results, String query);
    }
    
    /**
     * Callback for the result of a school request.
     */
    public interface SchoolRequestCallback {

        /**
         * Is called when the call to createSchoolRequest is finished and has no exception.
         *
         */
        public void onSuccessfulSubmit();
        
        /**
         * Is called when the call to createSchoolRequest is not finished because of an error.
         *
         */
        public void onFailedSubmit(String error);
        
    }
    
    /**
     * Callback for attaching a school to or detaching it from the user.
     */
    public interface UserSchoolAttachCallback {

        /**
         * Is called when the call to addNetworkForUser is finished and successful.
         *
         */
        public void onSuccessfulAdd();
        
        /**
         * Is called when the call to addNetworkForUser is not finished because of an error.
         *
         */
        public void onFailedAdd(String error);
        
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same LocalBinder, and getService returns this instance directly,
        // so binding only works within this process.
        return iBinder;
    }

    /**
     * Search all available NetworkTypes by school name. The result are returned via the
     * given SchoolSearchCallback.
     *
     * @param query String items to use as query parameters
     */
    public void searchSchoolsByName(final String token,
                                    final String query,
                                    final SchoolSearchCallback schoolSearchCallback) {

        // Each call starts its own thread with no cancellation. Overlapping searches can finish in
        // any order, and every callback runs off the main thread.
        Runnable searchSchoolsTask = new Runnable() {

            public void run() {
                SearchResult<NetworkDisplay> searchResult = null;
                List<NetworkDisplay> tmpList = null;
                try {
                    // Only page 0 is ever requested, and no later pages are fetched.
                    searchResult = Search.searchNetworks(token,
                            query,
                            50,
                            0); // current page
                    if (null != searchResult) {
                        // Only the MY_NETWORK group of the search result is passed on; any other
                        // relevancy groups are dropped.
                        tmpList = searchResult.getSearchResults()
                                .get(SearchRelevancy.MY_NETWORK);
                    }
                    
                } catch (SbException e) {
                    Log.e(SchoolService.TAG, "Failed calling SearchNetworks", e);
                }
                
                // This runs on the worker thread, not the main thread. results is null when
                // searchNetworks throws or returns null, so the callback must handle a null list.
                // A null callback throws NullPointerException on this thread.
                schoolSearchCallback.onSchoolsLoaded(tmpList, query);
            }
        };

        // start the thread
        new Thread(searchSchoolsTask).start();
    }

    /**
     * Get the schools closest to the given lat/long. The result are returned via the
     * given SchoolLocationCallback.
     */
    public void getSchoolsByLocation(final String token,
                                     final float latitude,
                                     final float longitude,
                                     final SchoolLocationCallback schoolCallback) {

        Runnable searchSchoolsTask = new Runnable() {

            public void run() {

                List<NetworkDistanceDisplay> networkDisplays = null;
                try {
                    networkDisplays = Schools.getSchoolsByLocation(token, latitude, longitude);
                } catch (SbException e) {
                    Log.e(SchoolService.TAG, e.getMessage(), e);
                }
                // Location results always report a null query. The list is null when
                // getSchoolsByLocation throws SbException.
                schoolCallback.onSchoolsLoaded(networkDisplays, null);
            }
        };

        // start the thread
        new Thread(searchSchoolsTask).start();
    }
    
    /**
     * Submit a school request
     */
    public void createSchoolRequest(final String token,
                                    final String schoolName,
                                    final String countryAbbrev,
                                    final String stateAbbrev,
                                    final NetworkSubTypeEnum networkSubType,
                                    final SchoolRequestCallback callback) {
        
        Runnable makeSchoolRequest = new Runnable() {
            public void run() {
                try {
                    // throws an SbException if error situation
                    Schools.createSchoolRequest(token,schoolName,countryAbbrev,stateAbbrev,networkSubType);
                    
                    // Here the callback is optional; with null, the request is still sent and the
                    // outcome is only logged.
                    if (callback != null) {
                        callback.onSuccessfulSubmit();
                    }
                } catch (SbException e) {
                    // Falls back to a fixed text when the exception has no message, so
                    // onFailedSubmit never receives a null string.
                    String msg = (e.getMessage() == null) ? "error calling schoolService.createSchoolRequest"
                            : e.getMessage();
                    Log.e(SchoolService.TAG, msg, e);
                    if (callback != null) {
                        callback.onFailedSubmit(msg);
                    }
                }
            }
        };
        
        // start the thread
        new Thread(makeSchoolRequest).start();
    }
    
    
    /**
     * Attach a school to the currently-logged in user
     */
    public void addNetworkForUser(final String token,
                                  final int networkId,
                                  final UserSchoolAttachCallback callback) {
        
        Runnable attachUserToSchool = new Runnable() {
            public void run() {
                try {
                    // throws an SbException if error situation
                    Schools.addNetworkForUser(token, networkId);
                    
                    if (callback != null) {
                        callback.onSuccessfulAdd();
                    }
                } catch (SbException e) {
                    String msg = (e.getMessage() == null) ? "error calling schoolService.addNetworkForUser"
                            : e.getMessage();
                    Log.e(SchoolService.TAG, msg, e);
                    if (callback != null) {
                        callback.onFailedAdd(msg);
                    }
                }
            }
        };
        
        // start the thread
        new Thread(attachUserToSchool).start();
    }
    
    /**
     * Detach a school from the currently-logged in user
     */
    public void deleteNetworkForUser(final String token,
                                   final int networkId,
                                   final UserSchoolAttachCallback callback) {

        Runnable detachUserFromSchool = new Runnable() {
            public void run() {
                try {
                    // throws an SbException if error situation
                    Schools.deleteNetworkForUser(token, networkId);

                    if (callback != null) {
                        // Detaching reports through the attach callback, so onSuccessfulAdd and
                        // onFailedAdd also signal the outcome of a removal.
                        callback.onSuccessfulAdd();
                    }
                } catch (SbException e) {
                    String msg = (e.getMessage() == null) ? "error calling schoolService.deleteNetworkForUser"
                            : e.getMessage();
                    // The log names the network id, while msg (the exception message or the fixed
                    // fallback) is what the callback receives.
                    Log.e(SchoolService.TAG, "Unable to remove school " + networkId,  e);
                    if (callback != null) {
                        callback.onFailedAdd(msg);
                    }
                }
            }
        };

        // start the thread
        new Thread(detachUserFromSchool).start();
    }
}
