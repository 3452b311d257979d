/*
 * Stands in for the app's HTTP server: an in-memory server on the JDK's com.sun.net.httpserver.
 * start() binds 127.0.0.1 on a free port and sets the system property selfie.server to its origin,
 * where DataManager (origin + "/api"), the Retrofit ServerApi (origin + "/") and the image loader
 * find it. Answers are {"data": ...} on success and {"error": {"message": ...}} with an HTTP error
 * status on failure; 401 where a signed-in user is needed and the "sid" cookie from login is
 * missing or unknown (only auth, settings, attractions, the random attraction, the game feeds
 * other than my_selfies and a selfie's views work signed out).
 *
 * Paths served:
 *   POST   /api/auth/register                   {name, login, password} -> user
 *   POST   /api/auth/login                      {login, password} -> {user: id}, Set-Cookie sid
 *   POST   /api/auth/facebook, /api/auth/gplus  {access_token} -> {user: id}, Set-Cookie sid
 *   POST   /api/auth/twitter                    OAuth echo values {oauth_token, ...} -> same
 *   POST   /api/auth/restore_password           {login} -> {success}; keeps the mailed token
 *   POST   /api/auth/restore_password_callback?token=T  {password, password_confirm} -> {success}
 *   GET    /api/settings                        flat "client.*" keys
 *   GET    /api/attractions?limit=N             flat list, each with parent id or null
 *   GET    /api/attractions/{id}
 *   GET    /api/get_random_attraction           DataManager and ServerApi (see randomAttraction)
 *   GET    /api/game/{all|new|by_popular|by_comments|my_selfies}?offset=&limit=
 *   GET    /api/users/{id|self}                 PUT the same with {name, email}
 *   GET    /api/users/{id|self}/selfies?shared=&sort_by=&offset=&limit=
 *   GET    /api/users/self/counters             {selfies, likes, comments}
 *   POST   /api/users/{id}/upload               multipart part "avatar" -> user
 *   DELETE /api/users/{id}/avatar
 *   POST   /api/selfie                          multipart parts "image", "location" (none: no place) -> selfie
 *   GET    /api/selfie/{id}                     DELETE the same
 *   POST   /api/selfie/{id}/likes, /views, /publish, /unpublish, /did_share?in_social=X
 *   POST   /api/selfie/{id}/report              {reason}
 *   GET    /api/selfie/{id}/comments?limit=N    POST the same with {comment} -> comment
 *   DELETE /api/selfie/{id}/comments/{commentId}
 *   GET    /images/{imageId}_{low|mid|full}.jpg  the paths in the models' low/mid/full fields
 *   GET    /wiki/{name}, /terms, /privacy, /wall_of_fame   simple HTML pages
 */
package com.solnonix.selfie.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class SelfieServer {

    public static class User {
        public final String id;
        public String name, login, email, password, avatarImage;
        public int accountType; // 0 email/password, 1 Facebook, 2 Twitter, 3 Google+

        User(String id, String name, String login, String email, String password, int accountType) {
            this.id = id; this.name = name; this.login = login; this.email = email;
            this.password = password; this.accountType = accountType;
        }
    }

    public static class Selfie {
        public final String id, location, image;
        public final User owner;
        public final long createdAt = System.currentTimeMillis();
        public boolean shared;
        public int views;
        public final Set<String> viewedBy = new LinkedHashSet<>();
        public final Set<String> likedBy = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
        public final List<String> sharedTo = new ArrayList<>();

        Selfie(String id, User owner, String location, String image, boolean shared) {
            this.id = id; this.owner = owner; this.location = location; this.image = image; this.shared = shared;
        }
    }

    public static class Comment {
        public final String id, text;
        public final User author;

        Comment(String id, String text, User author) { this.id = id; this.text = text; this.author = author; }
    }

    public static class Report {
        public final Selfie selfie;
        public final User user;
        public final int reason;

        Report(Selfie selfie, User user, int reason) { this.selfie = selfie; this.user = user; this.reason = reason; }
    }

    public static class Attraction {
        public final String id, name, parent;
        public Double latitude, longitude; // null: sent without coordinates
        public final List<String> images = new ArrayList<>();

        Attraction(String id, String name, String parent, double latitude, double longitude) {
            this.id = id; this.name = name; this.parent = parent; this.latitude = latitude; this.longitude = longitude;
        }
    }

    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) { super(message); this.status = status; }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final String origin;
    private final Random random = new Random();
    private int nextId = 1;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>(); // token -> login
    private final List<Selfie> selfies = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<Attraction> attractions = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();

    private SelfieServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        seed();
        server.start();
    }

    public static SelfieServer start() {
        return start(0);
    }

    public static SelfieServer start(int port) {
        try {
            SelfieServer s = new SelfieServer(port);
            System.setProperty("selfie.server", s.origin);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("Selfie stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).origin());
    }

    public String origin() {
        return origin;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- state for tests ----

    public synchronized User addUser(String name, String login, String password) {
        User u = new User(newId(), name, login, login, password, 0);
        users.add(u);
        return u;
    }

    public synchronized Selfie addSelfie(User owner, boolean shared) {
        Selfie s = new Selfie(newId(), owner, attractions.get(2).id, addImage(picture(Color.GRAY, 1)), shared);
        selfies.add(s);
        return s;
    }

    public synchronized User user(String login) {
        return users.stream().filter(u -> u.login.equals(login)).findFirst().orElse(null);
    }

    public synchronized List<Selfie> selfies() {
        return new ArrayList<>(selfies);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized List<Attraction> attractions() {
        return new ArrayList<>(attractions);
    }

    public synchronized byte[] imageBytes(String imageId) {
        return images.get(imageId);
    }

    public synchronized String resetTokenFor(String login) {
        return resetTokens.entrySet().stream().filter(e -> e.getValue().equals(login))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** The next request whose path starts with pathPrefix (e.g. "/api/selfie") is answered with status. */
    public synchronized void failNext(String pathPrefix, int status) {
        failures.put(pathPrefix, status);
    }

    // ---- seed data ----

    private void seed() {
        Attraction france = addAttraction("France", null, 46.6, 2.4);
        Attraction paris = addAttraction("Paris", france.id, 48.8566, 2.3522);
        addAttraction("Eiffel Tower", paris.id, 48.8584, 2.2945, Color.BLUE, Color.CYAN, Color.MAGENTA);
        addAttraction("Louvre", paris.id, 48.8606, 2.3376, Color.ORANGE, Color.PINK);
        Attraction italy = addAttraction("Italy", null, 42.8, 12.5);
        Attraction rome = addAttraction("Rome", italy.id, 41.9028, 12.4964);
        addAttraction("Colosseum", rome.id, 41.8902, 12.4922, Color.RED, Color.GREEN);
    }

    private Attraction addAttraction(String name, String parent, double lat, double lon, Color... colors) {
        Attraction a = new Attraction(newId(), name, parent, lat, lon);
        for (int i = 0; i < colors.length; i++)
            a.images.add(addImage(picture(colors[i], i)));
        attractions.add(a);
        return a;
    }

    /** A small JPEG: a plain coloured picture with a white disc or square on it. */
    private static byte[] picture(Color background, int shape) {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        if (shape % 2 == 0) g.fillOval(110, 70, 100, 100);
        else g.fillRect(120, 80, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String addImage(byte[] jpeg) {
        String id = newId();
        images.put(id, jpeg);
        return id;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            for (String prefix : failures.keySet()) {
                if (path.startsWith(prefix))
                    throw new Failure(failures.remove(prefix), "request refused by the test");
            }
            if (path.startsWith("/api/")) {
                Object data = api(ex, path.substring(5).split("/"), body);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(Map.of("data", data)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                byte[] jpeg = images.get(path.substring(8, Math.max(8, path.indexOf('_'))));
                if (jpeg == null) throw new Failure(404, "no such image");
                send(ex, 200, "image/jpeg", jpeg);
            } else {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            int status = e instanceof Failure ? ((Failure) e).status : 500;
            if (status == 500) e.printStackTrace();
            String json = GSON.toJson(Map.of("error", Map.of("message", status == 500 ? "internal error" : e.getMessage())));
            send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String page(String path) {
        String title;
        if (path.startsWith("/wiki/")) title = path.substring(6).replace('_', ' ');
        else if (path.equals("/terms")) title = "Terms of use";
        else if (path.equals("/privacy")) title = "Privacy policy";
        else if (path.equals("/wall_of_fame")) title = "Wall of fame";
        else throw new Failure(404, "no such page");
        return "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>Stand-in page.</p></body></html>";
    }

    private Object api(HttpExchange ex, String[] p, byte[] body) {
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = ct != null && ct.startsWith("multipart/");
        JsonObject json = body.length == 0 || multipart ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        User me = sessions.get(cookie(ex, "sid"));
        // the route is the method and the path with its ids replaced by *
        String[] r = p.clone();
        if (!r[0].equals("auth"))
            for (int i = 1; i < r.length; i += 2) r[i] = "*";
        String route = method + " " + String.join("/", r);
        boolean open = r[0].equals("auth") || r[0].equals("settings") || r[0].equals("attractions")
                || r[0].equals("get_random_attraction") || r[0].equals("game") && !p[1].equals("my_selfies")
                || route.equals("POST selfie/*/views");
        if (!open && me == null) throw new Failure(401, "sign in first");
        User u = r[0].equals("users") ? (p[1].equals("self") ? me : find(users, x -> x.id, p[1], "user")) : null;
        Selfie s = r[0].equals("selfie") && p.length > 1 ? find(selfies, x -> x.id, p[1], "selfie") : null;

        switch (route) {
            case "POST auth/register":
                if (user(str(json, "login")) != null) throw new Failure(400, "duplicate login");
                return userJson(addUser(str(json, "name"), str(json, "login"), str(json, "password")));
            case "POST auth/login": {
                User found = user(str(json, "login"));
                String password = str(json, "password");
                if (found == null || password == null || !password.equals(found.password))
                    throw new Failure(400, "wrong login or password");
                return signIn(ex, found);
            }
            case "POST auth/facebook":
                return signIn(ex, socialUser(1, "facebook:" + str(json, "access_token"), "Facebook user"));
            case "POST auth/twitter":
                return signIn(ex, socialUser(2, "twitter:" + str(json, "oauth_token"), "Twitter user"));
            case "POST auth/gplus":
                return signIn(ex, socialUser(3, "gplus:" + str(json, "access_token"), "Google+ user"));
            case "POST auth/restore_password": {
                User found = user(str(json, "login"));
                if (found == null) throw new Failure(400, "no user with this login");
                resetTokens.put(UUID.randomUUID().toString(), found.login);
                return success();
            }
            case "POST auth/restore_password_callback": {
                User found = user(resetTokens.get(q.get("token")));
                String password = str(json, "password");
                if (found == null) throw new Failure(400, "unknown or used reset token");
                if (password == null || !password.equals(str(json, "password_confirm")))
                    throw new Failure(400, "passwords do not match");
                found.password = password;
                resetTokens.remove(q.get("token"));
                return success();
            }
            case "GET settings":
                return settings();
            case "GET attractions":
                return attractions.stream().map(this::attractionJson).collect(Collectors.toList());
            case "GET attractions/*":
                return attractionJson(find(attractions, x -> x.id, p[1], "attraction"));
            case "GET get_random_attraction":
                return randomAttraction();
            case "GET game/*": {
                String sort = p[1].equals("by_popular") ? "-likes" : p[1].equals("by_comments") ? "-comments" : "-created_at";
                return page(selfies.stream().filter(x -> x.shared && (!p[1].equals("my_selfies") || x.owner == me)),
                        sort, q, me);
            }
            case "GET users/*":
                return userJson(u);
            case "PUT users/*":
                if (str(json, "name") != null) u.name = str(json, "name");
                if (str(json, "email") != null) u.email = str(json, "email");
                return userJson(u);
            case "GET users/*/selfies":
                return page(selfies.stream().filter(x -> x.owner == u
                        && (q.get("shared") == null || x.shared == Boolean.parseBoolean(q.get("shared")))),
                        q.getOrDefault("sort_by", "-created_at"), q, me);
            case "GET users/*/counters": {
                List<Selfie> own = selfies.stream().filter(x -> x.owner == u).collect(Collectors.toList());
                return Map.of("selfies", own.size(), "likes", own.stream().mapToInt(x -> x.likedBy.size()).sum(),
                        "comments", own.stream().mapToInt(x -> x.comments.size()).sum());
            }
            case "POST users/*/upload":
                u.avatarImage = addImage(part(ct, body, "avatar", true));
                return userJson(u);
            case "DELETE users/*/avatar":
                u.avatarImage = null;
                return success();
            case "POST selfie": {
                // a selfie on an own background has no place and is stored with none
                byte[] location = part(ct, body, "location", false);
                Selfie made = new Selfie(newId(), me, location == null ? null : new String(location, StandardCharsets.UTF_8),
                        addImage(part(ct, body, "image", true)), false);
                selfies.add(made);
                return selfieJson(made, me);
            }
            case "GET selfie/*":
                return selfieJson(s, me);
            case "DELETE selfie/*":
                selfies.remove(s);
                return success();
            case "POST selfie/*/likes":
                s.likedBy.add(me.id);
                return success();
            case "POST selfie/*/views":
                // a signed-in user's view counts once per selfie; views without a session all count
                if (me == null || s.viewedBy.add(me.id)) s.views++;
                return success();
            case "POST selfie/*/publish":
            case "POST selfie/*/unpublish":
                s.shared = p[2].equals("publish");
                return success();
            case "POST selfie/*/report":
                reports.add(new Report(s, me, json.get("reason").getAsInt()));
                return success();
            case "POST selfie/*/did_share":
                s.sharedTo.add(q.get("in_social"));
                return success();
            case "GET selfie/*/comments":
                return s.comments.stream().map(this::commentJson).collect(Collectors.toList());
            case "POST selfie/*/comments": {
                Comment c = new Comment(newId(), str(json, "comment"), me);
                s.comments.add(c);
                return commentJson(c);
            }
            case "DELETE selfie/*/comments/*":
                if (!s.comments.removeIf(c -> c.id.equals(p[3]))) throw new Failure(404, "no such comment");
                return success();
            default:
                throw new Failure(404, "no such path: " + route);
        }
    }

    private Map<String, Object> signIn(HttpExchange ex, User u) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, u);
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        return Map.of("user", u.id);
    }

    /** The account of a social login, keyed by its token, made on first use. */
    private User socialUser(int accountType, String key, String name) {
        User u = user(key);
        if (u == null) {
            u = new User(newId(), name, key, null, null, accountType);
            users.add(u);
        }
        return u;
    }

    private Map<String, Object> settings() {
        Attraction install = attractions.get(2);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("client.reports", List.of(Map.of("id", 1, "text", "Spam"), Map.of("id", 2, "text", "Nudity"),
                Map.of("id", 3, "text", "Offensive")));
        m.put("client.privacy", origin + "/privacy");
        m.put("client.terms_of_use", origin + "/terms");
        m.put("client.wall_of_fame", origin + "/wall_of_fame");
        m.put("client.install_attraction.id", install.id);
        m.put("client.install_attraction.image_id", install.images.get(0));
        return m;
    }

    /**
     * A random place and one of its images: {id: place id, low, mid, full}. Retrofit parses the whole
     * body as RandomAttraction, so these fields sit in the envelope's "data"; DataManager unwraps
     * "data" first and parses the rest as RandomAttraction, so the same fields are repeated under a
     * nested "data" key (Gson skips the key it does not know on the Retrofit side).
     */
    private Map<String, Object> randomAttraction() {
        List<Attraction> places = attractions.stream().filter(a -> !a.images.isEmpty()).collect(Collectors.toList());
        Attraction a = places.get(random.nextInt(places.size()));
        Map<String, Object> m = imageJson(a.images.get(random.nextInt(a.images.size())), null);
        m.put("id", a.id);
        m.put("data", new LinkedHashMap<>(m));
        return m;
    }

    /** Sorted by likes, comments or creation (ids grow), "-" for descending, then offset and limit. */
    private List<Map<String, Object>> page(Stream<Selfie> list, String sortBy, Map<String, String> q, User me) {
        String key = sortBy.replace("-", "");
        Comparator<Selfie> order = Comparator.comparingLong(x -> key.equals("likes") ? x.likedBy.size()
                : key.equals("comments") ? x.comments.size() : Long.parseLong(x.id));
        return list.sorted(sortBy.startsWith("-") ? order.reversed() : order)
                .skip(Integer.parseInt(q.getOrDefault("offset", "0")))
                .limit(Integer.parseInt(q.getOrDefault("limit", "10000")))
                .map(x -> selfieJson(x, me)).collect(Collectors.toList());
    }

    // ---- JSON shapes of the app's models ----

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("email", u.email);
        m.put("login", u.login);
        m.put("avatar", u.avatarImage == null ? null : imageJson(u.avatarImage, null));
        m.put("liked", selfies.stream().filter(x -> x.likedBy.contains(u.id)).map(x -> x.id).collect(Collectors.toList()));
        m.put("points", selfies.stream().filter(x -> x.owner == u).mapToInt(x -> x.likedBy.size()).sum());
        m.put("account_type", u.accountType);
        return m;
    }

    private Map<String, Object> selfieJson(Selfie s, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("user", userJson(s.owner));
        m.put("points", s.likedBy.size());
        m.put("comments", s.comments.size());
        m.put("likes", s.likedBy.size());
        m.put("views", s.views);
        m.put("shared", s.shared);
        m.put("location", s.location);
        m.put("image", imageJson(s.image, null));
        m.put("liked", me != null && s.likedBy.contains(me.id));
        m.put("viewed", me != null && s.viewedBy.contains(me.id));
        m.put("created_at", Instant.ofEpochMilli(s.createdAt).toString());
        return m;
    }

    private Map<String, Object> attractionJson(Attraction a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("name", a.name);
        m.put("parent", a.parent);
        m.put("wiki_url", origin + "/wiki/" + a.name.replace(' ', '_'));
        m.put("images", a.images.stream().map(i -> imageJson(i, "Stand-in server")).collect(Collectors.toList()));
        m.put("latitude", a.latitude);
        m.put("longitude", a.longitude);
        return m;
    }

    private Map<String, Object> commentJson(Comment c) {
        return Map.of("id", c.id, "comment", c.text, "commenter", userJson(c.author));
    }

    private static Map<String, Object> imageJson(String id, String author) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        for (String size : new String[] {"low", "mid", "full"})
            m.put(size, "/images/" + id + "_" + size + ".jpg");
        if (author != null) m.put("metadata", Map.of("author", author));
        return m;
    }

    private static Map<String, Object> success() {
        return Map.of("success", true);
    }

    // ---- request helpers ----

    private static <T> T find(List<T> list, Function<T, String> idOf, String id, String what) {
        return list.stream().filter(t -> idOf.apply(t).equals(id)).findFirst()
                .orElseThrow(() -> new Failure(404, "no such " + what));
    }

    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith(name + "=")) return c.trim().substring(name.length() + 1);
            }
        }
        return null;
    }

    /** The content of one part of a multipart/form-data body (android-query's uploads); null if missing and not required. */
    private static byte[] part(String contentType, byte[] body, String name, boolean required) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // prefixing CRLF lets the first delimiter match like the others
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        for (int at = indexOf(data, delimiter, 0); at >= 0; ) {
            int start = indexOf(data, headerEnd, at + delimiter.length);
            int next = indexOf(data, delimiter, at + delimiter.length);
            if (start < 0 || next < 0) break;
            String headers = new String(data, at, start - at, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) return Arrays.copyOfRange(data, start + 4, next);
            at = next;
        }
        if (!required) return null;
        throw new Failure(400, "missing part " + name);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
