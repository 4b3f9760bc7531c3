/*
 * Reads and writes a user's profile, privacy and notification settings. Each post builds a
 * settings URL with the token, adds one or more name=value parameters and returns true only when
 * the server answers "OK". The get calls return the settings as maps keyed by name.
 */
package com.calnorel.openapi;

import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;
import com.calnorel.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Settings extends SbAbstractOpenApi {

   public static boolean postDetails(String token,
                                     String... keyvalues) throws SbException {

      // An odd count leaves a key without a value, so no request is sent and the method returns
      // false.
      if ((keyvalues.length % 2) != 0) {
         // arguments must come in key, value pairs
         return false;
      }

      StringBuilder urlBuilder = new StringBuilder("user/profileSettings.{format}?token={token}");
      List<Object> vars = new ArrayList<Object>(keyvalues.length + 2);
      vars.add(FORMAT);
      vars.add(token);
      // Each pair adds one "&{keyN}={valueN}", where N is the key's index, and both strings go
      // into the values list. For ("a","1","b","2") the URL ends
      // "&{key0}={value0}&{key2}={value2}" and the values are [json, token, a, 1, b, 2].
      for (int i = 0; i < keyvalues.length; i++) {
         if (i % 2 == 0) {
            urlBuilder.append("&{key").append(i)
                      .append("}={value").append(i).append("}");
         }
         vars.add(keyvalues[i]);
      }

      Log.d("Settings", "url: " + urlBuilder);
      // leave out format and token
      Log.d("Settings", "vars: " + vars.subList(2, vars.size()));
      String response = new SbPostRequest().execute(urlBuilder.toString(), String.class, vars);

      return ok(response);
   }

   public static boolean postDetails(String token,
                                     String key,
                                     String value)
           throws SbException {

      // The key is concatenated into the URL as the parameter name itself; only the value goes
      // through a placeholder.
      String url = "user/profileSettings.{format}?token={token}&" + key + "={value}";
      String response = new SbPostRequest().execute(url, String.class, FORMAT, token, value);

      return ok(response);
   }

   public static boolean postPrivacy(String token,
                                     UserPrivacyType privacyType,
                                     UserPrivacyLevel privacyLevel) throws SbException {

      // The privacy type's toString becomes the parameter name, and the level fills {value}.
      String url = "user/privacySettings.{format}?token={token}&" + privacyType + "={value}";
      String response = new SbPostRequest().execute(url, String.class, FORMAT, token, privacyLevel);

      return ok(response);
   }

   public static boolean postNotification(String token,
                                           NotificationType notificationType,
                                           NotificationLevel notificationLevel)
           throws SbException {

      // The notification type's toString becomes the parameter name, and the level fills {value}.
      String url =
          "user/notificationSettings.{format}?token={token}&" + notificationType + "={value}";
      String response =
         new SbPostRequest().execute(url, String.class, FORMAT, token, notificationLevel);

      return ok(response);
   }

   /**
    * Sets every notification type to the same level.
    */
   public static boolean postNotifications(String token,
                                           NotificationLevel notificationLevel)
           throws SbException {

      StringBuilder urlBuilder = new StringBuilder("user/notificationSettings.{format}?token={token}");
      // The capacity covers one level per notification type plus format and token.
      List<Object> vars = new ArrayList<Object>(NotificationType.values().length + 2);
      vars.add(FORMAT);
      vars.add(token);

      for (NotificationType notificationType : NotificationType.values()) {
         // Each type adds "&NAME={NAME}" from its enum name, and the same level is added once per
         // type. With types A and B the URL ends "&A={A}&B={B}" and the values are [json, token,
         // level, level].
         urlBuilder.append("&").append(notificationType.name()).append("={")
                   .append(notificationType.name()).append("}");
         vars.add(notificationLevel);
      }

      String response = new SbPostRequest().execute(urlBuilder.toString(), String.class, vars);
      return ok(response);
   }

   @SuppressWarnings("unchecked")
   public static Map<String, UserPrivacyLevel> getPrivacySettings(String token)
           throws SbException {

      String url = "user/privacySettings.{format}?token={token}";

      // The raw Map.class response is returned with unchecked generic types, and the suppression
      // covers that conversion.
      return new SbGetRequest().execute(url, Map.class, FORMAT, token);
   }

   @SuppressWarnings("unchecked")
   public static Map<String, NotificationLevel> getNotificationSettings(String token)
           throws SbException {

      String url = "user/notificationSettings.{format}?token={token}";

      return new SbGetRequest().execute(url, Map.class, FORMAT, token);
   }

}
