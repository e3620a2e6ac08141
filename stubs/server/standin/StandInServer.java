package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Stand-in for the app's server, which can't be had. It listens on 127.0.0.1:8765, the port that
 * strings.xml names, and answers:
 * <ul>
 * <li>POST /api/&lt;request name&gt; (form fields, UTF-8): the requests of requests.xml (see Api);</li>
 * <li>/up/put, /up/mkblk, /up/mkfile: uploads with the tokens that get_token and video_upload issue;</li>
 * <li>GET /files/&lt;key&gt;: stored files (qiniu_host);</li>
 * <li>GET /topic/main and /topic/index?c=event&amp;m=details&amp;event_id=..: event pages whose
 * links follow the app's link protocol (TopicFragment);</li>
 * <li>GET /api/share/uid/&lt;uid&gt;/vid/&lt;vid&gt;: a shared video's page; GET /download/callavex.apk;</li>
 * <li>GET /about/index1.html: the about page (about_url).</li>
 * </ul>
 * State lives in memory and starts from seed.json in stubs/server (or -Dstandin.dir).
 * Run: {@code java -cp <classes> standin.StandInServer [port]}; tests use start, reset and stop.
 */
public class StandInServer {

    public static final int PORT = 8765;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dir;
    private Store store;
    private Api api;

    private StandInServer(int port) throws IOException {
        dir = findDir();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stand-in server on " + s.base() + "/ (seed " + s.dir + ")");
        Thread.currentThread().join();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed state. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Drops everything done since start: back to the seed. */
    public synchronized void reset() {
        try {
            store = new Store(dir, base());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        api = new Api(store);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** What version_check answers; min_version above the app's apk_version forces an update. */
    public synchronized void setVersion(String last, String min, String content) {
        store.version = new Row().with("last_version", last).with("min_version", min).with("content", content);
    }

    /** A copy of a stored user (uid, nick, tel, sina_uid, tencent_uid, city, device, push_*), or null. */
    public synchronized Map<String, Object> user(String uid) {
        Row u = store.users.get(uid);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** A copy of a stored video (vid, uid, title, file, status uploading|ready|deleted, type, ...), or null. */
    public synchronized Map<String, Object> video(String vid) {
        Row v = store.videos.get(vid);
        return v == null ? null : new LinkedHashMap<>(v);
    }

    /** The last SMS code sent to a phone number, or null. */
    public synchronized String code(String tel) {
        return store.codes.get(tel);
    }

    /** The messages waiting for a user (message_getList hands each out once). */
    public synchronized List<Map<String, Object>> messages(String uid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row m : store.messages) {
            if (m.s("uid").equals(uid)) out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    /** A stored file's bytes, or null. */
    public synchronized byte[] file(String key) throws IOException {
        return store.file(key);
    }

    private synchronized void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("/+", "/");
            byte[] body = x.getRequestBody().readAllBytes();
            Row q = form(x.getRequestURI().getRawQuery());
            if (path.startsWith("/api/share/")) {
                sharePage(x, path.split("/"));
            } else if (path.startsWith("/api/")) {
                Row p = form(new String(body, StandardCharsets.UTF_8));
                p.putAll(q);
                Row r = api.handle(path.substring(5), p);
                send(x, r == null ? 404 : 200, "application/json; charset=utf-8",
                        Json.write(r == null ? Api.err(404, "no such request") : r));
            } else if (path.startsWith("/up/")) {
                upload(x, path.substring(4), q, body);
            } else if (path.startsWith("/files/") && store.file(path.substring(7)) != null) {
                sendFile(x, path.substring(7), store.file(path.substring(7)));
            } else if (path.equals("/topic/main")) {
                send(x, 200, "text/html; charset=utf-8", mainPage());
            } else if (path.equals("/topic/index") && store.event(q.s("event_id")) != null) {
                send(x, 200, "text/html; charset=utf-8", eventPage(store.event(q.s("event_id")), q));
            } else if (path.equals("/about/index1.html")) {
                send(x, 200, "text/html; charset=utf-8", page("About").append("<h2>Callavex</h2>"
                        + "<p>A short-video community: record, trim and publish clips, follow and comment.</p>"
                        + "</body></html>").toString());
            } else if (path.equals("/download/callavex.apk")) {
                send(x, 200, "application/vnd.android.package-archive",
                        "stand-in download of the app's update\n".getBytes(StandardCharsets.UTF_8));
            } else {
                send(x, 404, "text/plain", "not found\n");
            }
        } catch (RuntimeException e) {
            send(x, 500, "text/plain", e.toString());
        } finally {
            x.close();
        }
    }

    // ---- uploads ----

    private void upload(HttpExchange x, String op, Row q, byte[] body) throws IOException {
        Row t = store.tokens.get(q.s("token"));
        if (t == null) {
            send(x, 401, "application/json", Json.write(new Row().with("error", "bad token")));
            return;
        }
        if (op.equals("mkblk")) {
            String ctx = Long.toHexString(System.nanoTime()) + store.blocks.size();
            store.blocks.put(ctx, body);
            CRC32 crc = new CRC32();
            crc.update(body);
            send(x, 200, "application/json", Json.write(new Row().with("ctx", ctx).with("checksum", sha1(body))
                    .with("crc32", crc.getValue()).with("offset", body.length).with("host", base() + "/up")));
        } else if (op.equals("mkfile")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                byte[] b = store.blocks.remove(ctx.trim());
                if (b == null) {
                    send(x, 400, "application/json", Json.write(new Row().with("error", "unknown ctx " + ctx)));
                    return;
                }
                out.write(b);
            }
            stored(x, t, q.s("key"), out.toByteArray());
        } else if (op.equals("put")) {
            stored(x, t, q.s("key"), body);
        } else {
            send(x, 404, "text/plain", "not found\n");
        }
    }

    /** Keeps an uploaded file; the file of a video_upload token makes that video live. */
    private void stored(HttpExchange x, Row t, String key, byte[] data) throws IOException {
        if (key.isEmpty()) key = t.s("key");
        store.files.put(key, data);
        Row r = new Row();
        Row v = store.videos.get(t.s("vid"));
        if (v != null) {
            v.put("file", key);
            store.publish(v);
            // flat: the app reads the first {...} of the reply
            r.with("cover", store.url(v.s("vid") + "videoCover.jpg")).with("url", store.url(key))
                    .with("vid", v.s("vid")).with("uid", v.s("uid"));
        }
        send(x, 200, "application/json", Json.write(r.with("key", key).with("hash", sha1(data))));
    }

    // ---- pages ----

    private String mainPage() {
        StringBuilder b = page("Events");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Row e : store.events) {
            int state = Store.state(e);
            String link = store.base + "/topic/EShowEvent?uid=" + (state == 1 ? "-1" : e.s("uid"))
                    + "&event_id=" + e.s("id") + "&event_name=" + enc(e.s("name")) + "&event_state=" + state;
            b.append("<div><a href=\"").append(esc(link)).append("\"><img src=\"").append(store.url(e.s("cover")))
                    .append("\" width=\"100%\"><h3>").append(esc(e.s("name"))).append("</h3></a><p>")
                    .append(f.format(new Date(e.l("start") * 1000))).append(" ~ ").append(f.format(new Date(e.l("end") * 1000)))
                    .append(" (").append(new String[]{"running", "not started", "over"}[state]).append(")</p></div>\n");
        }
        return b.append("</body></html>").toString();
    }

    private String eventPage(Row e, Row q) {
        StringBuilder b = page(e.s("name"));
        String base = store.base + "/topic/";
        b.append("<h2>").append(esc(e.s("name"))).append("</h2><p>").append(esc(e.s("description"))).append("</p>\n");
        b.append("<p>By ").append(talent(e.s("uid"))).append("</p>\n");
        if (!e.s("file").isEmpty()) {
            String link = base + "EventVideo?videoUrl=" + b64(store.url(e.s("file"))) + "&url=" + b64(store.url(e.s("cover")));
            b.append("<p><a href=\"").append(esc(link)).append("\"><img src=\"")
                    .append(store.url(e.s("cover"))).append("\" width=\"100%\"></a></p>\n");
        }
        if (q.s("uid").isEmpty()) b.append("<p><a href=\"").append(base).append("EFollow\">Follow</a></p>\n");
        if (Store.state(e) == 0) {
            b.append("<p><a href=\"").append(base).append("EJoinActive?event_id=").append(e.s("id")).append("\">Join</a></p>\n");
        }
        for (Row v : Store.latest(store.videos.values())) {
            if (!v.s("activity_id").equals(e.s("id")) || store.video(v.s("vid")) == null || !"0".equals(v.s("type"))) continue;
            String link = base + "EShowVideo?videoUrl=" + b64(store.url(v.s("file"))) + "&vid=" + v.s("vid")
                    + "&author_uid=" + v.s("uid");
            b.append("<div><a href=\"").append(esc(link)).append("\"><img src=\"")
                    .append(store.url(v.s("vid") + "videoCover.jpg")).append("\" width=\"50%\"> ")
                    .append(esc(v.s("title"))).append("</a> ").append(talent(v.s("uid"))).append("</div>\n");
        }
        return b.append("</body></html>").toString();
    }

    private void sharePage(HttpExchange x, String[] parts) throws IOException {
        // /api/share/uid/<uid>/vid/<vid>
        Row v = parts.length > 6 ? store.video(parts[6]) : null;
        if (v == null || !"0".equals(v.s("type"))) {
            send(x, 404, "text/plain", "not found\n");
            return;
        }
        StringBuilder b = page(v.s("title")).append("<h2>").append(esc(v.s("title"))).append("</h2><video controls src=\"")
                .append(store.url(v.s("file"))).append("\" poster=\"").append(store.url(v.s("vid") + "videoCover.jpg"))
                .append("\" width=\"100%\"></video><p>").append(esc(store.nick(v.s("uid")))).append("</p></body></html>");
        send(x, 200, "text/html; charset=utf-8", b.toString());
    }

    private String talent(String uid) {
        return "<a href=\"" + esc(store.base + "/topic/EShowTalentUser?uid=" + uid + "&nick=" + enc(store.nick(uid))) + "\">"
                + esc(store.nick(uid)) + "</a>";
    }

    private static StringBuilder page(String title) {
        return new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(title))
                .append("</title></head><body>\n");
    }

    // ---- plumbing ----

    private static Row form(String text) {
        Row r = new Row();
        if (text == null || text.isEmpty()) return r;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void sendFile(HttpExchange x, String key, byte[] b) throws IOException {
        String type = key.endsWith(".jpg") ? "image/jpeg" : key.endsWith(".png") ? "image/png"
                : key.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        String range = x.getRequestHeaders().getFirst("Range");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.matches("bytes=\\d*-\\d*") || b.length == 0) {
            send(x, 200, type, b);
            return;
        }
        String[] r = range.substring(6).split("-", -1);
        int from = r[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
        int to = r[0].isEmpty() || r[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(r[1]));
        x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(b, from, part, 0, part.length);
        send(x, 206, type, part);
    }

    private static void send(HttpExchange x, int status, String type, String text) throws IOException {
        send(x, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, head ? -1 : b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) {
            try (OutputStream o = x.getResponseBody()) {
                o.write(b);
            }
        }
    }

    private static String sha1(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte d : MessageDigest.getInstance("SHA-1").digest(b)) s.append(String.format("%02x", d));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** URL-encoded Base64, as TopicFragment decodes video and cover addresses. */
    private static String b64(String s) {
        return enc(Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** stubs/server: -Dstandin.dir, else searched upwards from the working folder and from these classes. */
    private static File findDir() {
        String prop = System.getProperty("standin.dir");
        if (prop != null) return new File(prop);
        List<File> starts = new ArrayList<>();
        starts.add(new File("").getAbsoluteFile());
        try {
            starts.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            // no class location: the working folder alone
        }
        for (File d : starts) {
            for (; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server");
                if (new File(f, "seed.json").isFile()) return f;
            }
        }
        throw new IllegalStateException("seed.json not found: run in the project or set -Dstandin.dir=<stubs/server>");
    }
}
