/*
 * Stands in for the backend's v2 JSON writer: Gson over the app's own classes, with serializers
 * that write exactly what the app's com.calnorel.retrofit.Deserializers read back (bare-int keys,
 * the DocumentDisplay/FamilyDisplay/... shapes) and dates as epoch millis or ISO strings,
 * matching the Gson the calling screen builds.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocFamilyKey;
import com.sb.data.client.document.DocGroupKey;
import com.sb.data.client.document.DocKey;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDetails;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;

import java.util.Date;

/** Builds the Gson that mirrors a caller's client. */
final class V2Json {

    /** The deserializers a caller registers; each one selects the matching writer here. */
    enum Inv {
        USER_KEY, GROUP_KEY, FAMILY_KEY, FOLDER_KEY, DOC_KEY, DOC_GROUP_KEY, DOC_FAMILY_KEY, SUBJECT_KEY,
        NET_KEY_OBJ, NET_KEY_INT, DOC_DISP, DUD, FAM_DISP, FAM_DISP_NET_OBJ, NET_DISP, SUBJ_DISP, SCF, USC
    }

    /** Dates as epoch millis: the getApiV2Client(true, ...) clients. */
    static final boolean MS = true;
    /** Dates as ISO strings: the plain getApiV2Client() and its DateTypeAdapter. */
    static final boolean STR = false;

    private V2Json() {
    }

    static String json(Object o, boolean millis, Inv... inv) {
        return gson(millis, inv).toJson(o);
    }

    static Gson gson(boolean millis, Inv... inv) {
        GsonBuilder b = new GsonBuilder().serializeNulls();
        if (millis) {
            b.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()));
        } else {
            b.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(ISO8601Utils.format(d)));
        }
        JsonSerializer<EntityKey> bare = (k, t, c) -> k.getId() == null ? JsonNull.INSTANCE : new JsonPrimitive(k.getId());
        for (Inv i : inv) {
            switch (i) {
                case USER_KEY: b.registerTypeAdapter(UserKey.class, bare); break;
                case GROUP_KEY: b.registerTypeAdapter(GroupKey.class, bare); break;
                case FAMILY_KEY: b.registerTypeAdapter(FamilyKey.class, bare); break;
                case FOLDER_KEY: b.registerTypeAdapter(FolderKey.class, bare); break;
                case DOC_KEY: b.registerTypeAdapter(DocKey.class, bare); break;
                case DOC_GROUP_KEY: b.registerTypeAdapter(DocGroupKey.class, bare); break;
                case DOC_FAMILY_KEY: b.registerTypeAdapter(DocFamilyKey.class, bare); break;
                case SUBJECT_KEY: b.registerTypeAdapter(SubjectKey.class, bare); break;
                case NET_KEY_INT: b.registerTypeAdapter(NetworkKey.class, bare); break;
                case NET_KEY_OBJ:
                    b.registerTypeAdapter(NetworkKey.class, (JsonSerializer<NetworkKey>) (k, t, c) -> netKeyObj(k));
                    break;
                case DOC_DISP:
                    b.registerTypeAdapter(DocumentDisplay.class, (JsonSerializer<DocumentDisplay>) (d, t, c) -> doc(d));
                    break;
                case DUD:
                    b.registerTypeAdapter(DocumentUserDetails.class, (JsonSerializer<DocumentUserDetails>) (d, t, c) -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", d.getDoc().getId());
                        return o;
                    });
                    break;
                case FAM_DISP:
                    b.registerTypeAdapter(FamilyDisplay.class, (JsonSerializer<FamilyDisplay>) (f, t, c) -> family(f, false));
                    break;
                case FAM_DISP_NET_OBJ:
                    b.registerTypeAdapter(FamilyDisplay.class, (JsonSerializer<FamilyDisplay>) (f, t, c) -> family(f, true));
                    break;
                case NET_DISP:
                    b.registerTypeAdapter(NetworkDisplay.class, (JsonSerializer<NetworkDisplay>) (n, t, c) -> network(n));
                    break;
                case SUBJ_DISP:
                    b.registerTypeAdapter(SubjectDisplay.class, (JsonSerializer<SubjectDisplay>) (s, t, c) -> subject(s));
                    break;
                case SCF:
                    b.registerTypeAdapter(SearchClassesFamily.class, (JsonSerializer<SearchClassesFamily>) (s, t, c) -> scf(s));
                    break;
                case USC:
                    b.registerTypeAdapter(UserSearchContainer.class, (JsonSerializer<UserSearchContainer>) (u, t, c) -> usc(u));
                    break;
                default:
                    break;
            }
        }
        return b.create();
    }

    private static JsonElement netKeyObj(NetworkKey k) {
        JsonObject o = new JsonObject();
        o.addProperty("networkKey", k.getId());
        return o;
    }

    /** The shape DocumentDisplayDeserializer reads. */
    static JsonObject doc(DocumentDisplay d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.getDocumentKey().getId());
        o.addProperty("name", d.getName());
        o.addProperty("createdOn", d.getCreatedOn().getTime());
        o.add("updatedOn", d.getUpdatedOn() == null ? JsonNull.INSTANCE : new JsonPrimitive(d.getUpdatedOn().getTime()));
        o.addProperty("type", d.getType() == null ? null : d.getType().name());
        o.addProperty("subType", d.getSubType() == null ? null : d.getSubType().name());
        o.addProperty("privacy", d.getPrivacy() == null ? null : d.getPrivacy().name());
        o.addProperty("numberOfCards", d.getNumberOfCards());
        o.addProperty("isDraft", d.isDraft());
        o.addProperty("isProcessed", d.isProcessed());
        o.addProperty("version", d.getVersion());
        o.addProperty("views", d.getViews());
        o.addProperty("pdfURL", d.getPdfURL());
        o.addProperty("swfURL", d.getSwfURL());
        o.addProperty("htmlURL", d.getHtmlURL());
        o.addProperty("previewURL", d.getPreviewURL());
        o.addProperty("blurredUrl", d.getBlurredURL());
        GroupDisplay g = d.getOriginalGroup();
        if (g == null) {
            o.add("originalGroup", JsonNull.INSTANCE);
        } else {
            JsonObject go = new JsonObject();
            go.addProperty("groupKey", g.getGroupKey().getId());
            go.addProperty("name", g.getName());
            go.add("family", g.getFamily() == null ? JsonNull.INSTANCE : family(g.getFamily(), false));
            o.add("originalGroup", go);
        }
        UserDisplay u = d.getCreator();
        if (u == null) {
            o.add("creator", JsonNull.INSTANCE);
        } else {
            JsonObject uo = new JsonObject();
            uo.addProperty("id", u.getUserKey().getId());
            uo.addProperty("firstName", u.getFirstName());
            uo.addProperty("lastName", u.getLastName());
            uo.addProperty("picLink", u.getPicLink());
            o.add("creator", uo);
        }
        return o;
    }

    /** The shape FamilyDisplayDeserializer (network as int) or ...NetObjDeserializer reads. */
    static JsonObject family(FamilyDisplay f, boolean networkAsObject) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.getFamilyKey().getId());
        o.addProperty("title", f.getTitle());
        o.addProperty("size", f.getSize());
        NetworkKey nk = f.getNetworkKey();
        if (networkAsObject) {
            if (nk == null) {
                o.add("network", JsonNull.INSTANCE);
            } else {
                JsonObject n = new JsonObject();
                n.addProperty("networkKey", nk.getId());
                n.addProperty("name", f.getNetwork() == null ? null : f.getNetwork().getName());
                o.add("network", n);
            }
        } else {
            o.addProperty("network", nk == null ? null : nk.getId());
        }
        o.add("subject", f.getSubject() == null ? JsonNull.INSTANCE : subject(f.getSubject()));
        return o;
    }

    static JsonObject subject(SubjectDisplay s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.getSubjectKey().getId());
        o.addProperty("shortName", s.getShortName());
        o.addProperty("name", s.getName());
        return o;
    }

    static JsonObject network(NetworkDisplay n) {
        JsonObject o = new JsonObject();
        o.addProperty("networkKey", n.getNetworkKey().getId());
        o.addProperty("name", n.getName());
        o.addProperty("type", n.getType() == null ? null : n.getType().name());
        o.addProperty("subType", n.getSubType() == null ? null : n.getSubType().name());
        return o;
    }

    /** The shape SearchClassesFamilyDeserializer reads. */
    private static JsonObject scf(SearchClassesFamily s) {
        JsonObject o = new JsonObject();
        o.addProperty("relevancy", s.getRelevancy() == null ? null : s.getRelevancy().name());
        FamilyDisplay f = s.getData();
        JsonObject data = family(f, true);
        if (f.getGroups() == null) {
            data.add("groups", JsonNull.INSTANCE);
        } else {
            JsonArray gs = new JsonArray();
            for (GroupDisplay g : f.getGroups()) {
                JsonObject go = new JsonObject();
                go.addProperty("id", g.getGroupKey().getId());
                go.addProperty("name", g.getName());
                gs.add(go);
            }
            data.add("groups", gs);
        }
        o.add("data", data);
        return o;
    }

    /** The shape UserSearchContainerDeserializer reads. */
    private static JsonObject usc(UserSearchContainer u) {
        JsonObject o = new JsonObject();
        o.addProperty("defaultNetworkName", u.getDefaultNetworkName());
        o.addProperty("relevancy", u.getRelevancy() == null ? null : u.getRelevancy().name());
        JsonObject d = new JsonObject();
        d.addProperty("id", u.getUserKey().getId());
        d.addProperty("firstName", u.getFirstName());
        d.addProperty("lastName", u.getLastName());
        d.addProperty("picLink", u.getPicLink());
        d.addProperty("contactEmail", u.getContactEmail());
        d.addProperty("signupEmail", u.getSignupEmail());
        d.addProperty("scoringSession", u.getScoringSession());
        d.addProperty("userType", u.getUserType() == null ? null : u.getUserType().name());
        d.addProperty("vip", u.isVip());
        d.add("vipExpirationDate", u.getVipExpirationDate() == null ? JsonNull.INSTANCE
                : new JsonPrimitive(u.getVipExpirationDate().getTime()));
        o.add("data", d);
        return o;
    }
}
