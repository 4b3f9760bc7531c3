/*
 * Stands in for the backend's communication services: message threads between accounts (send
 * to users, to a class or a whole course, reply, read, archive, delete), the notifications those
 * and other events raise (v1 bundle and v2 list), study reminders, and the unread badges.
 */
package stubserver;

import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageDisplay;
import com.sb.data.client.message.MessageKey;
import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.message.MessageThreadDisplay;
import com.sb.data.client.message.MessageThreadKey;
import com.sb.data.client.message.notification.NotificationBase;
import com.sb.data.client.message.notification.NotificationDisplay;
import com.sb.data.client.message.notification.NotificationDoc;
import com.sb.data.client.message.notification.NotificationKey;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.message.reminders.ReminderState;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.notifications.Badges;
import com.sb.data.client.notifications.NotificationsBundle;
import com.sb.data.client.notifications.NotificationsV2;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.V1;
import static stubserver.StubServer.V2;
import static stubserver.V2Json.MS;

/** Messages, notifications, reminders and badges. */
final class Messages {

    private Messages() {
    }

    static void register(StubServer s) {
        Model m = s.model;

        // ------------------------------------------------------------ messages
        s.v1("GET", "messages/threads.json", true, r -> V1.json(threads(m, r.user, "inbox")));
        s.v1("GET", "messages/sent/threads.json", true, r -> V1.json(threads(m, r.user, "sent")));
        s.v1("GET", "messages/archived/threads.json", true, r -> V1.json(threads(m, r.user, "archived")));
        s.v1("GET", "messages/threads/{threadId}.json", true, r -> V1.json(thread(m, member(m, r.pathInt(0), r.user), r.user)));
        s.v1("POST", "messages/send.json", true, r -> {
            Set<Integer> to = recipients(m, r);
            if (to.isEmpty()) {
                throw StubServer.badParams();
            }
            Model.ThreadRec t = new Model.ThreadRec();
            t.id = m.newId();
            t.subject = r.param("subject");
            t.members.add(r.user.id);
            t.members.addAll(to);
            m.threads.put(t.id, t);
            return V1.json(post(m, t, r.user, r.required("body")));
        });
        s.v1("POST", "messages/reply.json", true, r -> {
            Model.MessageRec original = m.messages.get(r.intParam("replyToMsgId", -1));
            if (original == null) {
                throw StubServer.notFound();
            }
            Model.ThreadRec t = member(m, original.threadId, r.user);
            t.members.addAll(recipients(m, r));
            return V1.json(post(m, t, r.user, r.required("body")));
        });
        s.v1("DELETE", "messages/threads/{threadId}.json", true, r -> {
            member(m, r.pathInt(0), r.user).deletedBy.add(r.user.id);
            return V1.ok();
        });
        s.v1("PUT", "messages/threads/{threadId}/read.json", true, r -> {
            Model.ThreadRec t = member(m, r.pathInt(0), r.user);
            t.readCount.put(r.user.id, t.messages.size());
            return V1.ok();
        });
        s.v1("PUT", "messages/threads/{threadId}/archive.json", true, r -> {
            member(m, r.pathInt(0), r.user).archivedBy.add(r.user.id);
            return V1.ok();
        });

        // ------------------------------------------------------------ notifications and badges
        s.v1("GET", "notifications.json", true, r -> {
            NotificationsBundle b = new NotificationsBundle();
            List<NotificationBase> list = new ArrayList<>();
            for (Model.Notice n : notices(m, r.user)) {
                NotificationDoc nd = new NotificationDoc();
                NotificationDisplay d = new NotificationDisplay(n.id);
                d.setNotificationKey(new NotificationKey(n.id));
                d.setType(n.type);
                if (n.groupId != null) {
                    d.setReceiverGroup(new GroupKey(n.groupId));
                }
                if (n.familyId != null) {
                    d.setReceiverFamily(new FamilyKey(n.familyId));
                }
                nd.setNotification(d);
                Model.User from = m.users.get(n.instigatorId);
                if (from != null) {
                    nd.setInstigator(Views.user(from));
                }
                if (n.docId != null && m.docs.containsKey(n.docId) && !m.docs.get(n.docId).deleted) {
                    nd.setDocument(Views.doc(m, m.docs.get(n.docId)));
                }
                list.add(nd);
            }
            b.setNotifications(list);
            b.setReminders(reminders(m, r.user, true));
            return V1.json(b);
        });
        s.v1("GET", "badges.json", true, r -> {
            Badges b = new Badges();
            int unread = 0;
            for (Model.ThreadRec t : m.threads.values()) {
                if (t.members.contains(r.user.id) && !t.deletedBy.contains(r.user.id)) {
                    unread += unread(m, t, r.user);
                }
            }
            b.setUnreadMessages(unread);
            int overdue = 0;
            for (Model.ReminderRec rem : m.reminders.values()) {
                if (rem.userId == r.user.id && rem.currentState() == ReminderState.OVERDUE) {
                    overdue++;
                }
            }
            b.setOverdueReminders(overdue);
            return V1.json(b);
        });
        s.v2("GET", "/users/me/notifications", true, r -> {
            boolean details = r.boolParam("details");
            List<NotificationsV2> out = new ArrayList<>();
            for (Model.Notice n : Docs.slice(notices(m, r.user), r.intParam("offset", 0), r.intParam("limit", 20))) {
                NotificationsV2 v = new NotificationsV2();
                v.setType(n.type.name());
                v.setSubject(n.subject);
                v.setNotificationHTML(n.html);
                v.setUpdated(n.time);
                v.setReceiverGroup(n.groupId);
                Model.User from = m.users.get(n.instigatorId);
                if (details && from != null) {
                    v.setInstigatorDetails(Views.userV2(from));
                }
                out.add(v);
            }
            return V2.ok(V2Json.json(out, MS));
        });

        // ------------------------------------------------------------ reminders
        s.v1("GET", "reminder.json", true, r -> V1.json(reminders(m, r.user, false)));
        s.v1("POST", "reminder/new.json", true, r -> {
            Model.Doc d = m.doc(r.intParam("documentId", -1));
            if (!m.canSee(d, r.user)) {
                throw StubServer.forbidden();
            }
            int minutes = r.intParam("minutes", -1);
            if (minutes < 0) {
                throw StubServer.badParams();
            }
            Model.ReminderRec rem = new Model.ReminderRec();
            rem.id = m.newId();
            rem.userId = r.user.id;
            rem.docId = d.id;
            rem.scheduled = new Date(System.currentTimeMillis() + minutes * 60_000L);
            rem.repeatingMinutes = r.boolParam("repeating") ? minutes : 0;
            m.reminders.put(rem.id, rem);
            return V1.json(Views.reminder(rem));
        });
        s.v1("POST", "reminder/{reminderId}/cancel.json", true, r -> {
            reminder(m, r.pathInt(0), r.user).state = ReminderState.CANCELED;
            return V1.ok();
        });
        s.v1("POST", "reminder/{reminderId}/complete.json", true, r -> {
            Model.ReminderRec rem = reminder(m, r.pathInt(0), r.user);
            if (rem.repeatingMinutes > 0 && rem.state == ReminderState.SCHEDULED) {
                long next = rem.scheduled.getTime();
                do {
                    next += rem.repeatingMinutes * 60_000L;
                } while (next <= System.currentTimeMillis());
                rem.scheduled = new Date(next);
            } else {
                rem.state = ReminderState.COMPLETED;
            }
            return V1.ok();
        });
    }

    // ---------------------------------------------------------------- messages

    private static Model.ThreadRec member(Model m, int id, Model.User u) {
        Model.ThreadRec t = m.threads.get(id);
        if (t == null) {
            throw StubServer.notFound();
        }
        if (!t.members.contains(u.id)) {
            throw StubServer.forbidden();
        }
        return t;
    }

    /** The users named directly, and the members of the named classes and courses. */
    private static Set<Integer> recipients(Model m, StubServer.Req r) {
        Set<Integer> to = new LinkedHashSet<>();
        for (Integer id : split(r.param("recipients"))) {
            if (!m.users.containsKey(id)) {
                throw StubServer.notFound();
            }
            to.add(id);
        }
        for (Integer g : split(r.param("classRecipients"))) {
            to.addAll(m.groupMembers(m.group(g).id));
        }
        for (Integer f : split(r.param("courseRecipients"))) {
            to.addAll(m.familyMembers(m.family(f).id));
        }
        to.remove(r.user.id);
        return to;
    }

    private static List<Integer> split(String s) {
        List<Integer> out = new ArrayList<>();
        if (s != null) {
            for (String p : s.split(",")) {
                if (!p.trim().isEmpty()) {
                    try {
                        out.add(Integer.valueOf(p.trim()));
                    } catch (NumberFormatException e) {
                        throw StubServer.badParams();
                    }
                }
            }
        }
        return out;
    }

    private static MessageContainer post(Model m, Model.ThreadRec t, Model.User from, String body) {
        Model.MessageRec msg = new Model.MessageRec();
        msg.id = m.newId();
        msg.threadId = t.id;
        msg.senderId = from.id;
        msg.body = body;
        m.messages.put(msg.id, msg);
        t.messages.add(msg.id);
        t.readCount.put(from.id, t.messages.size());
        for (Integer id : t.members) {
            if (id != from.id) {
                t.deletedBy.remove(id);
                t.archivedBy.remove(id);
                m.notify(id, NotificationType.MESSAGE, from, t.subject, body).threadId = t.id;
            }
        }
        return container(m, msg);
    }

    private static MessageContainer container(Model m, Model.MessageRec msg) {
        MessageContainer c = new MessageContainer();
        MessageDisplay d = new MessageDisplay(msg.id);
        d.setMessageKey(new MessageKey(msg.id));
        d.setBody(msg.body);
        d.setDateSent(msg.sent);
        c.setMessage(d);
        c.setSender(Views.user(m.users.get(msg.senderId)));
        return c;
    }

    private static int unread(Model m, Model.ThreadRec t, Model.User u) {
        int n = 0;
        int read = t.readCount.getOrDefault(u.id, 0);
        for (int i = read; i < t.messages.size(); i++) {
            if (m.messages.get(t.messages.get(i)).senderId != u.id) {
                n++;
            }
        }
        return n;
    }

    private static MessageThreadContainer thread(Model m, Model.ThreadRec t, Model.User u) {
        MessageThreadContainer c = new MessageThreadContainer();
        MessageThreadDisplay d = new MessageThreadDisplay(t.id);
        d.setThreadKey(new MessageThreadKey(t.id));
        d.setUnreadCount(unread(m, t, u));
        d.setArchived(t.archivedBy.contains(u.id));
        d.setDeleted(t.deletedBy.contains(u.id));
        c.setThread(d);
        c.setSubject(t.subject);
        List<MessageContainer> msgs = new ArrayList<>();
        for (Integer id : t.messages) {
            msgs.add(container(m, m.messages.get(id)));
        }
        c.setMessages(msgs);
        return c;
    }

    /** inbox: received and not archived; sent: has a message from the user; archived. */
    private static List<MessageThreadContainer> threads(Model m, Model.User u, String box) {
        List<MessageThreadContainer> out = new ArrayList<>();
        List<Model.ThreadRec> all = new ArrayList<>(m.threads.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Model.ThreadRec t = all.get(i);
            if (!t.members.contains(u.id) || t.deletedBy.contains(u.id)) {
                continue;
            }
            boolean sent = false;
            boolean received = false;
            for (Integer id : t.messages) {
                boolean mine = m.messages.get(id).senderId == u.id;
                sent |= mine;
                received |= !mine;
            }
            boolean archived = t.archivedBy.contains(u.id);
            if ((box.equals("inbox") && received && !archived) || (box.equals("sent") && sent)
                    || (box.equals("archived") && archived)) {
                out.add(thread(m, t, u));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- notifications

    private static List<Model.Notice> notices(Model m, Model.User u) {
        List<Model.Notice> out = new ArrayList<>();
        for (int i = m.notices.size() - 1; i >= 0; i--) {
            Model.Notice n = m.notices.get(i);
            if (n.userId == u.id) {
                out.add(n);
            }
        }
        return out;
    }

    /** Tells the other members of the document's class that it was published there. */
    static void announce(Model m, Model.Doc d, Model.User author) {
        if (d.groupId == null || d.draft || d.privacy != com.sb.data.client.document.DocumentBase.DOC_PRIVACY.PUBLIC) {
            return;
        }
        Model.Group g = m.groups.get(d.groupId);
        for (Integer id : m.groupMembers(g.id)) {
            if (id != author.id) {
                Model.Notice n = m.notify(id, NotificationType.CONTENT, author, d.name,
                        author.fullName() + " added " + d.name + " to " + m.family(g.familyId).title);
                n.groupId = g.id;
                n.familyId = g.familyId;
                n.docId = d.id;
            }
        }
    }

    // ---------------------------------------------------------------- reminders

    private static Model.ReminderRec reminder(Model m, int id, Model.User u) {
        Model.ReminderRec rem = m.reminders.get(id);
        if (rem == null) {
            throw StubServer.notFound();
        }
        if (rem.userId != u.id) {
            throw StubServer.forbidden();
        }
        return rem;
    }

    private static List<ReminderDisplay> reminders(Model m, Model.User u, boolean activeOnly) {
        List<ReminderDisplay> out = new ArrayList<>();
        for (Model.ReminderRec rem : m.reminders.values()) {
            ReminderState st = rem.currentState();
            if (rem.userId != u.id || (activeOnly && st != ReminderState.SCHEDULED && st != ReminderState.OVERDUE)) {
                continue;
            }
            Model.Doc d = m.docs.get(rem.docId);
            if (d == null || d.deleted) {
                continue;
            }
            ReminderDisplay rd = new ReminderDisplay();
            rd.setReminder(Views.reminder(rem));
            rd.setDocument(Views.doc(m, d));
            rd.setState(st);
            out.add(rd);
        }
        return out;
    }
}
