/*
 * Fetches share links from the server, either for an invite or for one item by id. The referral
 * source and referral type are named in the path, and the shorter overloads default the type to
 * REFERRAL.
 */
package com.calnorel.openapi;

import com.sb.data.client.referrers.ReferralSource;
import com.sb.data.client.user.ReferralTypeEnum;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.Locale;

public class Sharing extends SbAbstractOpenApi {

   public static String getInviteShareLink(String token,
                                           ReferralSource source)
         throws SbException {
      // Delegates with the type set to REFERRAL.
      return getInviteShareLink(token, source, ReferralTypeEnum.REFERRAL);
   }

   public static String getInviteShareLink(String token,
                                           ReferralSource source,
                                           ReferralTypeEnum type)
         throws SbException {

      String path = "share/{source}/{type}.{format}?token={token}";
      // Source and type are lowercased with Locale.ENGLISH so the path segments do not depend on
      // the device locale; a value that prints as FOO becomes foo. Both must be non-null, because
      // toString is called on them.
      return new SbGetRequest().execute(path,
                                        String.class,
                                        source.toString().toLowerCase(Locale.ENGLISH),
                                        type.toString().toLowerCase(Locale.ENGLISH),
                                        FORMAT,
                                        token);
   }

   public static String getShareLink(String token,
                                     ReferralSource source,
                                     int docID)
         throws SbException {
      // Delegates with the type set to REFERRAL and passes docID as the id segment.
      return getShareLink(token, source, ReferralTypeEnum.REFERRAL, docID);
   }

   public static String getShareLink(String token,
                                     ReferralSource source,
                                     ReferralTypeEnum type,
                                     int id)
         throws SbException {

      // Uses the same path as the invite link with an id segment added after the type, filled in
      // path order.
      String path = "share/{source}/{type}/{id}.{format}?token={token}";
      return new SbGetRequest().execute(path,
                                        String.class,
                                        source.toString().toLowerCase(Locale.ENGLISH),
                                        type.toString().toLowerCase(Locale.ENGLISH),
                                        id,
                                        FORMAT,
                                        token);
   }

}
