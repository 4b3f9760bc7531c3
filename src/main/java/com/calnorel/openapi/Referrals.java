/*
 * Reads referral credits and grants credit for referrals through the server's share endpoints.
 * getReferralCredits fetches the list with a GET. The putReferralCredits overloads reduce the
 * referrees to ids, join them with commas and send a single PUT to the credit endpoint.
 */
package com.calnorel.openapi;

import android.text.TextUtils;

import com.sb.data.client.referrers.ReferralCredit;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPutRequest;

import java.util.List;

public class Referrals extends SbAbstractOpenApi {

   public static List<ReferralCredit> getReferralCredits(String token) throws SbException {
      String path = "share/referrals.{format}?token={token}";
      return new SbGetRequest().execute(path, List.class, FORMAT, token);
   }

   public static void putReferralCredits(String token,
                                         List<ReferralCredit> referralCredits)
         throws SbException {

      // A null or empty list sends no request, so the caller gets neither a server call nor an
      // error.
      if (referralCredits != null && !referralCredits.isEmpty()) {

         // Only each credit's referree id is sent, and the array keeps the list's order.
         Integer[] referrees = new Integer[referralCredits.size()];
         for (int i = 0; i < referrees.length; i++) {
            ReferralCredit credit = referralCredits.get(i);
            referrees[i] = credit.getReferree().getId();
         }

         putReferralCredits(token, referrees);
      }
   }

   private static void putReferralCredits(String token,
                                          Integer[] referrees)
         throws SbException {

      // TextUtils.join turns ids 3 and 7 into "3,7", which fills the referrees query value.
      String path = "share/creditreferrals.{format}?token={token}&referrees={referees}";
      new SbPutRequest().execute(path, FORMAT, token, TextUtils.join(",", referrees));
   }

   /**
    * Sends the same request as the private Integer[] overload, for callers that already hold the
    * ids as strings; this overload has no empty check.
    */
   public static void putReferralCredits(String token,
                                         String[] referrees)
         throws SbException {

      String path = "share/creditreferrals.{format}?token={token}&referrees={referees}";
      new SbPutRequest().execute(path, FORMAT, token, TextUtils.join(",", referrees));
   }

}
