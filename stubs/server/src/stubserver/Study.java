/*
 * Stands in for the backend's scoring services: study sessions over a deck or folder with the
 * study filters, per-card scores and the user's answer trail, session results and names, the
 * progress and circle graphs (drawn as PNG images), quizzes made from the session's cards,
 * review sheets and the saved study preferences.
 */
package stubserver;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.ErrorMessage;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.quiz.question.MultipleChoiceQuestion;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.sb.data.client.quiz.question.TrueFalseQuestion;
import com.sb.data.client.scoring.GraphResult;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionInfo;
import com.sb.data.client.scoring.SessionName;
import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.scoring.SessionType;
import com.sb.data.client.user.UserKey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import static stubserver.StubServer.V1;

/** Study sessions, scores, quizzes and review sheets. */
final class Study {

    private static final int TRAIL = 5;
    private static final Random RANDOM = new Random();

    private Study() {
    }

    static void register(StubServer s) {
        Model m = s.model;

        s.v1("POST", "session/{sessionId}/{cardId}/score.json", true, r -> {
            Model.Session ss = session(m, r.path(0), r.user);
            int cardId = r.pathInt(1);
            if (!ss.order.contains(cardId)) {
                throw StubServer.badParams();
            }
            boolean right = Boolean.parseBoolean(r.required("value"));
            ss.answers.put(cardId, right);
            List<Boolean> trail = r.user.trails.computeIfAbsent(cardId, k -> new ArrayList<>());
            trail.add(right);
            while (trail.size() > TRAIL) {
                trail.remove(0);
            }
            return V1.ok();
        });
        s.v1("GET", "session/{bucket}/{bucketId}/cardsAvailable.json", true, r -> {
            SessionBucket bucket = bucket(r.path(0));
            List<Model.Card> all = bucketCards(m, r.user, bucket, r.pathInt(1));
            SessionInfo info = new SessionInfo();
            Map<SessionFilter, Integer> counts = new EnumMap<>(SessionFilter.class);
            for (SessionFilter f : SessionFilter.values()) {
                counts.put(f, select(r.user, all, f.name()).size());
            }
            info.setFilterTypes(counts);
            info.setProgress(progress(r.user, all));
            info.setProgressGraphUrl(r.baseUrl() + "graph/progress/" + bucket.name() + "/" + r.path(1) + ".png?user=" + r.user.id
                    + "&size=");
            return V1.json(info);
        });
        s.v1("GET", "session/{filter}/{bucket}/{bucketId}/{n}/temp.json", true, r -> {
            List<Model.Card> all = bucketCards(m, r.user, bucket(r.path(1)), r.pathInt(2));
            List<Model.Card> chosen = r.path(0).equals(SessionFilter.ALL_IN_ORDER.name()) ? all
                    : select(r.user, all, r.path(0));
            List<CardUserDisplay> out = new ArrayList<>();
            for (Model.Card c : limit(chosen, r.pathInt(3))) {
                out.add(Views.card(c, r.user, m.docs.get(c.docId).cards.indexOf(c.id) + 1));
            }
            return V1.json(out);
        });
        s.v1("GET", "session/{a}/{b}/{bucket}/{bucketId}/{n}/new.json", true, r -> {
            String filter = isFilter(r.path(0)) ? r.path(0) : r.path(1);
            String type = isFilter(r.path(0)) ? r.path(1) : r.path(0);
            SessionBucket bucket = bucket(r.path(2));
            List<Model.Card> all = bucketCards(m, r.user, bucket, r.pathInt(3));
            List<Model.Card> chosen = new ArrayList<>();
            for (Model.Card c : select(r.user, all, Accounts.enumName(SessionFilter.class, filter))) {
                if (!r.user.mastered.contains(c.id)) {
                    chosen.add(c);
                }
            }
            chosen = limit(chosen, r.pathInt(4));
            if (chosen.isEmpty()) {
                return V1.json(null);
            }
            Model.Session ss = new Model.Session();
            ss.id = "S" + m.newId();
            ss.userId = r.user.id;
            ss.type = SessionType.valueOf(Accounts.enumName(SessionType.class, type));
            ss.filter = SessionFilter.valueOf(Accounts.enumName(SessionFilter.class, filter));
            ss.bucket = bucket;
            ss.bucketId = r.pathInt(3);
            for (Model.Card c : chosen) {
                ss.order.add(c.id);
            }
            m.sessions.put(ss.id, ss);
            r.user.activeSession = ss.id;
            if (bucket == SessionBucket.DOCUMENT) {
                m.touchRecent(r.user, m.doc(ss.bucketId));
            }
            return V1.json(ss.id);
        });
        s.v1("GET", "session/{sessionId}.json", true, r -> V1.json(scoringSession(m, session(m, r.path(0), r.user))));
        s.v1("DELETE", "session/{sessionId}.json", true, r -> {
            Model.Session ss = session(m, r.path(0), r.user);
            ss.ended = true;
            ss.finished = new Date();
            if (ss.id.equals(r.user.activeSession)) {
                r.user.activeSession = null;
            }
            return V1.ok();
        });
        s.v1("GET", "session/{sessionId}/result.json", true, r -> {
            Model.Session ss = session(m, r.path(0), r.user);
            ScoringSessionResult res = new ScoringSessionResult();
            int right = 0;
            for (Boolean b : ss.answers.values()) {
                right += b ? 1 : 0;
            }
            res.setComplete(ss.ended);
            res.setCorrectCards(right);
            res.setIncorrectCards(ss.answers.size() - right);
            res.setStudiedCards(ss.answers.size());
            res.setNotStudied(ss.order.size() - ss.answers.size());
            res.setProgressGraph(graph(r, m, ss.bucket, ss.bucketId));
            res.setCircleGraph(r.baseUrl() + "graph/circle/" + ss.id + ".png");
            return V1.json(res);
        });
        s.v1("GET", "session/{sessionId}/name.json", true, r -> {
            Model.Session ss = session(m, r.path(0), r.user);
            SessionName n = new SessionName();
            n.setName(ss.bucket == SessionBucket.DOCUMENT ? m.doc(ss.bucketId).name
                    : m.folder(ss.bucketId, null).name);
            return V1.json(n);
        });
        s.v1("GET", "session/{sessionId}/progressGraphURL.json", true, r -> {
            Model.Session ss = session(m, r.path(0), r.user);
            return V1.json(graph(r, m, ss.bucket, ss.bucketId));
        });
        s.v1("GET", "session/{bucket}/{bucketId}/progressGraphURL.json", true, r ->
                V1.json(graph(r, m, bucket(r.path(0)), r.pathInt(1))));
        s.v1("GET", "session/{sessionId}/progressSparkURL.json", true, r -> {
            Model.Session ss = session(m, r.path(0), r.user);
            return V1.json(graph(r, m, ss.bucket, ss.bucketId));
        });
        s.v1("GET", "session/{bucket}/{bucketId}/progressSparkURL.json", true, r ->
                V1.json(graph(r, m, bucket(r.path(0)), r.pathInt(1))));
        s.v1("GET", "session/{sessionId}/circleGraphURL.json", true, r ->
                V1.json(r.baseUrl() + "graph/circle/" + session(m, r.path(0), r.user).id + ".png"));
        s.v1("GET", "graph/circle/{file}", false, r -> {
            Model.Session ss = m.sessions.get(r.path(0).replace(".png", ""));
            if (ss == null) {
                throw StubServer.notFound();
            }
            int right = 0;
            for (Boolean b : ss.answers.values()) {
                right += b ? 1 : 0;
            }
            return png(circle(right, ss.answers.size() - right, ss.order.size() - ss.answers.size()));
        });
        s.v1("GET", "graph/progress/{bucket}/{file}", false, r -> {
            Model.User owner = m.users.get(r.intParam("user", -1));
            if (owner == null) {
                throw StubServer.notFound();
            }
            int id = Integer.parseInt(r.path(1).replaceAll("\\D.*", ""));
            int pct = progress(owner, bucketCards(m, owner, bucket(r.path(0)), id));
            return png(bar(pct));
        });

        s.v1("GET", "sessionPreferences.json", true, r -> {
            SessionPreferences p = new SessionPreferences();
            p.setSessionType(r.user.sessionType);
            p.setSessionFilter(r.user.sessionFilter);
            p.setNumCards(r.user.sessionNumCards);
            return V1.json(p);
        });
        s.v1("POST", "sessionPreferences.json", true, r -> {
            if (r.param("sessionType") != null) {
                r.user.sessionType = SessionType.valueOf(Accounts.enumName(SessionType.class, r.param("sessionType")));
            }
            if (r.param("sessionFilter") != null) {
                r.user.sessionFilter = SessionFilter.valueOf(Accounts.enumName(SessionFilter.class, r.param("sessionFilter")));
            }
            if (r.param("numCards") != null) {
                r.user.sessionNumCards = r.intParam("numCards", 20);
            }
            return V1.ok();
        });
        s.v1("POST", "session/{sessionID}/quiz/create.json", true, r ->
                V1.json(quiz(m, session(m, r.path(0), r.user), r)));
        s.v1("GET", "reviewSession/{filter}/{bucket}/{bucketId}/{n}.json", true, r -> {
            bucketCards(m, r.user, bucket(r.path(1)), r.pathInt(2));
            r.user.reviewSessions.add(String.join("/", r.groups));
            if (bucket(r.path(1)) == SessionBucket.DOCUMENT) {
                m.touchRecent(r.user, m.doc(r.pathInt(2)));
            }
            return V1.ok();
        });
        s.v1("DELETE", "reviewSession/{filter}/{bucket}/{bucketId}/{n}.json", true, r -> {
            r.user.reviewSessions.remove(String.join("/", r.groups));
            return V1.ok();
        });
    }

    // ---------------------------------------------------------------- sessions

    private static Model.Session session(Model m, String id, Model.User u) {
        Model.Session ss = m.sessions.get(id);
        if (ss == null || ss.userId != u.id) {
            throw StubServer.fail(404, ErrorMessage.SESSION_NOT_FOUND);
        }
        return ss;
    }

    private static SessionBucket bucket(String s) {
        return SessionBucket.valueOf(Accounts.enumName(SessionBucket.class, s));
    }

    private static boolean isFilter(String s) {
        for (SessionFilter f : SessionFilter.values()) {
            if (f.name().equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /** The cards of a deck, or of every deck in a folder and its subfolders, the user may study. */
    static List<Model.Card> bucketCards(Model m, Model.User u, SessionBucket bucket, int id) {
        List<Model.Card> out = new ArrayList<>();
        Set<Integer> docIds = new LinkedHashSet<>();
        if (bucket == SessionBucket.DOCUMENT) {
            Model.Doc d = m.doc(id);
            if (!m.canSee(d, u)) {
                throw StubServer.fail(403, ErrorMessage.DOCUMENT_PRIVACY_ERROR);
            }
            docIds.add(d.id);
        } else {
            collect(m, m.folder(id, u), u, docIds);
        }
        for (Integer docId : docIds) {
            for (Integer cardId : m.docs.get(docId).cards) {
                out.add(m.cards.get(cardId));
            }
        }
        return out;
    }

    private static void collect(Model m, Model.Folder f, Model.User u, Set<Integer> docIds) {
        for (Model.Doc d : Views.folderDocs(m, f, u)) {
            docIds.add(d.id);
        }
        for (Model.Folder sub : Views.subfolders(m, f.id)) {
            collect(m, sub, u, docIds);
        }
    }

    /** Orders or filters cards by a study filter name (also HIDDENS_ONLY). */
    static List<Model.Card> select(Model.User u, List<Model.Card> all, String filter) {
        List<Model.Card> out = new ArrayList<>(all);
        switch (filter) {
            case "ALL_IN_ORDER":
                break;
            case "ALL_SHUFFLED":
                Collections.shuffle(out, RANDOM);
                break;
            case "HARDEST_TO_EASIEST":
                out.sort(Comparator.comparingDouble(c -> -wrongRate(u, c)));
                break;
            case "LEAST_STUDIED":
                out.sort(Comparator.comparingInt(c -> u.trails.getOrDefault(c.id, Collections.emptyList()).size()));
                break;
            case "WRONGS":
                out.removeIf(c -> {
                    List<Boolean> t = u.trails.get(c.id);
                    return t == null || t.isEmpty() || t.get(t.size() - 1);
                });
                break;
            case "HIDDENS_ONLY":
                out.removeIf(c -> !u.mastered.contains(c.id));
                break;
            default:
                throw StubServer.badParams();
        }
        return out;
    }

    private static double wrongRate(Model.User u, Model.Card c) {
        List<Boolean> t = u.trails.get(c.id);
        if (t == null || t.isEmpty()) {
            return 0.5;
        }
        int wrong = 0;
        for (Boolean b : t) {
            wrong += b ? 0 : 1;
        }
        return (double) wrong / t.size();
    }

    private static <T> List<T> limit(List<T> all, int n) {
        return n <= 0 || n >= all.size() ? all : new ArrayList<>(all.subList(0, n));
    }

    private static int progress(Model.User u, List<Model.Card> cards) {
        if (cards.isEmpty()) {
            return 0;
        }
        int right = 0;
        for (Model.Card c : cards) {
            List<Boolean> t = u.trails.get(c.id);
            if (t != null && !t.isEmpty() && t.get(t.size() - 1)) {
                right++;
            }
        }
        return right * 100 / cards.size();
    }

    private static ScoringSession scoringSession(Model m, Model.Session ss) {
        Model.User u = m.users.get(ss.userId);
        ScoringSession s = new ScoringSession();
        s.setType(ss.type);
        s.setUser(new UserKey(u.id));
        List<CardKey> right = new ArrayList<>();
        List<CardKey> wrong = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> e : ss.answers.entrySet()) {
            (e.getValue() ? right : wrong).add(new CardKey(e.getKey()));
        }
        s.setCorrectCards(right);
        s.setIncorrectCards(wrong);
        List<CardUserDisplay> order = new ArrayList<>();
        for (Integer id : ss.order) {
            Model.Card c = m.cards.get(id);
            order.add(Views.card(c, u, m.docs.get(c.docId).cards.indexOf(id) + 1));
        }
        s.setCardOrder(order);
        Date end = ss.finished != null ? ss.finished : new Date();
        s.setSessionTime((int) ((end.getTime() - ss.started.getTime()) / 1000));
        s.setSessionID(ss.id);
        s.setSessionStart(ss.started);
        s.setSessionFinish(ss.finished);
        s.setFilter(ss.filter);
        s.setBucketSize(ss.order.size() - ss.answers.size());
        s.setBucket(ss.bucket);
        EntityKey key = ss.bucket == SessionBucket.DOCUMENT ? new DocumentKey(ss.bucketId) : new FolderKey(ss.bucketId);
        s.setBucketKey(key);
        return s;
    }

    private static GraphResult graph(StubServer.Req r, Model m, SessionBucket bucket, int id) {
        GraphResult g = new GraphResult();
        g.setScore(progress(r.user, bucketCards(m, r.user, bucket, id)));
        g.setUrl(r.baseUrl() + "graph/progress/" + bucket.name() + "/" + id + ".png?user=" + r.user.id);
        return g;
    }

    // ---------------------------------------------------------------- quizzes

    /** A quiz over the session's cards; the backs of the deck's other cards are the distractors. */
    private static Quiz quiz(Model m, Model.Session ss, StubServer.Req r) {
        Model.User u = r.user;
        boolean mc = r.boolParam("multipleChoiceQuestions");
        boolean tf = r.boolParam("trueFalseQuestions");
        boolean fb = r.boolParam("fillInTheBlankQuestions");
        if (!mc && !tf && !fb) {
            mc = true;
        }
        List<Model.Card> pool = new ArrayList<>();
        for (Integer id : ss.order) {
            pool.add(m.cards.get(id));
        }
        List<Model.Card> distractors = bucketCards(m, u, ss.bucket, ss.bucketId);
        if (pool.isEmpty() || distractors.size() < 2) {
            throw StubServer.fail(400, ErrorMessage.CANNOT_GENERATE_QUIZ);
        }
        int count = Math.min(r.intParam("count", pool.size()), pool.size());
        List<String> kinds = new ArrayList<>();
        if (mc) {
            kinds.add("MC");
        }
        if (tf) {
            kinds.add("TF");
        }
        if (fb) {
            kinds.add("FB");
        }
        List<QuizQuestion> questions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Model.Card c = pool.get(i);
            String kind = kinds.get(i % kinds.size());
            if (kind.equals("FB") && (plain(c.back.text).isEmpty() || plain(c.back.text).length() > 25)) {
                kind = kinds.size() > 1 ? kinds.get((i + 1) % kinds.size()) : "MC";
            }
            QuizQuestion q;
            if (kind.equals("TF")) {
                TrueFalseQuestion t = new TrueFalseQuestion();
                boolean truth = RANDOM.nextBoolean();
                Model.Card shown = truth ? c : other(distractors, c);
                t.setAnswer(Views.card(shown, u, 0));
                t.setTrueOrFalse(shown == c || plain(shown.back.text).equalsIgnoreCase(plain(c.back.text)));
                q = t;
            } else if (kind.equals("FB")) {
                ShortAnswerQuestion sa = new ShortAnswerQuestion();
                sa.setAnswer(plain(c.back.text));
                q = sa;
            } else {
                MultipleChoiceQuestion mq = new MultipleChoiceQuestion();
                List<Model.Card> options = new ArrayList<>();
                for (Model.Card d : distractors) {
                    if (d != c && !plain(d.back.text).equalsIgnoreCase(plain(c.back.text))) {
                        options.add(d);
                    }
                }
                Collections.shuffle(options, RANDOM);
                options = new ArrayList<>(options.subList(0, Math.min(3, options.size())));
                int correct = RANDOM.nextInt(options.size() + 1);
                options.add(correct, c);
                List<CardDisplay> answers = new ArrayList<>();
                for (Model.Card o : options) {
                    answers.add(Views.card(o, u, 0));
                }
                mq.setAnswers(answers);
                mq.setCorrectIndex(correct);
                q = mq;
            }
            q.setCardDisplay(Views.card(c, u, m.docs.get(c.docId).cards.indexOf(c.id) + 1));
            q.setQuestionNum(i + 1);
            questions.add(q);
        }
        Quiz quiz = new Quiz();
        quiz.setQuizQuestions(questions);
        quiz.setSessionID(ss.id);
        return quiz;
    }

    private static Model.Card other(List<Model.Card> cards, Model.Card not) {
        List<Model.Card> rest = new ArrayList<>(cards);
        rest.remove(not);
        return rest.get(RANDOM.nextInt(rest.size()));
    }

    static String plain(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    // ---------------------------------------------------------------- graphs

    private static StubServer.Resp png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Resp(200, out.toByteArray(), "image/png");
    }

    private static BufferedImage circle(int right, int wrong, int open) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int total = Math.max(1, right + wrong + open);
        int start = 90;
        int[] parts = {right, wrong, open};
        Color[] colors = {new Color(0x4CAF50), new Color(0xF44336), new Color(0xBDBDBD)};
        for (int i = 0; i < 3; i++) {
            int arc = Math.round(360f * parts[i] / total);
            g.setColor(colors[i]);
            g.fillArc(10, 10, 180, 180, start, -arc);
            start -= arc;
        }
        g.setColor(Color.WHITE);
        g.fillOval(50, 50, 100, 100);
        g.setColor(Color.DARK_GRAY);
        String label = String.format(Locale.US, "%d%%", right * 100 / total);
        g.drawString(label, 100 - g.getFontMetrics().stringWidth(label) / 2, 105);
        g.dispose();
        return img;
    }

    private static BufferedImage bar(int pct) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(300, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0E0E0));
        g.fillRect(0, 10, 300, 20);
        g.setColor(new Color(0x4CAF50));
        g.fillRect(0, 10, pct * 3, 20);
        g.setStroke(new BasicStroke(1));
        g.setColor(Color.DARK_GRAY);
        g.drawString(pct + "%", 135, 25);
        g.dispose();
        return img;
    }
}
