/*
 * Stands in for the backend's account services: sign-up and log-in (v1 login/user/new and the v2
 * /login calls), session tokens, the user profile and its settings (privacy, notifications,
 * preferences, experience tips), password change and reset, device registration, activity
 * logging, attribution, billing (options, status, purchases) and the share and referral links.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sb.data.client.common.ErrorMessage;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.referrers.ReferralCredit;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserProfile;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumEventSubtype;
import com.sb.data.client.user.billing.PremiumEventType;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.PremiumRecord;
import com.sb.data.client.user.billing.PremiumState;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.sb.data.client.user.detail.UserPreferenceType;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.V1;
import static stubserver.StubServer.V2;
import static stubserver.V2Json.MS;
import static stubserver.V2Json.STR;

/** Accounts, settings, billing and sharing. */
final class Accounts {

    private Accounts() {
    }

    static void register(StubServer s) {
        Model m = s.model;

        // ------------------------------------------------------------ v1 sign-up and log-in
        s.v1("POST", "login.json", false, r -> {
            Model.User u = checkLogin(m, r.param("signup_email"), r.param("password"));
            return V1.json(loginToken(m, u, false));
        });
        s.v1("POST", "user/new.json", false, r -> {
            Model.User u = signUp(m, r.param("firstName"), r.param("lastName"), r.param("signupEmail"),
                    r.param("password"), parseBirthDate(r.param("birthDate")));
            for (String k : new String[]{"utm_campaign", "utm_source", "utm_medium", "utm_content", "utm_term",
                    "network_id", "signup"}) {
                if (r.param(k) != null) {
                    u.attribution.put(k, r.param(k));
                }
            }
            return V1.json(loginToken(m, u, true));
        });
        s.v1("POST", "startSession.json", true, r -> V1.json(r.token()));
        s.v1("POST", "registerDevice.json", true, r -> {
            r.user.devices.add(r.required("deviceId"));
            return V1.ok();
        });

        // ------------------------------------------------------------ v1 profile and settings
        s.v1("GET", "user.json", true, r -> V1.json(container(m, r.user, r.user)));
        s.v1("GET", "user/{id}.json", true, r -> {
            Model.User other = m.users.get(r.pathInt(0));
            if (other == null) {
                throw StubServer.notFound();
            }
            return V1.json(container(m, other, r.user));
        });
        s.v1("POST", "user/changePassword.json", true, r -> {
            String newPassword = r.required("newPassword");
            if (!r.user.password.equals(r.param("oldPassword")) || newPassword.isEmpty()) {
                return V1.json(Boolean.FALSE);
            }
            r.user.password = newPassword;
            return V1.json(Boolean.TRUE);
        });
        s.v1("POST", "user/profileSettings.json", true, r -> {
            for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
                setProfile(m, r.user, e.getKey(), e.getValue().get(0));
            }
            return V1.ok();
        });
        s.v1("GET", "user/privacySettings.json", true, r -> {
            Map<String, UserPrivacyLevel> map = new LinkedHashMap<>();
            for (UserPrivacyType t : UserPrivacyType.values()) {
                map.put(t.name(), UserPrivacyLevel.valueOf(r.user.privacy.getOrDefault(t.name(), "CLASSMATES")));
            }
            return V1.json(map);
        });
        s.v1("POST", "user/privacySettings.json", true, r -> {
            for (UserPrivacyType t : UserPrivacyType.values()) {
                if (r.param(t.name()) != null) {
                    r.user.privacy.put(t.name(), enumName(UserPrivacyLevel.class, r.param(t.name())));
                }
            }
            return V1.ok();
        });
        s.v1("GET", "user/notificationSettings.json", true, r -> {
            Map<String, NotificationLevel> map = new LinkedHashMap<>();
            for (NotificationType t : NotificationType.values()) {
                map.put(t.name(), NotificationLevel.valueOf(emailLevel(r.user, t)));
            }
            return V1.json(map);
        });
        s.v1("POST", "user/notificationSettings.json", true, r -> {
            for (NotificationType t : NotificationType.values()) {
                if (r.param(t.name()) != null) {
                    r.user.emailNotif.put(t.name(), enumName(NotificationLevel.class, r.param(t.name())));
                }
            }
            return V1.ok();
        });
        s.v1("GET", "user/preferences.json", true, r -> {
            String type = r.param("userPreferenceType");
            if (type == null && r.param("value") != null) {
                type = r.param("value");
            }
            if (type != null) {
                return V1.json(preference(r.user, enumName(UserPreferenceType.class, type)));
            }
            Map<UserPreferenceType, String> map = new LinkedHashMap<>();
            for (UserPreferenceType t : UserPreferenceType.values()) {
                map.put(t, preference(r.user, t.name()));
            }
            return V1.json(map);
        });
        s.v1("POST", "user/preferences.json", true, r -> {
            String type = enumName(UserPreferenceType.class, r.required("userPreferenceType"));
            r.user.prefs.put(type, r.required("value"));
            return V1.ok();
        });
        s.v1("GET", "user/facebookUser.json", true, r -> V1.json(null));
        s.v1("GET", "facebookPostStudies.json", true, r -> V1.ok());
        s.v1("POST", "logUserActivity.json", true, r -> {
            r.user.activity.add(r.required("userActivityEnum") + ":" + r.param("note"));
            return V1.ok();
        });

        // ------------------------------------------------------------ v1 billing
        s.v1("GET", "billing/status.json", true, r -> V1.json(billingInfo(m, r.user)));
        s.v1("GET", "billing/purchaseOptions.json", false, r -> {
            if (r.user == null && !r.boolParam("listSignupPrices")) {
                throw StubServer.fail(401, ErrorMessage.AUTHENTICATION_REQUIRED);
            }
            return V1.json(purchaseOptions(m, r.boolParam("isTeacher")));
        });
        s.v1("GET", "billing/purchaseOptions/{productId}.json", false, r -> {
            for (Model.Product p : m.products) {
                if (p.productId.equals(r.path(0)) || p.playStoreSku.equals(r.path(0))) {
                    return V1.json(description(p));
                }
            }
            throw StubServer.notFound();
        });
        s.v1("POST", "billing/purchaseDocument.json", true, r -> {
            Model.Doc d = m.doc(r.intParam("documentID", -1));
            recordPurchase(m, r.user, "DOCUMENT", String.valueOf(d.id), null, null,
                    r.required("receiptData"), r.param("signature"));
            r.user.purchasedDocs.add(d.id);
            return V1.ok();
        });
        s.v1("POST", "billing/history.json", true, r -> V1.json(history(m, r.user, r.param("event_types"))));
        for (String popup : new String[]{"filters", "set_reminder", "offline_mode", "enhanced_formatting",
                "accountpage", "download_original", "hide_card", "double_sided_media", "sliding_menu"}) {
            s.v1("GET", "billingPopup/" + popup + ".json", true, r -> {
                r.user.activity.add("BILLING_POPUP:" + popup);
                return V1.ok();
            });
        }
        s.v1("POST", "billingPopup/offline_mode.json", true, r -> {
            r.user.activity.add("BILLING_POPUP:offline_mode:" + r.param("offsets"));
            return V1.json(Boolean.TRUE);
        });

        // ------------------------------------------------------------ v1 sharing and referrals
        s.v1("GET", "share/referrals.json", true, r -> {
            List<ReferralCredit> out = new ArrayList<>();
            for (Model.User u : m.users.values()) {
                if (u.referredBy != null && u.referredBy == r.user.id) {
                    ReferralCredit c = new ReferralCredit();
                    c.setReferree(new UserKey(u.id));
                    c.setStatus(r.user.creditedReferrals.contains(u.id) ? ReferralCredit.ReferralStatus.CREDITED
                            : ReferralCredit.ReferralStatus.EARNED);
                    out.add(c);
                }
            }
            return V1.json(out);
        });
        s.v1("PUT", "share/creditreferrals.json", true, r -> {
            for (String id : r.required("referrees").split(",")) {
                Model.User u = m.users.get(Integer.parseInt(id.trim()));
                if (u != null && u.referredBy != null && u.referredBy == r.user.id) {
                    r.user.creditedReferrals.add(u.id);
                }
            }
            return V1.ok();
        });
        s.v1("GET", "share/{source}/{type}.json", true, r ->
                V1.json(shareUrl(r, r.path(1), String.valueOf(r.user.id), r.path(0))));
        s.v1("GET", "share/{source}/{type}/{id}.json", true, r ->
                V1.json(shareUrl(r, r.path(1), r.path(2), r.path(0))));
        s.v1("GET", "s/{type}/{key}", false, r -> sharePage(m, r));

        // ------------------------------------------------------------ v2 log-in and user
        s.v2("POST", "/login/email", false, r -> {
            JsonObject b = Json.object(r);
            Model.User u = m.userByEmail(Json.str(b, "email"));
            if (u == null || !u.password.equals(Json.str(b, "password"))) {
                throw StubServer.fail(400, ErrorMessage.INVALID_PARAMETERS);
            }
            return V2.ok(Json.quote(m.newToken(u)));
        });
        s.v2("POST", "/login/signup", false, r -> {
            JsonObject b = Json.object(r);
            JsonElement bd = b.get("birthDate");
            Date birth = bd == null || bd.isJsonNull() ? null : new Date(bd.getAsLong());
            Model.User u = signUp(m, Json.str(b, "firstName"), Json.str(b, "lastName"), Json.str(b, "email"),
                    Json.str(b, "password"), birth);
            return V2.ok(Json.quote(m.newToken(u)));
        });
        // Google and Facebook tokens could only be checked with those services, which this
        // server never contacts. Only the app's local sign-in stand-ins (stubs/java) are taken:
        // their tokens name the account's email plainly.
        s.v2("POST", "/login/google", false, r ->
                standInLogin(m, r, "local-stand-in-google:", ErrorMessage.GOOGLE_ERROR));
        s.v2("POST", "/login/facebook", false, r ->
                standInLogin(m, r, "local-stand-in-facebook:", ErrorMessage.FACEBOOK_ERROR));
        s.v2("GET", "/users/me", true, r -> V2.ok(V2Json.json(Views.userV2(r.user), STR)));
        s.v2("POST", "/users/password/reset", false, r -> {
            JsonElement e = JsonParser.parseString(r.text());
            Model.User u = m.userByEmail(e.isJsonPrimitive() ? e.getAsString() : null);
            if (u == null) {
                throw StubServer.notFound();
            }
            u.activity.add("PASSWORD_RESET_REQUESTED");
            return V2.ok("{}");
        });
        s.v2("PUT", "/users/{userId}/profile", true, r -> {
            if (r.pathInt(0) != r.user.id) {
                throw StubServer.forbidden();
            }
            for (Map.Entry<String, JsonElement> e : Json.object(r).entrySet()) {
                setProfile(m, r.user, e.getKey(), e.getValue().getAsString());
            }
            return V2.ok("{}");
        });
        s.v2("PUT", "/users/me/preferences", true, r -> {
            for (Map.Entry<String, JsonElement> e : Json.object(r).entrySet()) {
                r.user.prefs.put(e.getKey(), e.getValue().getAsString());
                if (e.getKey().equals("FIREBASE_TOKEN")) {
                    r.user.devices.add(e.getValue().getAsString());
                }
            }
            return V2.ok("{}");
        });
        s.v2("GET", "/users/me/settings/notifications/push", true, r -> {
            Map<String, Boolean> map = new LinkedHashMap<>();
            for (String t : new String[]{"CONTENT", "MESSAGE", "STUDY_GROUP"}) {
                map.put(t, r.user.pushNotif.getOrDefault(t, Boolean.TRUE));
            }
            return V2.ok(V2Json.json(map, STR));
        });
        s.v2("PUT", "/users/me/settings/notifications/push", true, r -> {
            for (Map.Entry<String, JsonElement> e : Json.object(r).entrySet()) {
                r.user.pushNotif.put(enumName(NotificationType.class, e.getKey()), e.getValue().getAsBoolean());
            }
            return V2.ok("{}");
        });
        s.v2("GET", "/users/me/settings/notifications/email", true, r -> {
            Map<String, String> map = new LinkedHashMap<>();
            for (NotificationType t : NotificationType.values()) {
                map.put(t.name(), emailLevel(r.user, t));
            }
            return V2.ok(V2Json.json(map, STR));
        });
        s.v2("PUT", "/users/me/settings/notifications/email", true, r -> {
            for (Map.Entry<String, JsonElement> e : Json.object(r).entrySet()) {
                r.user.emailNotif.put(enumName(NotificationType.class, e.getKey()),
                        enumName(NotificationLevel.class, e.getValue().getAsString()));
            }
            return V2.ok("{}");
        });
        s.v2("GET", "/users/me/experience-tips", true, r -> {
            Map<String, String> map = new LinkedHashMap<>(r.user.tips);
            map.put("VIP_ELIGIBLE_COUNT", String.valueOf(ownPublishedDocs(m, r.user)));
            return V2.ok(V2Json.json(map, STR));
        });
        s.v2("PUT", "/users/me/experience-tips", true, r -> {
            for (Map.Entry<String, JsonElement> e : Json.object(r).entrySet()) {
                r.user.tips.put(e.getKey(), e.getValue().getAsString());
            }
            return V2.ok("{}");
        });
        s.v2("POST", "/users/me/attribution", true, r -> {
            for (Map.Entry<String, JsonElement> e : Json.object(r).entrySet()) {
                r.user.attribution.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            String ref = r.user.attribution.get("referrer");
            if (ref != null && r.user.referredBy == null && ref.matches("\\d+") && m.users.containsKey(Integer.valueOf(ref))
                    && Integer.parseInt(ref) != r.user.id) {
                r.user.referredBy = Integer.valueOf(ref);
            }
            return V2.ok(V2Json.json(loginToken(m, r.user, false, r.header("sb-Token")), STR));
        });
        s.v2("POST", "/users/me/money-back", true, r -> {
            JsonObject b = Json.object(r);
            if (!b.has("address") || !b.get("address").isJsonObject()) {
                throw StubServer.badParams();
            }
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("address").entrySet()) {
                r.user.moneyBackAddress.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            return V2.ok("{}");
        });

        // ------------------------------------------------------------ v2 billing
        s.v2("GET", "/billing/options", true, r -> V2.ok(V2Json.json(purchaseOptions(m, false), STR)));
        s.v2("GET", "/billing/options/teacher", true, r -> V2.ok(V2Json.json(purchaseOptions(m, true), STR)));
        s.v2("GET", "/users/me/billing", true, r -> V2.ok(V2Json.json(billingInfo(m, r.user), STR)));
        s.v2("POST", "/users/me/billing/subscription-status", true,
                r -> V2.ok(V2Json.json(billingInfo(m, r.user), MS)));
        s.v2("POST", "/billing/purchases/upgrade", true, r -> {
            JsonObject b = Json.object(r);
            int months = (int) b.get("productId").getAsDouble();
            PremiumLevel level = PremiumLevel.valueOf(enumName(PremiumLevel.class, Json.str(b, "productName")));
            String receipt = Json.str(b, "receipt");
            if (months <= 0 || level == PremiumLevel.NONE || receipt == null || receipt.isEmpty()) {
                throw StubServer.badParams();
            }
            recordPurchase(m, r.user, "UPGRADE", String.valueOf(months), level.name(), b.get("price"), receipt,
                    Json.str(b, "signature"));
            Calendar c = Calendar.getInstance();
            if (r.user.isPremium()) {
                c.setTime(r.user.premiumEnd);
            } else {
                r.user.premiumStart = new Date();
            }
            c.add(Calendar.MONTH, months);
            r.user.premiumEnd = c.getTime();
            r.user.premiumLevel = level;
            r.user.premiumState = PremiumState.GOOGLE_SUBSCRIBED;
            r.user.lastPurchaseTimePeriod = months;
            r.user.skuId = Json.str(b, "skuId");
            return V2.ok("{}");
        });
        s.v2("POST", "/billing/purchases/study-guide", true, r -> {
            JsonObject b = Json.object(r);
            Model.Doc d = m.doc((int) b.get("productId").getAsDouble());
            String receipt = Json.str(b, "receipt");
            if (receipt == null || receipt.isEmpty()) {
                throw StubServer.badParams();
            }
            recordPurchase(m, r.user, "DOCUMENT", String.valueOf(d.id), null, b.get("price"), receipt,
                    Json.str(b, "signature"));
            r.user.purchasedDocs.add(d.id);
            return V2.ok("{}");
        });

        // ------------------------------------------------------------ v2 sharing
        s.v2("POST", "/share-urls", true, r -> {
            JsonObject b = Json.object(r);
            String type = Json.str(b, "type");
            String key = Json.str(b, "key");
            if (type == null || key == null) {
                throw StubServer.badParams();
            }
            Map<String, String> out = new HashMap<>();
            out.put("url", shareUrl(r, type, key, Json.str(b, "source")));
            return V2.ok(V2Json.json(out, STR));
        });
    }

    // ---------------------------------------------------------------- accounts

    static Model.User checkLogin(Model m, String email, String password) {
        Model.User u = m.userByEmail(email);
        if (u == null || password == null || !u.password.equals(password)) {
            throw StubServer.fail(400, ErrorMessage.INVALID_PARAMETERS);
        }
        return u;
    }

    static Model.User signUp(Model m, String first, String last, String email, String password, Date birth) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw StubServer.fail(400, ErrorMessage.BAD_EMAIL_ERROR);
        }
        if (password == null || password.isEmpty()) {
            throw StubServer.badParams();
        }
        if (m.userByEmail(email) != null) {
            throw StubServer.fail(409, ErrorMessage.USER_ALREADY_EXISTS_ERROR);
        }
        Model.User u = new Model.User();
        u.id = m.newId();
        u.email = email.trim();
        u.password = password;
        u.firstName = first;
        u.lastName = last;
        u.birthDate = birth;
        m.users.put(u.id, u);
        return u;
    }

    /**
     * Log-in with a sign-in stand-in's token "&lt;prefix&gt;&lt;email&gt;": the account with that email,
     * or a new one (named after the email, with no password of its own) marked newUser.
     */
    private static StubServer.Resp standInLogin(Model m, StubServer.Req r, String prefix, ErrorMessage error) {
        String token = Json.str(Json.object(r), "authToken");
        if (token == null || !token.startsWith(prefix) || token.length() == prefix.length()) {
            throw StubServer.fail(400, error);
        }
        String email = token.substring(prefix.length());
        Model.User u = m.userByEmail(email);
        boolean newUser = u == null;
        if (newUser) {
            u = signUp(m, email.substring(0, Math.max(email.indexOf('@'), 0)), null, email,
                    java.util.UUID.randomUUID().toString(), null);
        }
        return V2.ok(V2Json.json(loginToken(m, u, newUser), STR));
    }

    private static SbLoginToken loginToken(Model m, Model.User u, boolean newUser) {
        return loginToken(m, u, newUser, m.newToken(u));
    }

    private static SbLoginToken loginToken(Model m, Model.User u, boolean newUser, String token) {
        return new SbLoginToken(token, new UserKey(u.id), newUser, u.isPremium(),
                u.isPremium() ? u.premiumLevel : PremiumLevel.NONE);
    }

    private static Date parseBirthDate(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        if (s.matches("-?\\d+")) {
            return new Date(Long.parseLong(s));
        }
        for (String f : new String[]{"yyyy-MM-dd", "MM/dd/yyyy", "MM-dd-yyyy"}) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(s);
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw StubServer.badParams();
    }

    private static void setProfile(Model m, Model.User u, String key, String value) {
        switch (key) {
            case "firstName":
                u.firstName = value;
                break;
            case "lastName":
                u.lastName = value;
                break;
            case "userType":
                u.userType = UserTypeEnum.valueOf(enumName(UserTypeEnum.class, value));
                break;
            case "signupEmail":
                Model.User other = m.userByEmail(value);
                if (other != null && other != u) {
                    throw StubServer.fail(409, ErrorMessage.USER_ALREADY_EXISTS_ERROR);
                }
                if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw StubServer.fail(400, ErrorMessage.BAD_EMAIL_ERROR);
                }
                u.email = value;
                break;
            case "contactEmail":
                u.contactEmail = value;
                break;
            case "token": case "applicationName": case "verMajor": case "verMinor": case "verPatch":
                break;
            default:
                throw StubServer.badParams();
        }
    }

    /** The enum constant name for a value, or a 400 when it names none. */
    static <E extends Enum<E>> String enumName(Class<E> type, String value) {
        try {
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.US)).name();
        } catch (RuntimeException e) {
            throw StubServer.badParams();
        }
    }

    private static String emailLevel(Model.User u, NotificationType t) {
        return u.emailNotif.getOrDefault(t.name(), NotificationLevel.MOBILE.name());
    }

    private static String preference(Model.User u, String type) {
        String v = u.prefs.get(type);
        if (v != null) {
            return v;
        }
        switch (type) {
            case "FLASHCARD_SIDE_CHOICE":
                return "front";
            case "NUM_CARDS":
                return "20";
            case "FILTER_PREF":
                return "ALL_IN_ORDER";
            default:
                return "false";
        }
    }

    /** The profile the viewer may see: emails follow the owner's EMAIL privacy setting. */
    private static UserContainer container(Model m, Model.User u, Model.User viewer) {
        UserDisplay d = Views.user(u);
        if (viewer != u) {
            String level = u.privacy.getOrDefault(UserPrivacyType.EMAIL.name(), "CLASSMATES");
            boolean classmate = false;
            for (Model.Folder f : m.classFolders(u)) {
                classmate |= m.groupMembers(f.groupId).contains(viewer.id);
            }
            if (level.equals("PRIVATE") || (level.equals("CLASSMATES") && !classmate)) {
                d.setSignupEmail(null);
                d.setContactEmail(null);
            }
        }
        UserProfile p = new UserProfile(d);
        p.setUserType(u.userType);
        p.setBirthDate(viewer == u ? u.birthDate : null);
        p.setPremium(u.isPremium());
        p.setPremiumLevel(u.isPremium() ? u.premiumLevel : PremiumLevel.NONE);
        p.setVerified(true);
        UserContainer c = new UserContainer();
        c.setUser(p);
        List<NetworkDisplay> nets = new ArrayList<>();
        for (Integer id : u.networks) {
            nets.add(Views.network(m, m.school(id)));
        }
        c.setNetworks(nets);
        List<GroupUserProfile> groups = new ArrayList<>();
        for (Model.Folder f : m.classFolders(u)) {
            GroupUserProfile g = new GroupUserProfile();
            g.setGroup(Views.group(m, m.group(f.groupId)));
            g.setUserKey(new UserKey(u.id));
            g.setFolderID(f.id);
            g.setUniqueTitle(f.name);
            groups.add(g);
        }
        c.setGroups(groups);
        c.setMajors(new ArrayList<>());
        c.setPendingNetworkRequest(u.pendingNetworkRequest);
        if (u.isPremium()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            c.setPremiumStartDate(f.format(u.premiumStart));
            c.setPremiumEndDate(f.format(u.premiumEnd));
        }
        return c;
    }

    private static int ownPublishedDocs(Model m, Model.User u) {
        int n = 0;
        for (Model.Doc d : m.docs.values()) {
            if (d.creatorId == u.id && !d.deleted && !d.draft) {
                n++;
            }
        }
        return n;
    }

    // ---------------------------------------------------------------- billing

    private static PremiumPurchaseDescription description(Model.Product p) {
        PremiumPurchaseDescription d = new PremiumPurchaseDescription(p.level, p.timePeriod, p.recurring, p.price,
                p.recurring ? p.price : null, p.productId);
        d.setplayStoreSKU(p.playStoreSku);
        d.setProductName(p.productName);
        return d;
    }

    private static List<PremiumPurchaseDescription> purchaseOptions(Model m, boolean teacher) {
        List<PremiumPurchaseDescription> out = new ArrayList<>();
        for (Model.Product p : m.products) {
            if (p.teacher == teacher && p.level != PremiumLevel.NONE) {
                out.add(description(p));
            }
        }
        return out;
    }

    /** The user's billing status: unpaid unless a purchase was posted. */
    static UserBillingInfo billingInfo(Model m, Model.User u) {
        UserBillingInfo b = new UserBillingInfo();
        b.setUserKey(new UserKey(u.id));
        boolean premium = u.isPremium();
        b.setPremium(premium);
        b.setPremiumLevel(premium ? u.premiumLevel : PremiumLevel.NONE);
        b.setPremiumState(premium ? u.premiumState
                : u.premiumEnd != null ? PremiumState.CANCELED : PremiumState.NOT_PREMIUM);
        b.setPremiumStartDate(u.premiumStart);
        b.setPremiumEndDate(u.premiumEnd);
        b.setSkuId(u.skuId);
        b.setLastPurchaseTimePeriod(u.lastPurchaseTimePeriod);
        b.setReceipts(history(m, u, null));
        return b;
    }

    private static void recordPurchase(Model m, Model.User u, String kind, String productId, String productName,
                                       Object price, String receipt, String signature) {
        Model.Purchase p = new Model.Purchase();
        p.userId = u.id;
        p.kind = kind;
        p.productId = productId;
        p.productName = productName;
        p.price = price;
        p.receipt = receipt;
        p.signature = signature;
        m.purchases.add(p);
    }

    private static List<PremiumRecord> history(Model m, Model.User u, String eventTypes) {
        List<PremiumRecord> out = new ArrayList<>();
        for (Model.Purchase p : m.purchases) {
            if (p.userId != u.id) {
                continue;
            }
            PremiumEventType type = p.kind.equals("DOCUMENT") ? PremiumEventType.DOCUMENT : PremiumEventType.SUBSCRIPTION;
            if (eventTypes != null && !eventTypes.contains(type.name())) {
                continue;
            }
            PremiumRecord r = new PremiumRecord();
            r.setUser(new UserKey(u.id));
            r.setType(type);
            r.setSubtype(PremiumEventSubtype.PURCHASE);
            r.setActivityDate(p.time);
            if (type == PremiumEventType.DOCUMENT) {
                r.setPremiumDocument(new DocumentKey(Integer.parseInt(p.productId)));
            } else {
                r.setLevel(PremiumLevel.valueOf(p.productName));
                r.setTimePeriod(Integer.parseInt(p.productId));
            }
            if (p.price instanceof JsonElement && ((JsonElement) p.price).isJsonPrimitive()) {
                r.setAmount(new BigDecimal(((JsonElement) p.price).getAsString()));
            }
            out.add(r);
        }
        return out;
    }

    // ---------------------------------------------------------------- sharing

    /** A link on this server that names what is shared and who shared it. */
    private static String shareUrl(StubServer.Req r, String type, String key, String source) {
        return r.baseUrl() + "s/" + type.toLowerCase(Locale.US) + "/" + key + "?ref=" + r.user.id
                + (source == null ? "" : "&source=" + source.toLowerCase(Locale.US));
    }

    /** The page a share link opens. */
    private static StubServer.Resp sharePage(Model m, StubServer.Req r) {
        String type = r.path(0);
        String title;
        try {
            int key = Integer.parseInt(r.path(1));
            switch (type) {
                case "deck": case "document":
                    title = m.doc(key).name;
                    break;
                case "inviteclassmate":
                    Model.Group g = m.groups.get(key);
                    Model.Folder f = m.folders.get(key);
                    if (g == null && f != null && f.groupId != null) {
                        g = m.groups.get(f.groupId);
                    }
                    title = g != null ? m.family(g.familyId).title + " (" + g.name + ")" : f != null ? f.name : null;
                    break;
                case "referral":
                    title = m.users.containsKey(key) ? "Join " + m.users.get(key).fullName() : null;
                    break;
                default:
                    title = null;
            }
        } catch (NumberFormatException | StubServer.Fail e) {
            title = null;
        }
        if (title == null) {
            return new StubServer.Resp(404, "not found", "text/plain");
        }
        String esc = title.replace("&", "&amp;").replace("<", "&lt;");
        return new StubServer.Resp(200, "<html><head><title>" + esc + "</title></head><body><h1>" + esc
                + "</h1></body></html>", "text/html;charset=UTF-8");
    }

    static List<Model.Folder> currentFolders(Model m, Model.User u) {
        List<Model.Folder> out = new ArrayList<>();
        for (Model.Folder f : m.folders.values()) {
            if (f.userId == u.id && !f.deleted && f.status == FolderStatusEnum.CURRENT) {
                out.add(f);
            }
        }
        return out;
    }
}
