package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server data: users, follows, videos and what is done to them, messages,
 * events, ads, upload tokens and stored files, all in memory. It starts from seed.json in the
 * server folder; seed files (covers, avatars, ad images, a sample video) lie in its files/ folder.
 * Lists keep the order things happened in, oldest first.
 */
class Store {

    static final String[] PUSH_KEYS = {"push_like", "push_send", "push_mark", "push_comment",
            "push_fans", "push_event_end"};

    final File dir;
    /** http://127.0.0.1:port, the prefix of every address the replies name. */
    final String base;
    final Map<String, Row> users = new LinkedHashMap<>();
    final Map<String, Row> videos = new LinkedHashMap<>();
    final List<Row> follows = new ArrayList<>();
    final List<Row> reposts = new ArrayList<>();
    final List<Row> comments = new ArrayList<>();
    final List<Row> likes = new ArrayList<>();
    final List<Row> collections = new ArrayList<>();
    final List<Row> reports = new ArrayList<>();
    final List<Row> feedback = new ArrayList<>();
    final List<Row> messages = new ArrayList<>();
    final List<Row> events = new ArrayList<>();
    final List<Row> ads = new ArrayList<>();
    final List<Row> themes = new ArrayList<>();
    /** SMS codes sent, by phone number. */
    final Map<String, String> codes = new HashMap<>();
    /** Upload tokens: key, uid, and vid for a video's token. */
    final Map<String, Row> tokens = new HashMap<>();
    /** Blocks of resumable uploads by ctx, until mkfile joins them. */
    final Map<String, byte[]> blocks = new HashMap<>();
    /** Files uploaded since start, by key; seed files are read from files/. */
    final Map<String, byte[]> files = new HashMap<>();
    Row version;
    private long seq = 50000;

    Store(File dir, String base) throws IOException {
        this.dir = dir;
        this.base = base;
        String text = new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                StandardCharsets.UTF_8);
        Row seed = row(Json.parse(text));
        long now = now();
        for (Row u : rows(seed.get("users"))) {
            for (String k : new String[]{"nick", "tel", "sina_uid", "tencent_uid", "city", "sign", "device"}) {
                u.putIfAbsent(k, "");
            }
            for (String k : PUSH_KEYS) u.putIfAbsent(k, "1");
            users.put(u.s("uid"), u);
        }
        for (Row f : rows(seed.get("follows"))) {
            follows.add(new Row().with("id", next()).with("uid", f.s("uid"))
                    .with("follow_uid", f.s("follow_uid")).with("add_time", now - 86400));
        }
        for (Row v : rows(seed.get("videos"))) {
            v.with("add_time", now - v.l("hours_ago") * 3600).with("status", "ready")
                    .with("actor", people(strings(v.get("actor"))))
                    .with("mark_user", people(strings(v.get("mark_user"))))
                    .with("allow_user", people(strings(v.get("allow_user"))));
            v.remove("hours_ago");
            for (String k : new String[]{"description", "province", "activity_id", "time"}) v.putIfAbsent(k, "");
            v.putIfAbsent("type", "0");
            videos.put(v.s("vid"), v);
        }
        for (Row c : rows(seed.get("comments"))) {
            c.with("id", next()).with("add_time", now - c.l("hours_ago") * 3600).putIfAbsent("reply_uid", "");
            comments.add(c);
        }
        for (Row k : rows(seed.get("likes"))) likes.add(k.with("id", next()).with("add_time", now - 3600));
        for (Row k : rows(seed.get("collections"))) collections.add(k.with("id", next()).with("add_time", now - 3600));
        for (Row e : rows(seed.get("events"))) {
            events.add(e.with("start", now + e.l("start_days") * 86400).with("end", now + e.l("end_days") * 86400));
        }
        for (Row a : rows(seed.get("ads"))) ads.add(a.with("expire_time", now + a.l("expire_days") * 86400));
        themes.addAll(rows(seed.get("themes")));
        version = row(seed.get("version"));
    }

    String next() {
        return String.valueOf(++seq);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String url(String key) {
        return base + "/files/" + key;
    }

    /** A stored file: uploaded ones first, then the seed's files/ folder; null if neither. */
    byte[] file(String key) throws IOException {
        byte[] b = files.get(key);
        File f = new File(new File(dir, "files"), key);
        if (b == null && !key.contains("..") && f.isFile()) b = Files.readAllBytes(f.toPath());
        return b;
    }

    String nick(String uid) {
        Row u = users.get(uid);
        return u == null ? "" : u.s("nick");
    }

    boolean follows(String uid, String other) {
        return findFollow(uid, other) != null;
    }

    Row findFollow(String uid, String other) {
        for (Row f : follows) {
            if (f.s("uid").equals(uid) && f.s("follow_uid").equals(other)) return f;
        }
        return null;
    }

    /** A live video (uploaded and not deleted), or null. */
    Row video(String vid) {
        Row v = videos.get(vid);
        return v != null && "ready".equals(v.s("status")) ? v : null;
    }

    /**
     * Whether viewer may see the video; type 0 public, 1 followers, 2 mutual followers,
     * 3 the users it names in allow_user, 4 only its author.
     */
    boolean visible(Row v, String viewer) {
        String owner = v.s("uid");
        if (owner.equals(viewer)) return true;
        switch (v.s("type")) {
            case "": case "0": return true;
            case "1": return follows(viewer, owner);
            case "2": return follows(viewer, owner) && follows(owner, viewer);
            case "3": return uids(v.s("allow_user")).contains(viewer);
            default: return false;
        }
    }

    /** A video as the feed, rank and video lists read it. */
    Row item(Row v) {
        return new Row().with("id", v.s("vid")).with("uid", v.s("uid")).with("add_time", v.l("add_time"))
                .with("play_times", String.valueOf(v.l("play_times"))).with("url", url(v.s("file")))
                .with("cover", url(v.s("vid") + "videoCover.jpg")).with("nick", nick(v.s("uid")))
                .with("title", v.s("title")).with("description", v.s("description"))
                .with("author", "").with("actor", v.s("actor"));
    }

    /** The user's own fields as login, register, set_nick and update return them. */
    Row userFields(Row u) {
        Row r = new Row();
        for (String k : new String[]{"uid", "nick", "tel", "sina_uid", "tencent_uid", "city", "sign"}) r.put(k, u.s(k));
        for (String k : PUSH_KEYS) r.put(k, u.s(k));
        return r;
    }

    /** A row of a fans, follows or actor-picker list, with the flags seen from viewer. */
    Row person(String id, String uid, String viewer) {
        Row u = users.get(uid);
        return new Row().with("id", id).with("follow_uid", uid).with("nick", u == null ? "" : u.s("nick"))
                .with("sign", u == null ? "" : u.s("sign"))
                .with("is_follow", follows(viewer, uid) ? "1" : "0").with("is_fans", follows(uid, viewer) ? "1" : "0");
    }

    /** The uids in a people list as the app writes it: JSON text [{"uid":..,"nick":..}]. */
    List<String> uids(String text) {
        List<String> out = new ArrayList<>();
        try {
            for (Row r : rows(Json.parse(text))) {
                if (!r.s("uid").isEmpty()) out.add(r.s("uid"));
            }
        } catch (RuntimeException e) {
            // not a people list: no one is named
        }
        return out;
    }

    /** JSON text of a people list for the given uids; "" for none. */
    String people(List<String> uids) {
        List<Row> l = new ArrayList<>();
        for (String uid : uids) l.add(new Row().with("uid", uid).with("nick", nick(uid)));
        return l.isEmpty() ? "" : Json.write(l);
    }

    /**
     * Leaves a message for user to (not for the actor himself) of a TrendsAdapter type: 1 like,
     * 3 named with @, 4 new fan, 5 comment, 6 share, 8 named as actor, 9 chosen as viewer,
     * 10 new mutual friend, 11 notice (content, url), 12 event over (content = event JSON text).
     */
    void message(String to, int type, String from, Row v, String content, String url) {
        if (!users.containsKey(to) || to.equals(from)) return;
        messages.add(new Row().with("id", next()).with("uid", to).with("other_uid", from)
                .with("other_nick", nick(from)).with("vuid", v == null ? "" : v.s("uid"))
                .with("video_id", v == null ? "" : v.s("vid")).with("video_title", v == null ? "" : v.s("title"))
                .with("type", String.valueOf(type)).with("status", "0").with("add_time", now())
                .with("content", content).with("url", url));
    }

    /** A complete upload makes the video live and tells the people it names. */
    void publish(Row v) {
        if (!"uploading".equals(v.s("status"))) return;
        v.with("status", "ready").with("add_time", now());
        String from = v.s("uid");
        for (String uid : uids(v.s("actor"))) message(uid, 8, from, v, "", "");
        for (String uid : uids(v.s("mark_user"))) message(uid, 3, from, v, "", "");
        if ("3".equals(v.s("type"))) {
            for (String uid : uids(v.s("allow_user"))) message(uid, 9, from, v, "", "");
        }
    }

    Row event(String id) {
        for (Row e : events) {
            if (e.s("id").equals(id)) return e;
        }
        return null;
    }

    /** 0 running, 1 not started, 2 over. */
    static int state(Row e) {
        long now = now();
        return now < e.l("start") ? 1 : now < e.l("end") ? 0 : 2;
    }

    /** Tells those who took part in an event that is over, once. */
    void endEvents() {
        for (Row e : events) {
            if (state(e) != 2 || e.is("told")) continue;
            e.put("told", Boolean.TRUE);
            String content = Json.write(new Row().with("event_id", e.s("id")).with("event_name", e.s("name")));
            List<String> told = new ArrayList<>();
            for (Row v : videos.values()) {
                if (v.s("activity_id").equals(e.s("id")) && video(v.s("vid")) != null && !told.contains(v.s("uid"))) {
                    told.add(v.s("uid"));
                    message(v.s("uid"), 12, e.s("uid"), null, content, "");
                }
            }
        }
    }

    /**
     * A page of n rows from a newest-first list: the first page when lastId is empty, else the
     * rows after the one whose key equals lastId.
     */
    static List<Row> page(List<Row> newestFirst, String key, String lastId, int n) {
        int from = 0;
        if (!lastId.isEmpty()) {
            from = newestFirst.size();
            for (int k = 0; k < newestFirst.size(); k++) {
                if (newestFirst.get(k).s(key).equals(lastId)) from = k + 1;
            }
        }
        return new ArrayList<>(newestFirst.subList(from, Math.min(newestFirst.size(), from + n)));
    }

    /** Videos (or other rows with add_time), newest first. */
    static List<Row> latest(Collection<Row> l) {
        List<Row> r = new ArrayList<>(l);
        r.sort((a, b) -> Long.compare(b.l("add_time"), a.l("add_time")));
        return r;
    }

    static List<Row> newestFirst(List<Row> l) {
        List<Row> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Row row(Object o) {
        return o instanceof Map ? new Row((Map<String, Object>) o) : new Row();
    }

    static List<Row> rows(Object o) {
        List<Row> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<?>) o) out.add(row(e));
        }
        return out;
    }

    static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object e : (List<?>) o) out.add(String.valueOf(e));
        }
        return out;
    }
}
