/*
 * Converts a user search result into a UserSearchContainer. defaultNetworkName and relevancy come
 * from the top level. The user's names, picture link, e-mails, scoring session, type, VIP flag, id
 * and VIP expiry come from the nested data object. Each field except the id is copied only when
 * its key is present and not JSON null, and the container's default is kept otherwise. The id is
 * required whenever data is present, and the result is still returned when data is absent, with no
 * user key set.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;
import com.sb.data.client.user.UserTypeEnum;

import java.lang.reflect.Type;
import java.util.Date;

public class UserSearchContainerDeserializer implements JsonDeserializer<UserSearchContainer> {
  private static final String TAG = UserSearchContainerDeserializer.class.getSimpleName();

  @Override
  public UserSearchContainer deserialize(final JsonElement je, final Type type,
                                         final JsonDeserializationContext context)
      throws JsonParseException {

    UserSearchContainer userSearchContainer = new UserSearchContainer();
    final JsonObject jsonObject = je.getAsJsonObject();
    if (jsonObject.get("defaultNetworkName") != null && !jsonObject.get("defaultNetworkName")
        .isJsonNull()) {
      userSearchContainer.setDefaultNetworkName(jsonObject.get("defaultNetworkName").getAsString());
    }
    if (jsonObject.get("relevancy") != null && !jsonObject.get("relevancy").isJsonNull()) {
      // valueOf needs the exact constant name, so an unknown relevancy string throws
      // IllegalArgumentException instead of being skipped.
      userSearchContainer.setRelevancy(SearchRelevancy.valueOf(jsonObject.get("relevancy")
                                                                         .getAsString()));
    }
    if (jsonObject.get("data") != null && !jsonObject.get("data").isJsonNull()) {
      final JsonObject jsonObjectUserData = jsonObject.get("data").getAsJsonObject();
      if (jsonObjectUserData.get("firstName") != null && !jsonObjectUserData.get("firstName")
          .isJsonNull()) {
        userSearchContainer.setFirstName(jsonObjectUserData.get("firstName").getAsString());
      }
      if (jsonObjectUserData.get("lastName") != null && !jsonObjectUserData.get("lastName")
          .isJsonNull()) {
        userSearchContainer.setLastName(jsonObjectUserData.get("lastName").getAsString());
      }
      if (jsonObjectUserData.get("picLink") != null && !jsonObjectUserData.get("picLink")
          .isJsonNull()) {
        userSearchContainer.setPicLink(jsonObjectUserData.get("picLink").getAsString());
      }
      if (jsonObjectUserData.get("contactEmail") != null && !jsonObjectUserData.get("contactEmail")
          .isJsonNull()) {
        userSearchContainer.setContactEmail(jsonObjectUserData.get("contactEmail").getAsString());
      }
      if (jsonObjectUserData.get("signupEmail") != null && !jsonObjectUserData.get("signupEmail")
          .isJsonNull()) {
        userSearchContainer.setSignupEmail(jsonObjectUserData.get("signupEmail").getAsString());
      }
      if (jsonObjectUserData.get("scoringSession") != null && !jsonObjectUserData
          .get("scoringSession").isJsonNull()) {
        userSearchContainer
            .setScoringSession(jsonObjectUserData.get("scoringSession").getAsString());
      }
      if (jsonObjectUserData.get("userType") != null && !jsonObjectUserData.get("userType")
          .isJsonNull()) {
        // The same rule holds for userType: the string must name a UserTypeEnum constant exactly,
        // case included.
        userSearchContainer.setUserType(UserTypeEnum.valueOf(jsonObjectUserData.get("userType")
                                                                 .getAsString()));
      }
      if (jsonObjectUserData.get("vip") != null && !jsonObjectUserData.get("vip").isJsonNull()) {
        // getAsBoolean on a JSON string parses it, so "true" in any case counts as true and any
        // other text as false.
        userSearchContainer.setVip(jsonObjectUserData.get("vip").getAsBoolean());
      }
      // Unlike the other fields, id is read without a presence check, so a data object without id
      // throws a NullPointerException here.
      final Integer thisInt = jsonObjectUserData.get("id").getAsInt();
      final UserKey userKey = new UserKey(thisInt);

      userSearchContainer.setUserKey(userKey);
      if (jsonObjectUserData.get("vipExpirationDate") != null && !jsonObjectUserData
          .get("vipExpirationDate").isJsonNull()) {
        // The expiry is epoch milliseconds, so 86400000 becomes a Date one day after 1 January
        // 1970 UTC.
        userSearchContainer.setVipExpirationDate(new Date(jsonObjectUserData.get("vipExpirationDate")
                                                             .getAsJsonPrimitive().getAsLong()));
      }
    }

    return userSearchContainer;

  }
}
