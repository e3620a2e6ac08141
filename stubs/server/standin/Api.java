package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * Stand-in for the app's server requests: each request name of requests.xml (the part of the
 * address after /api/) with its form fields, answered with a flat JSON object computed from the
 * Store. "success" is 1 on success; otherwise "error_code" and "error" say why.
 */
class Api {

    /** Ends a request with an error reply. */
    static final class Fail extends RuntimeException {
        final Row reply;

        Fail(int code, String error) {
            super(error, null, false, false);
            reply = err(code, error);
        }
    }

    private static final int PAGE = 10;
    private final Store st;
    private final Random random = new Random();

    Api(Store st) {
        this.st = st;
    }

    static Row ok() {
        return new Row().with("success", 1);
    }

    static Row err(int code, String error) {
        return new Row().with("success", 0).with("error_code", code).with("error", error);
    }

    /** The reply to request name, or null for a name the server does not know. */
    Row handle(String name, Row p) {
        try {
            if (!Arrays.asList("login", "register", "get_code").contains(name)) checkDevice(p);
            return answer(name, p);
        } catch (Fail f) {
            return f.reply;
        }
    }

    /** A user who signed in on another device since: 10006, the app asks to sign in again. */
    private void checkDevice(Row p) {
        Row u = st.users.get(p.s("uid"));
        String dev = p.s("device_token");
        if (u != null && !dev.isEmpty() && !u.s("device").isEmpty() && !u.s("device").equals(dev)) {
            throw new Fail(10006, "账号已在其他设备登录");
        }
    }

    private Row answer(String name, Row p) {
        switch (name) {
            // ---- account ----
            case "get_code": {
                if (!p.s("tel").matches("\\d{11}")) throw new Fail(20005, "请填写手机号");
                return ok().with("code", sendCode(p.s("tel")));
            }
            case "login": {
                String type = p.s("type"), id = p.s(type);
                if (!Arrays.asList("tel", "sina_uid", "tencent_uid").contains(type) || id.isEmpty()) {
                    throw new Fail(10001, "参数错误");
                }
                Row u = byField(type, id);
                if (u == null && type.equals("tel")) return err(10009, "该手机号还没有注册");
                if (u == null) {
                    u = newUser().with(type, id);
                } else if (type.equals("tel") && !"1".equals(p.s("re_bind")) && !u.s("device").isEmpty()
                        && !u.s("device").equals(p.s("device_token"))) {
                    // signed in on another device before: the phone is confirmed by SMS first
                    return ok().with("code", sendCode(id));
                }
                return signedIn(u, p);
            }
            case "register": {
                String tel = p.s("tel");
                if (!tel.matches("\\d{11}")) throw new Fail(20005, "请填写手机号");
                Row u = byField("tel", tel);
                if (u != null && !"1".equals(p.s("re_bind"))) return err(20001, "该手机号已注册");
                return signedIn(u != null ? u : newUser().with("tel", tel), p);
            }
            case "set_nick":
            case "update": {
                Row u = me(p);
                if (name.equals("set_nick") || p.containsKey("nick")) u.put("nick", checkNick(p.s("nick"), u));
                if (p.containsKey("city")) u.put("city", p.s("city"));
                for (String k : new String[]{"tel", "sina_uid", "tencent_uid"}) {
                    if (!p.containsKey(k)) continue;
                    Row other = byField(k, p.s(k));
                    if (other != null && other != u) {
                        throw k.equals("tel") ? new Fail(20001, "该手机号已被使用") : new Fail(20003, "该账号已绑定其他用户");
                    }
                    u.put(k, p.s(k));
                }
                Row r = ok();
                r.putAll(st.userFields(u));
                return r;
            }
            case "unbind": {
                Row u = me(p);
                if (!Arrays.asList("sina_uid", "tencent_uid").contains(p.s("unbind_key"))) throw new Fail(10001, "参数错误");
                u.put(p.s("unbind_key"), "");
                return ok();
            }
            case "notify_push": {
                Row u = me(p);
                if (!Arrays.asList(Store.PUSH_KEYS).contains(p.s("push_key")) || !p.s("push_value").matches("[01]")) {
                    throw new Fail(10001, "参数错误");
                }
                u.put(p.s("push_key"), p.s("push_value"));
                return ok();
            }
            case "feedback": {
                Row u = me(p);
                if (p.s("suggestion").trim().isEmpty()) throw new Fail(10001, "反馈内容不能为空");
                st.feedback.add(new Row().with("uid", u.s("uid")).with("suggestion", p.s("suggestion")).with("add_time", Store.now()));
                st.message(u.s("uid"), 11, "", null, "感谢您的反馈，我们已经收到：" + p.s("suggestion"), st.base + "/topic/main");
                return ok();
            }
            // ---- uploads ----
            case "get_token": {
                Row u = me(p);
                if (p.s("fileName").isEmpty()) throw new Fail(10001, "参数错误");
                return ok().with("token", token(p.s("fileName"), u.s("uid"), ""));
            }
            case "video_upload": {
                Row u = me(p);
                Row v = st.videos.get(p.s("vid"));
                if (v == null || !v.s("uid").equals(u.s("uid")) || "deleted".equals(v.s("status"))) {
                    // a new upload; a retry names the vid and filename it was given
                    String vid = st.next();
                    v = new Row().with("vid", vid).with("uid", u.s("uid")).with("file", vid + ".mp4")
                            .with("status", "uploading").with("play_times", 0).with("share", 0).with("add_time", Store.now());
                    st.videos.put(vid, v);
                }
                for (String k : new String[]{"title", "description", "province", "activity_id", "time"}) v.put(k, p.s(k));
                v.put("type", p.s("type").isEmpty() ? "0" : p.s("type"));
                for (String k : new String[]{"actor", "mark_user", "allow_user"}) v.put(k, st.people(st.uids(p.s(k))));
                return ok().with("vid", v.s("vid")).with("filename", v.s("file"))
                        .with("token", token(v.s("file"), u.s("uid"), v.s("vid")));
            }
            case "upload_success": {
                Row u = me(p);
                Row v = st.videos.get(p.s("vid"));
                if (v == null || !v.s("uid").equals(u.s("uid")) || "deleted".equals(v.s("status"))) {
                    throw new Fail(30001, "视频不存在");
                }
                if (!st.files.containsKey(v.s("file"))) throw new Fail(10001, "视频文件还没有上传完");
                st.publish(v);
                return ok().with("vid", v.s("vid")).with("url", st.url(v.s("file")));
            }
            // ---- a video and what is done to it ----
            case "get_video_message": {
                Row v = st.video(p.s("vid"));
                if (v == null || !st.visible(v, p.s("uid"))) throw new Fail(30001, "视频已删除");
                return ok().with("vid", v.s("vid")).with("uid", v.s("uid")).with("nick", st.nick(v.s("uid")))
                        .with("title", v.s("title")).with("description", v.s("description"))
                        .with("url", st.url(v.s("file"))).with("cover", st.url(v.s("vid") + "videoCover.jpg"))
                        .with("type", v.s("type")).with("play_times", String.valueOf(v.l("play_times")))
                        .with("comment", byVideo(st.comments, v).size()).with("like", byVideo(st.likes, v).size())
                        .with("share", v.l("share")).with("be_like", find(st.likes, p.s("uid"), v) != null ? 1 : 0);
            }
            case "updataPlay_times": {
                Row v = video(p);
                v.put("play_times", v.l("play_times") + 1);
                return ok().with("play_times", String.valueOf(v.l("play_times")));
            }
            case "like": {
                Row u = me(p), v = video(p);
                if (find(st.likes, u.s("uid"), v) != null) throw new Fail(10001, "已经喜欢过了");
                st.likes.add(new Row().with("id", st.next()).with("vid", v.s("vid")).with("uid", u.s("uid")).with("add_time", Store.now()));
                st.message(v.s("uid"), 1, u.s("uid"), v, "", "");
                return ok().with("like", byVideo(st.likes, v).size());
            }
            case "cancel_like": {
                Row u = me(p), v = video(p);
                if (!st.likes.remove(find(st.likes, u.s("uid"), v))) throw new Fail(10001, "还没有喜欢过");
                return ok().with("like", byVideo(st.likes, v).size());
            }
            case "get_like_list": {
                List<Row> out = new ArrayList<>();
                for (Row k : Store.page(Store.newestFirst(byVideo(st.likes, video(p))), "id", p.s("last_id"), PAGE)) {
                    out.add(new Row().with("vid", k.s("vid")).with("id", k.s("id")).with("uid", k.s("uid"))
                            .with("nick", st.nick(k.s("uid"))).with("add_time", k.l("add_time")));
                }
                return ok().with("like", out);
            }
            case "send_comment": {
                Row u = me(p), v = video(p);
                String text = p.s("comment").trim();
                if (text.isEmpty()) throw new Fail(10010, "评论内容不能为空");
                Row c = new Row().with("id", st.next()).with("vid", v.s("vid")).with("uid", u.s("uid"))
                        .with("content", text).with("reply_uid", p.s("reply_uid")).with("add_time", Store.now());
                st.comments.add(c);
                st.message(v.s("uid"), 5, u.s("uid"), v, text, "");
                return ok().with("id", c.s("id"));
            }
            case "get_comment_list": {
                List<Row> out = new ArrayList<>();
                for (Row c : Store.page(Store.newestFirst(byVideo(st.comments, video(p))), "id", p.s("last_id"), PAGE)) {
                    out.add(new Row().with("vid", c.s("vid")).with("id", c.s("id")).with("uid", c.s("uid"))
                            .with("nick", st.nick(c.s("uid"))).with("content", c.s("content"))
                            .with("reply_uid", c.s("reply_uid")).with("reply_nick", st.nick(c.s("reply_uid")))
                            .with("add_time", c.l("add_time")));
                }
                return ok().with("comment", out);
            }
            case "store": {
                Row u = me(p), v = video(p);
                if (find(st.collections, u.s("uid"), v) != null) throw new Fail(10001, "已经收藏过了");
                st.collections.add(new Row().with("id", st.next()).with("uid", u.s("uid")).with("vid", v.s("vid")).with("add_time", Store.now()));
                return ok();
            }
            case "collection_destroy": {
                Row u = me(p);
                Row c = find(st.collections, u.s("uid"), new Row().with("vid", p.s("vid")));
                if (c == null) throw new Fail(70002, "没有收藏这个视频");
                st.collections.remove(c);
                return ok();
            }
            case "report": {
                Row u = me(p), v = video(p);
                st.reports.add(new Row().with("uid", u.s("uid")).with("vid", v.s("vid")).with("add_time", Store.now()));
                return ok();
            }
            case "delete_video":
            case "video_delete": {
                Row u = me(p), v = video(p);
                if (!v.s("uid").equals(u.s("uid"))) throw new Fail(10001, "只能删除自己的视频");
                v.put("status", "deleted");
                return ok();
            }
            case "video_repost": {
                Row u = me(p), v = video(p);
                if (v.s("uid").equals(u.s("uid"))) throw new Fail(10001, "不能转发自己的视频");
                if (!"0".equals(v.s("type"))) throw new Fail(10001, "只能转发公开的视频");
                if (find(st.reposts, u.s("uid"), v) != null) throw new Fail(10001, "已经转发过了");
                st.reposts.add(new Row().with("id", st.next()).with("uid", u.s("uid")).with("vid", v.s("vid")).with("add_time", Store.now()));
                st.message(v.s("uid"), 6, u.s("uid"), v, "", "");
                return ok();
            }
            case "update_share": {
                Row u = me(p), v = video(p);
                v.put("share", v.l("share") + 1);
                st.message(v.s("uid"), 6, u.s("uid"), v, "", "");
                return ok().with("share", v.l("share"));
            }
            // ---- video lists ----
            case "hot_get": {
                List<Row> out = new ArrayList<>();
                for (Row v : Store.page(Store.latest(publicVideos()), "vid", p.s("last_id"), PAGE)) {
                    out.add(st.item(v).with("hotid", v.s("vid")));
                }
                return ok().with("feed", out);
            }
            case "topList_get": {
                List<Row> list = new ArrayList<>();
                for (Row v : Store.latest(publicVideos())) {
                    String pr = p.s("province");
                    if (pr.isEmpty() || pr.equals("0000") || pr.equals(v.s("province"))) list.add(v);
                }
                list.sort((a, b) -> Long.compare(b.l("play_times"), a.l("play_times")));
                List<Row> out = new ArrayList<>();
                for (Row v : list.subList(0, Math.min(20, list.size()))) out.add(st.item(v));
                return ok().with("top_list", out);
            }
            case "topList_get_provinces": {
                TreeSet<String> ids = new TreeSet<>();
                for (Row v : publicVideos()) ids.add(v.s("province"));
                ids.remove("");
                ids.remove("0000");
                return ok().with("provinces", new ArrayList<>(ids));
            }
            case "feed_get": {
                Row u = me(p);
                List<Row> all = new ArrayList<>();
                for (Row v : st.videos.values()) {
                    if (v.s("uid").equals(u.s("uid")) && st.video(v.s("vid")) != null) all.add(st.item(v));
                }
                for (Row r : st.reposts) {
                    Row v = st.video(r.s("vid"));
                    if (r.s("uid").equals(u.s("uid")) && v != null) {
                        all.add(st.item(v).with("nick", u.s("nick")).with("author", st.nick(v.s("uid"))).with("add_time", r.l("add_time")));
                    }
                }
                return ok().with("feed", Store.page(Store.latest(all), "id", p.s("last_id"), PAGE));
            }
            case "user_get_video": {
                String fuid = p.s("fuid").isEmpty() ? p.s("uid") : p.s("fuid");
                List<Row> list = new ArrayList<>();
                for (Row v : Store.latest(st.videos.values())) {
                    if (v.s("uid").equals(fuid) && st.video(v.s("vid")) != null && st.visible(v, p.s("uid"))) list.add(v);
                }
                List<Row> out = new ArrayList<>();
                for (Row v : Store.page(list, "vid", p.s("last_id"), PAGE)) out.add(st.item(v));
                return ok().with("video", out);
            }
            case "collection_get_list": {
                Row u = me(p);
                List<Row> out = new ArrayList<>();
                for (Row c : Store.page(Store.newestFirst(byUser(st.collections, u.s("uid"))), "id", p.s("last_id"), PAGE)) {
                    Row v = st.videos.get(c.s("vid"));
                    out.add(new Row().with("id", c.s("id")).with("uid", v.s("uid")).with("vid", v.s("vid"))
                            .with("add_time", v.l("add_time")).with("url", st.url(v.s("file")))
                            .with("cover", st.url(v.s("vid") + "videoCover.jpg")).with("author_uid", v.s("uid"))
                            .with("title", v.s("title")).with("author_nick", st.nick(v.s("uid")))
                            .with("author", "").with("actor", v.s("actor")));
                }
                return ok().with("collection_list", out);
            }
            // ---- people ----
            case "user_get": {
                String fuid = p.s("fuid").isEmpty() ? p.s("uid") : p.s("fuid");
                Row f = st.users.get(fuid);
                if (f == null) throw new Fail(40001, "用户不存在");
                int fans = 0, follow = 0, pub = 0, priv = 0, prot = 0;
                for (Row r : st.follows) {
                    if (r.s("follow_uid").equals(fuid)) fans++;
                    if (r.s("uid").equals(fuid)) follow++;
                }
                for (Row v : st.videos.values()) {
                    if (!v.s("uid").equals(fuid) || st.video(v.s("vid")) == null) continue;
                    if (v.s("type").equals("0")) pub++;
                    else if (v.s("type").equals("4")) priv++;
                    else prot++;
                }
                Row info = new Row().with("uid", fuid).with("nick", f.s("nick")).with("sign", f.s("sign"))
                        .with("city", f.s("city")).with("fans", "" + fans).with("follow", "" + follow)
                        .with("collection", "" + byUser(st.collections, fuid).size()).with("public_video", "" + pub)
                        .with("private_video", "" + priv).with("protected_video", "" + prot);
                // seen from the viewer: is_fans = the viewer follows fuid, is_follow = fuid follows the viewer
                return ok().with("user_info", info).with("is_fans", st.follows(p.s("uid"), fuid) ? "1" : "0")
                        .with("is_follow", st.follows(fuid, p.s("uid")) ? "1" : "0");
            }
            case "get_fans":
            case "get_attention": {
                boolean fansList = name.equals("get_fans");
                String fuid = p.s("fuid").isEmpty() ? p.s("uid") : p.s("fuid");
                List<Row> list = new ArrayList<>();
                for (Row f : Store.newestFirst(st.follows)) {
                    if ((fansList ? f.s("follow_uid") : f.s("uid")).equals(fuid)) list.add(f);
                }
                List<Row> out = new ArrayList<>();
                for (Row f : Store.page(list, "id", p.s("last_id"), PAGE)) {
                    out.add(st.person(f.s("id"), fansList ? f.s("uid") : f.s("follow_uid"), p.s("uid")));
                }
                return ok().with(fansList ? "fans" : "follow", out);
            }
            case "attention":
            case "relation_follow": {
                Row u = me(p);
                String other = p.s("follow_uid");
                if (!st.users.containsKey(other)) throw new Fail(40001, "不存在被关注用户");
                if (other.equals(u.s("uid"))) throw new Fail(10001, "不能关注自己");
                if (!st.follows(u.s("uid"), other)) {
                    st.follows.add(new Row().with("id", st.next()).with("uid", u.s("uid")).with("follow_uid", other).with("add_time", Store.now()));
                    st.message(other, st.follows(other, u.s("uid")) ? 10 : 4, u.s("uid"), null, "", "");
                }
                return ok().with("is_fans", "1").with("is_follow", st.follows(other, u.s("uid")) ? "1" : "0");
            }
            case "cancel_attention":
            case "relation_destroy_follow": {
                Row u = me(p);
                st.follows.remove(st.findFollow(u.s("uid"), p.s("follow_uid")));
                return ok().with("is_fans", "0").with("is_follow", st.follows(p.s("follow_uid"), u.s("uid")) ? "1" : "0");
            }
            case "sns_friends": {
                // which of the given Sina/QQ ids or phone numbers are users, and whether followed
                Row u = me(p);
                String type = p.s("type");
                if (!Arrays.asList("tel", "sina_uid", "tencent_uid").contains(type)) throw new Fail(10001, "参数错误");
                List<Row> out = new ArrayList<>();
                for (String key : p.s("keys").split(",")) {
                    Row f = key.isEmpty() ? null : byField(type, key);
                    if (f != null && f != u) {
                        out.add(new Row().with("key", key).with("uid", f.s("uid"))
                                .with("followed", st.follows(u.s("uid"), f.s("uid")) ? 1 : 0));
                    }
                }
                return ok().with("friends", out);
            }
            case "video_publish_friend":
            case "video_publish_follow":
            case "video_publish_fans": {
                String key = name.substring("video_publish_".length());
                String fuid = p.s("fuid").isEmpty() ? p.s("uid") : p.s("fuid");
                if (!st.users.containsKey(fuid)) throw new Fail(10002, "请先登录");
                List<Row> out = new ArrayList<>();
                for (Row f : Store.newestFirst(st.follows)) {
                    boolean fan = f.s("follow_uid").equals(fuid), follow = f.s("uid").equals(fuid);
                    String other = fan ? f.s("uid") : f.s("follow_uid");
                    boolean take = key.equals("fans") ? fan : key.equals("follow") ? follow : follow && st.follows(other, fuid);
                    if (take) out.add(st.person(f.s("id"), other, fuid));
                }
                return ok().with(key, out);
            }
            case "message_getList": {
                Row u = me(p);
                st.endEvents();
                List<Row> out = new ArrayList<>();
                for (Iterator<Row> it = st.messages.iterator(); it.hasNext(); ) {
                    Row m = it.next();
                    if (m.s("uid").equals(u.s("uid"))) {
                        out.add(0, m);
                        it.remove();
                    }
                }
                return ok().with("message", out);
            }
            // ---- events, ads, themes, version ----
            case "ad_list": {
                List<Row> out = new ArrayList<>();
                for (Row a : st.ads) {
                    if (a.l("expire_time") <= Store.now()) continue;
                    Row content = new Row();
                    if (a.l("type") == 1) {
                        Row e = st.event(a.s("event_id"));
                        content.with("event_id", e.s("id")).with("event_name", e.s("name"))
                                .with("event_state", "" + Store.state(e)).with("event_uid", e.s("uid"));
                    } else if (a.l("type") == 2) {
                        content.with("vid", a.s("vid")).with("vuid", st.videos.get(a.s("vid")).s("uid"));
                    } else {
                        content.with("uid", a.s("uid"));
                    }
                    out.add(new Row().with("id", a.s("id")).with("img", st.url(a.s("img"))).with("type", a.s("type"))
                            .with("expire_time", a.l("expire_time")).with("weight", a.s("weight"))
                            .with("content", Json.write(content)));
                }
                return ok().with("list", out);
            }
            case "check_ad_url": {
                Row e = st.event(p.s("event_id"));
                if (e == null) throw new Fail(50002, "活动不存在");
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                int state = Store.state(e);
                Row r = state == 0 ? ok() : err(50002, state == 1 ? "活动还没有开始" : "活动已经结束");
                return r.with("event_id", e.s("id")).with("start_time", f.format(new Date(e.l("start") * 1000)))
                        .with("end_time", f.format(new Date(e.l("end") * 1000)));
            }
            case "themes_get": {
                List<Row> out = new ArrayList<>();
                for (Row t : st.themes) {
                    out.add(new Row().with("id", t.s("id")).with("pic", st.url(t.s("pic"))).with("name", t.s("name"))
                            .with("url", st.url(t.s("pic"))).with("desc", t.s("desc")).with("add_time", Store.now() - 86400));
                }
                return ok().with("themes_list", out).with("total_themes_num", out.size());
            }
            case "version_check":
                return ok().with("version_android", Json.write(st.version));
            default:
                return null;
        }
    }

    private Row signedIn(Row u, Row p) {
        u.put("device", p.s("device_token"));
        Row r = ok();
        r.putAll(st.userFields(u));
        if (u.s("nick").isEmpty()) r.with("error_code", 10013).with("error", "请设置昵称");
        return r;
    }

    private Row newUser() {
        Row u = new Row().with("uid", st.next());
        for (String k : new String[]{"nick", "tel", "sina_uid", "tencent_uid", "city", "sign", "device"}) u.put(k, "");
        for (String k : Store.PUSH_KEYS) u.put(k, "1");
        st.users.put(u.s("uid"), u);
        return u;
    }

    private String sendCode(String tel) {
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(tel, code);
        return code;
    }

    private String checkNick(String nick, Row u) {
        if (nick.trim().isEmpty() || nick.contains(" ")) throw new Fail(10001, "昵称不能为空或含有空格");
        Row other = byField("nick", nick);
        if (other != null && other != u) throw new Fail(20002, "昵称已被使用");
        return nick;
    }

    private String token(String key, String uid, String vid) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        st.tokens.put(t, new Row().with("key", key).with("uid", uid).with("vid", vid));
        return t;
    }

    private Row byField(String k, String value) {
        if (value.isEmpty()) return null;
        for (Row u : st.users.values()) {
            if (u.s(k).equals(value)) return u;
        }
        return null;
    }

    private Row me(Row p) {
        Row u = st.users.get(p.s("uid"));
        if (u == null) throw new Fail(10002, "请先登录");
        return u;
    }

    private Row video(Row p) {
        Row v = st.video(p.s("vid"));
        if (v == null) throw new Fail(30001, "视频已删除");
        return v;
    }

    private List<Row> publicVideos() {
        List<Row> out = new ArrayList<>();
        for (Row v : st.videos.values()) {
            if (st.video(v.s("vid")) != null && v.s("type").equals("0")) out.add(v);
        }
        return out;
    }

    private static List<Row> byVideo(List<Row> l, Row v) {
        List<Row> out = new ArrayList<>();
        for (Row r : l) {
            if (r.s("vid").equals(v.s("vid"))) out.add(r);
        }
        return out;
    }

    private static List<Row> byUser(List<Row> l, String uid) {
        List<Row> out = new ArrayList<>();
        for (Row r : l) {
            if (r.s("uid").equals(uid)) out.add(r);
        }
        return out;
    }

    private static Row find(List<Row> l, String uid, Row v) {
        for (Row r : byVideo(l, v)) {
            if (r.s("uid").equals(uid)) return r;
        }
        return null;
    }
}
