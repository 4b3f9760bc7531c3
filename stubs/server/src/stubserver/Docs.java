/*
 * Stands in for the backend's document services: decks (documents) and their cards (the
 * contentCreation servlet and the v2 card calls), drafts, privacy and passwords, bookmarks into
 * folders, the backpack and folder tree, archive and removal, recent documents, likes, copies,
 * class and interest materials, the uploaded card media it serves back, and file documents.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sb.data.client.ContentNode;
import com.sb.data.client.common.ErrorMessage;
import com.sb.data.client.document.ClassDocumentResults;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDetails;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.Network;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.DeleteCard;
import com.sb.data.client.document.card.DeleteCardWrapper;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.FileChunk;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.document.storage.BookmarkKey;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.message.reminders.ReminderState;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.search.DocumentSearchResult;
import com.sb.data.client.search.RecentItem;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.sb.data.client.user.UserKey;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static stubserver.StubServer.V1;
import static stubserver.StubServer.V2;
import static stubserver.V2Json.Inv.DOC_DISP;
import static stubserver.V2Json.Inv.DUD;
import static stubserver.V2Json.Inv.FAMILY_KEY;
import static stubserver.V2Json.Inv.GROUP_KEY;
import static stubserver.V2Json.MS;
import static stubserver.V2Json.STR;

/** Documents, cards, folders and bookmarks. */
final class Docs {

    private Docs() {
    }

    static void register(StubServer s) {
        Model m = s.model;

        // ------------------------------------------------------------ v1 documents
        s.v1("GET", "user/recentDocuments.json", true, r -> {
            List<RecentItem> out = new ArrayList<>();
            List<Map.Entry<Integer, Long>> entries = new ArrayList<>(r.user.recents.entrySet());
            for (int i = entries.size() - 1; i >= 0; i--) {
                Model.Doc d = m.docs.get(entries.get(i).getKey());
                if (d == null || d.deleted || !m.canSee(d, r.user)) {
                    continue;
                }
                RecentItem item = new RecentItem();
                DocumentUserDisplay doc = Views.docUser(m, d, r.user);
                item.setDoc(doc);
                item.setProgressGraphURL(doc.getProgressGraphURL());
                item.setDate(new Date(entries.get(i).getValue()));
                item.setUser(new UserKey(r.user.id));
                item.setScoringProgress(progress(m, r.user, d));
                item.setPremiumUnlocked(r.user.isPremium() || r.user.purchasedDocs.contains(d.id));
                out.add(item);
            }
            return V1.json(out);
        });
        s.v1("GET", "document/{docId}/details.json", true, r -> {
            Model.Doc d = m.doc(r.pathInt(0));
            DocumentDetailContainer c = details(m, d, r.user);
            d.views++;
            m.touchRecent(r.user, d);
            return V1.json(c);
        });
        s.v1("GET", "document/{docId}/detailsSilently.json", true, r -> V1.json(details(m, m.doc(r.pathInt(0)), r.user)));
        s.v1("DELETE", "document/{docId}/draft.json", true, r -> {
            delete(m, mine(m, r.pathInt(0), r.user));
            return V1.ok();
        });
        s.v1("POST", "document/{docId}/authorize.json", true, r -> {
            Model.Doc d = m.doc(r.pathInt(0));
            if (d.privacy == DocumentBase.DOC_PRIVACY.PROTECTED && d.password != null
                    && !d.password.equals(r.param("password"))) {
                throw StubServer.fail(403, ErrorMessage.DOCUMENT_REQUIRES_PASSWORD_ERROR);
            }
            r.user.authorizedDocs.add(d.id);
            return V1.ok();
        });
        s.v1("POST", "newDocument.json", true, r -> {
            String folderId = r.param("folderId");
            Model.Doc d = create(m, r.user, DocumentBase.DOC_TYPE.valueOf(
                    Accounts.enumName(DocumentBase.DOC_TYPE.class, r.required("type"))), r.required("name"),
                    folderId == null ? null : Integer.valueOf(folderId));
            return V1.json(new DocumentKey(d.id));
        });
        s.v1("POST", "document/{docId}/update.json", true, r -> {
            Model.Doc d = mine(m, r.pathInt(0), r.user);
            update(m, r.user, d, r.param("name"), r.param("anonymous") == null ? null : r.boolParam("anonymous"),
                    r.param("privacy"), r.param("password"), r.param("folderId") == null ? null : r.intParam("folderId", 0),
                    false); // the save dialog's update is what publishes a draft
            return V1.ok();
        });
        s.v1("PUT", "document/{docId}/completeEdit.json", true, r -> {
            Model.Doc d = mine(m, r.pathInt(0), r.user);
            boolean wasDraft = d.draft;
            d.draft = false;
            d.updated = new Date();
            d.version++;
            if (wasDraft) {
                Messages.announce(m, d, r.user);
            }
            return V1.ok();
        });
        s.v1("POST", "servlets/contentCreation", true, r -> V1.json(new CardKey(contentCreation(m, r))));
        s.v1("GET", "document/{deckId}/cards.json", true, r -> V1.json(cards(m, r.pathInt(0), r.user, true)));
        s.v1("GET", "document/{deckId}/cardsSilently.json", true, r -> V1.json(cards(m, r.pathInt(0), r.user, false)));
        s.v1("GET", "card/{cardId}/master.json", true, r -> {
            r.user.mastered.add(m.card(r.pathInt(0)).id);
            return V1.ok();
        });
        s.v1("DELETE", "card/{cardId}/master.json", true, r -> {
            r.user.mastered.remove(m.card(r.pathInt(0)).id);
            return V1.ok();
        });
        s.v1("GET", "document/{docId}/like.json", true, r -> {
            Model.Doc d = m.doc(r.pathInt(0));
            if (!r.user.liked.remove(d.id)) {
                r.user.liked.add(d.id);
            }
            return V1.ok();
        });
        s.v1("GET", "media/{file}", false, r -> {
            // "<id>-thumb400.<ext>" is the thumbnail name the app derives (ImageUtils.getThumbnailUrl)
            Model.Media md = m.media.get(Integer.valueOf(r.path(0).replaceAll("(-thumb\\d+)?\\..*", "")));
            if (md == null) {
                throw StubServer.notFound();
            }
            return new StubServer.Resp(200, md.data, md.contentType);
        });

        // A file document's original and its HTML view. No upload reaches this stand-in, so the
        // original is drawn from the document itself: a picture for image names, text otherwise.
        s.v1("GET", "files/{docId}/{name}", false, r -> {
            Model.Doc d = m.doc(r.pathInt(0));
            if (d.subType == DocumentBase.DOC_SUB_TYPE.PIC) {
                BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.drawString(d.name, 10, 60);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return new StubServer.Resp(200, out.toByteArray(), "image/png");
            }
            return new StubServer.Resp(200, fileText(d), "text/plain;charset=UTF-8");
        });
        s.v1("GET", "files/{docId}.html", false, r -> new StubServer.Resp(200,
                "<html><body><pre>" + fileText(m.doc(r.pathInt(0))).replace("&", "&amp;").replace("<", "&lt;")
                        + "</pre></body></html>", "text/html;charset=UTF-8"));

        // ------------------------------------------------------------ v1 folders and bookmarks
        s.v1("GET", "user/folders.json", true, r -> {
            List<ContentNode> out = new ArrayList<>();
            Set<Integer> filed = new HashSet<>();
            for (Model.Folder f : Accounts.currentFolders(m, r.user)) {
                filed.addAll(f.docs);
                if (f.parentId == null) {
                    out.add(Views.node(m, f, r.user, true));
                }
            }
            for (Model.Doc d : m.docs.values()) {
                if (d.creatorId == r.user.id && !d.deleted && !d.draft && !filed.contains(d.id)) {
                    out.add(Views.docUser(m, d, r.user));
                }
            }
            return V1.json(out);
        });
        s.v1("GET", "user/folderTree.json", true, r -> {
            List<ContentNode> out = new ArrayList<>();
            for (Model.Folder f : Accounts.currentFolders(m, r.user)) {
                if (f.parentId == null) {
                    out.add(Views.node(m, f, r.user, false));
                }
            }
            return V1.json(out);
        });
        s.v1("GET", "user/drafts.json", true, r -> {
            List<ContentNode> out = new ArrayList<>();
            for (Model.Doc d : m.docs.values()) {
                if (d.creatorId == r.user.id && !d.deleted && d.draft) {
                    out.add(Views.docUser(m, d, r.user));
                }
            }
            return V1.json(out);
        });
        s.v1("GET", "folders/archived.json", true, r -> {
            List<ContentNode> out = new ArrayList<>();
            for (Model.Folder f : m.folders.values()) {
                if (f.userId == r.user.id && !f.deleted && f.status == FolderStatusEnum.ARCHIVED) {
                    out.add(Views.node(m, f, r.user, true));
                }
            }
            return V1.json(out);
        });
        s.v1("GET", "folder/{folderId}.json", true, r -> {
            Model.Folder f = m.folders.get(r.pathInt(0));
            if (f == null || f.deleted || f.userId != r.user.id) {
                throw StubServer.forbidden();
            }
            return V1.json(new ArrayList<>(Views.node(m, f, r.user, true).getChildNodes()));
        });
        s.v1("POST", "folder.json", true, r -> {
            int parent = r.intParam("parentId", 0);
            Model.Folder f = newFolder(m, r.user, r.required("folderName").trim(),
                    parent > 0 ? m.folder(parent, r.user).id : null);
            return r.boolParam("returnNode") ? V1.json(Views.node(m, f, r.user, true)) : V1.ok();
        });
        s.v1("POST", "document/{docId}/bookmark.json", true, r -> {
            Model.Doc d = m.doc(r.pathInt(0));
            if (!m.canSee(d, r.user)) {
                throw StubServer.fail(403, ErrorMessage.DOCUMENT_PRIVACY_ERROR);
            }
            for (String id : r.required("folders").split(",")) {
                if (!id.trim().isEmpty()) {
                    file(m, d, m.folder(Integer.parseInt(id.trim()), r.user));
                }
            }
            return V1.ok();
        });
        s.v1("DELETE", "document/{docId}.json", true, r -> {
            int id = r.pathInt(0);
            for (Model.Folder f : m.folders.values()) {
                if (f.userId == r.user.id) {
                    f.docs.remove(Integer.valueOf(id));
                }
            }
            r.user.recents.remove(id);
            return V1.ok();
        });
        s.v1("GET", "user/folder/{folderId}/{isDelete}/remove.json", true, r -> {
            Model.Folder f = m.folder(r.pathInt(0), r.user);
            if (r.pathInt(1) == 1) {
                removeFolder(m, f);
            } else {
                f.status = FolderStatusEnum.ARCHIVED;
                f.updated = new Date();
            }
            return V1.ok();
        });
        s.v1("DELETE", "folder/{folderId}/archive.json", true, r -> {
            Model.Folder f = m.folder(r.pathInt(0), r.user);
            f.status = FolderStatusEnum.CURRENT;
            f.updated = new Date();
            return V1.ok();
        });

        // ------------------------------------------------------------ v1 recommendations
        s.v1("GET", "recommendedDocumentsByGroup/{groupId}/{limit}/{offset}.json", true, r -> {
            Model.Group g = m.group(r.pathInt(0));
            SearchResult<DocumentDisplay> sr = new SearchResult<>();
            page(sr, SearchRelevancy.MY_GROUP, displays(m, m.groupDocs(g.id, r.user)), r.pathInt(1), r.pathInt(2));
            List<Model.Doc> others = new ArrayList<>();
            for (Model.Group o : m.groupsOf(g.familyId)) {
                if (o.id != g.id) {
                    others.addAll(m.groupDocs(o.id, r.user));
                }
            }
            page(sr, SearchRelevancy.MY_FAMILY, displays(m, others), r.pathInt(1), r.pathInt(2));
            return V1.json(sr);
        });
        s.v1("GET", "recommendedDocumentsByFamily/{familyId}/{limit}/{offset}.json", true, r -> {
            SearchResult<DocumentDisplay> sr = new SearchResult<>();
            page(sr, SearchRelevancy.MY_FAMILY, displays(m, familyDocs(m, m.family(r.pathInt(0)).id, r.user)),
                    r.pathInt(1), r.pathInt(2));
            return V1.json(sr);
        });
        s.v1("GET", "folders/{folderId}/recommendedDocuments.json", true, r -> {
            Model.Folder f = m.folder(r.pathInt(0), r.user);
            int limit = r.intParam("limit", 10);
            int offset = r.intParam("page", 0);
            List<DocumentSearchResult> results = new ArrayList<>();
            List<Model.Doc> found = Search.matchingDocs(m, r.user, f.name);
            found.removeIf(d -> f.docs.contains(d.id));
            for (Model.Doc d : slice(found, offset, limit)) {
                DocumentSearchResult dr = new DocumentSearchResult(Views.doc(m, d));
                dr.setFirstCard(d.cards.isEmpty() ? null : Views.card(m.cards.get(d.cards.get(0)), null, 1));
                dr.setNetwork(networkOf(m, d));
                results.add(dr);
            }
            HashMap<String, SearchResultContainer<DocumentSearchResult>> out = new HashMap<>();
            out.put("MY_INTEREST", new SearchResultContainer<>(results, found.size()));
            return V1.json(out);
        });

        // ------------------------------------------------------------ v2 documents and cards
        s.v2("GET", "/users/me/documents", true, r -> {
            JsonArray out = new JsonArray();
            for (Model.Doc d : m.docs.values()) {
                if (d.creatorId == r.user.id && !d.deleted) {
                    out.add(V2Json.doc(Views.doc(m, d)));
                }
            }
            return V2.ok(out.toString());
        });
        s.v2("POST", "/documents", true, r -> {
            JsonObject b = Json.object(r);
            Integer folder = Json.integer(b, "folder");
            String name = Json.str(b, "name");
            Model.Doc d = create(m, r.user, DocumentBase.DOC_TYPE.DECK, name == null ? "Untitled" : name,
                    folder == null || folder <= 0 ? null : folder);
            return V2.ok(String.valueOf(d.id));
        });
        s.v2("PUT", "/documents/{documentId}", true, r -> {
            Model.Doc d = mine(m, r.pathInt(0), r.user);
            JsonObject b = Json.object(r);
            Integer folder = Json.integer(b, "folder");
            update(m, r.user, d, Json.str(b, "name"), b.has("anonymous") ? b.get("anonymous").getAsBoolean() : null,
                    Json.str(b, "privacy"), Json.str(b, "password"), folder, b.has("isDraft") ? b.get("isDraft").getAsBoolean() : null);
            return V2.ok(V2Json.doc(Views.doc(m, d)).toString());
        });
        s.v2("DELETE", "/documents/{documentId}", true, r -> {
            delete(m, mine(m, r.pathInt(0), r.user));
            return V2.ok("{}");
        });
        s.v2("POST", "/documents/{documentId}/cards", true, r -> {
            Model.Doc d = mine(m, r.pathInt(0), r.user);
            List<AddCardWrapper> wrappers = Json.read(r, new TypeToken<List<AddCardWrapper>>() { }.getType());
            JsonObject newCards = new JsonObject();
            for (AddCardWrapper w : wrappers == null ? new ArrayList<AddCardWrapper>() : wrappers) {
                AddCard a = Json.get(w, "card");
                if (a == null) {
                    throw StubServer.badParams();
                }
                Model.Card c = newCard(m, d, r.user);
                c.front.text = a.getAddCardFront() == null ? "" : a.getAddCardFront().getText();
                c.back.text = a.getAddCardBack() == null ? "" : a.getAddCardBack().getText();
                String original = a.getOriginalCardId();
                if (original != null && original.matches("\\d+")) {
                    c.originalCardId = Integer.valueOf(original);
                }
                newCards.addProperty(a.getId() == null ? String.valueOf(c.id) : a.getId(), c.id);
            }
            d.updated = new Date();
            JsonObject out = new JsonObject();
            out.add("newCards", newCards);
            return V2.ok(out.toString());
        });
        s.v2("POST", "/documents/{documentId}/cards/remove", true, r -> {
            Model.Doc d = mine(m, r.pathInt(0), r.user);
            List<DeleteCardWrapper> wrappers = Json.read(r, new TypeToken<List<DeleteCardWrapper>>() { }.getType());
            for (DeleteCardWrapper w : wrappers == null ? new ArrayList<DeleteCardWrapper>() : wrappers) {
                DeleteCard c = Json.get(w, "card");
                if (c == null || !d.cards.remove(Integer.valueOf(c.cardKey()))) {
                    throw StubServer.notFound();
                }
            }
            d.updated = new Date();
            return V2.ok("{}");
        });
        s.v2("POST", "/documents/{documentId}/copy", true, r -> {
            Model.Doc src = m.doc(r.pathInt(0));
            if (!m.canSee(src, r.user)) {
                throw StubServer.fail(403, ErrorMessage.DOCUMENT_PRIVACY_ERROR);
            }
            Integer folder = Json.integer(Json.object(r), "folder");
            Model.Doc copy = create(m, r.user, src.type, src.name, folder == null || folder <= 0 ? null : folder);
            copy.subType = src.subType;
            copy.description = src.description;
            copy.draft = false;
            for (Integer id : src.cards) {
                Model.Card from = m.cards.get(id);
                Model.Card c = newCard(m, copy, r.user);
                copySide(from.front, c.front);
                copySide(from.back, c.back);
                c.originalCardId = from.originalCardId != null ? from.originalCardId : from.id;
            }
            DocumentUserDetails details = new DocumentUserDetails();
            details.setDoc(new DocumentKey(copy.id));
            details.setUser(new UserKey(r.user.id));
            details.setMine(true);
            return V2.ok(V2Json.json(details, STR, DUD));
        });

        // ------------------------------------------------------------ v2 folders
        s.v2("GET", "/folders/contents/{folderContentId}", true, r -> {
            Model.Folder f = m.folder(r.pathInt(0), null);
            List<String> with = r.params("with");
            JsonObject out = new JsonObject();
            JsonObject content = new JsonObject();
            JsonObject folder = new JsonObject();
            folder.addProperty("folderKey", f.id);
            folder.addProperty("name", f.name);
            JsonArray children = new JsonArray();
            for (Model.Folder sub : Views.subfolders(m, f.id)) {
                JsonObject fo = new JsonObject();
                fo.addProperty("folderKey", sub.id);
                fo.addProperty("name", sub.name);
                int size = Views.subfolders(m, sub.id).size() + Views.folderDocs(m, sub, r.user).size();
                fo.addProperty("size", size);
                JsonObject child = new JsonObject();
                child.addProperty("nodeType", "CONTAINER");
                child.add("folder", fo);
                child.addProperty("size", size);
                children.add(child);
            }
            for (Model.Doc d : Views.folderDocs(m, f, r.user)) {
                JsonObject child = new JsonObject();
                child.addProperty("nodeType", "ITEM");
                child.addProperty("size", d.cards.size());
                child.add("document", V2Json.doc(Views.doc(m, d)));
                children.add(child);
            }
            folder.addProperty("size", children.size());
            content.add("folder", folder);
            content.add("children", children);
            // ClassFragment reads the folder part under the empty key.
            out.add("", content);
            out.add("folder", content);
            if (f.groupId != null && (with.contains("group") || with.contains("textbooks"))) {
                Model.Group g = m.group(f.groupId);
                if (with.contains("group")) {
                    JsonObject go = new JsonObject();
                    go.addProperty("id", g.id);
                    go.addProperty("name", g.name);
                    go.add("family", V2Json.family(Views.family(m, m.family(g.familyId), false), true));
                    out.add("group", go);
                }
                if (with.contains("textbooks")) {
                    out.add("textbooks", Textbooks.forFamily(m, g.familyId));
                }
            }
            return V2.ok(out.toString());
        });
        s.v2("GET", "/folders/{folderId}/materials", true, r -> {
            Model.Folder f = m.folder(r.pathInt(0), null);
            List<Model.Doc> docs = new ArrayList<>(Views.folderDocs(m, f, r.user));
            List<SearchRelevancy> rel = new ArrayList<>();
            for (int i = 0; i < docs.size(); i++) {
                rel.add(SearchRelevancy.MY_GROUP);
            }
            if (f.groupId != null) {
                for (Model.Doc d : m.groupDocs(f.groupId, r.user)) {
                    if (!docs.contains(d)) {
                        docs.add(d);
                        rel.add(SearchRelevancy.MY_GROUP);
                    }
                }
            }
            return V2.ok(materials(m, docs, rel, r.intParam("offset", 0), r.intParam("limit", 50)));
        });
    }

    // ---------------------------------------------------------------- documents

    static Model.Doc mine(Model m, int id, Model.User u) {
        Model.Doc d = m.doc(id);
        if (d.creatorId != u.id) {
            throw StubServer.forbidden();
        }
        return d;
    }

    static Model.Doc create(Model m, Model.User u, DocumentBase.DOC_TYPE type, String name, Integer folderId) {
        if (name == null || name.trim().isEmpty()) {
            throw StubServer.badParams();
        }
        Model.Folder folder = folderId == null ? null : m.folder(folderId, u);
        Model.Doc d = new Model.Doc();
        d.id = m.newId();
        d.type = type;
        d.name = name.trim();
        if (type == DocumentBase.DOC_TYPE.FILE) {
            d.subType = extension(d.name).matches("png|jpe?g|gif") ? DocumentBase.DOC_SUB_TYPE.PIC
                    : DocumentBase.DOC_SUB_TYPE.CODE;
        }
        d.creatorId = u.id;
        d.draft = true;
        m.docs.put(d.id, d);
        if (folder != null) {
            file(m, d, folder);
        }
        return d;
    }

    /** Applies the update fields that are given (null = unchanged). */
    static void update(Model m, Model.User u, Model.Doc d, String name, Boolean anonymous, String privacy,
                       String password, Integer folderId, Boolean draft) {
        if (name != null) {
            if (name.trim().isEmpty()) {
                throw StubServer.badParams();
            }
            d.name = name.trim();
        }
        if (anonymous != null) {
            d.anonymous = anonymous;
        }
        if (privacy != null) {
            d.privacy = DocumentBase.DOC_PRIVACY.valueOf(Accounts.enumName(DocumentBase.DOC_PRIVACY.class, privacy));
            if (d.privacy == DocumentBase.DOC_PRIVACY.PROTECTED) {
                if ((password == null || password.isEmpty()) && d.password == null) {
                    throw StubServer.badParams();
                }
            } else {
                d.password = null;
            }
        }
        if (password != null && !password.isEmpty()) {
            d.password = password;
        }
        if (folderId != null && folderId > 0) {
            file(m, d, m.folder(folderId, u));
        }
        boolean wasDraft = d.draft;
        if (draft != null) {
            d.draft = draft;
        }
        d.updated = new Date();
        d.version++;
        if (wasDraft && !d.draft) {
            Messages.announce(m, d, u);
        }
    }

    static void delete(Model m, Model.Doc d) {
        d.deleted = true;
        for (Model.Folder f : m.folders.values()) {
            f.docs.remove(Integer.valueOf(d.id));
        }
        for (Model.ReminderRec rem : m.reminders.values()) {
            if (rem.docId == d.id && rem.state == ReminderState.SCHEDULED) {
                rem.state = ReminderState.CANCELED;
            }
        }
    }

    /** Files a document into a folder; a class folder also makes the class its original group. */
    static void file(Model m, Model.Doc d, Model.Folder f) {
        if (!f.docs.contains(d.id)) {
            f.docs.add(d.id);
            f.updated = new Date();
        }
        if (f.groupId != null && d.creatorId == f.userId && d.groupId == null) {
            d.groupId = f.groupId;
        }
    }

    private static DocumentDetailContainer details(Model m, Model.Doc d, Model.User u) {
        boolean isMine = d.creatorId == u.id;
        if (!isMine && d.draft) {
            throw StubServer.fail(403, ErrorMessage.DOCUMENT_PRIVACY_ERROR);
        }
        if (!isMine && d.privacy == DocumentBase.DOC_PRIVACY.PRIVATE) {
            throw StubServer.fail(403, ErrorMessage.DOCUMENT_PRIVACY_ERROR);
        }
        boolean needsPassword = !isMine && d.privacy == DocumentBase.DOC_PRIVACY.PROTECTED
                && !u.authorizedDocs.contains(d.id);
        if (needsPassword) {
            throw StubServer.fail(403, ErrorMessage.DOCUMENT_REQUIRES_PASSWORD_ERROR);
        }
        DocumentDetailContainer c = new DocumentDetailContainer();
        c.setDocumentDisplay(Views.doc(m, d));
        DocumentUserDetails ud = new DocumentUserDetails();
        ud.setDoc(new DocumentKey(d.id));
        ud.setUser(new UserKey(u.id));
        ud.setMine(isMine);
        ud.setLiked(u.liked.contains(d.id));
        ud.setNeedsPassword(false);
        ud.setPremiumUnlocked(u.isPremium() || u.purchasedDocs.contains(d.id));
        for (Model.ReminderRec rem : m.reminders.values()) {
            if (rem.userId == u.id && rem.docId == d.id && (rem.currentState() == ReminderState.SCHEDULED
                    || rem.currentState() == ReminderState.OVERDUE)) {
                ud.setReminder(Views.reminder(rem));
            }
        }
        List<BookmarkDisplay> bookmarks = new ArrayList<>();
        for (Model.Folder f : m.folders.values()) {
            if (f.userId == u.id && !f.deleted && f.docs.contains(d.id)) {
                BookmarkDisplay b = new BookmarkDisplay();
                BookmarkKey key = new BookmarkKey(f.id * 31 + d.id);
                key.setUser(new UserKey(u.id));
                key.setDocument(new DocumentKey(d.id));
                key.setFolder(new FolderKey(f.id));
                b.setBookmarkKey(key);
                List<FolderDisplay> path = new ArrayList<>();
                for (Model.Folder p = f; p != null; p = p.parentId == null ? null : m.folders.get(p.parentId)) {
                    path.add(0, Views.folder(p));
                }
                b.setFolders(path);
                bookmarks.add(b);
            }
        }
        ud.setBookmarks(bookmarks);
        c.setUserDetails(ud);
        if (d.type == DocumentBase.DOC_TYPE.FILE) {
            FileChunk file = new FileChunk();
            file.setOriginalName(d.name);
            file.setExtension(extension(d.name));
            file.setOriginalURL(m.server.getBaseUrl() + "files/" + d.id + "/" + d.name.replace(' ', '_'));
            file.setSizeKB(1);
            c.setFileChunk(file);
        }
        return c;
    }

    static String extension(String name) {
        return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
    }

    private static String fileText(Model.Doc d) {
        return d.name + (d.description == null ? "" : "\n" + d.description) + "\n";
    }

    /** The deck's cards as the viewer studies them; a viewer who can't see it gets an error. */
    private static List<CardDisplay> cards(Model m, int docId, Model.User u, boolean open) {
        Model.Doc d = m.doc(docId);
        if (!m.canSee(d, u)) {
            throw StubServer.fail(403, d.privacy == DocumentBase.DOC_PRIVACY.PROTECTED
                    ? ErrorMessage.DOCUMENT_REQUIRES_PASSWORD_ERROR : ErrorMessage.DOCUMENT_PRIVACY_ERROR);
        }
        if (open) {
            m.touchRecent(u, d);
        }
        List<CardDisplay> out = new ArrayList<>();
        int order = 1;
        for (Integer id : d.cards) {
            out.add(Views.card(m.cards.get(id), u, order++));
        }
        return out;
    }

    /** Percent of the deck's cards whose latest answer by the user was right. */
    static int progress(Model m, Model.User u, Model.Doc d) {
        if (d.cards.isEmpty()) {
            return 0;
        }
        int right = 0;
        for (Integer id : d.cards) {
            List<Boolean> t = u.trails.get(id);
            if (t != null && !t.isEmpty() && t.get(t.size() - 1)) {
                right++;
            }
        }
        return right * 100 / d.cards.size();
    }

    static Model.Card newCard(Model m, Model.Doc d, Model.User u) {
        Model.Card c = new Model.Card();
        c.id = m.newId();
        c.docId = d.id;
        c.creatorId = u.id;
        m.cards.put(c.id, c);
        d.cards.add(c.id);
        return c;
    }

    private static void copySide(Model.Side from, Model.Side to) {
        to.text = from.text;
        to.url = from.url;
        to.subType = from.subType;
    }

    /** The contentCreation servlet: adds, edits or (delete=1) removes one card of the user's deck. */
    private static int contentCreation(Model m, StubServer.Req r) {
        Model.Doc d = mine(m, r.intParam("documentId", -1), r.user);
        String cardId = r.param("cardId");
        if ("1".equals(r.param("delete"))) {
            Model.Card c = m.card(Integer.parseInt(r.required("cardId")));
            if (c.docId != d.id || !d.cards.remove(Integer.valueOf(c.id))) {
                throw StubServer.notFound();
            }
            d.updated = new Date();
            return c.id;
        }
        Model.Card c;
        if (cardId != null) {
            c = m.card(Integer.parseInt(cardId));
            if (c.docId != d.id) {
                throw StubServer.forbidden();
            }
        } else {
            c = newCard(m, d, r.user);
            String original = r.param("originalCardId");
            if (original != null && original.matches("\\d+")) {
                c.originalCardId = Integer.valueOf(original);
            }
        }
        side(m, r, c.front, "front", "cardimage", "cardaudio", "externalImageUrl");
        side(m, r, c.back, "back", "cardimageback", "cardaudioback", "externalImageUrlBack");
        int order = r.intParam("cardOrderNumber", 0);
        if (order > 0) {
            d.cards.remove(Integer.valueOf(c.id));
            d.cards.add(Math.min(order - 1, d.cards.size()), c.id);
        }
        d.updated = new Date();
        return c.id;
    }

    private static void side(Model m, StubServer.Req r, Model.Side side, String text, String image, String audio,
                             String external) {
        if (r.param(text) != null) {
            side.text = r.param(text);
        }
        StubServer.Part img = r.parts.get(image);
        StubServer.Part snd = r.parts.get(audio);
        if (img != null && img.filename != null) {
            side.url = store(m, r, img, "image/jpeg");
            side.subType = ChunkBase.CHUNK_SUB_TYPE.IMAGE;
        } else if (snd != null && snd.filename != null) {
            side.url = store(m, r, snd, "audio/mp4");
            side.subType = ChunkBase.CHUNK_SUB_TYPE.AUDIO;
        } else if (r.param(external) != null) {
            side.url = r.param(external);
            side.subType = ChunkBase.CHUNK_SUB_TYPE.IMAGE;
        } else if (r.param(text) != null) {
            side.url = null;
            side.subType = ChunkBase.CHUNK_SUB_TYPE.TEXT;
        }
    }

    private static String store(Model m, StubServer.Req r, StubServer.Part p, String dflt) {
        Model.Media md = new Model.Media();
        md.data = p.data;
        md.contentType = p.contentType != null ? p.contentType : dflt;
        int id = m.newId();
        m.media.put(id, md);
        String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : "";
        return r.baseUrl() + "media/" + id + ext.toLowerCase(Locale.US);
    }

    // ---------------------------------------------------------------- folders

    static Model.Folder newFolder(Model m, Model.User u, String name, Integer parentId) {
        if (name == null || name.isEmpty()) {
            throw StubServer.badParams();
        }
        for (Model.Folder f : m.folders.values()) {
            if (f.userId == u.id && !f.deleted && f.name.equalsIgnoreCase(name)
                    && (f.parentId == null ? parentId == null : f.parentId.equals(parentId))) {
                throw StubServer.fail(409, ErrorMessage.FOLDER_SAME_NAME_ERROR);
            }
        }
        Model.Folder f = new Model.Folder();
        f.id = m.newId();
        f.userId = u.id;
        f.name = name;
        f.parentId = parentId;
        m.folders.put(f.id, f);
        return f;
    }

    static void removeFolder(Model m, Model.Folder f) {
        f.deleted = true;
        for (Model.Folder sub : Views.subfolders(m, f.id)) {
            removeFolder(m, sub);
        }
    }

    // ---------------------------------------------------------------- materials

    static List<Model.Doc> familyDocs(Model m, int familyId, Model.User u) {
        List<Model.Doc> out = new ArrayList<>();
        for (Model.Group g : m.groupsOf(familyId)) {
            for (Model.Doc d : m.groupDocs(g.id, u)) {
                if (!out.contains(d)) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    static NetworkDisplay networkOf(Model m, Model.Doc d) {
        if (d.groupId == null) {
            return null;
        }
        Model.School s = m.schools.get(m.families.get(m.groups.get(d.groupId).familyId).networkId);
        return s == null ? null : Views.network(m, s);
    }

    private static List<DocumentDisplay> displays(Model m, List<Model.Doc> docs) {
        List<DocumentDisplay> out = new ArrayList<>();
        for (Model.Doc d : docs) {
            out.add(Views.doc(m, d));
        }
        return out;
    }

    static <T> List<T> slice(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        return new ArrayList<>(all.subList(from, to));
    }

    private static <T> void page(SearchResult<T> sr, SearchRelevancy rel, List<T> all, int limit, int offset) {
        sr.addResults(rel, slice(all, offset, limit), all.size());
    }

    /** A ClassDocumentResults page (v2, millis dates, DocumentDisplay in the deserializer's form). */
    static String materials(Model m, List<Model.Doc> docs, List<SearchRelevancy> rel, int offset, int limit) {
        List<SearchDocumentV2> results = new ArrayList<>();
        int inGroups = 0;
        for (int i = 0; i < docs.size(); i++) {
            if (rel.get(i) == SearchRelevancy.MY_GROUP) {
                inGroups++;
            }
        }
        for (int i = Math.max(offset, 0); i < docs.size() && results.size() < limit; i++) {
            results.add(searchDoc(m, docs.get(i), rel.get(i)));
        }
        ClassDocumentResults c = new ClassDocumentResults();
        Json.set(c, "results", results);
        Json.set(c, "totalResults", docs.size());
        Json.set(c, "totalResultsInGroups", inGroups);
        return V2Json.json(c, MS, DOC_DISP, GROUP_KEY, FAMILY_KEY);
    }

    static SearchDocumentV2 searchDoc(Model m, Model.Doc d, SearchRelevancy rel) {
        SearchDocumentV2 sd = new SearchDocumentV2();
        Json.set(sd, "relevancy", rel);
        Json.set(sd, "data", Views.doc(m, d));
        NetworkDisplay n = networkOf(m, d);
        if (n != null) {
            Network net = new Network(n.getNetworkKey().getId());
            net.setName(n.getName());
            Json.set(sd, "network", net);
        }
        return sd;
    }
}
