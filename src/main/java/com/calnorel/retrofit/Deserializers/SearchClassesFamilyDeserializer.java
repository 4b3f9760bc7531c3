/*
 * Turns a search-result JSON object into a SearchClassesFamily, setting its relevancy and a
 * FamilyDisplay built from the nested data object. The FamilyDisplay takes id, title and size,
 * then an optional network, subject and list of groups, each built by hand from its own nested
 * object rather than through the deserialization context. Top-level relevancy and data may be
 * missing or null. Inside data every key that is read must exist, and network, subject and groups
 * are skipped only when they are an explicit JSON null.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.Network;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.search.SearchRelevancy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchClassesFamilyDeserializer implements JsonDeserializer<SearchClassesFamily> {
  private static final String TAG = SearchClassesFamilyDeserializer.class.getSimpleName();

  @Override
  public SearchClassesFamily deserialize(final JsonElement je, final Type type,
                                         final JsonDeserializationContext context)
      throws JsonParseException {


    SearchClassesFamily searchClassesFamily = new SearchClassesFamily();
    final JsonObject jsonObjectAll = je.getAsJsonObject();
    // A relevancy string that matches no SearchRelevancy constant name makes valueOf throw
    // IllegalArgumentException.
    if (jsonObjectAll.get("relevancy") != null && !jsonObjectAll.get("relevancy").isJsonNull()) {
      searchClassesFamily.setRelevancy(SearchRelevancy.valueOf(jsonObjectAll
            .get("relevancy").getAsString()));
    }

    if (jsonObjectAll.get("data") != null && !jsonObjectAll.get("data").isJsonNull()) {
      final JsonObject jsonObject = jsonObjectAll.get("data").getAsJsonObject();
        // id, title and size are read without checks, so data must contain each of them; a missing
        // key makes get return null and the getAs call throw a NullPointerException.
        FamilyDisplay familyDisplay = new FamilyDisplay(jsonObject.get("id").getAsInt());

        familyDisplay.setTitle(jsonObject.get("title").getAsString());
        familyDisplay.setSize(jsonObject.get("size").getAsInt());

        // Only JSON null is tested here: a missing network key makes get return null, and the
        // isJsonNull call then throws.
        if (!jsonObject.get("network").isJsonNull()) {
          final JsonObject jsonObjectNetwork = jsonObject.get("network").getAsJsonObject();
          // The same networkKey number is used for the Network constructor, its setNetworkKey call
          // and the separate NetworkKey below.
          Network network = new Network(jsonObjectNetwork.get("networkKey").getAsInt());
          network.setName(jsonObjectNetwork.get("name").getAsString());
          network.setNetworkKey(jsonObjectNetwork.get("networkKey").getAsInt());
          final NetworkKey networkKey =
              new NetworkKey(jsonObjectNetwork.get("networkKey").getAsInt());
          // setNetwork is called first with the NetworkKey and then with the Network, and both
          // carry the same key value.
          familyDisplay.setNetwork(networkKey);

          familyDisplay.setNetwork(network);
        }

        if (!jsonObject.get("subject").isJsonNull()) {
          final JsonObject jsonObjectSubject = jsonObject.get("subject").getAsJsonObject();
          SubjectDisplay subjectDisplay =
              new SubjectDisplay(jsonObjectSubject.get("id").getAsInt());
          subjectDisplay.setName(jsonObjectSubject.get("name").getAsString());
          subjectDisplay.setShortName(jsonObjectSubject.get("shortName").getAsString());
          familyDisplay.setSubject(subjectDisplay);
        }

        if (!jsonObject.get("groups").isJsonNull()) {
          final JsonArray jsonArray = jsonObject.get("groups").getAsJsonArray();
          // An empty groups array leaves the family's groups unset instead of giving it an empty
          // list.
          if (jsonArray.size() > 0) {
            List<GroupDisplay> groupDisplays = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
              final JsonObject groupDisplayObj = jsonArray.get(i).getAsJsonObject();
              GroupDisplay groupDisplay =
                  new GroupDisplay(groupDisplayObj.get("id").getAsInt());
              groupDisplay.setName(groupDisplayObj.get("name").getAsString());
              groupDisplays.add(groupDisplay);
            }
            familyDisplay.setGroups(groupDisplays);
          }
        }
        searchClassesFamily.setData(familyDisplay);
    }
    return searchClassesFamily;
  }
}
