/*
 * Stands in for the backend's mapping of its records to the transport objects: builds the app's
 * own com.sb.data objects (users, schools, classes, documents, cards, folders, reminders) from the
 * in-memory state, for both the v1 (Jackson) and v2 (Gson) answers.
 */
package stubserver;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.message.reminders.ReminderKey;
import com.sb.data.client.message.reminders.ReminderType;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserKey;

import java.util.ArrayList;
import java.util.List;

/** Builders of the app's data objects. */
final class Views {

    private Views() {
    }

    static UserDisplay user(Model.User u) {
        UserDisplay d = new UserDisplay(u.id);
        d.setFirstName(u.firstName);
        d.setLastName(u.lastName);
        d.setPicLink(u.picLink);
        d.setSignupEmail(u.email);
        d.setContactEmail(u.contactEmail);
        d.setUserType(u.userType);
        d.setTimeRegistered(u.created);
        d.setScoringSession(u.activeSession);
        return d;
    }

    static UserDisplayV2 userV2(Model.User u) {
        UserDisplayV2 d = new UserDisplayV2();
        d.setId(u.id);
        d.setFirstName(u.firstName);
        d.setLastName(u.lastName);
        d.setPicLink(u.picLink);
        d.setPremium(u.isPremium());
        d.setPremiumLevel(u.isPremium() ? u.premiumLevel : com.sb.data.client.user.billing.PremiumLevel.NONE);
        d.setProForAll(false);
        return d;
    }

    static NetworkDisplay network(Model m, Model.School s) {
        NetworkDisplay d = new NetworkDisplay(s.id);
        fillNetwork(m, d, s);
        return d;
    }

    static void fillNetwork(Model m, NetworkDisplay d, Model.School s) {
        d.setName(s.name);
        d.setType(NetworkTypeEnum.SCHOOL);
        d.setSubType(s.subType);
        d.setState(s.state);
        d.setCountry(s.country);
        int users = 0;
        for (Model.User u : m.users.values()) {
            if (u.networks.contains(s.id)) {
                users++;
            }
        }
        d.setUsers(users);
    }

    static SubjectDisplay subject(Model.Subject s) {
        SubjectDisplay d = new SubjectDisplay(s.id);
        d.setName(s.name);
        d.setShortName(s.shortName);
        d.setNetworkType(NetworkTypeEnum.SCHOOL);
        d.setNetworkSubType(s.subType);
        return d;
    }

    /** A class (family) with its school, subject, member count and instructor sections. */
    static FamilyDisplay family(Model m, Model.Family f, boolean withGroups) {
        FamilyDisplay d = new FamilyDisplay(f.id);
        d.setTitle(f.title);
        d.setNetwork(new NetworkKey(f.networkId));
        Model.School s = m.schools.get(f.networkId);
        if (s != null) {
            com.sb.data.client.document.Network n = new com.sb.data.client.document.Network(s.id);
            n.setName(s.name);
            d.setNetwork(n);
        }
        if (f.subjectId != null && m.subjects.containsKey(f.subjectId)) {
            d.setSubject(subject(m.subjects.get(f.subjectId)));
        }
        d.setSize(m.familyMembers(f.id).size());
        if (withGroups) {
            List<GroupDisplay> gs = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (Model.Group g : m.groupsOf(f.id)) {
                gs.add(groupOnly(m, g));
                names.add(g.name);
            }
            d.setGroups(gs);
            d.setGroupNames(names);
        }
        return d;
    }

    private static GroupDisplay groupOnly(Model m, Model.Group g) {
        GroupDisplay d = new GroupDisplay(g.id);
        d.setName(g.name);
        d.setFamilyKey(new FamilyKey(g.familyId));
        d.setSize(m.groupMembers(g.id).size());
        return d;
    }

    /** An instructor section with its class. */
    static GroupDisplay group(Model m, Model.Group g) {
        GroupDisplay d = groupOnly(m, g);
        d.setFamily(family(m, m.family(g.familyId), false));
        return d;
    }

    static DocumentDisplay doc(Model m, Model.Doc doc) {
        return fillDoc(m, new DocumentDisplay(doc.id), doc);
    }

    /** The document as the viewer sees it in folder lists: with progress and unlock state. */
    static DocumentUserDisplay docUser(Model m, Model.Doc doc, Model.User viewer) {
        DocumentUserDisplay d = fillDoc(m, new DocumentUserDisplay(), doc);
        d.setUser(new UserKey(viewer.id));
        d.setScoringProgress(Docs.progress(m, viewer, doc));
        d.setPremiumUnlocked(viewer.isPremium() || viewer.purchasedDocs.contains(doc.id));
        d.setProgressGraphURL(m.server.getBaseUrl() + "graph/progress/DOCUMENT/" + doc.id + ".png?user=" + viewer.id
                + "&size=");
        return d;
    }

    private static <T extends DocumentDisplay> T fillDoc(Model m, T d, Model.Doc doc) {
        d.setDocumentKey(new DocumentKey(doc.id));
        d.setType(doc.type);
        d.setSubType(doc.subType);
        d.setName(doc.name);
        d.setDescription(doc.description);
        Model.User creator = m.users.get(doc.creatorId);
        if (creator != null) {
            d.setCreator(user(creator));
        }
        d.setCreatedOn(doc.created);
        d.setUpdatedOn(doc.updated);
        d.setAnonymous(doc.anonymous);
        d.setPrivacy(doc.privacy);
        d.setDraft(doc.draft);
        d.setNumberOfCards(doc.cards.size());
        if (doc.subType == DocumentBase.DOC_SUB_TYPE.CODE) {
            d.setHtmlURL(m.server.getBaseUrl() + "files/" + doc.id + ".html");
        }
        d.setProcessed(true);
        d.setVersion(doc.version);
        d.setViews(doc.views);
        int likes = 0;
        for (Model.User u : m.users.values()) {
            if (u.liked.contains(doc.id)) {
                likes++;
            }
        }
        d.setLikes(likes);
        if (doc.groupId != null && m.groups.containsKey(doc.groupId)) {
            GroupDisplay g = group(m, m.groups.get(doc.groupId));
            d.setOriginalGroup(g);
            Model.School s = m.schools.get(m.families.get(g.getFamilyKey().getId()).networkId);
            if (s != null) {
                d.setNetworkKey(new NetworkKey(s.id));
                d.setNetworkName(s.name);
            }
        }
        return d;
    }

    static CardUserDisplay card(Model.Card c, Model.User viewer, int order) {
        CardUserDisplay d = new CardUserDisplay();
        d.setCardKey(new CardKey(c.id));
        d.setCardOrderNumber(order);
        List<ChunkBase> chunks = new ArrayList<>();
        chunks.add(chunk(c.front, 1, c));
        chunks.add(chunk(c.back, 2, c));
        d.setChunks(chunks);
        d.setCreator(new UserKey(c.creatorId));
        if (c.originalCardId != null) {
            d.setOriginalCard(new CardKey(c.originalCardId));
        }
        if (viewer != null) {
            d.setMastered(viewer.mastered.contains(c.id));
            List<Boolean> trail = viewer.trails.get(c.id);
            d.setCrumbTrail(trail == null ? new ArrayList<>() : new ArrayList<>(trail));
        }
        return d;
    }

    private static CardChunk chunk(Model.Side s, int side, Model.Card c) {
        CardChunk ch = new CardChunk(s.subType);
        ch.setText(s.text);
        ch.setUrl(s.url);
        ch.setSideOrderNumber(side);
        ch.setCreator(new UserKey(c.creatorId));
        ch.setCreatedOn(c.created);
        return ch;
    }

    static FolderDisplay folder(Model.Folder f) {
        return fillFolder(new FolderDisplay(), f);
    }

    private static <T extends FolderDisplay> T fillFolder(T d, Model.Folder f) {
        d.setFolderKey(new FolderKey(f.id));
        d.setUser(new UserKey(f.userId));
        d.setName(f.name);
        if (f.groupId != null) {
            d.setGroup(new GroupKey(f.groupId));
        }
        if (f.parentId != null) {
            d.setParent(new FolderKey(f.parentId));
        }
        d.setStatus(f.status);
        d.setTimeCreated(f.created);
        d.setTimeUpdated(f.updated);
        d.setGroupCheck(f.groupId != null);
        return d;
    }

    /**
     * A folder node. With withDocs its children are its subfolders (as nodes) and its documents;
     * otherwise only the subfolder tree. The size counts both.
     */
    static FolderContentNode node(Model m, Model.Folder f, Model.User viewer, boolean withDocs) {
        FolderContentNode n = fillFolder(new FolderContentNode(), f);
        List<ContentNode> children = new ArrayList<>();
        int size = 0;
        for (Model.Folder sub : subfolders(m, f.id)) {
            children.add(node(m, sub, viewer, withDocs));
            size++;
        }
        for (Model.Doc d : folderDocs(m, f, viewer)) {
            if (withDocs) {
                children.add(viewer == null ? doc(m, d) : docUser(m, d, viewer));
            }
            size++;
        }
        n.setChildNodes(children);
        n.setSize(size);
        return n;
    }

    static List<Model.Folder> subfolders(Model m, int parentId) {
        List<Model.Folder> out = new ArrayList<>();
        for (Model.Folder f : m.folders.values()) {
            if (!f.deleted && f.parentId != null && f.parentId == parentId) {
                out.add(f);
            }
        }
        return out;
    }

    /** The live documents the viewer may see in a folder (for a class folder, the class's too). */
    static List<Model.Doc> folderDocs(Model m, Model.Folder f, Model.User viewer) {
        List<Model.Doc> out = new ArrayList<>();
        for (Integer id : f.docs) {
            Model.Doc d = m.docs.get(id);
            if (d != null && !d.deleted && m.canSee(d, viewer)) {
                out.add(d);
            }
        }
        return out;
    }

    static Reminder reminder(Model.ReminderRec r) {
        Reminder d = new Reminder();
        d.setReminderKey(new ReminderKey(r.id));
        d.setUser(new UserKey(r.userId));
        d.setDocument(new DocumentKey(r.docId));
        d.setTimeScheduled(r.scheduled);
        d.setTimeCreated(r.created);
        d.setType(ReminderType.PUSH);
        d.setRepeatingMinutes(r.repeatingMinutes);
        d.setReminderState(r.currentState());
        return d;
    }
}
