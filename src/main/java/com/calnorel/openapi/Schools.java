package com.calnorel.openapi;

import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.List;

/**
 * School network lookups and membership changes.
 */
public class Schools extends SbAbstractOpenApi {

    private static final String TAG = Schools.class.getSimpleName();

    /**
     * Get a list of schools near a location.
     *
     * @param token    A user's token
     * @param latitude The user's latitude
     * @param longitude The user's longitude
     * @return A list of schools near the user's location
     * @throws SbException
     */
    public static List<NetworkDistanceDisplay> getSchoolsByLocation(String token,
                                                             float latitude,
                                                             float longitude) throws SbException {
        // The coordinates fill the first two placeholders, so the arguments must stay in
        // latitude-then-longitude order.
        String path = "latitude/{latitude}/longitude/{longitude}/networks.{format}?token={token}&placeholder=value";
        return new SbGetRequest().execute(path, List.class, latitude, longitude, FORMAT, token);
    }

    /**
     * Submits a school network request for the user.
     *
     * @return true if the server answered OK
     * @throws SbException
     */
    public static boolean createSchoolRequest(String token, String schoolName, String countryAbrev,
                                      String stateAbrev, NetworkSubTypeEnum networkSubType) throws SbException {
        // Arguments follow the placeholder order: format, token, school name, country, state,
        // sub-type.
        String path = "networkrequests.{format}?token={token}&schoolName={schoolName}&countryAbbrev={countryAbrev}&stateAbbrev={stateAbbrev}&networkSubType={networkSubType}";
        // The sub-type is passed as the enum itself, and its text form is left to the request
        // layer.
        String response =  new SbPostRequest().execute(path, String.class, FORMAT, token, schoolName, countryAbrev,
                stateAbrev, networkSubType);
        return ok(response);
    }

    /**
     * Joins a user to a school network and sets it as their default network.
     *
     * @return true if the server answered OK
     * @throws SbException
     */
    public static boolean addNetworkForUser(String token, int networkId)
            throws SbException {
        // default=1 makes the joined network the user's default, as the method doc states.
        String path = "userNetwork/{networkId}.{format}?token={token}&default=1";
        String response = new SbPostRequest().execute(path, String.class, networkId, FORMAT, token);
        return ok(response);
    }

    /**
     * Removes a user from a network.
     *
     * @throws SbException
     */
    public static void deleteNetworkForUser(String token, int networkId)
            throws SbException {
        // Same path and query as the join call, sent as DELETE. Nothing is returned.
        String path = "userNetwork/{networkId}.{format}?token={token}&default=1";
        new SbDeleteRequest().execute(path, networkId, FORMAT, token);
    }


}
