/*
 * Stands in for the backend's database: every account, folder, document, card, session,
 * message and purchase the app creates, held in memory, plus the catalogue read from
 * stubs/server/data (schools, subjects, classes and instructors, interests, textbooks, products,
 * study guides, states, majors).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.message.reminders.ReminderState;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumState;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** In-memory state. Callers synchronize on the instance. */
final class Model {

    // ---------------------------------------------------------------- records

    static final class User {
        int id;
        String email;
        String password;
        String firstName;
        String lastName;
        String contactEmail;
        String picLink;
        Date birthDate;
        UserTypeEnum userType;
        Date created = new Date();
        final Map<String, String> prefs = new LinkedHashMap<>();
        final Map<String, String> privacy = new LinkedHashMap<>();
        final Map<String, String> emailNotif = new LinkedHashMap<>();
        final Map<String, Boolean> pushNotif = new LinkedHashMap<>();
        final Map<String, String> tips = new LinkedHashMap<>();
        final List<Integer> networks = new ArrayList<>();
        boolean pendingNetworkRequest;
        PremiumLevel premiumLevel = PremiumLevel.NONE;
        PremiumState premiumState = PremiumState.NOT_PREMIUM;
        Date premiumStart;
        Date premiumEnd;
        String skuId;
        int lastPurchaseTimePeriod;
        final Set<Integer> purchasedDocs = new HashSet<>();
        final LinkedHashMap<Integer, Long> recents = new LinkedHashMap<>();
        final List<Searched> searches = new ArrayList<>();
        final Map<String, String> attribution = new LinkedHashMap<>();
        final Set<String> devices = new LinkedHashSet<>();
        SessionType sessionType = SessionType.FLASHCARDS;
        SessionFilter sessionFilter = SessionFilter.ALL_IN_ORDER;
        int sessionNumCards = 20;
        final Set<Integer> mastered = new HashSet<>();
        final Map<Integer, List<Boolean>> trails = new HashMap<>();
        final Set<Integer> liked = new HashSet<>();
        final Set<Integer> authorizedDocs = new HashSet<>();
        final Set<String> reviewSessions = new HashSet<>();
        final Map<String, String> moneyBackAddress = new LinkedHashMap<>();
        final List<String> activity = new ArrayList<>();
        final Set<Integer> creditedReferrals = new HashSet<>();
        Integer referredBy;
        String activeSession;

        boolean isPremium() {
            return premiumLevel != PremiumLevel.NONE && premiumEnd != null && premiumEnd.after(new Date());
        }

        String fullName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }
    }

    static final class Searched {
        String query;
        String type;
        long time;
    }

    static final class School {
        int id;
        String name;
        NetworkSubTypeEnum subType;
        String state;
        String country;
        double latitude;
        double longitude;
    }

    static final class Subject {
        int id;
        String name;
        String shortName;
        NetworkSubTypeEnum subType;
    }

    static final class Family {
        int id;
        int networkId;
        Integer subjectId;
        String title;
    }

    static final class Group {
        int id;
        int familyId;
        String name;
    }

    static final class Folder {
        int id;
        int userId;
        String name;
        Integer parentId;
        Integer groupId;
        boolean interest;
        FolderStatusEnum status = FolderStatusEnum.CURRENT;
        Date created = new Date();
        Date updated = new Date();
        final List<Integer> docs = new ArrayList<>();
        boolean deleted;
    }

    static final class Doc {
        int id;
        DocumentBase.DOC_TYPE type = DocumentBase.DOC_TYPE.DECK;
        DocumentBase.DOC_SUB_TYPE subType;
        String name;
        String description;
        int creatorId;
        Date created = new Date();
        Date updated;
        DocumentBase.DOC_PRIVACY privacy = DocumentBase.DOC_PRIVACY.PUBLIC;
        String password;
        boolean anonymous;
        boolean draft;
        Integer groupId;
        final List<Integer> cards = new ArrayList<>();
        boolean deleted;
        int views;
        int version;
    }

    static final class Side {
        String text = "";
        String url;
        ChunkBase.CHUNK_SUB_TYPE subType = ChunkBase.CHUNK_SUB_TYPE.TEXT;
    }

    static final class Card {
        int id;
        int docId;
        int creatorId;
        Side front = new Side();
        Side back = new Side();
        Integer originalCardId;
        Date created = new Date();
    }

    static final class Session {
        String id;
        int userId;
        SessionType type;
        SessionFilter filter;
        SessionBucket bucket;
        int bucketId;
        final List<Integer> order = new ArrayList<>();
        final Map<Integer, Boolean> answers = new LinkedHashMap<>();
        Date started = new Date();
        Date finished;
        boolean ended;
    }

    static final class ReminderRec {
        int id;
        int userId;
        int docId;
        Date scheduled;
        Date created = new Date();
        int repeatingMinutes;
        ReminderState state = ReminderState.SCHEDULED;

        ReminderState currentState() {
            if (state == ReminderState.SCHEDULED && scheduled.before(new Date())) {
                return ReminderState.OVERDUE;
            }
            return state;
        }
    }

    static final class ThreadRec {
        int id;
        String subject;
        final Set<Integer> members = new LinkedHashSet<>();
        final List<Integer> messages = new ArrayList<>();
        final Set<Integer> deletedBy = new HashSet<>();
        final Set<Integer> archivedBy = new HashSet<>();
        final Map<Integer, Integer> readCount = new HashMap<>();
    }

    static final class MessageRec {
        int id;
        int threadId;
        int senderId;
        String body;
        Date sent = new Date();
    }

    static final class Notice {
        int id;
        int userId;
        NotificationType type;
        String subject;
        String html;
        int instigatorId;
        Date time = new Date();
        Integer groupId;
        Integer familyId;
        Integer threadId;
        Integer docId;
    }

    static final class Product {
        String productId;
        PremiumLevel level;
        int timePeriod;
        boolean recurring;
        BigDecimal price;
        String playStoreSku;
        String productName;
        boolean teacher;
    }

    static final class Media {
        byte[] data;
        String contentType;
    }

    static final class Purchase {
        int userId;
        String kind;
        String productId;
        String productName;
        Object price;
        String receipt;
        String signature;
        Date time = new Date();
    }

    static final class SchoolRequest {
        int userId;
        String name;
        String country;
        String state;
        String subType;
        Date time = new Date();
    }

    // ---------------------------------------------------------------- state

    final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private int lastId = 1000;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, School> schools = new LinkedHashMap<>();
    final Map<Integer, Subject> subjects = new LinkedHashMap<>();
    final Map<Integer, Family> families = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final List<String> popularInterests = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final List<String[]> states = new ArrayList<>();
    final List<String> majors = new ArrayList<>();
    final Map<Integer, JsonObject> textbooks = new LinkedHashMap<>();
    final Map<Integer, JsonArray> answerSteps = new HashMap<>();
    final Map<Integer, Folder> folders = new LinkedHashMap<>();
    final Map<Integer, Doc> docs = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<Integer, ReminderRec> reminders = new LinkedHashMap<>();
    final Map<Integer, ThreadRec> threads = new LinkedHashMap<>();
    final Map<Integer, MessageRec> messages = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Integer, Media> media = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<SchoolRequest> schoolRequests = new ArrayList<>();
    /** Study-stats decisions: "group/student/teacher" to APPROVED or DENIED. */
    final Map<String, String> studyStatsDecisions = new HashMap<>();

    Model(StubServer server) throws IOException {
        this.server = server;
        loadSeed(dataDir());
    }

    int newId() {
        return ++lastId;
    }

    // ---------------------------------------------------------------- accounts

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    User userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02x", x));
        }
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    // ---------------------------------------------------------------- lookups that fail with 404

    Doc doc(int id) {
        Doc d = docs.get(id);
        if (d == null || d.deleted) {
            throw StubServer.notFound();
        }
        return d;
    }

    Card card(int id) {
        Card c = cards.get(id);
        if (c == null || !docs.containsKey(c.docId)) {
            throw StubServer.notFound();
        }
        return c;
    }

    Folder folder(int id, User owner) {
        Folder f = folders.get(id);
        if (f == null || f.deleted) {
            throw StubServer.notFound();
        }
        if (owner != null && f.userId != owner.id) {
            throw StubServer.forbidden();
        }
        return f;
    }

    Family family(int id) {
        Family f = families.get(id);
        if (f == null) {
            throw StubServer.notFound();
        }
        return f;
    }

    Group group(int id) {
        Group g = groups.get(id);
        if (g == null) {
            throw StubServer.notFound();
        }
        return g;
    }

    School school(int id) {
        School s = schools.get(id);
        if (s == null) {
            throw StubServer.notFound();
        }
        return s;
    }

    /** Whether the user may see the document: public, own, or unlocked by its password. */
    boolean canSee(Doc d, User u) {
        return d.creatorId == (u == null ? -1 : u.id) || (!d.draft && (d.privacy == DocumentBase.DOC_PRIVACY.PUBLIC
                || (d.privacy == DocumentBase.DOC_PRIVACY.PROTECTED && u != null && u.authorizedDocs.contains(d.id))));
    }

    /** The user's live, current class folders (those joined to a group). */
    List<Folder> classFolders(User u) {
        List<Folder> out = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (f.userId == u.id && !f.deleted && f.groupId != null && f.status == FolderStatusEnum.CURRENT) {
                out.add(f);
            }
        }
        return out;
    }

    /** Users with a current class folder on the group. */
    Set<Integer> groupMembers(int groupId) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Folder f : folders.values()) {
            if (!f.deleted && f.groupId != null && f.groupId == groupId && f.status == FolderStatusEnum.CURRENT) {
                out.add(f.userId);
            }
        }
        return out;
    }

    /** Users with a current class folder on any group of the family. */
    Set<Integer> familyMembers(int familyId) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Group g : groups.values()) {
            if (g.familyId == familyId) {
                out.addAll(groupMembers(g.id));
            }
        }
        return out;
    }

    List<Group> groupsOf(int familyId) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.familyId == familyId) {
                out.add(g);
            }
        }
        return out;
    }

    /** Live, visible documents filed in the folders of a group (its class materials). */
    List<Doc> groupDocs(int groupId, User viewer) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Doc d : docs.values()) {
            if (!d.deleted && d.groupId != null && d.groupId == groupId) {
                ids.add(d.id);
            }
        }
        for (Folder f : folders.values()) {
            if (!f.deleted && f.groupId != null && f.groupId == groupId) {
                ids.addAll(f.docs);
            }
        }
        List<Doc> out = new ArrayList<>();
        for (Integer id : ids) {
            Doc d = docs.get(id);
            if (d != null && !d.deleted && canSee(d, viewer) && !d.draft) {
                out.add(d);
            }
        }
        return out;
    }

    void touchRecent(User u, Doc d) {
        u.recents.remove(d.id);
        u.recents.put(d.id, System.currentTimeMillis());
    }

    Notice notify(int userId, NotificationType type, User instigator, String subject, String html) {
        Notice n = new Notice();
        n.id = newId();
        n.userId = userId;
        n.type = type;
        n.instigatorId = instigator == null ? 0 : instigator.id;
        n.subject = subject;
        n.html = html;
        notices.add(n);
        return n;
    }

    // ---------------------------------------------------------------- seed data

    private static File dataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(Model.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception e) {
            // no code source: the working directory alone is searched
        }
        for (File start : starts) {
            for (File f = start; f != null; f = f.getParentFile()) {
                File d = new File(f, "stubs/server/data");
                if (d.isDirectory()) {
                    return d;
                }
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.data");
    }

    private static List<String[]> tsv(File dir, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static NetworkSubTypeEnum subType(String s) {
        return s.isEmpty() || s.equals("ALL") ? null : NetworkSubTypeEnum.valueOf(s);
    }

    private void loadSeed(File dir) throws IOException {
        for (String[] r : tsv(dir, "schools.tsv")) {
            School s = new School();
            s.id = Integer.parseInt(r[0]);
            s.name = r[1];
            s.subType = subType(r[2]);
            s.state = r[3];
            s.country = r[4];
            s.latitude = Double.parseDouble(r[5]);
            s.longitude = Double.parseDouble(r[6]);
            schools.put(s.id, s);
        }
        for (String[] r : tsv(dir, "subjects.tsv")) {
            Subject s = new Subject();
            s.id = Integer.parseInt(r[0]);
            s.name = r[1];
            s.shortName = r[2];
            s.subType = subType(r[3]);
            subjects.put(s.id, s);
        }
        for (String[] r : tsv(dir, "classes.tsv")) {
            Family f = new Family();
            f.id = Integer.parseInt(r[0]);
            f.networkId = Integer.parseInt(r[1]);
            f.subjectId = r[2].isEmpty() ? null : Integer.valueOf(r[2]);
            f.title = r[3];
            families.put(f.id, f);
        }
        for (String[] r : tsv(dir, "instructors.tsv")) {
            Group g = new Group();
            g.id = Integer.parseInt(r[0]);
            g.familyId = Integer.parseInt(r[1]);
            g.name = r[2];
            groups.put(g.id, g);
        }
        for (String[] r : tsv(dir, "interests.tsv")) {
            popularInterests.add(r[0]);
        }
        for (String[] r : tsv(dir, "products.tsv")) {
            Product p = new Product();
            p.productId = r[0];
            p.level = PremiumLevel.valueOf(r[1]);
            p.timePeriod = Integer.parseInt(r[2]);
            p.recurring = Boolean.parseBoolean(r[3]);
            p.price = new BigDecimal(r[4]);
            p.playStoreSku = r[5];
            p.productName = r[6];
            p.teacher = Boolean.parseBoolean(r[7]);
            products.add(p);
        }
        // The guides and their publisher take ids below those the app's users make (newId), so
        // those stay as they were without the guides.
        int seedId = 0;
        User publisher = new User();
        publisher.id = ++seedId;
        publisher.email = "guides@calnorel.example";
        publisher.firstName = "Calnorel";
        publisher.lastName = "Study Guides";
        users.put(publisher.id, publisher);
        for (String[] r : tsv(dir, "studyguides.tsv")) {
            Doc d = new Doc();
            d.id = ++seedId;
            d.subType = DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE;
            d.name = r[0];
            d.description = r[1];
            d.creatorId = publisher.id;
            docs.put(d.id, d);
            for (int i = 2; i + 1 < r.length; i += 2) {
                Card c = new Card();
                c.id = ++seedId;
                c.docId = d.id;
                c.creatorId = publisher.id;
                c.front.text = r[i];
                c.back.text = r[i + 1];
                cards.put(c.id, c);
                d.cards.add(c.id);
            }
        }
        states.addAll(tsv(dir, "states.tsv"));
        for (String[] r : tsv(dir, "majors.tsv")) {
            majors.add(r[0]);
        }
        String json = new String(Files.readAllBytes(new File(dir, "textbooks.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("books")) {
            JsonObject book = e.getAsJsonObject();
            textbooks.put(book.get("id").getAsInt(), book);
            for (JsonElement ch : book.getAsJsonArray("chapters")) {
                collectSteps(ch.getAsJsonObject());
                if (ch.getAsJsonObject().has("sections")) {
                    for (JsonElement sec : ch.getAsJsonObject().getAsJsonArray("sections")) {
                        collectSteps(sec.getAsJsonObject());
                    }
                }
            }
        }
    }

    /** Moves each question's "steps" out of the book tree into answerSteps. */
    private void collectSteps(JsonObject holder) {
        if (!holder.has("questions")) {
            return;
        }
        for (JsonElement q : holder.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject();
            if (question.has("steps")) {
                answerSteps.put(question.get("id").getAsInt(), question.getAsJsonArray("steps"));
                question.remove("steps");
            }
        }
    }
}
