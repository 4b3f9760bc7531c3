/*
 * Fetches the badge configuration for the given token with a single GET request, parsed into a
 * Badges object.
 */
package com.calnorel.openapi;

import com.sb.data.client.notifications.Badges;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

/*******************************************************************************
 * Badge
 *     GET badges.{format}
 *         Get badge configuration.
 ******************************************************************************/
public class Badge extends SbAbstractOpenApi {
    /***************************************************************************
     * GET badges.{format} 
     * Description: Get badge configuration 
     * Parameters: token
     ***************************************************************************/
    public static Badges getBadges(
                                   String token) throws SbException {
        final String path = "badges.{format}" + 
                                       "?token={token}";

        // The values after the class fill the path in order, "json" for the format and then the
        // token; any SbException from the request reaches the caller.
        return (new SbGetRequest()).execute(path, Badges.class, "json", token);
    }
}
