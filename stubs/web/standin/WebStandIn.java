// Stand-in for the app's web services (beatmap listings, mirror, osu! API and pages, avatars and thumbnails),
// for tests and the start command. It answers from stubs/web/webdata.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.Data.*;


/**
 * Serves made-up answers for the beatmap listing, mirror, osu! API, osu! page, avatar and
 * thumbnail hosts from one loopback HTTP server on a free port. start loads Data, starts the
 * server and stores its port in a system property, so later calls reuse that server. route
 * installs a default ProxySelector that sends only the hosts in HOSTS to the server, and turns
 * https URLs into plain http ones so that those requests can go through the proxy. handle picks
 * the answer from the request's host and path, builds it from Data, and gives 404 for anything
 * else.
 */
public final class WebStandIn {

    static final List<String> HOSTS = List.of("bloodcat.com", "loli.al", "osu.ppy.sh", "a.ppy.sh", "b.ppy.sh");
    static final String[] MODE_NAMES = {"osu!", "Taiko", "Catch the Beat", "osu!mania"};
    static final int LIST_PAGE = 20, PROFILE_PAGE = 5, RANKING_PAGE = 5;
    static final Comparator<Beatmapset> NEWEST = Comparator.comparingLong(s -> -s.date);
    static Data data;

    public static void main(String[] args) throws InterruptedException {
        System.out.println("web stand-in on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM, whatever the class loader, and routes the services' hosts to it. */
    public static int start() {
        synchronized (System.getProperties()) {
            String known = System.getProperty("standin.port");
            if (known != null) return Integer.parseInt(known);
            try {
                data = Data.load(Paths.get("stubs/web/webdata.txt"));
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", WebStandIn::handle);
                server.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread thread = new Thread(task, "web-stand-in");
                    thread.setDaemon(true);
                    return thread;
                }));
                // Started from a daemon thread, so that the server's own thread is a daemon too.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                int port = server.getAddress().getPort();
                route(port);
                System.setProperty("standin.port", String.valueOf(port));
                return port;
            } catch (Exception e) {
                throw new IllegalStateException("web stand-in did not start", e);
            }
        }
    }

    private static void route(int port) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
                return List.of(HOSTS.contains(host) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
            }
        });
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            String route = host.toLowerCase(Locale.ROOT) + uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            Matcher m;
            if ((m = match("bloodcat\\.com/osu/m/(\\d+)", route)) != null) download(ex, m.group(1));
            else if (route.equals("bloodcat.com/osu/")) json(ex, bloodcat(q));
            else if (route.equals("bloodcat.com/osu/popular.php")) json(ex, popular());
            else if ((m = match("loli\\.al/mirror/(home|hot|search)/(\\d+)\\.json", route)) != null)
                json(ex, mirror(m.group(1), number(m.group(2), 0), q.getOrDefault("keyword", "")));
            else if ((m = match("loli\\.al/mirror/download/(\\d+)/[^/]+", route)) != null) download(ex, m.group(1));
            else if (route.equals("osu.ppy.sh/api/get_beatmaps")) json(ex, beatmaps(q));
            else if (route.equals("osu.ppy.sh/api/get_user")) json(ex, user(q));
            else if (route.equals("osu.ppy.sh/api/get_scores")) json(ex, scores(q));
            else if (route.equals("osu.ppy.sh/pages/include/profile-leader.php")) html(ex, leader(q));
            else if (route.matches("osu\\.ppy\\.sh/p/pp/?")) html(ex, ranking(q));
            else if ((m = match("a\\.ppy\\.sh/(\\d+)_\\d*\\.png", route)) != null && data.playerById.containsKey(number(m.group(1), 0)))
                send(ex, 200, "image/png", Blobs.png(number(m.group(1), 0), 32, 32));
            else if ((m = match("b\\.ppy\\.sh/thumb/(\\d+)l\\.jpg", route)) != null && data.setById.containsKey(number(m.group(1), 0)))
                send(ex, 200, "image/png", Blobs.png(number(m.group(1), 0), 80, 60));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        } finally {
            ex.close();
        }
    }

    // bloodcat.com

    private static Map<String, Object> bloodcat(Map<String, String> q) {
        String text = q.getOrDefault("q", "").trim(), how = q.getOrDefault("m", "");
        int mode = code(q.get("c"), "0 1 2 3"), genre = code(q.get("g"), "0 1 2 3 4 5 6 8 9"), status = code(q.get("d"), "0 3 6 7 8");
        List<Beatmapset> found = data.sets.stream()
                .filter(s -> mode < 0 || s.modes().indexOf(Data.MODE_LETTERS.charAt(mode)) >= 0)
                .filter(s -> genre < 0 || s.genre == genre)
                .filter(s -> status < 0 || s.status == status)
                .filter(s -> text.isEmpty() || (how.equals("s") ? String.valueOf(s.id).equals(text) : s.matches(text)))
                .sorted(NEWEST).collect(Collectors.toList());
        List<Object> items = page(found, number(q.get("p"), 1) - 1, LIST_PAGE).stream().map(WebStandIn::item).collect(Collectors.toList());
        return object("resultCount", found.size(), "results", items);
    }

    private static Map<String, Object> popular() {
        List<Object> items = data.sets.stream().sorted(Comparator.comparingInt(s -> -s.downloads))
                .limit(LIST_PAGE).map(WebStandIn::item).collect(Collectors.toList());
        return object("resultCount", items.size(), "results", items);
    }

    private static Object item(Beatmapset s) {
        Map<String, Object> item = object("id", s.id, "artist", s.artist, "creatorId", s.creatorId, "creator", s.creator,
                "title", s.title, "date", Data.formatDate(s.date, "yyyy-MM-dd'T'HH:mm:ssZ", "GMT+08:00"), "status", s.status,
                "genre", s.genre, "bpm", s.bpm, "mode", s.modes(), "downloads", s.downloads);
        if (!s.titleUnicode.isEmpty()) item.put("titleUnicode", s.titleUnicode);
        if (!s.artistUnicode.isEmpty()) item.put("artistUnicode", s.artistUnicode);
        return item;
    }

    /** The .osz of a set; the DLOPT cookie may leave out the video and the skin, a Range header asks for the tail. */
    private static void download(HttpExchange ex, String id) throws IOException {
        Beatmapset s = data.setById.get(number(id, 0));
        if (s == null) {
            send(ex, 404, "text/plain", "no such set".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie"), options = "";
        Matcher m = Pattern.compile("DLOPT=([^;]*)").matcher(cookie == null ? "" : cookie);
        if (m.find()) options = URLDecoder.decode(m.group(1), StandardCharsets.UTF_8).replace(" ", "");
        byte[] osz = Blobs.osz(s, !options.contains("\"video\":true"), !options.contains("\"skin\":true"));
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + s.fileName() + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : match("bytes=(\\d+)-", range.trim());
        if (r == null) {
            send(ex, 200, "application/octet-stream", osz);
            return;
        }
        int from = number(r.group(1), 0);
        if (from >= osz.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + osz.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (osz.length - 1) + "/" + osz.length);
        send(ex, 206, "application/octet-stream", Arrays.copyOfRange(osz, from, osz.length));
    }

    // loli.al

    private static Map<String, Object> mirror(String list, int page, String keyword) {
        Comparator<Beatmapset> order = list.equals("hot") ? Comparator.comparingInt(s -> -s.downloads) : NEWEST;
        List<Beatmapset> found = data.sets.stream().filter(s -> !list.equals("search") || s.matches(keyword))
                .sorted(order).collect(Collectors.toList());
        List<Object> items = new ArrayList<>();
        for (Beatmapset s : page(found, page - 1, LIST_PAGE)) {
            String url = "mirror/download/" + s.id + "/" + URLEncoder.encode(s.fileName(), StandardCharsets.UTF_8).replace("+", "%20");
            items.add(object("OSUSetid", s.id, "id", 1000 + data.sets.indexOf(s), "Artist", s.artist, "Source", s.source, "Mapper", s.creator,
                    "Title", s.title, "ModifyDate", Data.formatDate(s.date, "yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC"),
                    "Status", s.diffs.stream().mapToInt(d -> d.approved).max().orElse(0), "downloads", s.downloads,
                    "Background", "http://b.ppy.sh/thumb/" + s.id + "l.jpg", "Url", url));
        }
        return object("maplist", items);
    }

    // osu.ppy.sh API

    private static List<Object> beatmaps(Map<String, String> q) {
        Beatmapset s = data.setById.get(number(q.get("s"), 0));
        List<Object> list = new ArrayList<>();
        // Only s selects beatmaps here; b, u, m, since and limit are ignored, and a missing or
        // unknown s gives an empty list.
        for (Diff d : s == null ? List.<Diff>of() : s.diffs) {
            String date = apiDate(s.date);
            // json writes numbers without quotes, so ids, counts and ratings go out as JSON
            // numbers here, while the osu! API v1 sends these fields as strings.
            list.add(object("beatmap_id", d.id, "beatmapset_id", s.id, "approved", d.approved, "approved_date", date,
                    "last_update", date, "total_length", d.seconds, "hit_length", d.hitLength(), "version", d.version,
                    "artist", s.artist, "title", s.title, "creator", s.creator, "bpm", s.bpm, "source", s.source,
                    "difficultyrating", d.stars, "mode", d.mode, "diff_size", d.cs, "diff_overall", d.od,
                    "diff_approach", d.ar, "diff_drain", d.hp));
        }
        return list;
    }

    private static List<Object> user(Map<String, String> q) {
        Player p = data.playerByName(q.getOrDefault("u", ""));
        if (p == null) return List.of();
        int m = mode(q.get("m"));
        List<Score> scores = p.best(m);
        long ranked = scores.stream().mapToLong(s -> s.score).sum();
        long total = Math.max(ranked, p.totalScore[m]);
        List<Object> events = p.scores.stream().sorted(Comparator.comparingLong(s -> -s.date)).map(s -> {
            Diff d = s.diff;
            int place = s.place();
            String html = "<img src='/images/" + s.rank() + "_small.png'/> <b><a href='/u/" + p.id + "'>" + p.name
                    + "</a></b> achieved rank #" + place + " on <a href='/b/" + d.id + "?m=" + d.mode + "'>" + d.set.artist
                    + " - " + d.set.title + " [" + d.version + "]</a> (" + MODE_NAMES[d.mode] + ")";
            return object("display_html", html, "beatmap_id", d.id, "beatmapset_id", d.set.id, "date", apiDate(s.date),
                    "epicfactor", place == 1 ? 2 : 1);
        }).collect(Collectors.toList());
        return List.of(object("user_id", p.id, "username", p.name,
                "count300", scores.stream().mapToInt(s -> s.n300).sum(), "count100", scores.stream().mapToInt(s -> s.n100).sum(),
                "count50", scores.stream().mapToInt(s -> s.n50).sum(), "playcount", p.playCount[m], "ranked_score", ranked,
                "total_score", total, "pp_rank", data.ranking(m).indexOf(p) + 1, "level", round(level(total), 4),
                "pp_raw", round(p.pp(m), 2), "accuracy", round(p.accuracy(m), 4),
                "count_rank_ss", scores.stream().filter(s -> s.rank().startsWith("X")).count(),
                "count_rank_s", scores.stream().filter(s -> s.rank().startsWith("S")).count(),
                "count_rank_a", scores.stream().filter(s -> s.rank().equals("A")).count(),
                "country", p.country, "events", events));
    }

    /** The level reached with a total score, with the fraction of the way to the next one. */
    private static double level(long score) {
        int n = 1;
        while (scoreForLevel(n + 1) <= score) n++;
        return n + (score - scoreForLevel(n)) / (scoreForLevel(n + 1) - scoreForLevel(n));
    }

    private static double scoreForLevel(int n) {
        if (n > 100) return 26931190827.0 + 99999999999.0 * (n - 100);
        return 5000 / 3.0 * (4.0 * n * n * n - 3.0 * n * n - n) + 1.25 * Math.pow(1.8, n - 60);
    }

    private static List<Object> scores(Map<String, String> q) {
        Diff d = data.diffById.get(number(q.get("b"), 0));
        if (d == null || d.mode != mode(q.get("m"))) return List.of();
        // Only b and m are read; u, mods and limit are ignored, so every score in the difficulty's
        // ranking is returned, unlike the osu! API, which gives at most 50 by default.
        return d.ranking().stream().map(s -> object("score", s.score, "username", s.player.name, "maxcombo", s.combo,
                "count50", s.n50, "count100", s.n100, "count300", s.n300, "countmiss", s.miss, "countkatu", s.katu,
                "countgeki", s.geki, "perfect", s.miss == 0 ? 1 : 0, "enabled_mods", s.mods, "user_id", s.player.id,
                "date", apiDate(s.date), "rank", s.rank())).collect(Collectors.toList());
    }

    // osu.ppy.sh pages

    /** A page of best performances (pp=) or first places (p=) of a player in a mode. */
    private static String leader(Map<String, String> q) {
        Player p = data.playerById.get(number(q.get("u"), 0));
        int m = mode(q.get("m"));
        boolean best = q.containsKey("pp");
        int page = number(q.get(best ? "pp" : "p"), 0);
        List<Score> all = p == null ? List.of() : p.best(m);
        List<Score> shown = best ? all : all.stream().filter(s -> s.place() == 1)
                .sorted(Comparator.comparingLong(s -> -s.date)).collect(Collectors.toList());
        StringBuilder b = new StringBuilder("<html><body><div class='profileStatHeader'>")
                .append(best ? "Best Performance" : "First Place Ranks").append("</div>");
        List<Score> slice = page(shown, page, PROFILE_PAGE);
        for (int i = 0; i < slice.size(); i++) {
            Score s = slice.get(i);
            Diff d = s.diff;
            double weight = Math.pow(0.95, all.indexOf(s));
            b.append("<div class='prof-beatmap' id='" + (best ? "performance-" : "leader-") + (page * PROFILE_PAGE + i + 1) + "'>"
                    + "<div class='h'><img src='/images/" + s.rank() + "_small.png'/> <a href='/b/" + d.id + "?m=" + m + "'>"
                    + d.set.artist + " - " + d.set.title + " [" + d.version + "]</a> (" + s.rank() + ")</div>"
                    + "<div class='c'>" + Data.formatDate(s.date, "yyyy-MM-dd HH:mm:ss zzz", "UTC") + "</div>"
                    + "<div class='pp-display'>" + Math.round(s.pp()) + "pp</div><div class='pp-display-weight'>weighted "
                    + Math.round(100 * weight) + "% (" + Math.round(s.pp() * weight) + "pp)</div></div>");
        }
        return b.append("</body></html>").toString();
    }

    /** A page of the performance ranking in a mode, of one country if c= is given. */
    private static String ranking(Map<String, String> q) {
        int m = mode(q.get("m")), page = number(q.get("page"), 1);
        String country = q.getOrDefault("c", "");
        List<Player> players = data.ranking(m).stream().filter(p -> country.isEmpty() || p.country.equalsIgnoreCase(country))
                .collect(Collectors.toList());
        StringBuilder b = new StringBuilder("<html><body><table class='beatmapListing'><tr><th></th><th>Player Name</th>"
                + "<th>Accuracy</th><th>Play Count</th><th>Performance</th></tr>");
        List<Player> slice = page(players, page - 1, RANKING_PAGE);
        for (int i = 0; i < slice.size(); i++) {
            Player p = slice.get(i);
            b.append("<tr class='row" + (i % 2 + 1) + "p' onclick=\"document.location='/u/" + p.id + "'\"><td>#"
                    + ((page - 1) * RANKING_PAGE + i + 1) + "</td><td><img class='flag' src='http://s.ppy.sh/images/flags/"
                    + p.country.toLowerCase(Locale.ROOT) + ".gif'/> <a href='/u/" + p.id + "'>" + p.name + "</a></td>"
                    + String.format(Locale.US, "<td>%.2f%%</td><td>%,d</td><td>%,dpp</td></tr>", p.accuracy(m), p.playCount[m], Math.round(p.pp(m))));
        }
        return b.append("</table></body></html>").toString();
    }

    // helpers

    private static <T> List<T> page(List<T> list, int index, int size) {
        int from = index * size;
        return index < 0 || from >= list.size() ? List.of() : list.subList(from, Math.min(from + size, list.size()));
    }

    private static Matcher match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.matches() ? m : null;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The value when it is one of the codes, else -1 (no filter). */
    private static int code(String value, String codes) {
        return value != null && Arrays.asList(codes.split(" ")).contains(value) ? Integer.parseInt(value) : -1;
    }

    private static int mode(String value) {
        return Math.max(0, code(value, "0 1 2 3"));
    }

    private static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    private static String apiDate(long time) {
        return Data.formatDate(time, "yyyy-MM-dd HH:mm:ss", "UTC");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            String key = at < 0 ? pair : pair.substring(0, at), value = at < 0 ? "" : pair.substring(at + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Map<String, Object> object(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) value).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (value instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((List<?>) value).forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (!(value instanceof String)) return String.valueOf(value);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) value).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static void json(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
