// Stand-in for the app's API and site server (not served here): serves posts, comments, ratings, song requests,
// visit analytics, push-token registration and placeholder images from a JSON data file, on loopback only.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ApiServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";
    private static final int PAGE_SIZE = 10;
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static ApiServer defaultServer;

    private final int port;
    private final File dataFile;
    private final String baseUrl;
    private HttpServer http;

    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>();
    private final List<JsonObject> songRequests = new ArrayList<>();
    private final List<String> postVisits = new ArrayList<>();
    private final List<String> pushTokens = new ArrayList<>();
    private long nextCommentId;

    public ApiServer(int port, File dataFile) {
        this.port = port;
        this.dataFile = dataFile;
        this.baseUrl = "http://127.0.0.1:" + port;
        reset();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        new ApiServer(port, data).start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + port + " (data " + data + ")");
    }

    public static synchronized ApiServer startDefault() {
        if (defaultServer == null) {
            ApiServer server = new ApiServer(DEFAULT_PORT, new File(DEFAULT_DATA_FILE));
            server.start();
            defaultServer = server;
        }
        return defaultServer;
    }

    public synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (defaultServer == this) {
                defaultServer = null;
            }
            synchronized (this) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
            }
        }
    }

    public synchronized void reset() {
        JsonObject data;
        try {
            String json = Files.readString(dataFile.toPath(), StandardCharsets.UTF_8);
            data = JsonParser.parseString(json).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        posts.clear();
        comments.clear();
        ratings.clear();
        songRequests.clear();
        postVisits.clear();
        pushTokens.clear();
        nextCommentId = 1;
        for (JsonElement e : data.getAsJsonArray("posts")) {
            JsonObject post = e.getAsJsonObject();
            posts.put(text(post, "postId"), post);
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String id = text(c, "commentId");
            c.addProperty("authorPicture", authorPicture(text(c, "userName")));
            comments.put(id, c);
            if (id.matches("\\d+")) {
                nextCommentId = Math.max(nextCommentId, Long.parseLong(id) + 1);
            }
        }
    }

    // ---- read-only accessors for tests ----

    public synchronized List<JsonObject> songRequests() {
        return songRequests.stream().map(JsonObject::deepCopy).toList();
    }

    public synchronized List<String> postVisits() {
        return List.copyOf(postVisits);
    }

    public synchronized List<String> pushTokens() {
        return List.copyOf(pushTokens);
    }

    public synchronized JsonArray comments(String postId) {
        return commentTree(postId, null);
    }

    public synchronized Map<String, Integer> ratings(String postId) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ratings.getOrDefault(postId, Map.of())));
    }

    // ---- HTTP plumbing ----

    private record Response(int status, String contentType, byte[] body) {
    }

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        HttpError(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static HttpError error(int status, String message) {
        return new HttpError(status, object("error", message));
    }

    private static Response json(int status, JsonElement body) {
        return new Response(status, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Response ok(JsonElement body) {
        return json(200, body);
    }

    private static JsonObject object(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            o.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        Response res;
        try {
            URI uri = ex.getRequestURI();
            List<String> path = Arrays.stream(uri.getPath().split("/")).filter(s -> !s.isEmpty()).toList();
            Map<String, String> query = query(uri.getRawQuery());
            synchronized (this) {
                res = route(ex.getRequestMethod(), path, query, ex);
            }
        } catch (HttpError e) {
            res = json(e.status, e.body);
        } catch (RuntimeException e) {
            res = json(500, error(500, e.toString()).body);
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType());
        ex.sendResponseHeaders(res.status(), res.body().length == 0 ? -1 : res.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(key, value);
        }
        return q;
    }

    private static JsonObject body(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!e.isJsonObject()) {
                throw error(400, "body must be a JSON object");
            }
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw error(400, "bad JSON");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Response route(String method, List<String> path, Map<String, String> q, HttpExchange ex) {
        String target = method + " /" + String.join("/", path);
        String id = path.size() > 2 ? path.get(2) : "";
        if (at(target, "GET /api/posts")) {
            return listPosts(q);
        }
        if (at(target, "GET /api/posts/*")) {
            return ok(postDetail(post(id)));
        }
        if (at(target, "GET /api/posts/*/comments")) {
            return ok(commentTree(text(post(id), "postId"), null));
        }
        if (at(target, "POST /api/request")) {
            return addSongRequest(body(ex));
        }
        if (at(target, "POST /api/analytics/post-visit")) {
            postVisits.add(text(post(str(body(ex), "postId")), "postId"));
            return ok(object("status", "success"));
        }
        if (at(target, "POST /api/comments")) {
            return addComment(body(ex));
        }
        if (at(target, "PUT /api/comments/*")) {
            return editComment(id, body(ex));
        }
        if (at(target, "DELETE /api/comments/*")) {
            return deleteComment(id, q.get("userName"));
        }
        if (at(target, "POST /api/comments/*/like")) {
            return toggleLike(id, body(ex));
        }
        if (at(target, "GET /api/ratings/*")) {
            return userRating(id, q.get("userName"));
        }
        if (at(target, "POST /api/ratings")) {
            return rate(body(ex));
        }
        if (at(target, "GET /app-helpers/gcm-register.php")) {
            return registerToken(q.get("regId"));
        }
        if (at(target, "GET /images/*") && path.get(1).matches("[A-Za-z0-9_-]+\\.png")) {
            return image(path.get(1));
        }
        throw error(404, "not found");
    }

    private static boolean at(String target, String pattern) {
        return target.matches(pattern.replace(".", "\\.").replace("*", "[^/]+"));
    }

    // ---- JSON field helpers ----

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String text(JsonObject o, String name) {
        String s = str(o, name);
        return s == null ? "" : s;
    }

    private static JsonObject copy(JsonObject into, JsonObject from, String... names) {
        for (String name : names) {
            into.add(name, from.has(name) ? from.get(name).deepCopy() : new JsonPrimitive(""));
        }
        return into;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String parentOf(JsonObject comment) {
        String parent = str(comment, "parentCommentId");
        return blank(parent) ? null : parent;
    }

    private String authorPicture(String userName) {
        return baseUrl + "/images/author-" + userName + ".png";
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        String value = q.get(name);
        if (blank(value)) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw error(400, name + " must be a number");
        }
    }

    // ---- posts ----

    private JsonObject post(String postId) {
        JsonObject post = postId == null ? null : posts.get(postId);
        if (post == null) {
            throw error(404, "no post " + postId);
        }
        return post;
    }

    private record Rating(float average, int count) {
    }

    private Rating rating(JsonObject post) {
        double base = post.has("rating") ? post.get("rating").getAsDouble() : 0;
        int baseCount = post.has("ratingCount") ? post.get("ratingCount").getAsInt() : 0;
        Map<String, Integer> users = ratings.getOrDefault(text(post, "postId"), Map.of());
        int count = baseCount + users.size();
        double sum = base * baseCount + users.values().stream().mapToInt(Integer::intValue).sum();
        return new Rating(count == 0 ? 0f : (float) (sum / count), count);
    }

    private boolean matches(JsonObject post, int section, String category, String search) {
        if (section > 0 && !post.getAsJsonArray("sections").contains(new JsonPrimitive(section))) {
            return false;
        }
        if (!blank(category) && !text(post, "category").equalsIgnoreCase(category.trim())) {
            return false;
        }
        if (blank(search)) {
            return true;
        }
        String haystack = String.join("\n", text(post, "title"), text(post, "song"), text(post, "singers"),
                text(post, "album"), text(post, "content").replaceAll("<[^>]*>", " "));
        return haystack.toLowerCase().contains(search.trim().toLowerCase());
    }

    private Response listPosts(Map<String, String> q) {
        int section = intParam(q, "section", 0);
        int page = intParam(q, "page", 1);
        if (page < 1) {
            throw error(400, "page must be 1 or more");
        }
        List<JsonObject> found = posts.values().stream()
                .filter(p -> matches(p, section, q.get("category"), q.get("s")))
                .sorted(Comparator.comparingLong((JsonObject p) -> p.get("createdAt").getAsLong()).reversed())
                .toList();
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            out.add(summary(found.get(i)));
        }
        return ok(out);
    }

    private JsonObject summary(JsonObject post) {
        Rating r = rating(post);
        JsonObject s = copy(new JsonObject(), post, "postId", "title", "category", "createdAt", "updatedAt");
        s.addProperty("rating", r.average());
        s.addProperty("ratingCount", r.count());
        return copy(s, post, "authorName", "userName");
    }

    private JsonObject postDetail(JsonObject post) {
        String postId = text(post, "postId");
        Rating r = rating(post);
        JsonObject d = copy(new JsonObject(), post, "postId", "userName", "category", "title", "authorName");
        d.addProperty("authorPicture", authorPicture(text(post, "userName")));
        copy(d, post, "content", "song", "music", "singers", "album", "lyrics", "youtubeId", "scale", "tempo",
                "timeSignature");
        JsonElement preferences = post.get("chordPreferences");
        d.add("chordPreferences", preferences == null ? new JsonObject() : preferences.deepCopy());
        copy(d, post, "capo", "leadTabs");
        d.addProperty("rating", r.average());
        d.addProperty("ratingCount", r.count());
        long commentsCount = comments.values().stream().filter(c -> text(c, "postId").equals(postId)).count();
        d.addProperty("commentsCount", commentsCount);
        d.addProperty("image", baseUrl + "/images/post-" + postId + ".png");
        return copy(d, post, "createdAt", "updatedAt");
    }

    // ---- requests, analytics, push tokens ----

    private Response addSongRequest(JsonObject b) {
        String name = str(b, "name");
        String email = str(b, "email");
        if (blank(name)) {
            throw error(400, "name is required");
        }
        if (email == null || !email.contains("@")) {
            throw error(400, "a valid email is required");
        }
        songRequests.add(object("name", name, "email", email, "message", text(b, "message")));
        return ok(object("status", "success"));
    }

    private Response registerToken(String token) {
        if (blank(token)) {
            throw error(400, "regId is required");
        }
        if (!pushTokens.contains(token)) {
            pushTokens.add(token);
        }
        return new Response(200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static Response image(String fileName) {
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, fileName.substring(0, fileName.length() - 4).hashCode() & 0xFFFFFF);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Response(200, "image/png", out.toByteArray());
    }

    // ---- comments ----

    private JsonObject comment(String commentId) {
        JsonObject c = comments.get(commentId);
        if (c == null) {
            throw error(404, "no comment " + commentId);
        }
        return c;
    }

    private JsonArray commentTree(String postId, String parentId) {
        JsonArray out = new JsonArray();
        comments.values().stream()
                .filter(c -> text(c, "postId").equals(postId) && Objects.equals(parentOf(c), parentId))
                .sorted(Comparator.comparingLong(c -> c.get("createdAt").getAsLong()))
                .forEach(c -> out.add(commentView(c)));
        return out;
    }

    private JsonObject commentView(JsonObject c) {
        JsonObject view = c.deepCopy();
        view.add("repliesList", commentTree(text(c, "postId"), text(c, "commentId")));
        return view;
    }

    private Response addComment(JsonObject b) {
        String content = str(b, "content");
        String userName = str(b, "userName");
        if (blank(content) || blank(userName)) {
            throw error(400, "content and userName are required");
        }
        String postId = text(post(str(b, "postId")), "postId");
        String parentId = parentOf(b);
        if (parentId != null && !text(comment(parentId), "postId").equals(postId)) {
            throw error(404, "no comment " + parentId + " on post " + postId);
        }
        long now = System.currentTimeMillis();
        String commentId = String.valueOf(nextCommentId++);
        String authorName = blank(str(b, "authorName")) ? userName : str(b, "authorName");
        JsonObject c = object("postId", postId, "commentId", commentId, "parentCommentId", parentId,
                "userName", userName, "authorName", authorName, "authorPicture", text(b, "authorPicture"),
                "content", content, "likesList", new JsonArray(), "createdAt", now, "modifiedAt", now);
        comments.put(commentId, c);
        return json(201, commentView(c));
    }

    private Response editComment(String commentId, JsonObject b) {
        JsonObject c = comment(commentId);
        String content = str(b, "content");
        if (blank(content)) {
            throw error(400, "content is required");
        }
        if (!text(c, "userName").equals(str(b, "userName"))) {
            throw error(403, "only the author may edit");
        }
        c.addProperty("content", content);
        c.addProperty("modifiedAt", System.currentTimeMillis());
        return ok(commentView(c));
    }

    private Response deleteComment(String commentId, String userName) {
        if (!text(comment(commentId), "userName").equals(userName)) {
            throw new HttpError(403, object("success", false));
        }
        removeWithReplies(commentId);
        return ok(object("success", true));
    }

    private void removeWithReplies(String commentId) {
        comments.remove(commentId);
        comments.values().stream().filter(c -> commentId.equals(parentOf(c))).map(c -> text(c, "commentId"))
                .toList().forEach(this::removeWithReplies);
    }

    private Response toggleLike(String commentId, JsonObject b) {
        JsonObject c = comment(commentId);
        String userName = str(b, "userName");
        if (blank(userName)) {
            throw error(400, "userName is required");
        }
        JsonArray likes = c.getAsJsonArray("likesList");
        for (int i = 0; i < likes.size(); i++) {
            if (userName.equals(text(likes.get(i).getAsJsonObject(), "userName"))) {
                likes.remove(i);
                return ok(commentView(c));
            }
        }
        String authorName = blank(str(b, "authorName")) ? userName : str(b, "authorName");
        likes.add(object("userName", userName, "authorName", authorName));
        return ok(commentView(c));
    }

    // ---- ratings ----

    private Response userRating(String postId, String userName) {
        post(postId);
        Map<String, Integer> users = ratings.getOrDefault(postId, Map.of());
        return ok(object("rating", userName == null ? 0 : users.getOrDefault(userName, 0)));
    }

    private Response rate(JsonObject b) {
        String postId = str(b, "postId");
        String userName = str(b, "userName");
        if (blank(postId) || blank(userName)) {
            throw error(400, "postId and userName are required");
        }
        JsonObject post = post(postId);
        JsonElement value = b.get("rating");
        boolean number = value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber();
        double stars = number ? value.getAsDouble() : -1;
        if (stars < 0 || stars > 5 || stars != Math.floor(stars)) {
            throw error(400, "rating must be a number from 0 to 5");
        }
        if (text(post, "userName").equalsIgnoreCase(userName)) {
            throw error(403, "own post");
        }
        Map<String, Integer> users = ratings.computeIfAbsent(postId, k -> new LinkedHashMap<>());
        if (stars == 0) {
            users.remove(userName);
        } else {
            users.put(userName, (int) stars);
        }
        Rating r = rating(post);
        return ok(object("rating", r.average(), "ratingCount", r.count(), "userRating", (int) stars));
    }
}
