/*
 * Builds a DocumentDisplay by hand from one JSON document object, reading each field by key and
 * copying it through a setter. Most optional fields are read only when the key exists and is not
 * JSON null. The name and createdOn fields are read without checks, so they must be present. The
 * nested originalGroup is walked down to its family and that family's subject, creating
 * GroupDisplay, FamilyDisplay and SubjectDisplay in turn. The creator object becomes a
 * UserDisplay. Enum-typed fields are matched by constant name, so their strings must equal a
 * constant's name exactly.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.util.StringUtils;

import java.lang.reflect.Type;
import java.util.Date;

public class DocumentDisplayDeserializer implements JsonDeserializer<DocumentDisplay> {

    private final static String TAG = DocumentDisplayDeserializer.class.getSimpleName();

    /**
     * Returns a new DocumentDisplay. Fields whose keys are skipped keep whatever default
     * DocumentDisplay gives them. A type mismatch or an unknown enum name surfaces as a runtime
     * exception from Gson or valueOf.
     */
    @Override
    public DocumentDisplay deserialize(JsonElement je, Type type, JsonDeserializationContext jdc)
            throws JsonParseException {

        DocumentDisplay documentDisplay = new DocumentDisplay();
        JsonObject jsonObject = je.getAsJsonObject();

        // The id is read as a string and then parsed, so both 42 and "42" give key 42. An empty
        // string skips the key. A missing id or a JSON null id makes this line throw rather than
        // skip.
        if (!(StringUtils.isNullOrEmpty(jsonObject.get("id").getAsString()))) {

            DocumentKey documentKey = new DocumentKey(Integer.parseInt(jsonObject.get("id").getAsString()));

            documentDisplay.setDocumentKey(documentKey);

        }

        // Each URL field is set only when its key exists and is not JSON null. A response that
        // omits pdfURL and one that sends it as null both leave it unset.
        if (jsonObject.get("pdfURL") != null &&
                !jsonObject.get("pdfURL").isJsonNull()) {

            documentDisplay.setPdfURL(jsonObject.get("pdfURL").getAsString());

        }

        if (jsonObject.get("swfURL") != null && !jsonObject.get("swfURL").isJsonNull()) {

            documentDisplay.setSwfURL(jsonObject.get("swfURL").getAsString());

        }

        if (jsonObject.get("htmlURL") != null && !jsonObject.get("htmlURL").isJsonNull()) {

            documentDisplay.setHtmlURL(jsonObject.get("htmlURL").getAsString());

        }

        if (jsonObject.get("previewURL") != null && !jsonObject.get("previewURL").isJsonNull()) {

            documentDisplay.setPreviewURL(jsonObject.get("previewURL").getAsString());

        }

        // Key lookup is case-sensitive, so this field is read from blurredUrl, not blurredURL.
        if (jsonObject.get("blurredUrl") != null
                && !jsonObject.get("blurredUrl").isJsonNull()) {

            documentDisplay.setBlurredURL(jsonObject.get("blurredUrl").getAsString());
        }

        if (jsonObject.get("numberOfCards") != null &&
                !jsonObject.get("numberOfCards").isJsonNull()) {

            documentDisplay.setNumberOfCards(jsonObject.get("numberOfCards").getAsInt());
        }

        // getAsBoolean parses string primitives too, so "true" is accepted alongside true.
        if (jsonObject.get("isDraft") != null && !jsonObject.get("isDraft").isJsonNull()) {

            documentDisplay.setDraft(jsonObject.get("isDraft").getAsBoolean());
        }

        if (jsonObject.get("isProcessed") != null && !jsonObject.get("isProcessed").isJsonNull()) {

            documentDisplay.setProcessed(jsonObject.get("isProcessed").getAsBoolean());
        }

        // name and createdOn must both be present. createdOn is epoch milliseconds, so 1000 gives
        // one second past the epoch.
        documentDisplay.setName(jsonObject.get("name").getAsString());

        documentDisplay.setCreatedOn(new Date(jsonObject.get("createdOn").getAsJsonPrimitive().getAsLong()));

        // updatedOn may be JSON null, which leaves it unset. The key itself must be present,
        // because get's result is used directly.
        if (!jsonObject.get("updatedOn").isJsonNull()) {
            documentDisplay.setUpdatedOn(new Date(jsonObject.get("updatedOn").getAsJsonPrimitive().getAsLong()));
        }

        // Nothing from originalGroup is kept unless groupKey is present and non-null, even when
        // family data is there.
        if (jsonObject.get("originalGroup") != null &&
                !jsonObject.get("originalGroup").isJsonNull()) {

            JsonObject jsonObjectGroup = jsonObject.get("originalGroup").getAsJsonObject();

            if (jsonObjectGroup.get("groupKey") != null &&
                    !jsonObjectGroup.get("groupKey").isJsonNull()) {

                Integer thisInt = jsonObjectGroup.get("groupKey").getAsInt();
                GroupDisplay groupDisplay = new GroupDisplay(thisInt);

                // The embedded family carries network as a plain integer, the same form
                // FamilyDisplayDeserializer reads. Inside the family, id, title, size and network
                // are all required.
                if (jsonObjectGroup.get("family") != null &&
                        !jsonObjectGroup.get("family").isJsonNull()) {

                    JsonObject jsonObjectFamily = jsonObjectGroup.get("family").getAsJsonObject();
                    FamilyDisplay familyDisplay = new FamilyDisplay(jsonObjectFamily.get("id").getAsInt());
                    familyDisplay.setTitle(jsonObjectFamily.get("title").getAsString());
                    familyDisplay.setSize(jsonObjectFamily.get("size").getAsInt());
                    NetworkKey networkKey = new NetworkKey(jsonObjectFamily.get("network").getAsInt());
                    familyDisplay.setNetwork(networkKey);

                    // subject is optional, but when present its id, name and shortName are all
                    // read unchecked.
                    if (jsonObjectFamily.get("subject") != null &&
                            !jsonObjectFamily.get("subject").isJsonNull()) {

                        JsonObject jsonObjectSubject = jsonObjectFamily.get("subject").getAsJsonObject();

                        SubjectDisplay subjectDisplay = new SubjectDisplay(jsonObjectSubject.get("id").getAsInt());
                        subjectDisplay.setName(jsonObjectSubject.get("name").getAsString());
                        subjectDisplay.setShortName(jsonObjectSubject.get("shortName").getAsString());
                        familyDisplay.setSubject(subjectDisplay);
                    }

                    groupDisplay.setFamily(familyDisplay);
                }

                // The key stored next to the group is taken from the GroupDisplay just built, not
                // read again from the JSON.
                documentDisplay.setOriginalGroup(groupDisplay);
                documentDisplay.setOriginalGroupKey(groupDisplay.getGroupKey());
            }
        }

        // type, subType and privacy may be JSON null but must be present. A string that names no
        // constant makes valueOf throw IllegalArgumentException.
        if (!jsonObject.get("type").isJsonNull()) {

            DocumentBase.DOC_TYPE docType = DocumentBase.DOC_TYPE.valueOf(jsonObject.get("type").getAsString());

            documentDisplay.setType(docType);
        }

        if (!jsonObject.get("subType").isJsonNull()) {

            DocumentBase.DOC_SUB_TYPE docSubType =
                    DocumentBase.DOC_SUB_TYPE.valueOf(jsonObject.get("subType").getAsString());

            documentDisplay.setSubType(docSubType);
        }

        if (!jsonObject.get("privacy").isJsonNull()) {

            DocumentBase.DOC_PRIVACY docPrivacy =
                    DocumentBase.DOC_PRIVACY.valueOf(jsonObject.get("privacy").getAsString());

            documentDisplay.setPrivacy(docPrivacy);
        }

        // version and views are read as strings and parsed, so "3" and 3 both give 3. A missing
        // key or an empty string is skipped. JSON null makes getAsString throw, and a value such
        // as "3.5" makes parseInt throw.
        if (jsonObject.get("version") != null && !StringUtils.isNullOrEmpty(jsonObject.get("version").getAsString())) {

            documentDisplay.setVersion(Integer.parseInt(jsonObject.get("version").getAsString()));
        }

        if (jsonObject.get("views") != null && !StringUtils.isNullOrEmpty(jsonObject.get("views").getAsString())) {

            documentDisplay.setViews(Integer.parseInt(jsonObject.get("views").getAsString()));
        }

        // creator must be present but may be JSON null. Inside it, id, firstName and lastName are
        // required, and picLink must appear but may be null.
        if (!jsonObject.get("creator").isJsonNull()) {

            JsonObject jsonObjectUser = jsonObject.get("creator").getAsJsonObject();

            UserDisplay userDisplay = new UserDisplay(jsonObjectUser.get("id").getAsInt());
            userDisplay.setFirstName(jsonObjectUser.get("firstName").getAsString());
            userDisplay.setLastName(jsonObjectUser.get("lastName").getAsString());

            if (!jsonObjectUser.get("picLink").isJsonNull()) {
                userDisplay.setPicLink(jsonObjectUser.get("picLink").getAsString());
            }

            documentDisplay.setCreator(userDisplay);
        }

        return documentDisplay;
    }

}
