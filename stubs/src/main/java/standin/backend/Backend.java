/*
 * Answers HTTP requests on 127.0.0.1. handle merges query and POST form fields into one map, with
 * body fields replacing query fields of the same name. It then sends /api/ and /config/ paths to
 * api for a JSON envelope, and every other path to media for tracking hits and generated images,
 * subtitles, VAST, HLS, MP4 and MP3 bytes. Pages follow the catalogue's routes, and page cuts each
 * page's widgets into parts of widgets_per_part. Sign-up runs register-otp, register-verify, then
 * register; a reset runs forgot, forgot-verify, then update-password, each step taking what the
 * step before stored in codes or verifications.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * builds every answer of ../shared/API.md from its catalogue (catalogue.json beside this class)
 * and from what it keeps in memory (users, one-time codes, support messages, connect codes,
 * beacons and tracking hits). One-time codes go to its log and its outbox, the stand-in for the
 * SMS and e-mail gateway.
 *
 * Start: java standin.backend.Backend [port] (default 8088, or -Dbackend.port).
 */
public class Backend {

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final JSONObject catalogue;
    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, String> verifications = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> supportMessages = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> beacons = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> consumed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> readMessages = Collections.synchronizedList(new ArrayList<>());
    private volatile Clock clock = Clock.systemDefaultZone();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8088);
        Backend backend = start(port);
        System.out.println("Stand-in backend on " + backend.base);
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JSONArray seeded = catalogue.optJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject user = seeded.optJSONObject(i);
            users.put(user.optString("user_id"), user);
        }
        server.createContext("/", this::handle);
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    /** Hits of a tracking pixel, /track/event. */
    public int hits(String event) {
        AtomicInteger count = hits.get(event);
        return count == null ? 0 : count.get();
    }

    /** What the stand-in gateway sent: "to: text", newest last. */
    public List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public List<Map<String, String>> supportMessages() {
        return new ArrayList<>(supportMessages);
    }

    public List<Map<String, String>> beacons() {
        return new ArrayList<>(beacons);
    }

    /** The clock that the EPG's now and next follow. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public List<Map<String, String>> consumed() {
        return new ArrayList<>(consumed);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> params = parseForm(uri.getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/api/") || path.startsWith("/config/")) {
                log(exchange.getRequestMethod() + " " + path + " " + params.get("url"));
                send(exchange, 200, "application/json", api(path, params).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                media(exchange, path);
            }
        } catch (RuntimeException | JSONException e) {
            log("error: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Text answers state their charset, so that clients do not fall back to ISO-8859-1. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        boolean text = type.startsWith("text/") || type.endsWith("json") || type.endsWith("xml") || type.endsWith("mpegurl");
        exchange.getResponseHeaders().set("Content-Type", text && !type.contains("charset") ? type + "; charset=utf-8" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void log(String line) {
        System.out.println("[backend] " + line);
    }

    private JSONObject api(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/config/server":
                return new JSONObject().put("response", new JSONObject()
                        .put("base_api_url", base + "/config/base")
                        .put("routing_api_url", base + "/api/route")
                        .put("home_page_url", base + "/")
                        .put("expiry_in_seconds", 900));
            case "/config/base":
                return new JSONObject().put("response", new JSONObject()
                        .put("expiry_in_seconds", 900)
                        .put("page_invalidation", 600)
                        .put("search_page", base + "/api/search")
                        .put("header", base + "/api/menu/header")
                        .put("footer_menu", base + "/api/menu/footer")
                        .put("side_bar", base + "/api/menu/sidebar")
                        .put("notification_track_url", base + "/api/beacon")
                        .put("profile", base + "/api/profile")
                        .put("firebase_subscribe_topics", new JSONArray().put("ott-news")));
            case "/api/route":
                return route(sitePath(p.get("url")));
            case "/api/page":
                return page(p.get("url"), 1, p);
            case "/api/page/next":
                return page(p.get("url"), Integer.parseInt(p.getOrDefault("part", "1")), p);
            case "/api/grid":
                return gridPart(p);
            case "/api/grid/tab": {
                JSONObject grid = gridWidget(p.get("type"), p.get("list"), p.getOrDefault("filter", ""), 0);
                grid.getJSONObject("data").remove("tabs");
                return success("", new JSONObject().put("title", "").put("widgets", new JSONArray().put(grid)).put("next_page_url", ""));
            }
            case "/api/menu/footer":
                return success("", new JSONObject().put("widget", widget("FooterMenu", 1, new JSONObject().put("links", links("footer")))));
            case "/api/menu/sidebar": {
                // A signed-in user gets the More menu's sign-out link in place of the sign-in link.
                JSONArray links = links("sidebar");
                JSONArray items = catalogue.optJSONArray("sidebar");
                boolean signedIn = user(p) != null;
                for (int i = 0; signedIn && i < items.length(); i++) {
                    if ("/auth".equals(items.optJSONObject(i).optString("url"))) {
                        links.put(i, linkCard(find("more", "action", "LOGOUT"), false));
                    }
                }
                return success("", new JSONObject().put("widget", widget("NavBar", 1, new JSONObject().put("links", links))));
            }
            case "/api/menu/header":
                return success("", new JSONObject().put("widget", widget("HeaderMenu", 1,
                        new JSONObject().put("hasUnreadMessage", unreadMessages() > 0))));
            case "/api/search":
                return search(p.getOrDefault("query", ""));
            case "/api/support":
                return support(p);
            case "/api/connect":
                return connect(p.getOrDefault("display_code", ""));
            case "/api/consume":
                consumed.add(p);
                return success("Done.", new JSONObject());
            case "/api/beacon":
                beacons.add(p);
                return success("", new JSONObject());
            case "/api/playlist":
                return playlist(p.getOrDefault("video_key", ""));
            case "/api/profile":
                return page(base + "/account", 1, p);
            default:
                if (path.startsWith("/api/auth/")) {
                    return auth(path.substring("/api/auth/".length()), p);
                }
                return error("Unknown endpoint " + path);
        }
    }

    private static JSONObject envelope(String type, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("response", new JSONObject().put("type", type).put("message", message).put("data", data));
    }

    private static JSONObject success(String message, JSONObject data) throws JSONException {
        return envelope("Success", message, data);
    }

    private static JSONObject error(String message) throws JSONException {
        return envelope("Error", message, new JSONObject());
    }

    // ---- nodes, cards and widgets ----

    /** The path of a site URL: a full URL of this server, or a path. */
    private static String sitePath(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        String path = URI.create(url.trim()).getPath();
        return path == null || path.isEmpty() ? "/" : path;
    }

    private JSONObject findRoute(String path) {
        JSONArray routes = catalogue.optJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.optJSONObject(i);
            String pattern = route.optString("path");
            if (pattern.equals(path) || (pattern.endsWith("/*") && path.startsWith(pattern.substring(0, pattern.length() - 1))
                    && path.length() > pattern.length() - 1)) {
                return route;
            }
        }
        return null;
    }

    private JSONObject route(String path) throws JSONException {
        JSONObject route = findRoute(path);
        if (route == null) {
            return new JSONObject().put("intent", "").put("api_url", "");
        }
        return new JSONObject().put("intent", route.optString("intent")).put("api_url", base + "/api/page");
    }

    /** A NavURL node; with its route it opens without a routing call. */
    private JSONObject nav(String path, boolean withRoute) throws JSONException {
        JSONObject node = new JSONObject().put("type", "NavURL").put("url", base + path);
        if (withRoute) {
            node.put("route", route(path));
        }
        return node;
    }

    private JSONObject dataUrl(String path) throws JSONException {
        return new JSONObject().put("type", "DataURL").put("url", base + path);
    }

    private JSONObject thumbs(String name) throws JSONException {
        JSONObject thumbs = new JSONObject();
        for (String ratio : new String[] {"16x9", "3x4"}) {
            JSONObject sizes = new JSONObject();
            for (String size : new String[] {"150", "320", "640"}) {
                sizes.put(size, base + "/img/" + name + "-" + ratio + "-" + size + ".png");
            }
            thumbs.put(ratio, sizes);
        }
        return thumbs;
    }

    private static JSONObject card(String type, int layout, JSONObject meta, JSONObject data) throws JSONException {
        return new JSONObject().put("type", type).put("layout", layout).put("meta", meta).put("data", data);
    }

    private static JSONObject widget(String type, int layout, JSONObject data) throws JSONException {
        return new JSONObject().put("type", type).put("layout", layout).put("meta", new JSONObject()).put("data", data);
    }

    private JSONObject videoData(JSONObject v, String path) throws JSONException {
        JSONObject show = find("shows", "id", v.optString("show"));
        return new JSONObject()
                .put("video_key", v.optString("key"))
                .put("video_name", v.optString("name"))
                .put("video_description", v.optString("description"))
                .put("video_publishdate", v.optString("date"))
                .put("video_publishdate_formatted", v.optString("date_formatted"))
                .put("video_show_name", show == null ? "" : show.optString("name"))
                .put("video_show_host", v.optString("host"))
                .put("video_show_producer", v.optString("producer"))
                .put("video_show_director", v.optString("director"))
                .put("video_thumbnails", thumbs(v.optString("key")))
                .put("video_url", nav(path, true));
    }

    private static JSONObject videoMeta(JSONObject v) throws JSONException {
        return new JSONObject().put("isPremiumYN", v.optBoolean("premium")).put("canShowTitleYN", true)
                .put("canShowDateYN", true).put("maxTitleLine", 2).put("imageRatio", "16x9");
    }

    private JSONObject videoCard(JSONObject v) throws JSONException {
        return card("VideoCard", 1, videoMeta(v), videoData(v, "/video/" + v.optString("key")));
    }

    private JSONObject movieCard(JSONObject m) throws JSONException {
        return card("MovieCard", 1, videoMeta(m), videoData(m, "/movie/" + m.optString("key")));
    }

    /** Carousel cards carry only the URL, so a tap goes through the routing API. */
    private JSONObject carouselCard(JSONObject v) throws JSONException {
        return card("CarouselVideoCard", 1, new JSONObject().put("imageRatio", "16x9"), new JSONObject()
                .put("video_name", v.optString("name"))
                .put("video_thumbnails", thumbs(v.optString("key")))
                .put("video_url", nav("/video/" + v.optString("key"), false)));
    }

    private JSONObject showCard(JSONObject s) throws JSONException {
        return card("ShowCard", 1, new JSONObject().put("canShowTitleYN", true).put("maxTitleLine", 2), new JSONObject()
                .put("show_name", s.optString("name"))
                .put("show_description", s.optString("description"))
                .put("videos_count", episodes(s.optString("id")).size())
                .put("show_thumbnail", thumbs(s.optString("id")))
                .put("show_url", nav("/show/" + s.optString("id"), true)));
    }

    private JSONObject channelCard(JSONObject c, String path) throws JSONException {
        return card("ChannelCard", 1, new JSONObject(), new JSONObject()
                .put("channel_name", c.optString("name"))
                .put("channel_thumbnail", thumbs(c.optString("id")))
                .put("channel_url", nav(path + c.optString("id"), true)));
    }

    private JSONArray programs(JSONObject channel) throws JSONException {
        JSONArray programs = new JSONArray();
        JSONArray epg = channel.optJSONArray("epg");
        int onAir = onAir(epg);
        for (int i = 0; i < epg.length(); i++) {
            JSONObject p = epg.optJSONObject(i);
            programs.put(new JSONObject().put("name", p.optString("name")).put("start", p.optString("start")).put("active", i == onAir));
        }
        return programs;
    }

    /**
     * The programme on air by the clock, in a day's programmes listed by start: the last that has
     * started by the time of day, or, before the first start, the day's last programme, which runs
     * on past midnight.
     */
    private int onAir(JSONArray epg) {
        String now = LocalTime.now(clock).format(DateTimeFormatter.ofPattern("HH:mm"));
        int onAir = epg.length() - 1;
        for (int i = 0; i < epg.length(); i++) {
            if (epg.optJSONObject(i).optString("start").compareTo(now) <= 0) {
                onAir = i;
            }
        }
        return onAir;
    }

    private JSONObject epgCard(JSONObject c) throws JSONException {
        return card("EpgCard", 1, new JSONObject().put("canShowEpgImage", true), new JSONObject()
                .put("epg_name", c.optString("name"))
                .put("epg_thumbnail", thumbs(c.optString("id")))
                .put("link", nav("/live/" + c.optString("id"), true))
                .put("programs", programs(c)));
    }

    private JSONObject catchupCard(JSONObject v, String type) throws JSONException {
        JSONObject data = videoData(v, "/video/" + v.optString("key"));
        return card(type, 1, videoMeta(v), data.put("epg_date", v.optString("date_formatted")).put("epg_name", v.optString("name"))
                .put("epg_thumbnail", thumbs(v.optString("key"))));
    }

    private JSONObject messageCard(JSONObject m, String type) throws JSONException {
        boolean unread = m.optBoolean("unread") && !readMessages.contains(m.optString("id"));
        return card(type, 1, new JSONObject().put("isMessageUnread", unread), new JSONObject()
                .put("subject", m.optString("subject"))
                .put("body", m.optString("body"))
                .put("time", m.optString("time"))
                .put("url", nav("/message/" + m.optString("id"), true)));
    }

    private JSONObject linkCard(JSONObject l, boolean active) throws JSONException {
        JSONObject data = new JSONObject()
                .put("title", l.optString("title"))
                .put("link", nav(l.optString("url"), true))
                .put("icon", new JSONObject().put("name", l.optString("icon")))
                .put("text_size", l.optString("text_size", "normal"));
        if (l.has("action")) {
            data.put("action_intent", new JSONObject().put("name", l.optString("action")));
        }
        return card("Link", 1, new JSONObject().put("isLinkActive", active), data);
    }

    private JSONArray links(String menu) throws JSONException {
        JSONArray links = new JSONArray();
        JSONArray items = catalogue.optJSONArray(menu);
        for (int i = 0; i < items.length(); i++) {
            links.put(linkCard(items.optJSONObject(i), false));
        }
        return links;
    }

    private JSONObject find(String list, String key, String value) {
        JSONArray items = catalogue.optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString(key).equals(value)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> all(String list) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray items = catalogue.optJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            out.add(items.optJSONObject(i));
        }
        return out;
    }

    private List<JSONObject> episodes(String showId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : all("videos")) {
            if (v.optString("show").equals(showId)) {
                out.add(v);
            }
        }
        return out;
    }

    private int unreadMessages() {
        int unread = 0;
        for (JSONObject m : all("messages")) {
            if (m.optBoolean("unread") && !readMessages.contains(m.optString("id"))) {
                unread++;
            }
        }
        return unread;
    }

    // ---- pages ----

    private JSONObject listingWidget(String type, String title, JSONArray cards) throws JSONException {
        return widget(type, 1, new JSONObject().put("title", title).put("cards", cards));
    }

    private JSONArray cards(List<JSONObject> items, String kind) throws JSONException {
        JSONArray cards = new JSONArray();
        for (JSONObject item : items) {
            switch (kind) {
                case "movie": cards.put(movieCard(item)); break;
                case "carousel": cards.put(carouselCard(item)); break;
                case "show": cards.put(showCard(item)); break;
                case "channel": cards.put(channelCard(item, "/live/")); break;
                case "station": cards.put(channelCard(item, "/radio/")); break;
                case "epg": cards.put(epgCard(item)); break;
                case "catchup": cards.put(catchupCard(item, "CatchupVideoCard")); break;
                case "message": cards.put(messageCard(item, "MessageCard")); break;
                default: cards.put(videoCard(item)); break;
            }
        }
        return cards;
    }

    /**
     * A grid widget holding the first page of a list, its next part behind data.next_url, and the
     * tabs of the list when it has any.
     */
    private JSONObject gridWidget(String type, String list, String filter, int offset) throws JSONException {
        List<JSONObject> items = filtered(list, filter);
        int size = catalogue.optJSONObject("app").optInt("page_size");
        int end = Math.min(items.size(), offset + size);
        JSONObject data = new JSONObject().put("title", "")
                .put("cards", cards(items.subList(Math.min(offset, end), end), "movies".equals(list) ? "movie" : "video"));
        if (end < items.size()) {
            data.put("next_url", dataUrl("/api/grid?type=" + type + "&list=" + list + "&filter=" + filter + "&offset=" + end));
        }
        if ("movies".equals(list) && offset == 0) {
            JSONArray tabs = new JSONArray().put(gridTab(type, "All", "", filter.isEmpty()));
            for (JSONObject genre : all("genres")) {
                tabs.put(gridTab(type, genre.optString("name"), genre.optString("key"), genre.optString("key").equals(filter)));
            }
            data.put("tabs", tabs);
        }
        return widget(type, 1, data);
    }

    /** A grid tab: a Link card whose DataURL answers with a page holding the tab's grid. */
    private JSONObject gridTab(String type, String title, String filter, boolean active) throws JSONException {
        return new JSONObject().put("link", card("Link", 1, new JSONObject().put("isLinkActive", active), new JSONObject().put("title", title)
                .put("link", dataUrl("/api/grid/tab?type=" + type + "&list=movies&filter=" + filter + "&offset=0"))));
    }

    private List<JSONObject> filtered(String list, String filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : all(list)) {
            if (filter.isEmpty() || item.optString("genre").equals(filter)) {
                out.add(item);
            }
        }
        return out;
    }

    private JSONObject gridPart(Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("type", "VideoGridListing");
        JSONObject grid = gridWidget(type, p.getOrDefault("list", "videos"), p.getOrDefault("filter", ""),
                Integer.parseInt(p.getOrDefault("offset", "0")));
        return new JSONObject().put("response", new JSONObject().put("type", type).put("data", grid.getJSONObject("data")));
    }

    private JSONObject user(Map<String, String> p) {
        String id = p.get("user_id");
        return id == null ? null : users.get(id);
    }

    private static JSONObject userNode(JSONObject u) throws JSONException {
        return new JSONObject().put("data", new JSONObject()
                .put("user_id", u.optString("user_id"))
                .put("user_name", u.optString("user_name"))
                .put("user_email", u.optString("user_email"))
                .put("user_phone", u.optString("user_phone")));
    }

    private JSONObject detailsWidget(String type, JSONObject videoCard, JSONObject meta) throws JSONException {
        return widget(type, 1, new JSONObject()
                .put("title", videoCard.getJSONObject("data").optString("video_name"))
                .put("video", videoCard)
                .put("actions", new JSONObject().put("feedback", nav("/support", true)))
                .put("meta", meta));
    }

    /** A live channel or a radio station as the video its player loads. */
    private JSONObject streamDetails(String type, JSONObject c, String path) throws JSONException {
        JSONObject v = new JSONObject().put("key", c.optString("id")).put("name", c.optString("name"))
                .put("description", c.optString("description", c.optString("name")));
        JSONObject video = card("VideoCard", 1, videoMeta(v), videoData(v, path + c.optString("id")));
        JSONObject details = detailsWidget(type, video, new JSONObject()
                .put("channel_logo", base + "/img/" + c.optString("id") + "-logo.png")
                .put("contact_phone", c.optString("phone"))
                .put("website_url", c.optString("web")));
        JSONArray epg = c.optJSONArray("epg");
        JSONObject epgDetails = new JSONObject();
        int onAir = onAir(epg);
        for (int i = 0; i < 2 && i < epg.length(); i++) {
            JSONObject programme = new JSONObject(epg.optJSONObject((onAir + i) % epg.length()).toString()).put("url", base + path + c.optString("id"));
            epgDetails.put(i == 0 ? "now" : "next", programme);
        }
        details.getJSONObject("data").put("epg_details", epgDetails);
        return details;
    }

    private JSONObject authWidget(String type, JSONObject data, boolean otp) throws JSONException {
        JSONObject widget = widget(type, 1, data);
        widget.getJSONObject("meta").put("isOTPEnabledYN", otp);
        return widget;
    }

    private JSONArray countries() {
        return catalogue.optJSONArray("countries");
    }

    /**
     * Part `part` of the page at a site URL: its widgets, widgets_per_part at a time, with the next
     * part behind next_page_url.
     */
    private JSONObject page(String url, int part, Map<String, String> p) throws JSONException {
        String path = sitePath(url);
        JSONObject route = findRoute(path);
        if (route == null) {
            return error("No page at " + url);
        }
        String key = path.substring(path.lastIndexOf('/') + 1);
        JSONObject data = new JSONObject().put("title", "");
        JSONArray widgets = new JSONArray();
        switch (route.optString("page")) {
            case "home":
                data.put("title", "Home");
                widgets.put(widget("VideoCarousel", 1, new JSONObject().put("cards", cards(all("videos"), "carousel"))));
                widgets.put(listingWidget("MovieHorizontalListing", "Movies", cards(all("movies"), "movie")));
                widgets.put(listingWidget("VideoHorizontalListing", "Latest videos", cards(all("videos"), "video")));
                widgets.put(listingWidget("ShowListing", "Shows", cards(all("shows"), "show")));
                widgets.put(listingWidget("ShowHorizontalListing", "More shows", cards(all("shows"), "show")));
                widgets.put(listingWidget("ChannelHorizontalListing", "Live TV", cards(all("channels"), "channel")));
                widgets.put(listingWidget("ChannelHorizontalListing", "Radio", cards(all("stations"), "station")));
                break;
            case "movies":
                data.put("title", "Movies");
                widgets.put(gridWidget("MovieGridListing", "movies", "", 0));
                break;
            case "videos":
                data.put("title", "Videos");
                widgets.put(gridWidget("VideoGridListing", "videos", "", 0));
                break;
            case "shows": {
                data.put("title", "Shows");
                JSONArray cards = new JSONArray().put(card("Title", 1, new JSONObject(), new JSONObject().put("title", "All shows")));
                for (JSONObject show : all("shows")) {
                    cards.put(showCard(show));
                }
                widgets.put(listingWidget("ShowVerticalListing", "Shows", cards));
                break;
            }
            case "show": {
                JSONObject show = find("shows", "id", key);
                if (show == null) {
                    return error("No show " + key);
                }
                data.put("title", show.optString("name"));
                widgets.put(listingWidget("VideoVerticalListing", show.optString("description"), cards(episodes(key), "video")));
                break;
            }
            case "schedule":
                data.put("title", "Catch up");
                widgets.put(listingWidget("CatchupVerticalListing", "Catch up", cards(all("videos"), "catchup")));
                break;
            case "legal": {
                data.put("title", "Legal");
                JSONArray links = new JSONArray();
                for (JSONObject item : all("more")) {
                    if ("small".equals(item.optString("text_size"))) {
                        links.put(linkCard(item, false));
                    }
                }
                widgets.put(widget("LoadMore", 1, new JSONObject().put("title", "Legal").put("cards", links)));
                break;
            }
            case "show-tabs":
                data.put("title", "Shows");
                widgets.put(widget("Menu", 1, new JSONObject().put("links", new JSONArray()
                        .put(linkCard(new JSONObject().put("title", "All shows").put("url", "/shows"), true)))));
                break;
            case "browse": {
                data.put("title", "Browse");
                String[][] tabs = {{"Featured", "/browse/home"}, {"Movies", "/browse/movies"}, {"Shows", "/browse/shows"}, {"Live", "/epg"}};
                JSONArray links = new JSONArray();
                for (int i = 0; i < tabs.length; i++) {
                    links.put(linkCard(new JSONObject().put("title", tabs[i][0]).put("url", tabs[i][1]), i == 0));
                }
                widgets.put(widget("Menu", 1, new JSONObject().put("links", links)));
                break;
            }
            case "epg":
                data.put("title", "Live TV");
                widgets.put(listingWidget("EpgVerticalListing", "Now on", cards(all("channels"), "epg")));
                break;
            case "video":
            case "movie": {
                boolean movie = "movie".equals(route.optString("page"));
                JSONObject v = find(movie ? "movies" : "videos", "key", key);
                if (v == null) {
                    return error("No video " + key);
                }
                data.put("title", v.optString("name"));
                widgets.put(detailsWidget("VideoDetails", movie ? movieCard(v) : videoCard(v), new JSONObject()));
                widgets.put(listingWidget(movie ? "MovieHorizontalListing" : "VideoHorizontalListing", "More to watch",
                        cards(all(movie ? "movies" : "videos"), movie ? "movie" : "video")));
                break;
            }
            case "live":
            case "radio": {
                boolean radio = "radio".equals(route.optString("page"));
                JSONObject c = find(radio ? "stations" : "channels", "id", key);
                if (c == null) {
                    return error("No channel " + key);
                }
                data.put("title", c.optString("name"));
                widgets.put(streamDetails(radio ? "RadioDetails" : "LiveVideoDetails", c, radio ? "/radio/" : "/live/"));
                widgets.put(listingWidget("ChannelHorizontalListing", radio ? "Radio" : "Live TV",
                        cards(all(radio ? "stations" : "channels"), radio ? "station" : "channel")));
                break;
            }
            case "search": {
                data.put("title", "Search");
                JSONObject search = catalogue.optJSONObject("search");
                widgets.put(widget("SearchForm", 1, new JSONObject()
                        .put("most_watched", search.optJSONArray("most_watched"))
                        .put("most_recent", search.optJSONArray("most_recent"))));
                break;
            }
            case "support": {
                data.put("title", "Support");
                JSONObject u = user(p);
                widgets.put(widget("SupportForm", 1, new JSONObject().put("actionURL", dataUrl("/api/support"))
                        .put("user_details", u == null ? new JSONObject() : userNode(u))));
                break;
            }
            case "auth":
                data.put("title", "Welcome").put("background_image_portrait", base + "/img/auth-bg-3x4-640.png");
                widgets.put(widget("AuthCallOut", 1, new JSONObject()
                        .put("loginURL", nav("/login", true))
                        .put("registerURL", nav("/register", true))
                        .put("exploreURL", nav("/", true))));
                widgets.getJSONObject(0).getJSONObject("meta").put("showExploreLinkYN", true);
                break;
            case "login":
                data.put("title", "Sign in").put("background_image_portrait", base + "/img/auth-bg-3x4-640.png");
                widgets.put(widget("LoginForm", 1, new JSONObject()
                        .put("actionURL", dataUrl("/api/auth/login"))
                        .put("socialLogin", dataUrl("/api/auth/social"))
                        .put("forgotPasswordPageURL", nav("/forgot-password", true))
                        .put("registerPageURL", nav("/register", true))));
                break;
            case "register":
                data.put("title", "Create account").put("background_image_portrait", base + "/img/auth-bg-3x4-640.png");
                widgets.put(authWidget("RegisterForm", new JSONObject()
                        .put("actionURL", dataUrl("/api/auth/register"))
                        .put("getMobileOTPCode", dataUrl("/api/auth/register-otp"))
                        .put("verifyMobileOTPCode", dataUrl("/api/auth/register-verify"))
                        .put("privacyText", "I accept the <a href=\"" + base + "/terms\">terms</a> and the <a href=\"" + base + "/privacy\">privacy policy</a>.")
                        .put("countryList", countries()), true));
                break;
            case "forgot":
                data.put("title", "Forgot password").put("background_image_portrait", base + "/img/auth-bg-3x4-640.png");
                widgets.put(authWidget("ForgotPasswordForm", new JSONObject()
                        .put("actionURL", dataUrl("/api/auth/forgot"))
                        .put("verifyOTPURL", dataUrl("/api/auth/forgot-verify"))
                        .put("updatePasswordURL", dataUrl("/api/auth/update-password"))
                        .put("loginPageURL", nav("/login", true))
                        .put("registerPageURL", nav("/register", true))
                        .put("countryList", countries()), true));
                break;
            case "profile": {
                JSONObject u = user(p);
                if (u == null) {
                    return error("Please sign in.");
                }
                data.put("title", "My account");
                widgets.put(widget("UserProfile", 1, new JSONObject().put("user", userNode(u))
                        .put("changePasswordURL", dataUrl("/api/auth/change-password"))));
                break;
            }
            case "messages":
                data.put("title", "Messages");
                widgets.put(listingWidget("MessageVerticalListing", "Messages", cards(all("messages"), "message")));
                break;
            case "message": {
                JSONObject m = find("messages", "id", key);
                if (m == null) {
                    return error("No message " + key);
                }
                readMessages.add(key);
                data.put("title", m.optString("subject"));
                widgets.put(widget("MessageDetails", 1, new JSONObject().put("message", messageCard(m, "MessageDetailsCard"))));
                break;
            }
            case "more":
                data.put("title", "More");
                widgets.put(widget("LoadMore", 1, new JSONObject().put("title", "More").put("cards", links("more"))));
                break;
            case "settings":
                data.put("title", "Settings");
                break;
            case "static": {
                JSONObject text = catalogue.optJSONObject("static").optJSONObject(path);
                data.put("title", text.optString("title"));
                widgets.put(widget("MessageWidget", 1, new JSONObject().put("title", text.optString("title"))
                        .put("message", text.optString("message"))));
                break;
            }
            case "connect":
                data.put("title", "Connect a TV");
                widgets.put(widget("DeviceConnect", 1, new JSONObject().put("title", "Enter the code on your TV")
                        .put("actionURL", dataUrl("/api/connect"))));
                break;
            case "launch":
                data.put("title", "");
                widgets.put(widget("Launch", 1, new JSONObject().put("screenData", launchScreen())));
                break;
            case "web":
                data.put("title", "Help");
                widgets.put(widget("WebView", 1, new JSONObject().put("pageUrl", base + "/terms").put("close_text", "Close")));
                widgets.getJSONObject(0).put("meta", new JSONObject().put("displayHeaderYN", true).put("displayFooterYN", false)
                        .put("canShowBackNavYN", true).put("canShowTitleYN", true));
                break;
            default:
                return error("No page at " + url);
        }
        int perPart = catalogue.optJSONObject("app").optInt("widgets_per_part");
        JSONArray partWidgets = new JSONArray();
        for (int i = (part - 1) * perPart; i < Math.min(widgets.length(), part * perPart); i++) {
            partWidgets.put(widgets.get(i));
        }
        boolean more = widgets.length() > part * perPart;
        data.put("widgets", partWidgets).put("next_page_url", more
                ? base + "/api/page/next?part=" + (part + 1) + "&url=" + URLEncoder.encode(base + path, StandardCharsets.UTF_8) : "");
        return success("", data);
    }

    private JSONArray launchScreen() throws JSONException {
        JSONArray screen = new JSONArray();
        for (JSONObject node : all("launch")) {
            JSONObject out = new JSONObject(node.toString());
            if ("Logo".equals(node.optString("type"))) {
                out.put("url", base + "/img/logo.png");
            }
            if ("data".equals(node.optString("action"))) {
                out.put("actionURL", dataUrl("/api/consume")).put("successActionURL", nav("/", true));
            } else if ("nav".equals(node.optString("action"))) {
                out.put("actionURL", nav(node.optString("url"), true));
            }
            screen.put(out);
        }
        return screen;
    }

    // ---- search, support, connect ----

    private JSONObject search(String query) throws JSONException {
        String q = query.trim().toLowerCase(Locale.ROOT);
        JSONArray widgets = new JSONArray();
        if (!q.isEmpty()) {
            JSONArray found = new JSONArray();
            for (JSONObject v : all("videos")) {
                if (matches(v, q)) {
                    found.put(videoCard(v));
                }
            }
            for (JSONObject m : all("movies")) {
                if (matches(m, q)) {
                    found.put(movieCard(m));
                }
            }
            if (found.length() > 0) {
                widgets.put(listingWidget("VideoGridListing", "Results for " + query.trim(), found));
            }
        }
        return success("", new JSONObject().put("title", "Search").put("widgets", widgets).put("next_page_url", ""));
    }

    private static boolean matches(JSONObject item, String q) {
        return item.optString("name").toLowerCase(Locale.ROOT).contains(q)
                || item.optString("description").toLowerCase(Locale.ROOT).contains(q);
    }

    private JSONObject support(Map<String, String> p) throws JSONException {
        for (String field : new String[] {"name", "email", "subject", "message"}) {
            if (p.getOrDefault(field, "").trim().isEmpty()) {
                return error("Please enter your " + field + ".");
            }
        }
        supportMessages.add(p);
        return success("Thank you. We will get back to you soon.", new JSONObject());
    }

    private JSONObject connect(String code) throws JSONException {
        JSONArray known = catalogue.optJSONArray("connect_codes");
        for (int i = 0; i < known.length(); i++) {
            if (known.optString(i).equalsIgnoreCase(code.trim())) {
                return success("Your TV is connected.", new JSONObject());
            }
        }
        return error("That code is not valid. Check the code on your TV.");
    }

    // ---- accounts ----

    private JSONObject userByEmailOrPhone(String email, String phone) {
        for (JSONObject u : users.values()) {
            if ((!email.isEmpty() && u.optString("user_email").equalsIgnoreCase(email))
                    || (!phone.isEmpty() && u.optString("user_phone").equals(phone))) {
                return u;
            }
        }
        return null;
    }

    /** Makes a random code for `to`, sends it through the stand-in gateway and keeps it. */
    private void sendCode(String to) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(to, new String[] {code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
        outbox.add(to + ": " + code);
        log("one-time code for " + to + ": " + code);
    }

    /** A code is good once, and only until it goes stale. */
    private boolean checkCode(String to, String code) {
        String[] sent = codes.get(to);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    private JSONObject signedIn(String message, JSONObject u) throws JSONException {
        return success(message, new JSONObject().put("user", userNode(u)));
    }

    private JSONObject auth(String action, Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "").trim();
        String phone = p.getOrDefault("phone", "").trim();
        String password = p.getOrDefault("password", "");
        switch (action) {
            case "login": {
                JSONObject u = userByEmailOrPhone(email, "");
                if (u == null || !u.optString("password").equals(password)) {
                    return error("The e-mail or password is not right.");
                }
                return signedIn("Welcome back.", u);
            }
            case "social": {
                String type = p.getOrDefault("type", "");
                JSONObject account = new JSONObject(p.getOrDefault("data", "{}"));
                String identity = type + ":" + account.optString("id", account.optString("email"));
                for (JSONObject u : users.values()) {
                    if (identity.equals(u.optString("identity"))) {
                        return signedIn("Welcome back.", u);
                    }
                }
                if (type.isEmpty() || identity.endsWith(":")) {
                    return error("The sign-in was not completed.");
                }
                JSONObject u = newUser(account.optString("name"), account.optString("email"), "", "", "");
                u.put("identity", identity);
                return signedIn("Welcome.", u);
            }
            case "register-otp":
                if (userByEmailOrPhone(email, phone) != null) {
                    return error("An account with this e-mail or phone exists already.");
                }
                sendCode(p.getOrDefault("dial_code", "") + phone);
                return success("A code has been sent to your phone.", new JSONObject());
            case "register-verify":
                if (!checkCode(p.getOrDefault("dial_code", "") + phone, p.getOrDefault("verification_code", ""))) {
                    return error("The code is not right, or it has expired.");
                }
                verifications.put(p.getOrDefault("dial_code", "") + phone, p.getOrDefault("verification_code", ""));
                return success("Your phone is verified.", new JSONObject());
            case "register": {
                if (email.isEmpty() || password.isEmpty()) {
                    return error("Please enter your e-mail and a password.");
                }
                if (userByEmailOrPhone(email, phone) != null) {
                    return error("An account with this e-mail or phone exists already.");
                }
                String verified = verifications.remove(p.getOrDefault("dial_code", "") + phone);
                if (!phone.isEmpty() && (verified == null || !verified.equals(p.getOrDefault("verification_code", "")))) {
                    return error("Please verify your phone first.");
                }
                JSONObject u = newUser(p.getOrDefault("name", ""), email, phone, p.getOrDefault("dial_code", ""), password);
                return signedIn("Your account is ready.", u);
            }
            case "forgot": {
                JSONObject u = userByEmailOrPhone(email, phone);
                if (u == null) {
                    return error("No account has this e-mail or phone.");
                }
                sendCode(u.optString("user_id"));
                return success("A code has been sent to your e-mail and phone.", new JSONObject());
            }
            case "forgot-verify": {
                JSONObject u = userByEmailOrPhone(email, phone);
                if (u == null || !checkCode(u.optString("user_id"), p.getOrDefault("verification_code", ""))) {
                    return error("The code is not right, or it has expired.");
                }
                String id = Long.toHexString(random.nextLong());
                verifications.put(id, u.optString("user_id"));
                return success("Code verified. Choose a new password.", new JSONObject().put("verification_id", id));
            }
            case "update-password": {
                String userId = verifications.remove(p.getOrDefault("verification_id", ""));
                if (userId == null || password.isEmpty()) {
                    return error("The password could not be changed. Start again.");
                }
                users.get(userId).put("password", password);
                return success("Your password has been changed. Please sign in.", new JSONObject());
            }
            case "change-password": {
                JSONObject u = user(p);
                if (u == null) {
                    return error("Please sign in.");
                }
                if (!u.optString("password").equals(password)) {
                    return error("The old password is not right.");
                }
                if (p.getOrDefault("new_password", "").isEmpty()) {
                    return error("Please enter a new password.");
                }
                u.put("password", p.get("new_password"));
                return success("Your password has been changed.", new JSONObject());
            }
            default:
                return error("Unknown action " + action);
        }
    }

    private JSONObject newUser(String name, String email, String phone, String dialCode, String password) throws JSONException {
        JSONObject u = new JSONObject().put("user_id", String.valueOf(1000 + users.size() + 1)).put("user_name", name)
                .put("user_email", email).put("user_phone", phone).put("dial_code", dialCode).put("password", password);
        users.put(u.optString("user_id"), u);
        return u;
    }

    // ---- player ----

    /** The video, movie, channel or station that a player key names, or null. */
    private JSONObject playable(String key) {
        JSONObject v = find("videos", "key", key);
        if (v == null) {
            v = find("movies", "key", key);
        }
        if (v == null) {
            v = find("channels", "id", key);
        }
        if (v == null) {
            v = find("stations", "id", key);
        }
        return v;
    }

    private JSONObject playlist(String key) throws JSONException {
        JSONObject v = playable(key);
        if (v == null) {
            return error("No video " + key);
        }
        // Videos and movies have a key; channels and stations an id.
        String type = v.has("key") ? "video" : find("stations", "id", key) != null ? "radio" : "live";
        String id = v.optString("key", v.optString("id"));
        JSONObject tracking = new JSONObject();
        for (String event : new String[] {"userinfogif", "first_play", "play", "pause", "radio_track"}) {
            tracking.put(event, base + "/track/" + event);
        }
        JSONObject item = new JSONObject()
                .put("playlist_id", "pl-" + id)
                .put("video_id", id)
                .put("video_key", id)
                .put("title", v.optString("name"))
                .put("description", v.optString("description"))
                .put("category", type)
                .put("keywords", v.optString("genre", type))
                .put("poster_url", base + "/img/" + id + "-16x9-640.png")
                .put("package_name", "Earth")
                .put("channel_name", "live".equals(type) || "radio".equals(type) ? v.optString("name") : "Earth")
                .put("stream_type", "video".equals(type) ? "vod" : "live")
                .put("playback_type", "radio".equals(type) ? "audio" : "video")
                .put("duration", "video".equals(type) ? 95 : 0)
                .put("ratio", new JSONObject().put("width", 16).put("height", 9))
                .put("track_count", 1)
                .put("player_params", new JSONObject().put("auto_play", v.has("genre") ? false : true)
                        .put("play_tracking_url", base + "/track/play"))
                .put("tracking", tracking)
                .put("ads", new JSONArray());
        switch (type) {
            case "live":
                item.put("mime_type", "application/x-mpegURL").put("media_url", base + "/hls/" + id + "/master.m3u8");
                break;
            case "radio":
                item.put("mime_type", "audio/mpeg").put("media_url", base + "/media/" + id + ".mp3");
                break;
            default:
                item.put("mime_type", "video/mp4").put("media_url", base + "/media/" + id + ".mp4");
        }
        if (!"radio".equals(type)) {
            item.put("subtitles", new JSONArray()
                    .put(new JSONObject().put("code", "en").put("language", "English").put("file", base + "/subs/" + id + ".en.srt"))
                    .put(new JSONObject().put("code", "fr").put("language", "Français").put("file", base + "/subs/" + id + ".fr.srt")))
                    .put("default_subtitle", "en");
        } else {
            item.put("subtitles", new JSONArray()).put("default_subtitle", "");
        }
        if (v.has("ads")) {
            item.getJSONArray("ads").put(new JSONObject().put("ad_tag", base + ("ima".equals(v.optString("ads")) ? "/vast/ima.xml" : "/vast/wrapper.xml")));
        }
        return success("", new JSONObject().put("item", item));
    }

    // ---- GET: media, playlists, subtitles, VAST, images, tracking ----

    private void media(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/track/")) {
            hits.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
            log("track " + name);
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/") && name.endsWith(".png")) {
            send(exchange, 200, "image/png", png(name));
        } else if (path.startsWith("/subs/") && name.endsWith(".srt")) {
            send(exchange, 200, "text/plain; charset=utf-8", srt(name).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/vast/wrapper.xml") || path.equals("/vast/inline.xml") || path.equals("/vast/ima.xml")) {
            send(exchange, 200, "application/xml", vast(name).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/hls/")) {
            hls(exchange, path);
        } else if (path.startsWith("/media/") && name.endsWith(".mp4")) {
            send(exchange, 200, "video/mp4", mp4());
        } else if (path.startsWith("/media/") && name.endsWith(".mp3")) {
            send(exchange, 200, "audio/mpeg", mp3());
        } else if (findRoute(path) != null) {
            String text = "<html><body><h1>" + path + "</h1></body></html>";
            send(exchange, 200, "text/html", text.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One solid colour per name: posters, thumbnails, logos and backgrounds. */
    private static byte[] png(String name) throws IOException {
        int width = name.contains("3x4") ? 48 : (name.contains("logo") ? 32 : 64);
        int height = name.contains("3x4") ? 64 : (name.contains("logo") ? 32 : 36);
        String subject = name.replaceAll("-(16x9|3x4).*", "");
        Color colour = Color.getHSBColor((subject.hashCode() & 0xff) / 255f, 0.55f, 0.75f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String srt(String name) {
        String[] parts = name.split("\\.");
        JSONObject v = playable(parts[0]);
        String title = v != null ? v.optString("name") : parts[0];
        boolean french = name.endsWith(".fr.srt");
        return "1\n00:00:01,000 --> 00:00:04,000\n" + (french ? "Bonjour : " : "Hello: ") + title + "\n\n"
                + "2\n00:00:05,000 --> 00:00:08,000\n" + (french ? "Bon visionnage." : "Enjoy the show.") + "\n";
    }

    /**
     * A wrapper that leads to the inline ad, the inline ad (skippable after 5 s, with a
     * click-through), or an ad for the IMA plugin.
     */
    private String vast(String name) {
        if ("ima.xml".equals(name)) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"ima-1\"><InLine>"
                    + "<AdSystem>GoogleIMA</AdSystem><AdTitle>Mountain Gear</AdTitle>"
                    + "<Impression><![CDATA[" + base + "/track/ima-impression]]></Impression>"
                    + "<Creatives><Creative><Linear><Duration>00:00:10</Duration><MediaFiles>"
                    + "<MediaFile delivery=\"progressive\" type=\"application/vnd.jalnelin-googleima\"><![CDATA["
                    + base + "/media/ad-gear.mp4]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>\n";
        }
        if ("wrapper.xml".equals(name)) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"wrap-1\"><Wrapper>"
                    + "<AdSystem>Earth Ads</AdSystem><VASTAdTagURI><![CDATA[" + base + "/vast/inline.xml]]></VASTAdTagURI>"
                    + "<Impression><![CDATA[" + base + "/track/wrapper-impression]]></Impression>"
                    + "<Creatives><Creative><Linear><TrackingEvents>"
                    + "<Tracking event=\"start\"><![CDATA[" + base + "/track/wrapper-start]]></Tracking>"
                    + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>\n";
        }
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "pause", "resume"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(base).append("/track/ad-").append(event)
                    .append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"><Ad id=\"ad-1\"><InLine>"
                + "<AdSystem>Earth Ads</AdSystem><AdTitle>Harbour Cafe</AdTitle>"
                + "<Impression><![CDATA[" + base + "/track/ad-impression]]></Impression>"
                + "<Error><![CDATA[" + base + "/track/ad-error]]></Error>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:15</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "/cafe]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + base + "/track/ad-click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA["
                + base + "/media/ad-cafe.mp4]]></MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>\n";
    }

    /** An HLS master playlist with two variants, their live media playlists and their segments. */
    private void hls(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        String type = "application/vnd.apple.mpegurl";
        if (parts.length == 4 && parts[3].equals("master.m3u8")) {
            String master = "#EXTM3U\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42e01e,mp4a.40.2\"\nlow/index.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\"\nhigh/index.m3u8\n";
            send(exchange, 200, type, master.getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 5 && parts[4].equals("index.m3u8")) {
            long sequence = System.currentTimeMillis() / 6000;
            StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:")
                    .append(sequence).append('\n');
            for (long s = sequence; s < sequence + 3; s++) {
                media.append("#EXTINF:6.0,\nseg").append(s).append(".ts\n");
            }
            send(exchange, 200, type, media.toString().getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 5 && parts[4].endsWith(".ts")) {
            byte[] segment = new byte[188 * 8];
            for (int i = 0; i < segment.length; i += 188) {
                segment[i] = 0x47;
                segment[i + 1] = 0x1f;
                segment[i + 2] = (byte) 0xff;
                segment[i + 3] = 0x10;
            }
            send(exchange, 200, "video/mp2t", segment);
        } else {
            send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The smallest MP4: a file-type box alone. */
    private static byte[] mp4() {
        return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    /** MPEG audio frame headers with silent frames. */
    private static byte[] mp3() {
        byte[] audio = new byte[417 * 4];
        for (int i = 0; i < audio.length; i += 417) {
            audio[i] = (byte) 0xff;
            audio[i + 1] = (byte) 0xfb;
            audio[i + 2] = (byte) 0x90;
            audio[i + 3] = 0x64;
        }
        return audio;
    }
}
