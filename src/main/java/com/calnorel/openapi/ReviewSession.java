/*
 * Starts and finishes a review session that is addressed by filter, bucket, bucket id and count.
 * Both calls use the same path, start with a GET and finish with a DELETE.
 */
package com.calnorel.openapi;

import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;

public class ReviewSession extends SbAbstractOpenApi {

    public static boolean start(String token,
                                SessionFilter sessionFilter,
                                SessionBucket sessionBucket,
                                int bucketId,
                                int number) throws SbException {
        String path =
                "reviewSession/{sessionFilter}/{sessionBucket}/{bucketId}/{number}.{format}?token" +
                        "={token}";
        // The filter and bucket objects are passed straight into the path segments, in path order.
        String response = new SbGetRequest().execute(path, String.class,
                sessionFilter, sessionBucket, bucketId, number, FORMAT, token);
        // Success is reported only when the response body is exactly "OK".
        return ok(response);
    }

    public static void finish(String token,
                              SessionFilter sessionFilter,
                              SessionBucket sessionBucket,
                              int bucketId,
                              int number) throws SbException {
        String path =
                "reviewSession/{sessionFilter}/{sessionBucket}/{bucketId}/{number}.{format}?token" +
                        "={token}";
        // finish must receive the same four values that start used, so that it addresses the same
        // session; it returns nothing.
        new SbDeleteRequest().execute(path, sessionFilter, sessionBucket, bucketId, number,
                FORMAT, token);
    }

}
