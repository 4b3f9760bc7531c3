/*
 * Stands in for the backend's search services: documents, classes, classmates, schools,
 * instructor sections and interests (v1 and v2), answers found in the cards of visible decks
 * (homework help, recommended cards, suggested terms), trending questions and each user's
 * recent searches. Everything searched is what the server holds.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sb.data.client.document.DocFamilyKey;
import com.sb.data.client.document.DocKey;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.HomeworkHelpAuthor;
import com.sb.data.client.document.HomeworkHelpResult;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.HomeworkHelpV2;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.card.CardDataV2;
import com.sb.data.client.document.card.CardResultV2;
import com.sb.data.client.document.card.DiscoveryCards;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.search.GroupSearchResult;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.sb.data.client.search.SearchType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubserver.StubServer.V1;
import static stubserver.StubServer.V2;
import static stubserver.V2Json.Inv.DOC_DISP;
import static stubserver.V2Json.Inv.DOC_FAMILY_KEY;
import static stubserver.V2Json.Inv.DOC_KEY;
import static stubserver.V2Json.Inv.FAMILY_KEY;
import static stubserver.V2Json.Inv.GROUP_KEY;
import static stubserver.V2Json.Inv.SCF;
import static stubserver.V2Json.Inv.SUBJ_DISP;
import static stubserver.V2Json.Inv.USC;
import static stubserver.V2Json.Inv.USER_KEY;
import static stubserver.V2Json.MS;
import static stubserver.V2Json.STR;

/** Search over the stored documents, classes, users and cards. */
final class Search {

    private Search() {
    }

    static void register(StubServer s) {
        Model m = s.model;

        // ------------------------------------------------------------ v1
        s.v1("GET", "search/documents/{limit}/{offset}.json", true, r -> {
            String q = remember(r, SearchType.DOCUMENTS);
            SearchResult<DocumentDisplay> sr = new SearchResult<>();
            Map<SearchRelevancy, List<Model.Doc>> byRel = byRelevancy(m, r.user, matchingDocs(m, r.user, q));
            for (Map.Entry<SearchRelevancy, List<Model.Doc>> e : byRel.entrySet()) {
                List<DocumentDisplay> page = new ArrayList<>();
                for (Model.Doc d : Docs.slice(e.getValue(), r.pathInt(1), r.pathInt(0))) {
                    page.add(Views.doc(m, d));
                }
                sr.addResults(e.getKey(), page, e.getValue().size());
            }
            return V1.json(sr);
        });
        s.v1("GET", "search/classes/{limit}/{offset}.json", true, r -> {
            String q = remember(r, SearchType.COURSES);
            Set<Integer> joined = joinedFamilies(m, r.user);
            SearchResult<FamilyDisplay> sr = new SearchResult<>();
            Map<SearchRelevancy, List<FamilyDisplay>> byRel = new LinkedHashMap<>();
            for (Model.Family f : Classes.searchFamilies(m, q, null)) {
                if (r.boolParam("addClass") && joined.contains(f.id)) {
                    continue;
                }
                SearchRelevancy rel = joined.contains(f.id) ? SearchRelevancy.MY_FAMILY
                        : r.user.networks.contains(f.networkId) ? SearchRelevancy.MY_NETWORK : SearchRelevancy.CALNOREL;
                byRel.computeIfAbsent(rel, k -> new ArrayList<>()).add(Views.family(m, f, true));
            }
            for (Map.Entry<SearchRelevancy, List<FamilyDisplay>> e : byRel.entrySet()) {
                sr.addResults(e.getKey(), Docs.slice(e.getValue(), r.pathInt(1), r.pathInt(0)), e.getValue().size());
            }
            return V1.json(sr);
        });
        s.v1("GET", "search/users/{limit}/{offset}.json", true, r -> {
            String q = remember(r, SearchType.PEOPLE);
            SearchResult<UserSearchContainer> sr = new SearchResult<>();
            Map<SearchRelevancy, List<UserSearchContainer>> byRel = new LinkedHashMap<>();
            for (UserSearchContainer u : people(m, r.user, q)) {
                byRel.computeIfAbsent(u.getRelevancy(), k -> new ArrayList<>()).add(u);
            }
            for (Map.Entry<SearchRelevancy, List<UserSearchContainer>> e : byRel.entrySet()) {
                sr.addResults(e.getKey(), Docs.slice(e.getValue(), r.pathInt(1), r.pathInt(0)), e.getValue().size());
            }
            return V1.json(sr);
        });
        s.v1("GET", "search/networks/{limit}/{offset}.json", true, r -> {
            String q = remember(r, SearchType.NETWORKS);
            List<NetworkDisplay> all = new ArrayList<>();
            for (Model.School sc : Classes.searchSchools(m, q)) {
                all.add(Views.network(m, sc));
            }
            SearchResult<NetworkDisplay> sr = new SearchResult<>();
            sr.addResults(SearchRelevancy.MY_NETWORK, Docs.slice(all, r.pathInt(1), r.pathInt(0)), all.size());
            return V1.json(sr);
        });
        s.v1("GET", "search/groups/{networkId}/{limit}/{offset}.json", true, r -> {
            String q = remember(r, SearchType.GROUPS);
            List<GroupSearchResult> all = new ArrayList<>();
            List<Integer> nets = new ArrayList<>();
            nets.add(m.school(r.pathInt(0)).id);
            for (Model.Family f : Classes.searchFamilies(m, q, nets)) {
                for (Model.Group g : m.groupsOf(f.id)) {
                    all.add(new GroupSearchResult(Views.group(m, g)));
                }
            }
            return V1.json(new SearchResultContainer<>(Docs.slice(all, r.pathInt(2), r.pathInt(1)), all.size()));
        });
        s.v1("GET", "interests/search.json", true, r -> {
            String q = remember(r, SearchType.FOLDERS);
            List<InterestSearchResult> out = new ArrayList<>();
            for (String name : Classes.interestNames(m)) {
                if (matches(name, q)) {
                    out.add(Classes.interest(m, name));
                }
            }
            return V1.json(out);
        });
        s.v1("GET", "search/recent.json", true, r -> V1.json(recent(r.user)));

        // ------------------------------------------------------------ v2
        s.v2("GET", "/users/me/searches/recent", true, r -> V2.ok(V2Json.json(recent(r.user), MS)));
        s.v2("POST", "/search/documents", true, r -> {
            JsonObject b = Json.object(r);
            String q = remember(r.user, Json.str(b, "text"), SearchType.DOCUMENTS);
            List<SearchDocumentV2> out = new ArrayList<>();
            for (Map.Entry<SearchRelevancy, List<Model.Doc>> e : byRelevancy(m, r.user, matchingDocs(m, r.user, q)).entrySet()) {
                for (Model.Doc d : e.getValue()) {
                    out.add(Docs.searchDoc(m, d, e.getKey()));
                }
            }
            return V2.ok(V2Json.json(Docs.slice(out, Classes.intOr(b, "offset", 0), Classes.intOr(b, "limit", 50)),
                    STR, DOC_DISP));
        });
        s.v2("POST", "/search/classes", true, r -> {
            JsonObject b = Json.object(r);
            String q = remember(r.user, Json.str(b, "text"), SearchType.COURSES);
            Set<Integer> joined = joinedFamilies(m, r.user);
            List<SearchClassesFamily> out = new ArrayList<>();
            for (Model.Family f : Classes.searchFamilies(m, q, Classes.networks(b))) {
                SearchClassesFamily sc = new SearchClassesFamily();
                sc.setRelevancy(joined.contains(f.id) ? SearchRelevancy.MY_FAMILY
                        : r.user.networks.contains(f.networkId) ? SearchRelevancy.MY_NETWORK : SearchRelevancy.CALNOREL);
                sc.setData(Views.family(m, f, true));
                out.add(sc);
            }
            out.sort(Comparator.comparingInt(x -> x.getRelevancy().ordinal()));
            return V2.ok(V2Json.json(Docs.slice(out, Classes.intOr(b, "offset", 0), Classes.intOr(b, "limit", 50)),
                    STR, SCF, SUBJ_DISP, GROUP_KEY, FAMILY_KEY));
        });
        s.v2("POST", "/search/users", true, r -> {
            JsonObject b = Json.object(r);
            String q = remember(r.user, Json.str(b, "text"), SearchType.PEOPLE);
            return V2.ok(V2Json.json(Docs.slice(people(m, r.user, q), Classes.intOr(b, "offset", 0),
                    Classes.intOr(b, "limit", 50)), STR, USC));
        });
        s.v2("POST", "/search/homework-help", true, r -> {
            JsonObject b = Json.object(r);
            String q = remember(r.user, Json.str(b, "query"), SearchType.ANSWERS);
            List<HomeworkHelpResult> results = new ArrayList<>();
            List<Model.Card> found = matchingCards(m, r.user, q);
            for (Model.Card c : Docs.slice(found, Classes.intOr(b, "offset", 0), Classes.intOr(b, "numItems", 50))) {
                results.add(answer(m, c, found));
            }
            HomeworkHelpV2 out = new HomeworkHelpV2();
            Json.set(out, "results", results);
            return V2.ok(V2Json.json(out, STR, USER_KEY, DOC_KEY, DOC_FAMILY_KEY));
        });
        s.v2("GET", "/homework-help/trending", true, r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Model.User u : m.users.values()) {
                for (Model.Searched q : u.searches) {
                    if (q.type.equals(SearchType.ANSWERS.name())) {
                        counts.merge(q.query.toLowerCase(Locale.US), 1, Integer::sum);
                    }
                }
            }
            List<String> top = new ArrayList<>(counts.keySet());
            top.sort(Comparator.comparingInt(k -> -counts.get(k)));
            List<HomeworkHelpTrending> out = new ArrayList<>();
            for (String q : Docs.slice(top, 0, r.intParam("limit", 15))) {
                out.add(Json.set(new HomeworkHelpTrending(), "question", q));
            }
            return V2.ok(V2Json.json(out, STR));
        });
        s.v2("GET", "/cards/recommended", true, r -> {
            List<CardResultV2> results = new ArrayList<>();
            for (Model.Card c : Docs.slice(matchingCards(m, r.user, r.param("query")), 0, r.intParam("limit", 30))) {
                CardDataV2 data = new CardDataV2();
                Json.set(data, "id", (long) c.id);
                Json.set(data, "term", c.front.text);
                Json.set(data, "definition", c.back.text);
                Json.set(data, "termMedia", c.front.url);
                // the editor parses both types with valueOf, so a text side says TEXT
                Json.set(data, "termMediaType", c.front.subType.name());
                Json.set(data, "definitionMedia", c.back.url);
                Json.set(data, "definitionMediaType", c.back.subType.name());
                Model.Doc d = m.docs.get(c.docId);
                Model.User author = m.users.get(c.creatorId);
                CardDataV2.AuthorInfo info = new CardDataV2.AuthorInfo();
                if (author != null) { // the seeded study guides have no author account
                    Json.set(info, "firstName", author.firstName);
                    Json.set(info, "lastName", author.lastName);
                    Json.set(info, "picLink", author.picLink);
                }
                NetworkDisplay n = Docs.networkOf(m, d);
                Json.set(info, "docNetworkName", n == null ? null : n.getName());
                Json.set(info, "docKey", (long) d.id);
                Json.set(info, "originalCard", c.originalCardId == null ? null : (long) c.originalCardId);
                List<CardDataV2.AuthorInfo> infos = new ArrayList<>();
                infos.add(info);
                Json.set(data, "authorInfos", infos);
                results.add(Json.set(new CardResultV2(), "data", data));
            }
            return V2.ok(V2Json.json(Json.set(new DiscoveryCards(), "results", results), STR, DOC_DISP));
        });
        s.v2("GET", "/terms/suggested", true, r -> {
            String q = r.param("query") == null ? "" : r.param("query").trim().toLowerCase(Locale.US);
            String docId = r.param("documentId");
            Set<String> terms = new LinkedHashSet<>();
            for (Model.Card c : visibleCards(m, r.user)) {
                if ((docId == null || docId.equals("0") || docId.equals(String.valueOf(c.docId)))
                        && Study.plain(c.front.text).toLowerCase(Locale.US).startsWith(q) && !c.front.text.trim().isEmpty()) {
                    terms.add(c.front.text);
                }
            }
            return V2.ok(V2Json.json(Docs.slice(new ArrayList<>(terms), 0, r.intParam("limit", 20)), STR));
        });
    }

    // ---------------------------------------------------------------- matching

    /** Every word of the query appears in the text (case-insensitive); an empty query matches all. */
    static boolean matches(String text, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        String hay = Study.plain(text).toLowerCase(Locale.US);
        for (String w : query.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!hay.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** Published documents the user may see whose name, description or cards match. */
    static List<Model.Doc> matchingDocs(Model m, Model.User u, String q) {
        List<Model.Doc> out = new ArrayList<>();
        for (Model.Doc d : m.docs.values()) {
            // Protected decks are found by name; their cards only once the password was given.
            boolean open = m.canSee(d, u);
            if (d.deleted || d.draft || !(open || d.privacy == DocumentBase.DOC_PRIVACY.PROTECTED)) {
                continue;
            }
            StringBuilder hay = new StringBuilder(d.name).append(' ').append(d.description == null ? "" : d.description);
            for (Integer id : open ? d.cards : new ArrayList<Integer>()) {
                hay.append(' ').append(m.cards.get(id).front.text).append(' ').append(m.cards.get(id).back.text);
            }
            if (matches(hay.toString(), q)) {
                out.add(d);
            }
        }
        return out;
    }

    private static List<Model.Card> visibleCards(Model m, Model.User u) {
        List<Model.Card> out = new ArrayList<>();
        for (Model.Doc d : m.docs.values()) {
            if (!d.deleted && !d.draft && m.canSee(d, u)) {
                for (Integer id : d.cards) {
                    out.add(m.cards.get(id));
                }
            }
        }
        return out;
    }

    /** Cards of visible decks whose front (the question) matches. */
    static List<Model.Card> matchingCards(Model m, Model.User u, String q) {
        List<Model.Card> out = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) {
            return out;
        }
        for (Model.Card c : visibleCards(m, u)) {
            if (matches(c.front.text, q)) {
                out.add(c);
            }
        }
        return out;
    }

    private static HomeworkHelpResult answer(Model m, Model.Card c, List<Model.Card> found) {
        Model.Doc d = m.docs.get(c.docId);
        Model.User author = m.users.get(c.creatorId);
        HomeworkHelpAuthor a = new HomeworkHelpAuthor();
        a.setCardId(c.id);
        a.setDocKey(docKey(d.id));
        if (d.groupId != null) {
            DocFamilyKey fk = new DocFamilyKey();
            fk.setId(m.groups.get(d.groupId).familyId);
            a.setDocFamilyKey(fk);
        }
        a.setDocumentName(d.name);
        if (author != null) { // the seeded study guides have no author account
            a.setFirstName(author.firstName);
            a.setLastName(author.lastName);
            a.setPicLink(author.picLink);
            a.setUserKey(new UserKey(author.id));
        }
        a.setNumberOfCards((long) d.cards.size());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        a.setTimeCreated(iso.format(d.created));
        a.setTimeUpdated(iso.format(d.updated != null ? d.updated : d.created));
        for (Model.Folder f : m.folders.values()) {
            if (f.userId == c.creatorId && !f.deleted && f.docs.contains(d.id)) {
                a.setFolderName(f.name);
            }
        }
        long same = 0;
        for (Model.Card o : found) {
            if (Study.plain(o.front.text).equalsIgnoreCase(Study.plain(c.front.text))) {
                same++;
            }
        }
        HomeworkHelpResult res = new HomeworkHelpResult();
        Json.set(res, "resultId", (long) c.id);
        Json.set(res, "term", c.front.text);
        Json.set(res, "definition", c.back.text);
        Json.set(res, "author", a);
        Json.set(res, "numAuthors", same);
        return res;
    }

    private static DocKey docKey(int id) {
        DocKey k = new DocKey();
        k.setId(id);
        return k;
    }

    /** MY_GROUP / MY_FAMILY / MY_NETWORK by the user's classes and schools, then everyone else. */
    private static Map<SearchRelevancy, List<Model.Doc>> byRelevancy(Model m, Model.User u, List<Model.Doc> docs) {
        Set<Integer> groups = new LinkedHashSet<>();
        for (Model.Folder f : m.classFolders(u)) {
            groups.add(f.groupId);
        }
        Set<Integer> families = joinedFamilies(m, u);
        Map<SearchRelevancy, List<Model.Doc>> out = new LinkedHashMap<>();
        for (SearchRelevancy rel : new SearchRelevancy[]{SearchRelevancy.MY_GROUP, SearchRelevancy.MY_FAMILY,
                SearchRelevancy.MY_NETWORK, SearchRelevancy.CALNOREL}) {
            out.put(rel, new ArrayList<>());
        }
        for (Model.Doc d : docs) {
            Model.Group g = d.groupId == null ? null : m.groups.get(d.groupId);
            SearchRelevancy rel = g == null ? SearchRelevancy.CALNOREL
                    : groups.contains(g.id) ? SearchRelevancy.MY_GROUP
                    : families.contains(g.familyId) ? SearchRelevancy.MY_FAMILY
                    : u.networks.contains(m.family(g.familyId).networkId) ? SearchRelevancy.MY_NETWORK
                    : SearchRelevancy.CALNOREL;
            out.get(rel).add(d);
        }
        out.values().removeIf(List::isEmpty);
        return out;
    }

    private static Set<Integer> joinedFamilies(Model m, Model.User u) {
        Set<Integer> out = new LinkedHashSet<>();
        for (Model.Folder f : m.classFolders(u)) {
            out.add(m.group(f.groupId).familyId);
        }
        return out;
    }

    /** Users matching by name; classmates first, then schoolmates, then everyone else. */
    private static List<UserSearchContainer> people(Model m, Model.User me, String q) {
        Set<Integer> classmates = new LinkedHashSet<>();
        for (Model.Folder f : m.classFolders(me)) {
            classmates.addAll(m.familyMembers(m.group(f.groupId).familyId));
        }
        List<UserSearchContainer> out = new ArrayList<>();
        for (Model.User u : m.users.values()) {
            if (u == me || !matches(u.fullName(), q)) {
                continue;
            }
            UserSearchContainer c = new UserSearchContainer();
            c.setUserKey(new UserKey(u.id));
            c.setFirstName(u.firstName);
            c.setLastName(u.lastName);
            c.setPicLink(u.picLink);
            c.setUserType(u.userType);
            c.setScoringSession(null);
            boolean schoolmate = false;
            for (Integer n : u.networks) {
                schoolmate |= me.networks.contains(n);
            }
            c.setRelevancy(classmates.contains(u.id) ? SearchRelevancy.MY_GROUP
                    : schoolmate ? SearchRelevancy.MY_NETWORK : SearchRelevancy.CALNOREL);
            if (!u.networks.isEmpty()) {
                c.setDefaultNetworkName(m.school(u.networks.get(0)).name);
            }
            out.add(c);
        }
        out.sort(Comparator.comparingInt(c -> c.getRelevancy() == SearchRelevancy.MY_GROUP ? 0
                : c.getRelevancy() == SearchRelevancy.MY_NETWORK ? 1 : 2));
        return out;
    }

    // ---------------------------------------------------------------- recent searches

    private static String remember(StubServer.Req r, SearchType type) {
        return remember(r.user, r.param("query"), type);
    }

    private static String remember(Model.User u, String query, SearchType type) {
        if (query != null && !query.trim().isEmpty()) {
            u.searches.removeIf(s -> s.query.equalsIgnoreCase(query.trim()) && s.type.equals(type.name()));
            Model.Searched s = new Model.Searched();
            s.query = query.trim();
            s.type = type.name();
            s.time = System.currentTimeMillis();
            u.searches.add(s);
        }
        return query;
    }

    private static List<RecentSearch> recent(Model.User u) {
        List<RecentSearch> out = new ArrayList<>();
        for (int i = u.searches.size() - 1; i >= 0 && out.size() < 20; i--) {
            Model.Searched s = u.searches.get(i);
            RecentSearch rs = new RecentSearch();
            rs.setQuery(s.query);
            rs.setSearchType(SearchType.valueOf(s.type));
            rs.setTimeCreated(new Date(s.time));
            out.add(rs);
        }
        return out;
    }
}
