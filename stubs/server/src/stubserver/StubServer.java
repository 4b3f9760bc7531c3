/*
 * Stands in for the app's backend (the v1 "openapi" JSON service and the v2 REST service under
 * /v2) on 127.0.0.1, so the app and its tests can run without the real server. State lives in
 * memory; the catalogue (schools, classes, textbooks, interests, products) comes from
 * stubs/server/data.
 */
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sb.data.client.common.ErrorMessage;
import com.calnorel.json.SbJsonMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTTP server, its router and the Java API the tests use:
 * {@code StubServer s = StubServer.start(0); s.getBaseUrl(); ... s.stop();}
 */
public final class StubServer {

    /** Handles one matched request; path parameters are in {@link Req#path(int)}. */
    interface Handler {
        Resp handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final boolean v2;
        final Handler handler;

        Route(String method, Pattern pattern, boolean auth, boolean v2, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.auth = auth;
            this.v2 = v2;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;
    final Model model;
    private boolean verbose;
    /** The lowest app version (major, minor, patch) v1 calls are served for; null = any. */
    private final int[] minAppVersion;

    private StubServer(int port, String minAppVersion) throws IOException {
        this.minAppVersion = minAppVersion == null || minAppVersion.isEmpty() ? null : version(minAppVersion.split("\\."));
        AndroidContext.installIfMissing();
        model = new Model(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        Accounts.register(this);
        Docs.register(this);
        Classes.register(this);
        Study.register(this);
        Messages.register(this);
        Search.register(this);
        Textbooks.register(this);
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port. The system property
     * stubserver.minAppVersion, when set, is the lowest app version it serves v1 calls for.
     */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stubserver.minAppVersion"));
    }

    /**
     * Starts a server that answers OBSOLETE_CLIENT_ERROR to each v1 call whose app version
     * (verMajor, verMinor, verPatch) is below minAppVersion, e.g. "5.64"; null serves every version.
     */
    public static StubServer start(int port, String minAppVersion) throws IOException {
        StubServer s = new StubServer(port, minAppVersion);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value the app stores as its server setting, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- read-back for tests

    /** The id of the account registered with this email, or -1. */
    public int findUserId(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null ? -1 : u.id;
        }
    }

    /** A valid session token of the account with this email (logging it in), or null. */
    public String tokenFor(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null ? null : model.newToken(u);
        }
    }

    /** The id of the first live deck or file with this name, or -1. */
    public int findDocumentId(String name) {
        synchronized (model) {
            for (Model.Doc d : model.docs.values()) {
                if (!d.deleted && d.name != null && d.name.equals(name)) {
                    return d.id;
                }
            }
            return -1;
        }
    }

    /** The front texts of a document's cards, in deck order. */
    public List<String> cardFronts(int docId) {
        synchronized (model) {
            List<String> out = new ArrayList<>();
            Model.Doc d = model.docs.get(docId);
            if (d != null) {
                for (Integer id : d.cards) {
                    out.add(model.cards.get(id).front.text);
                }
            }
            return out;
        }
    }

    /** The money-back claim address the account with this email sent, field by field (empty if none). */
    public Map<String, String> moneyBackAddress(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null ? new LinkedHashMap<>() : new LinkedHashMap<>(u.moneyBackAddress);
        }
    }

    /** The names of the user's current folders (classes, interests and plain folders). */
    public List<String> folderNames(String email) {
        synchronized (model) {
            List<String> out = new ArrayList<>();
            Model.User u = model.userByEmail(email);
            if (u != null) {
                for (Model.Folder f : model.folders.values()) {
                    if (f.userId == u.id && !f.deleted) {
                        out.add(f.name);
                    }
                }
            }
            return out;
        }
    }

    /** The ids of the schools the account is enrolled in, default first. */
    public List<Integer> networkIds(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.networks);
        }
    }

    /** The new-school requests the account made, as "name (subType, state, country)". */
    public List<String> schoolRequests(String email) {
        synchronized (model) {
            List<String> out = new ArrayList<>();
            Model.User u = model.userByEmail(email);
            for (Model.SchoolRequest q : model.schoolRequests) {
                if (u != null && q.userId == u.id) {
                    out.add(q.name + " (" + q.subType + ", " + q.state + ", " + q.country + ")");
                }
            }
            return out;
        }
    }

    /** The state of the account's folder with this name: CURRENT, ARCHIVED, DELETED, or null if none. */
    public String folderState(String email, String name) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            for (Model.Folder f : model.folders.values()) {
                if (u != null && f.userId == u.id && name.equals(f.name)) {
                    return f.deleted ? "DELETED" : f.status.name();
                }
            }
            return null;
        }
    }

    /** The student's answer (APPROVED or DENIED) to the teacher's study-stats request in the section, or null. */
    public String studyStatsAnswer(int groupId, String studentEmail, String teacherEmail) {
        synchronized (model) {
            return model.studyStatsDecisions.get(groupId + "/" + findUserId(studentEmail) + "/" + findUserId(teacherEmail));
        }
    }

    /** The account's user type (STUDENT, TEACHER, NONSTUDENT), or null. */
    public String userType(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null || u.userType == null ? null : u.userType.name();
        }
    }

    /** The push ids (GCM registration ids and FCM tokens) the account registered. */
    public List<String> devices(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.devices);
        }
    }

    /** The activity the account logged, as "ENUM:note", oldest first. */
    public List<String> activity(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.activity);
        }
    }

    /** The attribution (UTM) parameters the account sent. */
    public Map<String, String> attribution(String email) {
        synchronized (model) {
            Model.User u = model.userByEmail(email);
            return u == null ? new LinkedHashMap<>() : new LinkedHashMap<>(u.attribution);
        }
    }

    // ---------------------------------------------------------------- routing

    /** Registers a v1 route; the template is relative to the base url, "{x}" matches one segment. */
    void v1(String method, String template, boolean auth, Handler h) {
        routes.add(new Route(method, compile(template), auth, false, h));
    }

    /** Registers a v2 route; the template is relative to base + "v2". */
    void v2(String method, String template, boolean auth, Handler h) {
        routes.add(new Route(method, compile("v2" + template), auth, true, h));
    }

    private static Pattern compile(String template) {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("\\{[^}]+\\}").matcher(template);
        int last = 0;
        while (m.find()) {
            sb.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            last = m.end();
        }
        sb.append(Pattern.quote(template.substring(last)));
        return Pattern.compile(sb.toString());
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = null;
        try {
            r = new Req(ex, this);
            resp = dispatch(r);
        } catch (Throwable t) {
            t.printStackTrace();
            resp = r != null && r.v2 ? V2.error(500, ErrorMessage.INTERNAL_SERVER_ERROR)
                                     : V1.error(ErrorMessage.INTERNAL_SERVER_ERROR);
        }
        if (verbose) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status
                    + " " + (resp.text.length() > 300 ? resp.text.substring(0, 300) + "..." : resp.text));
        }
        byte[] bytes = resp.bytes != null ? resp.bytes : resp.text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        boolean noBody = "HEAD".equals(ex.getRequestMethod()) || resp.status == 204;
        ex.sendResponseHeaders(resp.status, noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private Resp dispatch(Req r) throws Exception {
        if (minAppVersion != null && !r.path.startsWith("v2/") && r.param("verMajor") != null
                && compare(version(new String[] {r.param("verMajor"), r.param("verMinor"), r.param("verPatch")}),
                        minAppVersion) < 0) {
            return V1.error(ErrorMessage.OBSOLETE_CLIENT_ERROR);
        }
        // The matching route with the fewest placeholders wins, so "user/folders.json" beats
        // "user/{id}.json".
        boolean pathMatched = false;
        Route best = null;
        Matcher bestMatch = null;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) {
                continue;
            }
            pathMatched = true;
            if (route.method.equals(r.method) && (best == null || m.groupCount() < bestMatch.groupCount())) {
                best = route;
                bestMatch = m;
            }
        }
        if (best != null) {
            r.v2 = best.v2;
            r.groups = new String[bestMatch.groupCount()];
            for (int i = 0; i < r.groups.length; i++) {
                r.groups[i] = decode(bestMatch.group(i + 1));
            }
            synchronized (model) {
                r.user = best.v2 ? model.userByToken(r.header("sb-Token")) : model.userByToken(r.token());
                if (best.auth && r.user == null) {
                    return best.v2 ? V2.error(401, ErrorMessage.AUTHENTICATION_REQUIRED)
                                   : V1.error(ErrorMessage.AUTHENTICATION_REQUIRED);
                }
                try {
                    return best.handler.handle(r);
                } catch (Fail f) {
                    if (Boolean.getBoolean("stubserver.trace")) {
                        f.printStackTrace();
                    }
                    return best.v2 ? V2.error(f.status, f.error) : V1.error(f.error);
                }
            }
        }
        boolean v2 = r.path.startsWith("v2/");
        ErrorMessage em = pathMatched ? ErrorMessage.INVALID_HTTP_METHOD : ErrorMessage.NOT_IMPLEMENTED;
        Resp resp = v2 ? V2.error(pathMatched ? 405 : 404, em) : V1.error(em);
        resp.status = pathMatched ? 405 : 404;
        return resp;
    }

    /** Major, minor and patch numbers; a missing or empty part counts as 0. */
    private static int[] version(String[] parts) {
        int[] v = new int[3];
        for (int i = 0; i < v.length && i < parts.length; i++) {
            v[i] = parts[i] == null || parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i].trim());
        }
        return v;
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- request and response

    /** A failure answered with the app's ErrorMessage (v1: status 200 and the enum; v2: status). */
    static final class Fail extends RuntimeException {
        final ErrorMessage error;
        final int status;

        Fail(int status, ErrorMessage error) {
            super(error.name(), null, false, Boolean.getBoolean("stubserver.trace"));
            this.status = status;
            this.error = error;
        }
    }

    static Fail fail(int status, ErrorMessage error) {
        return new Fail(status, error);
    }

    static Fail badParams() {
        return new Fail(400, ErrorMessage.INVALID_PARAMETERS);
    }

    static Fail notFound() {
        return new Fail(404, ErrorMessage.INVALID_PARAMETERS);
    }

    static Fail forbidden() {
        return new Fail(403, ErrorMessage.INSUFFICIENT_PRIVILEGES);
    }

    /** One parsed request. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final Headers headers;
        final byte[] body;
        final StubServer server;
        String[] groups;
        boolean v2;
        Model.User user;

        Req(HttpExchange ex, StubServer server) throws IOException {
            this.server = server;
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            String p = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            path = p.startsWith("/") ? p.substring(1) : p;
            addParams(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                    bo.write(buf, 0, n);
                }
                body = bo.toByteArray();
            }
            String ct = header("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                addParams(text());
            } else if (ct != null && ct.startsWith("multipart/form-data")) {
                Part.parse(ct, body, parts);
                for (Part part : parts.values()) {
                    if (part.filename == null) {
                        params.computeIfAbsent(part.name, k -> new ArrayList<>()).add(part.text());
                    }
                }
            }
        }

        private void addParams(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) {
                    continue;
                }
                int eq = kv.indexOf('=');
                String k = decode(eq < 0 ? kv : kv.substring(0, eq));
                String v = eq < 0 ? "" : decode(kv.substring(eq + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        /** The session token: the token param, the sb-token header or the token cookie. */
        String token() {
            String t = param("token");
            if (t == null) {
                t = header("sb-token");
            }
            if (t == null && header("Cookie") != null) {
                for (String c : header("Cookie").split(";")) {
                    c = c.trim();
                    if (c.startsWith("token=")) {
                        t = c.substring(6);
                    }
                }
            }
            return t;
        }

        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        String required(String name) {
            String v = param(name);
            if (v == null) {
                throw badParams();
            }
            return v;
        }

        int intParam(String name, int dflt) {
            String v = param(name);
            if (v == null || v.isEmpty()) {
                return dflt;
            }
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw badParams();
            }
        }

        boolean boolParam(String name) {
            String v = param(name);
            return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
        }

        String path(int i) {
            return groups[i];
        }

        int pathInt(int i) {
            try {
                return (int) Double.parseDouble(groups[i]);
            } catch (NumberFormatException e) {
                throw badParams();
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String baseUrl() {
            return server.getBaseUrl();
        }
    }

    /** One multipart/form-data part. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static void parse(String contentType, byte[] body, Map<String, Part> out) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!bm.find()) {
                return;
            }
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, headerEnd);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                Part part = new Part();
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(line);
                        if (n.find()) {
                            part.name = n.group(1);
                        }
                        Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                        if (f.find()) {
                            part.filename = f.group(1);
                        }
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the delimiter
                part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                if (part.name != null) {
                    out.put(part.name, part);
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** One response. */
    static final class Resp {
        int status;
        final String text;
        final byte[] bytes;
        final String contentType;

        Resp(int status, String text, String contentType) {
            this.status = status;
            this.text = text;
            this.bytes = null;
            this.contentType = contentType;
        }

        Resp(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.text = "<" + bytes.length + " bytes>";
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** v1 answers: the app's SbJsonMapper (Jackson, typed wrappers) on both sides. */
    static final class V1 {
        static Resp json(Object o) {
            try {
                return new Resp(200, SbJsonMapper.objectToJson(o, false), "application/json;charset=UTF-8");
            } catch (JsonProcessingException e) {
                throw new IllegalStateException(e);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The JSON string "OK" that the wrappers check with ok(). */
        static Resp ok() {
            return json("OK");
        }

        /** An ErrorMessage answered with status 200, as the app's readers expect it. */
        static Resp error(ErrorMessage em) {
            return json(em);
        }
    }

    /** v2 answers: Gson with the inverse of the deserializers the caller registers, see V2Json. */
    static final class V2 {
        static Resp json(int status, String json) {
            return new Resp(status, json, "application/json;charset=UTF-8");
        }

        static Resp ok(String json) {
            return json(200, json);
        }

        static Resp error(int status, ErrorMessage em) {
            return json(status, "\"" + em.name() + "\"");
        }
    }

    // ---------------------------------------------------------------- command line

    /** {@code java stubserver.StubServer <port>}: serves until killed, logging each request. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        s.verbose = true;
        System.out.println("stub server listening on " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}
