/*
 * Stand-in for the app's own server, which can't be had: a small HTTP server (JDK HttpServer +
 * Gson) that answers every endpoint of com.lanralix.app.api.ApiService under /api/ from
 * in-memory state seeded from stubs/seed.json, and serves every image URL it lists (an uploaded
 * file, or a plain solid-colour PNG drawn in the colour of the seeded item).
 *
 * Tests: StandInServer server = StandInServer.start(0);
 *        System.setProperty("lanralix.api.url", server.baseUrl());  ...  server.stop();
 * By hand: java com.lanralix.server.StandInServer [port, default 8080]
 */
package com.lanralix.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInServer {

    /** Wallpapers per page of every wallpaper list. */
    public static final int PAGE_SIZE = 20;

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneOffset.UTC);

    // ---- state (guarded by this) ----
    private final Map<Integer, Colour> colours = new LinkedHashMap<>();
    private final Map<Integer, Sec> sections = new LinkedHashMap<>();
    private final Map<Integer, Cat> categories = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** "follower:followed" */
    private final Set<String> follows = new LinkedHashSet<>();
    private final Map<Integer, Wall> walls = new LinkedHashMap<>();
    private final List<Slide> slides = new ArrayList<>();
    private final List<Cmt> comments = new ArrayList<>();
    /** "wallpaper:user" -> value */
    private final Map<String, Float> ratings = new LinkedHashMap<>();
    private final Set<String> tokens = new LinkedHashSet<>();
    /** uploaded file name -> bytes */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> pngCache = new HashMap<>();
    private final SecureRandom secureRandom = new SecureRandom();

    private HttpServer http;
    private ExecutorService pool;

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed read from stubs/seed.json. */
    public static StandInServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        StandInServer server = new StandInServer();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/seed.json"), StandardCharsets.UTF_8)) {
            server.load(GSON.fromJson(reader, Seed.class), System.currentTimeMillis());
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/api/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The push tokens registered so far. */
    public synchronized Set<String> tokens() {
        return new LinkedHashSet<>(tokens);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening at " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- seed ----

    private void load(Seed seed, long now) {
        for (Colour c : seed.colors) colours.put(c.id, c);
        for (Sec s : seed.sections) sections.put(s.id, s);
        for (Cat c : seed.categories) categories.put(c.id, c);
        for (User u : seed.users) addUser(u);
        for (int[] f : seed.follows) follows.add(f[0] + ":" + f[1]);
        int nextId = 1;
        for (Wall w : seed.wallpapers) {
            w.created = now - (long) (w.hoursAgo * 3_600_000L);
            walls.put(w.id, w);
            nextId = Math.max(nextId, w.id + 1);
        }
        // The bulk of the catalogue: titles from the word lists, colours, categories and authors
        // in turn, downloads drawn from a seeded Random so every start gives the same catalogue.
        Generate g = seed.generate;
        Random random = new Random(g.randomSeed);
        List<Colour> colourList = new ArrayList<>(colours.values());
        List<Cat> catList = new ArrayList<>(categories.values());
        List<User> userList = new ArrayList<>(users.values());
        int combos = g.adjectives.length * g.nouns.length;
        for (int i = 0; i < g.count; i++) {
            Wall w = new Wall();
            w.id = nextId++;
            w.title = g.adjectives[i % g.adjectives.length] + " " + g.nouns[(i / g.adjectives.length) % g.nouns.length]
                    + (i >= combos ? " " + (i / combos + 1) : "");
            w.user = userList.get((i / 3) % userList.size()).id;
            w.colors = new int[]{colourList.get((i * 7 + i / 13) % colourList.size()).id};
            int c1 = (i * 5 + i / 11) % catList.size();
            w.categories = i % 4 == 0 ? new int[]{catList.get(c1).id, catList.get((c1 + 3) % catList.size()).id}
                    : new int[]{catList.get(c1).id};
            w.downloads = random.nextInt(g.maxDownloads);
            w.premium = i % g.premiumEvery == g.premiumEvery - 1;
            w.created = now - (long) ((g.startHoursAgo + i * g.hoursApart) * 3_600_000L);
            walls.put(w.id, w);
        }
        slides.addAll(seed.slides);
        for (Cmt c : seed.comments) {
            c.created = now - (long) (c.hoursAgo * 3_600_000L);
            comments.add(c);
        }
        for (Rating r : seed.ratings) ratings.put(r.wallpaper + ":" + r.user, r.value);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath().substring("/api/".length());
            List<String> seg = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) seg.add(decode(s));
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(ex.getRequestMethod(), seg, query, ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (RuntimeException e) {
            reply = error(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, List<String> seg, Map<String, String> query, String contentType, byte[] body) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        Map<String, String> form = post && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? form(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();

        if (get && is(seg, "files", "*", "*")) return file(seg.get(1), seg.get(2));
        if (get && is(seg, "slide", "all")) return json(slides.stream().map(this::slideJson).collect(Collectors.toList()));
        if (get && is(seg, "category", "all")) return json(categories.values().stream().map(this::categoryJson).collect(Collectors.toList()));
        if (get && is(seg, "category", "by", "section", "*")) {
            int id = num(seg.get(3));
            return json(categories.values().stream().filter(c -> c.section == id).map(this::categoryJson).collect(Collectors.toList()));
        }
        if (get && is(seg, "section", "all")) return json(sections.values().stream().map(this::sectionJson).collect(Collectors.toList()));
        if (get && is(seg, "color", "all")) return json(colours.values().stream().map(this::colourJson).collect(Collectors.toList()));

        if (get && is(seg, "wallpaper", "all", "*", "*")) {
            Comparator<Wall> order;
            if (seg.get(2).equals("created")) order = NEWEST;
            else if (seg.get(2).equals("downloads")) order = Comparator.comparingInt((Wall w) -> w.downloads).reversed().thenComparing(NEWEST);
            else return error(400, "Unknown order " + seg.get(2));
            return page(w -> true, order, num(seg.get(3)));
        }
        if (get && is(seg, "wallpaper", "category", "*", "*")) {
            int id = num(seg.get(3));
            return page(w -> contains(w.categories, id), NEWEST, num(seg.get(2)));
        }
        if (get && is(seg, "wallpaper", "color", "*", "*")) {
            int id = num(seg.get(3));
            return page(w -> contains(w.colors, id), NEWEST, num(seg.get(2)));
        }
        if (get && is(seg, "wallpaper", "user", "*", "*")) {
            int id = num(seg.get(3));
            return page(w -> w.user == id, NEWEST, num(seg.get(2)));
        }
        if (get && is(seg, "wallpaper", "follow", "*", "*")) {
            int id = num(seg.get(3));
            return page(w -> follows.contains(id + ":" + w.user), NEWEST, num(seg.get(2)));
        }
        if (get && is(seg, "wallpaper", "search", "*")) {
            String q = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
            return page(w -> !q.isEmpty() && w.title.toLowerCase(Locale.ROOT).contains(q), NEWEST, num(seg.get(2)));
        }
        if (post && is(seg, "wallpaper", "add", "download")) {
            Wall w = walls.get(num(form.get("id")));
            if (w == null) return error(404, "No such wallpaper");
            w.downloads++;
            return json(w.downloads);
        }
        if (post && is(seg, "wallpaper", "upload")) return upload(contentType, body);

        if (post && is(seg, "rate", "add")) {
            // User "0" is a guest: each guest vote counts on its own. A user's vote replaces their
            // earlier one.
            boolean guest = "0".equals(form.get("user"));
            User u = guest ? null : authorized(form.get("user"), form.get("key"));
            if (!guest && u == null) return error(403, "Permission denied");
            Wall w = walls.get(num(form.get("wallpaper")));
            if (w == null) return error(404, "No such wallpaper");
            Float old = ratings.put(w.id + ":" + (guest ? "guest" + ratings.size() : u.id), Float.parseFloat(form.get("value")));
            return response(200, old == null ? "Thank you for your rating" : "Your rating has been updated");
        }
        if (get && is(seg, "rate", "get", "*")) {
            int id = num(seg.get(2));
            if (!walls.containsKey(id)) return error(404, "No such wallpaper");
            double average = ratings.entrySet().stream().filter(e -> e.getKey().startsWith(id + ":"))
                    .mapToDouble(Map.Entry::getValue).average().orElse(0);
            return response(200, "", "rate", String.valueOf((float) average));
        }
        if (get && is(seg, "comments", "by", "*")) {
            int id = num(seg.get(2));
            return json(comments.stream().filter(c -> c.wallpaper == id)
                    .sorted(Comparator.comparingLong((Cmt c) -> c.created).reversed())
                    .map(this::commentJson).collect(Collectors.toList()));
        }

        if (post && is(seg, "user", "register")) return register(form);
        if (get && is(seg, "user", "get", "*", "*")) {
            User u = users.get(num(seg.get(2)));
            if (u == null) return error(404, "No such user");
            int me = num(seg.get(3));
            return response(200, "",
                    "followers", String.valueOf(follows.stream().filter(f -> f.endsWith(":" + u.id)).count()),
                    "followings", String.valueOf(follows.stream().filter(f -> f.startsWith(u.id + ":")).count()),
                    "wallpapers", String.valueOf(walls.values().stream().filter(w -> w.user == u.id).count()),
                    "trusted", String.valueOf(u.trusted),
                    "follow", String.valueOf(follows.contains(me + ":" + u.id)));
        }
        if (get && is(seg, "user", "followers", "*")) {
            int id = num(seg.get(2));
            return json(users.values().stream().filter(u -> follows.contains(u.id + ":" + id)).map(this::publisherJson).collect(Collectors.toList()));
        }
        if (get && is(seg, "user", "followings", "*")) {
            int id = num(seg.get(2));
            return json(users.values().stream().filter(u -> follows.contains(id + ":" + u.id)).map(this::publisherJson).collect(Collectors.toList()));
        }
        if (post && is(seg, "user", "follow")) {
            User follower = authorized(form.get("follower"), form.get("key"));
            if (follower == null) return error(403, "Permission denied");
            User u = users.get(num(form.get("user")));
            if (u == null) return error(404, "No such user");
            if (follows.remove(follower.id + ":" + u.id)) return response(202, "You no longer follow " + u.name);
            follows.add(follower.id + ":" + u.id);
            return response(200, "You now follow " + u.name);
        }

        if (post && is(seg, "device", "add")) {
            String token = form.getOrDefault("token", "");
            if (token.isEmpty()) return error(400, "No token");
            return response(200, tokens.add(token) ? "Token registered" : "Token already registered");
        }
        return error(404, "Not found: " + method + " /api/" + String.join("/", seg));
    }

    private Reply register(Map<String, String> form) {
        String username = form.getOrDefault("username", "").trim();
        if (username.isEmpty()) return error(400, "A username is needed");
        User u = users.values().stream().filter(x -> x.username.equals(username)).findFirst().orElse(null);
        String message = "Welcome back";
        if (u == null) {
            u = new User();
            u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            u.name = form.getOrDefault("name", username);
            u.username = username;
            u.type = form.getOrDefault("type", "");
            addUser(u);
            message = "Welcome";
        }
        return response(200, message + " " + u.name, "id", String.valueOf(u.id), "salt", u.salt, "token", u.token,
                "name", u.name, "type", u.type, "username", u.username, "image", url(u.image));
    }

    private Reply upload(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return error(400, "Expected multipart/form-data");
        Map<String, Part> parts = multipart(body, m.group(1));
        User u = authorized(text(parts.get("id")), text(parts.get("key")));
        if (u == null) return error(403, "Permission denied");
        Part file = parts.get("uploaded_file");
        if (file == null || file.data.length == 0) return error(400, "No file uploaded");
        Wall w = new Wall();
        w.id = walls.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        w.title = text(parts.get("title"));
        w.user = u.id;
        w.colors = ids(text(parts.get("colors")));
        w.categories = ids(text(parts.get("categories")));
        w.review = true;
        w.created = System.currentTimeMillis();
        String name = file.filename == null ? "" : file.filename;
        w.extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "jpg";
        w.file = w.id + "." + w.extension;
        uploads.put(w.file, file.data);
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.data));
            if (image != null) w.resolution = image.getWidth() + "x" + image.getHeight();
        } catch (IOException e) {
            w.resolution = "";
        }
        walls.put(w.id, w);
        return response(200, "Your wallpaper has been uploaded", "id", String.valueOf(w.id));
    }

    private Reply file(String kind, String name) {
        if (kind.equals("uploads")) {
            byte[] data = uploads.get(name);
            if (data == null) return error(404, "No such file");
            String ext = name.substring(name.lastIndexOf('.') + 1);
            return new Reply(200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), data);
        }
        Matcher m = Pattern.compile("(\\d+)(_thumb|_image)?\\.png").matcher(name);
        if (!m.matches()) return error(404, "No such file");
        int id = Integer.parseInt(m.group(1));
        String colour = null;
        int w = 320, h = 180;
        switch (kind) {
            case "wallpapers":
                Wall wall = walls.get(id);
                if (wall != null && wall.file == null) colour = colourOf(wall);
                int scale = m.group(2) == null ? 4 : m.group(2).equals("_image") ? 2 : 1;
                w = 135 * scale;
                h = 240 * scale;
                break;
            case "users":
                User u = users.get(id);
                if (u != null) colour = u.color != null ? u.color : String.format("#%06X", (u.id * 0x9E3779) & 0xFFFFFF);
                w = h = 96;
                break;
            case "categories":
                if (categories.containsKey(id)) colour = categories.get(id).color;
                break;
            case "sections":
                if (sections.containsKey(id)) colour = sections.get(id).color;
                break;
        }
        if (colour == null) return error(404, "No such file");
        return new Reply(200, "image/png", png(colour, w, h));
    }

    // ---- JSON of the state ----

    private static final Comparator<Wall> NEWEST = Comparator.comparingLong((Wall w) -> w.created).reversed()
            .thenComparing(Comparator.comparingInt((Wall w) -> w.id).reversed());

    private Reply page(Predicate<Wall> filter, Comparator<Wall> order, int page) {
        if (page < 0) return json(new ArrayList<>());
        return json(walls.values().stream().filter(filter).sorted(order).skip((long) page * PAGE_SIZE).limit(PAGE_SIZE)
                .map(this::wallpaperJson).collect(Collectors.toList()));
    }

    private Map<String, Object> wallpaperJson(Wall w) {
        User u = users.get(w.user);
        String base = w.file != null ? "files/uploads/" + w.file : null;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id);
        m.put("title", w.title);
        m.put("review", w.review);
        m.put("premium", w.premium);
        m.put("comment", w.comment);
        m.put("comments", comments.stream().filter(c -> c.wallpaper == w.id).count());
        m.put("downloads", w.downloads);
        m.put("size", size(w.file != null ? uploads.get(w.file).length : png(colourOf(w), 540, 960).length));
        m.put("resolution", w.file != null ? w.resolution : "540x960");
        m.put("color", colourOf(w));
        m.put("user", u.name);
        m.put("userid", u.id);
        m.put("userimage", url(u.image));
        m.put("trusted", u.trusted);
        m.put("type", "image");
        m.put("extension", w.extension);
        m.put("thumbnail", url(base != null ? base : "files/wallpapers/" + w.id + "_thumb.png"));
        m.put("image", url(base != null ? base : "files/wallpapers/" + w.id + "_image.png"));
        m.put("wallpaper", url(base != null ? base : "files/wallpapers/" + w.id + ".png"));
        return m;
    }

    private Map<String, Object> categoryJson(Cat c) {
        return obj("id", c.id, "title", c.title, "image", url("files/categories/" + c.id + ".png"));
    }

    private Map<String, Object> sectionJson(Sec s) {
        return obj("id", s.id, "title", s.title, "image", url("files/sections/" + s.id + ".png"));
    }

    private Map<String, Object> colourJson(Colour c) {
        return obj("id", c.id, "title", c.title, "code", c.code);
    }

    private Map<String, Object> publisherJson(User u) {
        return obj("id", u.id, "name", u.name, "image", url(u.image), "label", u.name, "trusted", u.trusted);
    }

    private Map<String, Object> slideJson(Slide s) {
        Map<String, Object> m = obj("title", s.title, "type", s.type);
        if (s.type.equals("wallpaper")) {
            Map<String, Object> w = wallpaperJson(walls.get(s.wallpaper));
            m.put("image", w.get("image"));
            m.put("wallpaper", w);
        } else {
            Map<String, Object> c = categoryJson(categories.get(s.category));
            m.put("image", c.get("image"));
            m.put("category", c);
        }
        return m;
    }

    private Map<String, Object> commentJson(Cmt c) {
        User u = users.get(c.user);
        return obj("user", u.name, "userid", u.id, "image", url(u.image),
                "content", Base64.getEncoder().encodeToString(c.text.getBytes(StandardCharsets.UTF_8)),
                "created", DATE.format(Instant.ofEpochMilli(c.created)), "enabled", c.enabled, "trusted", u.trusted);
    }

    private Reply response(int code, String message, String... nameValues) {
        List<Map<String, Object>> values = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) values.add(obj("name", nameValues[i], "value", nameValues[i + 1]));
        return json(obj("code", code, "message", message, "values", values));
    }

    private Reply error(int status, String message) {
        Reply r = response(status, message);
        r.status = status;
        return r;
    }

    // ---- helpers ----

    /** Keeps a user, with its avatar path and a fresh salt and token. */
    private void addUser(User u) {
        u.image = "files/users/" + u.id + ".png";
        u.salt = randomHex(8);
        u.token = randomHex(32);
        users.put(u.id, u);
    }

    private User authorized(String id, String key) {
        User u = id == null || !id.matches("\\d+") ? null : users.get(Integer.parseInt(id));
        return u != null && u.token.equals(key) ? u : null;
    }

    private String colourOf(Wall w) {
        Colour c = w.colors.length > 0 ? colours.get(w.colors[0]) : null;
        return c != null ? c.code : "#9E9E9E";
    }

    private String url(String path) {
        return baseUrl() + path;
    }

    private byte[] png(String hex, int width, int height) {
        return pngCache.computeIfAbsent(hex + "/" + width + "x" + height, key -> {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(hex.startsWith("#") ? hex : "#" + hex));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static String size(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        secureRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static boolean is(List<String> seg, String... pattern) {
        if (seg.size() != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) if (!pattern[i].equals("*") && !pattern[i].equals(seg.get(i))) return false;
        return true;
    }

    private static int num(String s) {
        return s != null && s.matches("-?\\d+") ? Integer.parseInt(s) : Integer.MIN_VALUE;
    }

    private static boolean contains(int[] ids, int id) {
        for (int x : ids) if (x == id) return true;
        return false;
    }

    /** "_4_9" -> [4, 9] */
    private static int[] ids(String joined) {
        return Arrays.stream(joined.split("_")).filter(s -> s.matches("\\d+")).mapToInt(Integer::parseInt).toArray();
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A text part's value; parts sent as JSON (Retrofit's Gson converter) are decoded from JSON. */
    private static String text(Part part) {
        if (part == null) return "";
        String s = new String(part.data, StandardCharsets.UTF_8);
        return part.type != null && part.type.startsWith("application/json") ? GSON.fromJson(s, String.class) : s;
    }

    private static Map<String, Part> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0) break;
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.type = line.substring("content-type:".length()).trim();
                }
            }
            if (part.name != null) parts.put(part.name, part);
            pos = next;
        }
        return parts;
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- state records (also the shape of seed.json) ----

    static class Seed {
        List<Colour> colors = new ArrayList<>();
        List<Sec> sections = new ArrayList<>();
        List<Cat> categories = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<int[]> follows = new ArrayList<>();
        List<Wall> wallpapers = new ArrayList<>();
        Generate generate = new Generate();
        List<Slide> slides = new ArrayList<>();
        List<Cmt> comments = new ArrayList<>();
        List<Rating> ratings = new ArrayList<>();
    }

    static class Generate {
        int count;
        String[] adjectives = {"Plain"};
        String[] nouns = {"Wallpaper"};
        double startHoursAgo;
        double hoursApart = 1;
        int maxDownloads = 1000;
        int premiumEvery = Integer.MAX_VALUE;
        long randomSeed;
    }

    static class Colour {
        int id;
        String title;
        String code;
    }

    static class Sec {
        int id;
        String title;
        String color;
    }

    static class Cat {
        int id;
        String title;
        int section;
        String color;
    }

    static class User {
        int id;
        String name;
        String username;
        String type = "";
        String color;
        boolean trusted;
        transient String image;
        transient String salt;
        transient String token;
    }

    static class Wall {
        int id;
        String title;
        int user;
        int[] colors = new int[0];
        int[] categories = new int[0];
        int downloads;
        boolean premium;
        boolean comment = true;
        boolean review;
        double hoursAgo;
        String extension = "png";
        /** Uploaded file name under files/uploads/, null for a seeded wallpaper. */
        transient String file;
        transient String resolution = "";
        transient long created;
    }

    static class Slide {
        String title;
        String type;
        int wallpaper;
        int category;
    }

    static class Cmt {
        int wallpaper;
        int user;
        String text;
        double hoursAgo;
        boolean enabled = true;
        transient long created;
    }

    static class Rating {
        int wallpaper;
        int user;
        float value;
    }

    static class Part {
        String name;
        String filename;
        String type;
        byte[] data;
    }

    static class Reply {
        int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
