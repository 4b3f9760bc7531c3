/*
 * Stands in for the backend's school and class services: schools (networks) by location and
 * name, new-school requests, school enrolment, departments, the class catalogue (families) and
 * instructor sections (groups), joining, leaving and creating classes, interests, classmates,
 * suggested and popular classes, and the teacher study-stats approvals.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sb.data.client.common.ErrorMessage;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.folder.GroupInfo;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.network.Major;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkInfo;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.ClassMateResultV2;
import com.sb.data.client.network.structure.ClassMatesCourseMatesResults;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.search.FamilySearchResult;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserTypeEnum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.V1;
import static stubserver.StubServer.V2;
import static stubserver.V2Json.Inv.DOC_DISP;
import static stubserver.V2Json.Inv.FAMILY_KEY;
import static stubserver.V2Json.Inv.FAM_DISP;
import static stubserver.V2Json.Inv.FAM_DISP_NET_OBJ;
import static stubserver.V2Json.Inv.FOLDER_KEY;
import static stubserver.V2Json.Inv.GROUP_KEY;
import static stubserver.V2Json.Inv.NET_KEY_INT;
import static stubserver.V2Json.Inv.NET_KEY_OBJ;
import static stubserver.V2Json.Inv.SUBJ_DISP;
import static stubserver.V2Json.Inv.USER_KEY;
import static stubserver.V2Json.Inv.USC;
import static stubserver.V2Json.MS;
import static stubserver.V2Json.STR;

/** Schools, classes, instructors, interests and classmates. */
final class Classes {

    private Classes() {
    }

    static void register(StubServer s) {
        Model m = s.model;

        // ------------------------------------------------------------ v1 classes
        s.v1("POST", "user/class/add.json", true, r ->
                V1.json(Views.folder(join(m, r.user, m.group(r.intParam("groupId", -1)), r.param("title")))));
        s.v1("POST", "user/class/newGroup.json", true, r -> {
            Model.Group g = group(m, m.family(r.intParam("familyId", -1)), r.required("profName"), true);
            return V1.json(Views.folder(join(m, r.user, g, r.param("title"))));
        });
        s.v1("POST", "user/class/newFamily.json", true, r -> {
            String num = r.param("classNum");
            String title = r.required("title").trim();
            if (num != null && !num.trim().isEmpty() && !title.contains(num.trim())) {
                title = num.trim() + " " + title;
            }
            int subject = r.intParam("subjectId", -1);
            Model.Family f = family(m, m.school(r.intParam("networkId", -1)).id, title, subject > 0 ? subject : null);
            Model.Group g = group(m, f, r.required("profName"), true);
            return V1.json(Views.folder(join(m, r.user, g, r.param("title"))));
        });
        s.v1("GET", "courses/{networkId}/{subjectId}.json", true, r -> {
            int subject = r.pathInt(1);
            List<FamilyDisplay> out = new ArrayList<>();
            for (Model.Family f : m.families.values()) {
                if (f.networkId == r.pathInt(0) && (subject < 0 || (f.subjectId != null && f.subjectId == subject))) {
                    out.add(Views.family(m, f, true));
                }
            }
            return V1.json(out);
        });
        s.v1("GET", "group/{groupKey}.json", true, r -> {
            Model.Group g = m.group(r.pathInt(0));
            return V1.json(new GroupInfo(Views.group(m, g), Views.network(m, m.school(m.family(g.familyId).networkId))));
        });
        s.v1("GET", "family/{familyKey}.json", true, r -> {
            Model.Family f = m.family(r.pathInt(0));
            GroupDisplay g = new GroupDisplay();
            g.setFamily(Views.family(m, f, true));
            g.setFamilyKey(g.getFamily().getFamilyKey());
            g.setSize(m.familyMembers(f.id).size());
            return V1.json(new GroupInfo(g, Views.network(m, m.school(f.networkId))));
        });
        s.v1("GET", "networks/{network}/groups.json", true, r -> {
            Model.School sc = m.school(r.pathInt(0));
            NetworkInfo info = new NetworkInfo();
            info.setNetwork(Views.network(m, sc));
            List<FamilyDisplay> fams = new ArrayList<>();
            List<GroupDisplay> groups = new ArrayList<>();
            for (Model.Family f : m.families.values()) {
                if (f.networkId == sc.id) {
                    fams.add(Views.family(m, f, false));
                    for (Model.Group g : m.groupsOf(f.id)) {
                        groups.add(Views.group(m, g));
                    }
                }
            }
            info.setFamilies(fams);
            info.setGroups(groups);
            return V1.json(info);
        });
        s.v1("GET", "networks/{network}/popular.json", false, r -> {
            ArrayList<FamilySearchResult> out = new ArrayList<>();
            for (Model.Family f : popular(m, m.school(r.pathInt(0)).id)) {
                out.add(new FamilySearchResult(Views.family(m, f, false)));
            }
            return V1.json(out);
        });
        s.v1("GET", "interests/popular.json", true, r -> V1.json(popularInterests(m)));
        s.v1("GET", "classmates/{familyId}.json", true, r ->
                V1.json(users(m, m.familyMembers(m.family(r.pathInt(0)).id), r.user)));
        s.v1("GET", "coursemates/{groupId}.json", true, r ->
                V1.json(users(m, m.groupMembers(m.group(r.pathInt(0)).id), r.user)));
        s.v1("GET", "classmates.json", true, r -> {
            Set<Integer> ids = new LinkedHashSet<>();
            for (Model.Folder f : m.classFolders(r.user)) {
                ids.addAll(m.groupMembers(f.groupId));
            }
            return V1.json(users(m, ids, r.user));
        });
        s.v1("GET", "departments/{network}.json", true, r -> V1.json(departments(m, m.school(r.pathInt(0)))));
        s.v1("GET", "professors/{familyId}.json", true, r -> {
            List<GroupDisplay> out = new ArrayList<>();
            for (Model.Group g : m.groupsOf(m.family(r.pathInt(0)).id)) {
                out.add(Views.group(m, g));
            }
            return V1.json(out);
        });
        s.v1("GET", "majors.json", true, r -> {
            List<Major> out = new ArrayList<>();
            for (String name : m.majors) {
                Major mj = new Major();
                mj.setName(name);
                out.add(mj);
            }
            return V1.json(out);
        });
        s.v1("GET", "country/US/states.json", true, r -> {
            List<StateDisplay> out = new ArrayList<>();
            for (String[] st : m.states) {
                StateDisplay d = new StateDisplay();
                d.setStateKey(new StateKey(new CountryKey("US"), st[0]));
                d.setFullName(st[1]);
                out.add(d);
            }
            return V1.json(out);
        });
        s.v1("GET", "latitude/{latitude}/longitude/{longitude}/networks.json", true, r ->
                V1.json(nearby(m, Double.parseDouble(r.path(0)), Double.parseDouble(r.path(1)))));
        s.v1("POST", "networkrequests.json", true, r -> {
            schoolRequest(m, r.user, r.required("schoolName"), r.param("countryAbbrev"), r.param("stateAbbrev"),
                    r.param("networkSubType"));
            return V1.ok();
        });
        s.v1("POST", "userNetwork/{networkId}.json", true, r -> {
            enroll(m, r.user, m.school(r.pathInt(0)).id, r.boolParam("default"));
            return V1.ok();
        });
        s.v1("DELETE", "userNetwork/{networkId}.json", true, r -> {
            r.user.networks.remove(Integer.valueOf(r.pathInt(0)));
            return V1.ok();
        });
        s.v1("GET", "user/class/{groupId}/drop.json", true, r -> {
            int g = m.group(r.pathInt(0)).id;
            for (Model.Folder f : m.folders.values()) {
                if (f.userId == r.user.id && f.groupId != null && f.groupId == g) {
                    Docs.removeFolder(m, f);
                }
            }
            return V1.ok();
        });
        s.v1("POST", "user/class/update.json", true, r -> {
            int g = m.group(r.intParam("group_id", -1)).id;
            String student = r.required("user_id");
            if (!student.equals(String.valueOf(r.user.id))) {
                throw StubServer.forbidden();
            }
            m.studyStatsDecisions.put(g + "/" + student + "/" + r.required("teacher_id"),
                    r.intParam("approve", 0) == 1 ? "APPROVED" : "DENIED");
            return V1.ok();
        });
        s.v1("GET", "user/class/{group_id}/{user_id}/status.json", true, r -> {
            int g = m.group(r.pathInt(0)).id;
            Map<String, String> pending = new LinkedHashMap<>();
            for (Integer id : m.groupMembers(g)) {
                Model.User t = m.users.get(id);
                if (t.userType == UserTypeEnum.TEACHER && t.id != r.pathInt(1)
                        && !m.studyStatsDecisions.containsKey(g + "/" + r.path(1) + "/" + t.id)) {
                    pending.put(String.valueOf(t.id), t.fullName());
                }
            }
            return V1.json(pending);
        });

        // ------------------------------------------------------------ v2 schools
        s.v2("GET", "/networks/nearby", true, r -> V2.ok(V2Json.json(
                nearby(m, Double.parseDouble(r.required("latitude")), Double.parseDouble(r.required("longitude"))),
                STR, NET_KEY_INT)));
        s.v2("POST", "/networks/search", true, r -> {
            JsonObject b = Json.object(r);
            List<NetworkDisplay> out = new ArrayList<>();
            for (Model.School sc : searchSchools(m, Json.str(b, "text"))) {
                out.add(Views.network(m, sc));
            }
            out = Docs.slice(out, intOr(b, "offset", 0), intOr(b, "limit", 50));
            return V2.ok(V2Json.json(out, STR, NET_KEY_INT));
        });
        s.v2("POST", "/networks", true, r -> {
            JsonObject b = Json.object(r);
            String name = Json.str(b, "name");
            if (name == null || name.trim().isEmpty()) {
                throw StubServer.badParams();
            }
            for (Model.School sc : m.schools.values()) {
                if (sc.name.equalsIgnoreCase(name.trim())) {
                    return V2.ok(V2Json.network(Views.network(m, sc)).toString());
                }
            }
            JsonObject state = b.has("state") && b.get("state").isJsonObject() ? b.getAsJsonObject("state") : new JsonObject();
            JsonObject country = b.has("country") && b.get("country").isJsonObject() ? b.getAsJsonObject("country") : new JsonObject();
            schoolRequest(m, r.user, name, Json.str(country, "abbrev"), Json.str(state, "abbrev"),
                    Json.str(b, "networkSubType"));
            return V2.json(202, "{}");
        });
        s.v2("POST", "/users/me/networks", true, r -> {
            JsonElement e = Json.parse(r);
            enroll(m, r.user, m.school(e.isJsonPrimitive() ? (int) e.getAsDouble()
                    : Json.integer(e.getAsJsonObject(), "networkKey")).id, true);
            return V2.ok("{}");
        });
        s.v2("DELETE", "/users/me/networks/{networkId}", true, r -> {
            if (!r.user.networks.remove(Integer.valueOf(r.pathInt(0)))) {
                throw StubServer.notFound();
            }
            return V2.ok("{}");
        });
        s.v2("GET", "/networks/{networkId}", true, r -> {
            Model.School sc = m.school(r.pathInt(0));
            JsonObject o = V2Json.network(Views.network(m, sc));
            o.addProperty("state", sc.state);
            o.addProperty("country", sc.country);
            return V2.ok(o.toString());
        });
        s.v2("GET", "/networks/{networkId}/departments", true, r ->
                V2.ok(V2Json.json(departments(m, m.school(r.pathInt(0))), STR, SUBJ_DISP)));
        s.v2("GET", "/networks/{networkId}/classes/popular", true, r -> {
            List<FamilyDisplay> out = new ArrayList<>();
            for (Model.Family f : Docs.slice(popular(m, m.school(r.pathInt(0)).id), 0, r.intParam("limit", 20))) {
                out.add(Views.family(m, f, false));
            }
            return V2.ok(V2Json.json(out, STR, FAM_DISP));
        });

        // ------------------------------------------------------------ v2 classes
        s.v2("POST", "/classes/search", true, r -> {
            JsonObject b = Json.object(r);
            List<FamilyDisplay> out = new ArrayList<>();
            for (Model.Family f : searchFamilies(m, Json.str(b, "text"), networks(b))) {
                out.add(Views.family(m, f, true));
            }
            return V2.ok(V2Json.json(Docs.slice(out, intOr(b, "offset", 0), intOr(b, "limit", 50)), STR,
                    NET_KEY_OBJ, SUBJ_DISP, GROUP_KEY, FAMILY_KEY));
        });
        s.v2("POST", "/classes", true, r -> {
            JsonObject b = Json.object(r);
            String familyName = Json.str(b, "familyName");
            String groupName = Json.str(b, "groupName");
            Integer network = Json.integer(b, "network");
            if (familyName == null || familyName.trim().isEmpty() || groupName == null || groupName.trim().isEmpty() || network == null) {
                throw StubServer.badParams();
            }
            Integer subject = Json.integer(b, "subject");
            Model.Family f = family(m, m.school(network).id, familyName.trim(),
                    subject != null && m.subjects.containsKey(subject) ? subject : null);
            Model.Group g = group(m, f, groupName.trim(), true);
            return V2.ok(V2Json.json(Views.group(m, g), STR, FAM_DISP, GROUP_KEY));
        });
        s.v2("GET", "/classes/{familyId}", true, r -> V2.ok(V2Json.json(Views.family(m, m.family(r.pathInt(0)), true),
                STR, NET_KEY_OBJ, SUBJ_DISP, GROUP_KEY, FAMILY_KEY)));
        s.v2("GET", "/classes/{familyId}/groups", true, r -> {
            List<GroupDisplay> out = new ArrayList<>();
            for (Model.Group g : m.groupsOf(m.family(r.pathInt(0)).id)) {
                out.add(Views.group(m, g));
            }
            return V2.ok(V2Json.json(out, STR, FAM_DISP, GROUP_KEY));
        });
        s.v2("POST", "/classes/{familyId}/groups", true, r -> {
            String name = Json.str(Json.object(r), "groupName");
            if (name == null || name.trim().isEmpty()) {
                throw StubServer.badParams();
            }
            Model.Group g = group(m, m.family(r.pathInt(0)), name.trim(), false);
            return V2.ok(V2Json.json(Views.group(m, g), STR, FAM_DISP, GROUP_KEY));
        });
        s.v2("GET", "/classes/{familyId}/materials", true, r -> {
            Model.Family f = m.family(r.pathInt(0));
            List<Model.Doc> docs = new ArrayList<>();
            List<SearchRelevancy> rel = new ArrayList<>();
            Set<Integer> mine = new LinkedHashSet<>();
            for (Model.Folder fo : m.classFolders(r.user)) {
                mine.add(fo.groupId);
            }
            for (Model.Group g : m.groupsOf(f.id)) {
                for (Model.Doc d : m.groupDocs(g.id, r.user)) {
                    if (!docs.contains(d)) {
                        docs.add(d);
                        rel.add(mine.contains(g.id) ? SearchRelevancy.MY_GROUP : SearchRelevancy.MY_FAMILY);
                    }
                }
            }
            return V2.ok(Docs.materials(m, docs, rel, r.intParam("offset", 0), r.intParam("limit", 50)));
        });
        s.v2("GET", "/classes/{familyId}/related/materials", true, r -> {
            List<DocumentDisplay> out = new ArrayList<>();
            for (Model.Family other : related(m, m.family(r.pathInt(0)))) {
                for (Model.Doc d : Docs.familyDocs(m, other.id, r.user)) {
                    out.add(Views.doc(m, d));
                }
            }
            return V2.ok(V2Json.json(Docs.slice(out, 0, r.intParam("limit", 20)), MS, DOC_DISP, GROUP_KEY, FAMILY_KEY));
        });
        s.v2("GET", "/classes/{familyId}/classmates", true, r ->
                V2.ok(classmates(m, r.user, m.familyMembers(m.family(r.pathInt(0)).id))));
        s.v2("GET", "/folders/contents/{folderContentId}/classmates", true, r -> {
            Model.Folder f = m.folder(r.pathInt(0), null);
            Set<Integer> ids = f.groupId == null ? new LinkedHashSet<>()
                    : m.familyMembers(m.group(f.groupId).familyId);
            return V2.ok(classmates(m, r.user, ids));
        });
        s.v2("GET", "/classes/{familyId}/suggested", true, r -> {
            List<FamilyDisplay> out = new ArrayList<>();
            for (Model.Family f : Docs.slice(related(m, m.family(r.pathInt(0))), 0, r.intParam("limit", 10))) {
                out.add(Views.family(m, f, false));
            }
            return V2.ok(V2Json.json(out, STR, FAM_DISP_NET_OBJ));
        });
        s.v2("GET", "/users/me/classes/suggested", true, r -> {
            Set<Integer> joined = new LinkedHashSet<>();
            for (Model.Folder f : m.classFolders(r.user)) {
                joined.add(m.group(f.groupId).familyId);
            }
            List<FamilyDisplay> out = new ArrayList<>();
            for (Integer net : r.user.networks) {
                for (Model.Family f : popular(m, net)) {
                    if (!joined.contains(f.id)) {
                        out.add(Views.family(m, f, false));
                    }
                }
            }
            return V2.ok(V2Json.json(Docs.slice(out, 0, r.intParam("limit", 10)), STR, FAM_DISP_NET_OBJ));
        });
        s.v2("GET", "/groups/{groupId}", true, r -> V2.ok(V2Json.json(Views.group(m, m.group(r.pathInt(0))), STR,
                NET_KEY_OBJ, SUBJ_DISP, GROUP_KEY, FAMILY_KEY)));

        // ------------------------------------------------------------ v2 class and interest folders
        s.v2("POST", "/users/me/folders", true, r -> {
            JsonObject b = Json.object(r);
            String name = Json.str(b, "name");
            Integer group = Json.integer(b, "group");
            Model.Folder f;
            if (group != null) {
                f = join(m, r.user, m.group(group), name);
            } else {
                if (name == null || name.trim().isEmpty()) {
                    throw StubServer.badParams();
                }
                Integer parent = Json.integer(b, "parent");
                f = null;
                for (Model.Folder old : m.folders.values()) {
                    if (old.userId == r.user.id && old.interest && old.name.equalsIgnoreCase(name.trim())) {
                        f = old;
                    }
                }
                if (f != null && !f.deleted && f.status == FolderStatusEnum.CURRENT) {
                    throw StubServer.fail(409, ErrorMessage.FOLDER_SAME_NAME_ERROR);
                }
                if (f == null) {
                    f = Docs.newFolder(m, r.user, name.trim(), parent != null && parent > 0 ? m.folder(parent, r.user).id : null);
                    f.interest = true;
                }
                f.deleted = false;
                f.status = FolderStatusEnum.CURRENT;
                f.updated = new Date();
            }
            return V2.ok(V2Json.json(Views.folder(f), MS, FOLDER_KEY, GROUP_KEY, USER_KEY));
        });
        s.v2("DELETE", "/users/me/folders/{folderId}", true, r -> {
            Docs.removeFolder(m, m.folder(r.pathInt(0), r.user));
            return V2.ok("{}");
        });

        // ------------------------------------------------------------ v2 interests
        s.v2("GET", "/interests/popular", true, r -> V2.ok(V2Json.json(popularInterests(m), STR)));
        s.v2("POST", "/interests/search", true, r -> {
            JsonObject b = Json.object(r);
            String text = Json.str(b, "text");
            List<InterestSearchResult> out = new ArrayList<>();
            for (String name : interestNames(m)) {
                if (text == null || name.toLowerCase(Locale.US).contains(text.trim().toLowerCase(Locale.US))) {
                    out.add(interest(m, name));
                }
            }
            return V2.ok(V2Json.json(Docs.slice(out, intOr(b, "offset", 0), intOr(b, "limit", 200)), STR));
        });
    }

    // ---------------------------------------------------------------- classes

    /** Joins the group: a class folder for it (reused when the user had one), plus its school. */
    static Model.Folder join(Model m, Model.User u, Model.Group g, String title) {
        Model.Family fam = m.family(g.familyId);
        Model.Folder f = null;
        for (Model.Folder old : m.folders.values()) {
            if (old.userId == u.id && old.groupId != null && old.groupId == g.id) {
                f = old;
            }
        }
        boolean isNew = f == null || f.deleted || f.status != FolderStatusEnum.CURRENT;
        if (f == null) {
            f = new Model.Folder();
            f.id = m.newId();
            f.userId = u.id;
            f.groupId = g.id;
            m.folders.put(f.id, f);
        }
        f.name = title != null && !title.trim().isEmpty() ? title.trim() : Views.family(m, fam, false).getFullName();
        f.deleted = false;
        f.status = FolderStatusEnum.CURRENT;
        f.updated = new Date();
        if (!u.networks.contains(fam.networkId)) {
            u.networks.add(fam.networkId);
        }
        if (isNew) {
            for (Integer id : m.groupMembers(g.id)) {
                if (id != u.id) {
                    m.notify(id, NotificationType.CLASSMATE, u, fam.title,
                            u.fullName() + " joined " + fam.title + " (" + g.name + ")").groupId = g.id;
                }
            }
        }
        return f;
    }

    static Model.Family family(Model m, int networkId, String title, Integer subjectId) {
        for (Model.Family f : m.families.values()) {
            if (f.networkId == networkId && f.title.equalsIgnoreCase(title)
                    && (f.subjectId == null ? subjectId == null : f.subjectId.equals(subjectId))) {
                return f;
            }
        }
        Model.Family f = new Model.Family();
        f.id = m.newId();
        f.networkId = networkId;
        f.title = title;
        f.subjectId = subjectId;
        m.families.put(f.id, f);
        return f;
    }

    /** The family's section with this instructor; a new one, or with reuse the existing one. */
    static Model.Group group(Model m, Model.Family f, String name, boolean reuse) {
        for (Model.Group g : m.groupsOf(f.id)) {
            if (g.name.equalsIgnoreCase(name.trim())) {
                if (reuse) {
                    return g;
                }
                throw StubServer.fail(409, ErrorMessage.INVALID_PARAMETERS);
            }
        }
        Model.Group g = new Model.Group();
        g.id = m.newId();
        g.familyId = f.id;
        g.name = name.trim();
        m.groups.put(g.id, g);
        return g;
    }

    /** A school's classes, most members first. */
    static List<Model.Family> popular(Model m, int networkId) {
        List<Model.Family> out = new ArrayList<>();
        for (Model.Family f : m.families.values()) {
            if (f.networkId == networkId) {
                out.add(f);
            }
        }
        out.sort(Comparator.comparingInt((Model.Family f) -> -m.familyMembers(f.id).size())
                .thenComparing(f -> f.title));
        return out;
    }

    /** Classes like this one: same subject or title at any school, busiest first. */
    static List<Model.Family> related(Model m, Model.Family f) {
        List<Model.Family> out = new ArrayList<>();
        for (Model.Family o : m.families.values()) {
            if (o.id != f.id && ((f.subjectId != null && f.subjectId.equals(o.subjectId))
                    || o.title.equalsIgnoreCase(f.title))) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingInt((Model.Family x) -> x.networkId == f.networkId ? 0 : 1)
                .thenComparingInt(x -> -m.familyMembers(x.id).size()));
        return out;
    }

    static List<Model.Family> searchFamilies(Model m, String text, List<Integer> networks) {
        List<Model.Family> out = new ArrayList<>();
        for (Model.Family f : m.families.values()) {
            if (networks != null && !networks.isEmpty() && !networks.contains(f.networkId)) {
                continue;
            }
            Model.Subject sub = f.subjectId == null ? null : m.subjects.get(f.subjectId);
            String hay = f.title + " " + (sub == null ? "" : sub.name + " " + sub.shortName);
            for (Model.Group g : m.groupsOf(f.id)) {
                hay += " " + g.name;
            }
            if (Search.matches(hay, text)) {
                out.add(f);
            }
        }
        return out;
    }

    static List<Integer> networks(JsonObject b) {
        List<Integer> out = new ArrayList<>();
        if (b.has("networks") && b.get("networks").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("networks")) {
                out.add((int) e.getAsDouble());
            }
        }
        return out;
    }

    static int intOr(JsonObject b, String key, int dflt) {
        Integer v = Json.integer(b, key);
        return v == null ? dflt : v;
    }

    private static List<SubjectDisplay> departments(Model m, Model.School sc) {
        List<SubjectDisplay> out = new ArrayList<>();
        for (Model.Subject sub : m.subjects.values()) {
            if (sub.subType == null || sub.subType == sc.subType) {
                out.add(Views.subject(sub));
            }
        }
        return out;
    }

    private static List<UserDisplay> users(Model m, Set<Integer> ids, Model.User viewer) {
        List<UserDisplay> out = new ArrayList<>();
        for (Integer id : ids) {
            if (id != viewer.id) {
                out.add(Views.user(m.users.get(id)));
            }
        }
        return out;
    }

    /** Classmates (a shared section) and coursemates (another section of the class). */
    private static String classmates(Model m, Model.User u, Set<Integer> ids) {
        Set<Integer> sameGroup = new LinkedHashSet<>();
        for (Model.Folder f : m.classFolders(u)) {
            sameGroup.addAll(m.groupMembers(f.groupId));
        }
        List<ClassMateResultV2> results = new ArrayList<>();
        for (Integer id : ids) {
            if (id == u.id) {
                continue;
            }
            ClassMateResultV2 c = new ClassMateResultV2();
            c.setKey(sameGroup.contains(id) ? "classmates" : "coursemates");
            c.setValue(Views.userV2(m.users.get(id)));
            results.add(c);
        }
        ClassMatesCourseMatesResults out = new ClassMatesCourseMatesResults();
        out.setResults(results);
        return V2Json.json(out, STR, USER_KEY, USC);
    }

    // ---------------------------------------------------------------- schools

    static List<Model.School> searchSchools(Model m, String text) {
        List<Model.School> out = new ArrayList<>();
        for (Model.School sc : m.schools.values()) {
            if (Search.matches(sc.name + " " + sc.state, text)) {
                out.add(sc);
            }
        }
        return out;
    }

    /** Schools within 100 miles, nearest first. */
    private static List<NetworkDistanceDisplay> nearby(Model m, double lat, double lon) {
        List<NetworkDistanceDisplay> out = new ArrayList<>();
        for (Model.School sc : m.schools.values()) {
            double miles = distance(lat, lon, sc.latitude, sc.longitude);
            if (miles <= 100) {
                NetworkDistanceDisplay d = new NetworkDistanceDisplay(sc.id);
                Views.fillNetwork(m, d, sc);
                d.setDistance((float) miles);
                out.add(d);
            }
        }
        out.sort(Comparator.comparingDouble(NetworkDistanceDisplay::getDistance));
        return out;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void enroll(Model m, Model.User u, int networkId, boolean asDefault) {
        u.networks.remove(Integer.valueOf(networkId));
        if (asDefault) {
            u.networks.add(0, networkId);
        } else {
            u.networks.add(networkId);
        }
    }

    private static void schoolRequest(Model m, Model.User u, String name, String country, String state, String subType) {
        Model.SchoolRequest q = new Model.SchoolRequest();
        q.userId = u.id;
        q.name = name.trim();
        q.country = country;
        q.state = state;
        q.subType = subType == null ? null : Accounts.enumName(NetworkSubTypeEnum.class, subType);
        m.schoolRequests.add(q);
        u.pendingNetworkRequest = true;
    }

    // ---------------------------------------------------------------- interests

    static List<String> interestNames(Model m) {
        Set<String> names = new LinkedHashSet<>(m.popularInterests);
        for (Model.Folder f : m.folders.values()) {
            if (f.interest && !f.deleted) {
                names.add(f.name);
            }
        }
        return new ArrayList<>(names);
    }

    private static List<InterestSearchResult> popularInterests(Model m) {
        List<InterestSearchResult> out = new ArrayList<>();
        for (String name : m.popularInterests) {
            out.add(interest(m, name));
        }
        out.sort(Comparator.comparingInt(InterestSearchResult::getNumUsers).reversed());
        return out;
    }

    static InterestSearchResult interest(Model m, String name) {
        Set<Integer> users = new LinkedHashSet<>();
        Set<Integer> docs = new LinkedHashSet<>();
        for (Model.Folder f : m.folders.values()) {
            if (f.interest && !f.deleted && f.status == FolderStatusEnum.CURRENT && f.name.equalsIgnoreCase(name)) {
                users.add(f.userId);
                docs.addAll(f.docs);
            }
        }
        InterestSearchResult r = new InterestSearchResult();
        r.setFolderName(name);
        r.setNumUsers(users.size());
        r.setNumDocuments(docs.size());
        return r;
    }
}
