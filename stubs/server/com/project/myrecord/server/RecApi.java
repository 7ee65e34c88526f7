// Stand-in for the app's "RecApi" backend (not available here): the in-memory data and the work
// of every Method the app sends to Login/Public/My/User/UserGroup/Record/Collection/CommentReport/
// Json/UploadAllFile.ashx, plus the two basepro demo calls. StandInServer does the HTTP side.
package com.project.myrecord.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class RecApi {

    public static class User {
        public String id, phone, password, name, avatar = "", sex = "1", userSig = "";
        public long capacity = 1L << 30; // quota in bytes
        public final Map<String, String> settings = new LinkedHashMap<>();
    }

    /** What one user (owner) set about another (target). */
    public static class Rel {
        public boolean follows;
        public String remark = "", groupId = "", disturb = "0", shield = "0";
    }

    public static class Group {
        public String id, name, icon; // icon = key of a stored file
    }

    public static class Record {
        public String id, userId, content = "", photo = "", video = "", voice = "", file = "", link = "",
                duration = "", device = "", groups = "", videoPhoto = "", checkState = "1", isComment = "1", isReport = "1";
        public int videoW, videoH, shareCount;
        public long capacity;
        public LocalDateTime created;
    }

    /** A comment, a report on a record, or a report on a user (then recordId is the reported user id). */
    public static class Note {
        public String id, recordId, userId, content;
        public LocalDateTime time;
    }

    public static class Fav {
        public String userId, recordId;
        public LocalDateTime time;
    }

    public static class Share {
        public String userId, recordId, type;
        public LocalDateTime time;
    }

    public static class Upload {
        public String key, fileName, fileType;
        public byte[] bytes;
    }

    public static class Refused extends RuntimeException {
        Refused(String msg) { super(msg); }
    }

    // ---- data (public for test assertions) ----
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Map<String, Rel>> rels = new HashMap<>();
    public final List<Group> groups = new ArrayList<>();
    public final Map<String, Record> records = new LinkedHashMap<>();
    public final List<Note> comments = new ArrayList<>(), reports = new ArrayList<>(), userReports = new ArrayList<>();
    public final List<Fav> favs = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    public final Set<String> read = new HashSet<>(); // viewer + "|" + recordId
    public final Map<String, Upload> files = new LinkedHashMap<>(); // key "upload/..." relative to the base URL
    public final List<String[]> products = new ArrayList<>(); // {CapacityText, Price, Unit}

    private final Map<String, String[]> codes = new HashMap<>(); // phone|module -> {code, millis}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private int seq = 10000;
    private Integer count; // top-level "count" of the current answer
    final String base;

    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final Map<String, String> FILE_OF = new HashMap<>();

    static {
        reg("Login.ashx", "AppLogin", "Register");
        reg("Public.ashx", "SendSecurityCode", "ShareCallback");
        reg("My.ashx", "GetMyInfo", "UpdateMyInfo", "SetGeneralInfo", "GetMyContactList", "GetCapacityProductList");
        reg("User.ashx", "UserFollow", "GetUserDetail", "SetUserInfo", "ReportUser", "GetUserRecordList",
                "GetChatUserDetail", "GetSearchUserList");
        reg("UserGroup.ashx", "GetGroup", "GetUserGroupList", "SetRead");
        reg("Record.ashx", "GetRecordList", "GetMyRecordList", "GetRecordDetail", "SaveRecord", "CheckUserCapacity",
                "DeleteRecord", "SetShareGroup");
        reg("Collection.ashx", "RecordCollection", "GetMyCollectionList");
        reg("CommentReport.ashx", "SaveComment", "SaveReport", "GetCommentList", "GetReportList",
                "GetMyCommentList", "GetMyReportList");
        reg("Json.ashx", "GetPhoneContactList");
        reg("UploadAllFile.ashx", "UploadFile");
        reg("login", "login");          // basepro demo: POST base + "login"
        reg("", "getContactList");      // basepro demo: POST base with t=getContactList
    }

    static void reg(String file, String... methods) {
        for (String m : methods) FILE_OF.put(m, file);
    }

    RecApi(String base) {
        this.base = base;
        String[][] g = {{"1", "家人", "e8684a"}, {"2", "朋友", "f5a623"}, {"3", "同事", "4a90e2"}, {"4", "同学", "7ed321"}};
        for (String[] x : g) {
            Group gr = new Group();
            gr.id = x[0];
            gr.name = x[1];
            gr.icon = store("upload/icon/group" + x[0] + ".png", "group" + x[0] + ".png", "image",
                    png(96, 96, Integer.parseInt(x[2], 16))).key;
            groups.add(gr);
        }
        products.add(new String[]{"200MB", "20", "元/年"});
        products.add(new String[]{"500MB", "30", "元/年"});
        products.add(new String[]{"1GB", "50", "元/年"});
    }

    // ---- test / start helpers ----

    public synchronized String addUser(String phone, String password, String name) {
        if (byPhone(phone) != null) throw new IllegalArgumentException("phone exists: " + phone);
        User u = new User();
        u.id = "u" + (++seq);
        u.phone = phone;
        u.password = password;
        u.name = name;
        u.settings.put("DisturbMode", "0");
        u.settings.put("ChatNotice", "1");
        u.settings.put("CommentNotice", "1");
        u.settings.put("SoundShock", "1");
        users.put(u.id, u);
        return u.id;
    }

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized Upload store(String key, String fileName, String fileType, byte[] bytes) {
        Upload up = new Upload();
        up.key = key;
        up.fileName = fileName;
        up.fileType = fileType;
        up.bytes = bytes;
        files.put(key, up);
        return up;
    }

    public synchronized Upload file(String key) {
        return files.get(key);
    }

    public synchronized Record record(String id) {
        return records.get(id);
    }

    /** Handles one request; answers the {code, msg, data[, count]} envelope. */
    public synchronized Map<String, Object> call(String file, String method, Map<String, String> p, Upload part) {
        Map<String, Object> env = new LinkedHashMap<>();
        count = null;
        try {
            if (method == null || !file.equals(FILE_OF.get(method))) throw new Refused("未知的请求方法: " + method);
            Object data = run(method, p, part);
            env.put("code", 0);
            env.put("msg", "");
            if (count != null) env.put("count", count);
            env.put("data", data);
        } catch (Refused e) {
            env.put("code", 1);
            env.put("msg", e.getMessage());
            env.put("data", new LinkedHashMap<>());
        }
        return env;
    }

    private Object run(String m, Map<String, String> p, Upload part) {
        switch (m) {
            // ---------------- Login.ashx / Public.ashx ----------------
            case "SendSecurityCode": {
                String phone = req(p, "Phone"), module = p(p, "Module");
                if (!module.equals("1") && !module.equals("2")) throw new Refused("参数错误");
                if (module.equals("1") && byPhone(phone) == null) throw new Refused("该手机号未注册");
                if (module.equals("2") && byPhone(phone) != null) throw new Refused("该手机号已注册");
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                codes.put(phone + "|" + module, new String[]{code, "" + System.currentTimeMillis()});
                lastCodes.put(phone, code);
                System.out.println("[RecApi SMS] phone=" + phone + " module=" + module + " code=" + code);
                return obj();
            }
            case "AppLogin": {
                User u = byPhone(req(p, "Phone"));
                String type = p(p, "LoginType");
                if (type.equals("1")) {
                    if (u == null || !u.password.equals(p(p, "Password"))) throw new Refused("手机号或密码错误");
                } else if (type.equals("2")) {
                    if (u == null) throw new Refused("该手机号未注册");
                    useCode(u.phone, "1", p(p, "SecurityCode"));
                } else throw new Refused("参数错误");
                u.userSig = hex(16);
                Map<String, Object> d = obj("UserID", u.id, "UserSig", u.userSig);
                if (type.equals("2")) d.put("Password", u.password); // the app stores it for auto-login
                return d;
            }
            case "Register": {
                String phone = req(p, "Phone"), name = p(p, "UserName").trim(), pwd = p(p, "Password");
                if (!phone.matches("1\\d{10}")) throw new Refused("手机号格式不正确");
                if (byPhone(phone) != null) throw new Refused("该手机号已注册");
                if (name.isEmpty() || name.length() > 15) throw new Refused("昵称长度为1-15个字符");
                if (pwd.length() < 6) throw new Refused("密码至少6位");
                useCode(phone, "2", p(p, "SecurityCode"));
                User u = users.get(addUser(phone, pwd, name));
                u.userSig = hex(16);
                return obj("UserID", u.id, "UserSig", u.userSig);
            }
            case "ShareCallback": {
                User u = me(p);
                Record r = rec(p);
                String t = p(p, "ShareType");
                if (!t.matches("[1-5]?")) throw new Refused("参数错误");
                Share s = new Share();
                s.userId = u.id;
                s.recordId = r.id;
                s.type = t;
                s.time = LocalDateTime.now();
                shares.add(s);
                r.shareCount++;
                return obj();
            }
            // ---------------- My.ashx ----------------
            case "GetMyInfo": {
                User u = me(p);
                long used = used(u.id, null);
                Map<String, Object> d = obj("UserID", u.id, "ID", u.id, "UserName", u.name, "Phone", u.phone,
                        "Avatar", url(u.avatar), "Sex", u.sex);
                d.putAll(u.settings);
                d.put("SumCapacityText", size(u.capacity));
                d.put("UsedCapacityText", size(used));
                d.put("CurrentCapacityText", size(Math.max(0, u.capacity - used)));
                return d;
            }
            case "UpdateMyInfo": {
                User u = me(p);
                String sex = p(p, "Sex"), av = p(p, "Avatar");
                if (!sex.equals("1") && !sex.equals("2")) throw new Refused("参数错误");
                String key = av.isEmpty() ? "" : keyOf(av);
                if (key == null) throw new Refused("头像文件不存在");
                u.sex = sex;
                u.avatar = key;
                return obj();
            }
            case "SetGeneralInfo": {
                User u = me(p);
                String f = p(p, "FieldName"), v = p(p, "FieldValue");
                if (!u.settings.containsKey(f) || !v.matches("[01]")) throw new Refused("参数错误");
                u.settings.put(f, v);
                return obj();
            }
            case "GetMyContactList": {
                User u = me(p);
                String q = p(p, "SearchText").trim();
                List<Object> out = new ArrayList<>();
                for (Map.Entry<String, Rel> e : relsOf(u.id).entrySet()) {
                    User t = users.get(e.getKey());
                    if (t == null || !e.getValue().follows) continue;
                    if (!q.isEmpty() && !(t.name.contains(q) || t.phone.contains(q) || e.getValue().remark.contains(q))) continue;
                    out.add(userMod(u, t));
                }
                return out;
            }
            case "GetCapacityProductList": {
                me(p);
                List<Object> out = new ArrayList<>();
                for (String[] x : products) out.add(obj("CapacityText", x[0], "Price", x[1], "Unit", x[2]));
                return out;
            }
            // ---------------- User.ashx ----------------
            case "UserFollow": {
                User u = me(p), t = other(u, p, "FollowUserID");
                Rel r = rel(u.id, t.id);
                r.follows = !r.follows;
                if (!r.follows) r.groupId = "";
                return obj("FollowState", followState(u.id, t.id));
            }
            case "GetUserDetail": {
                User u = me(p);
                User t = users.get(p(p, "GetUserID"));
                if (t == null) throw new Refused("用户不存在");
                return userMod(u, t);
            }
            case "SetUserInfo": {
                User u = me(p), t = other(u, p, "SetUserID");
                Rel r = rel(u.id, t.id);
                String f = p(p, "FieldName"), v = p(p, "FieldValue");
                if (f.equals("IsShieldChat") || f.equals("IsDisturb")) {
                    if (!v.matches("[01]")) throw new Refused("参数错误");
                    if (f.equals("IsShieldChat")) r.shield = v; else r.disturb = v;
                } else if (f.equals("RemarkName")) {
                    if (v.trim().length() > 20) throw new Refused("备注名过长");
                    r.remark = v.trim();
                } else if (f.equals("GroupID")) {
                    v = v.replace(";", "");
                    if (!v.isEmpty() && group(v) == null) throw new Refused("分组不存在");
                    if (!r.follows) throw new Refused("请先关注该用户");
                    r.groupId = v;
                } else throw new Refused("参数错误");
                return obj();
            }
            case "ReportUser": {
                User u = me(p), t = other(u, p, "ReportUserID");
                userReports.add(note(t.id, u.id, p(p, "Content")));
                return obj();
            }
            case "GetUserRecordList": {
                User u = me(p);
                User t = users.get(p(p, "GetUserID"));
                if (t == null) throw new Refused("用户不存在");
                List<Record> list = new ArrayList<>();
                for (Record r : records.values()) if (r.userId.equals(t.id) && visible(r, u.id)) list.add(r);
                Collections.reverse(list);
                return recs(u, page(list, p));
            }
            case "GetChatUserDetail": {
                User u = me(p);
                List<Object> out = new ArrayList<>();
                for (String id : p(p, "ChatIdList").split(";")) {
                    User t = users.get(id.trim());
                    if (t != null) out.add(userMod(u, t));
                }
                return out;
            }
            case "GetSearchUserList": {
                User u = me(p);
                String q = p(p, "SearchText").trim();
                List<User> list = new ArrayList<>();
                for (User t : users.values())
                    if (t != u && (t.name.contains(q) || t.phone.contains(q))) list.add(t);
                List<Object> out = new ArrayList<>();
                for (User t : page(list, p)) out.add(userMod(u, t));
                return out;
            }
            // ---------------- UserGroup.ashx ----------------
            case "GetGroup": {
                User u = me(p);
                LocalDate day = date(p);
                List<Object> out = new ArrayList<>();
                for (Group g : groups) {
                    int unread = 0;
                    for (Record r : feed(u.id, g.id, day)) if (!read.contains(u.id + "|" + r.id)) unread++;
                    out.add(obj("ID", g.id, "GroupName", g.name, "Icon", url(g.icon), "UnreadCount", "" + unread));
                }
                return out;
            }
            case "GetUserGroupList": {
                List<Object> out = new ArrayList<>();
                for (Group g : groups) out.add(obj("ID", g.id, "GroupName", g.name, "Icon", url(g.icon)));
                return out;
            }
            case "SetRead": {
                User u = me(p);
                for (Record r : feed(u.id, grp(p).id, date(p))) read.add(u.id + "|" + r.id);
                return obj();
            }
            // ---------------- Record.ashx ----------------
            case "GetRecordList": {
                User u = me(p);
                List<Record> list = feed(u.id, grp(p).id, date(p));
                Collections.reverse(list);
                return recs(u, page(list, p));
            }
            case "GetMyRecordList": {
                User u = me(p);
                LocalDate day = date(p);
                List<Record> list = new ArrayList<>();
                for (Record r : records.values())
                    if (r.userId.equals(u.id) && r.created.toLocalDate().equals(day)) list.add(r);
                return recs(u, page(list, p));
            }
            case "GetRecordDetail": {
                User u = me(p);
                return recJson(u, rec(p));
            }
            case "SaveRecord":
                return saveRecord(me(p), p);
            case "CheckUserCapacity": {
                User u = me(p);
                long add = num(p(p, "Capacity"));
                boolean ok = used(u.id, null) + add <= u.capacity;
                return obj("CheckState", ok ? "0" : "1");
            }
            case "DeleteRecord": {
                User u = me(p);
                Record r = own(u, p);
                records.remove(r.id);
                favs.removeIf(f -> f.recordId.equals(r.id));
                comments.removeIf(n -> n.recordId.equals(r.id));
                reports.removeIf(n -> n.recordId.equals(r.id));
                return obj();
            }
            case "SetShareGroup": {
                User u = me(p);
                Record r = own(u, p);
                StringBuilder sb = new StringBuilder();
                for (Group g : groups) // keeps catalogue order, drops duplicates and empty segments
                    if (Arrays.asList(p(p, "GroupID").split(";")).contains(g.id)) sb.append(g.id).append(';');
                for (String id : p(p, "GroupID").split(";"))
                    if (!id.trim().isEmpty() && group(id.trim()) == null) throw new Refused("分组不存在");
                r.groups = sb.toString();
                return obj();
            }
            // ---------------- Collection.ashx ----------------
            case "RecordCollection": {
                User u = me(p);
                Record r = rec(p);
                Fav f = fav(u.id, r.id);
                if (f != null) favs.remove(f);
                else {
                    f = new Fav();
                    f.userId = u.id;
                    f.recordId = r.id;
                    f.time = LocalDateTime.now();
                    favs.add(f);
                }
                return obj("IsCollection", fav(u.id, r.id) != null ? "1" : "0");
            }
            case "GetMyCollectionList": {
                User u = me(p);
                List<Record> list = new ArrayList<>();
                for (int i = favs.size() - 1; i >= 0; i--)
                    if (favs.get(i).userId.equals(u.id)) list.add(records.get(favs.get(i).recordId));
                return recs(u, page(list, p));
            }
            // ---------------- CommentReport.ashx ----------------
            case "SaveComment":
            case "SaveReport": {
                User u = me(p);
                Record r = rec(p);
                boolean c = m.equals("SaveComment");
                if (!"1".equals(c ? r.isComment : r.isReport)) throw new Refused(c ? "已关闭评论" : "已关闭举报");
                if (c && p(p, "Content").trim().isEmpty()) throw new Refused("请输入评论内容");
                (c ? comments : reports).add(note(r.id, u.id, p(p, "Content")));
                return obj();
            }
            case "GetCommentList":
            case "GetReportList": {
                me(p);
                Record r = rec(p);
                List<Note> list = new ArrayList<>();
                for (Note n : m.equals("GetCommentList") ? comments : reports) if (n.recordId.equals(r.id)) list.add(n);
                count = list.size();
                Collections.reverse(list);
                List<Object> out = new ArrayList<>();
                for (Note n : page(list, p)) {
                    User a = users.get(n.userId);
                    out.add(obj("ID", n.id, "RecordID", n.recordId, "UserID", a.id, "UserName", a.name,
                            "Avatar", url(a.avatar), "ShowTime", n.time.format(SHOW), "Content", n.content));
                }
                return out;
            }
            case "GetMyCommentList":
            case "GetMyReportList": {
                User u = me(p);
                List<Note> list = new ArrayList<>();
                for (Note n : m.equals("GetMyCommentList") ? comments : reports) if (n.userId.equals(u.id)) list.add(n);
                Collections.reverse(list);
                List<Object> out = new ArrayList<>();
                for (Note n : page(list, p)) {
                    Record r = records.get(n.recordId);
                    out.add(obj("ID", n.id, "RecordID", r.id, "Avatar", url(u.avatar), "UserName", u.name,
                            "ShowTime", n.time.format(SHOW), "Content", n.content, "RecordContent", r.content,
                            "RecordPhoto", thumb(r), "ReleaseName", users.get(r.userId).name));
                }
                return out;
            }
            // ---------------- Json.ashx ----------------
            case "GetPhoneContactList": {
                User u = me(p);
                JsonElement list = gson.fromJson(p(p, "ContactList").isEmpty() ? "[]" : p.get("ContactList"), JsonElement.class);
                if (!list.isJsonArray()) throw new Refused("参数错误");
                List<Object> out = new ArrayList<>();
                for (JsonElement e : (JsonArray) list) {
                    if (!e.isJsonObject()) continue;
                    JsonObject c = e.getAsJsonObject();
                    String phone = digits(str(c, "Phone"));
                    for (User t : users.values()) {
                        if (t == u || phone.isEmpty() || !digits(t.phone).equals(phone)) continue;
                        out.add(obj("ID", t.id, "ContactName", str(c, "ContactName"), "UserName", t.name,
                                "Avatar", url(t.avatar), "Phone", t.phone, "IsFollow", rel(u.id, t.id).follows ? "1" : "0"));
                    }
                }
                return out;
            }
            // ---------------- UploadAllFile.ashx ----------------
            case "UploadFile": {
                String type = p(p, "FileType");
                if (!Arrays.asList("image", "video", "voice", "file").contains(type)) throw new Refused("文件类型错误");
                if (part == null || part.bytes.length == 0) throw new Refused("没有收到文件");
                String name = p(p, "FileName").isEmpty() ? part.fileName : p.get("FileName");
                String ext = ext(name.isEmpty() ? part.fileName : name);
                Upload up = store("upload/" + LocalDate.now().toString().replace("-", "") + "/" + hex(8) + ext,
                        name, type, part.bytes);
                return obj("Path", url(up.key), "FileName", name);
            }
            // ---------------- basepro demo ----------------
            case "login": {
                String id = p(p, "userID");
                User u = users.containsKey(id) ? users.get(id) : byPhone(id);
                if (u == null || !u.password.equals(p(p, "passWord"))) throw new Refused("用户名或密码错误");
                return obj("UserID", u.id, "UserName", u.name);
            }
            case "getContactList": { // the company's contact directory: every user registered here
                List<Object> out = new ArrayList<>();
                for (User u : users.values()) out.add(obj("UserID", u.id, "name", u.name));
                return out;
            }
            default:
                throw new Refused("未知的请求方法: " + m);
        }
    }

    private Object saveRecord(User u, Map<String, String> p) {
        String type = p(p, "SaveType");
        if (!type.equals("1") && !type.equals("2")) throw new Refused("参数错误");
        Record r = type.equals("2") ? own(u, p) : new Record();
        String photo = joined(p(p, "Photo"), 9, "图片"), file = joined(p(p, "File"), 3, "文件");
        String video = joined(p(p, "Video"), 1, "视频"), voice = joined(p(p, "Voice"), 1, "语音");
        video = video.replace(";", "");
        voice = voice.replace(";", "");
        String content = p(p, "Content"), link = p(p, "Link").trim();
        if (content.trim().isEmpty() && link.isEmpty() && (photo + file + video + voice).isEmpty())
            throw new Refused("请输入记录内容");
        Set<String> keys = new LinkedHashSet<>();
        for (String s : (photo + file + video + ";" + voice).split(";")) if (!s.isEmpty()) keys.add(keyOf(s));
        long size = 0;
        for (String k : keys) size += files.get(k).bytes.length;
        if (used(u.id, type.equals("2") ? r.id : null) + size > u.capacity) throw new Refused("空间不足");
        String dur = p(p, "Duration").trim();
        if (!dur.matches("\\d*")) throw new Refused("参数错误");
        if (dur.isEmpty() && !(video + voice).isEmpty()) dur = "0";
        if (type.equals("1")) {
            r.id = "r" + (++seq);
            r.userId = u.id;
            r.created = LocalDateTime.now();
            r.device = decode(p(p, "DeviceName"));
            records.put(r.id, r);
        }
        if (!video.equals(r.video)) {
            r.videoPhoto = "";
            if (!video.isEmpty()) { // placeholder thumbnail: a real frame would need a video decoder
                r.videoW = 320;
                r.videoH = 180;
                r.videoPhoto = store("upload/thumb/" + r.id + "_" + hex(4) + ".png", "thumb.png", "image",
                        png(r.videoW, r.videoH, 0x333333)).key;
            }
        }
        r.content = content;
        r.photo = photo;
        r.file = file;
        r.video = video;
        r.voice = voice;
        r.link = link;
        r.duration = dur;
        r.capacity = size;
        return obj();
    }

    // ---- JSON shapes ----

    private Map<String, Object> userMod(User me, User t) {
        Rel r = rel(me.id, t.id);
        Group g = group(r.groupId);
        return obj("ID", t.id, "UserID", t.id, "UserName", t.name, "Avatar", url(t.avatar), "Phone", t.phone,
                "Sex", t.sex, "RemarkName", r.remark, "GroupID", r.groupId, "GroupName", g == null ? "" : g.name,
                "FollowState", followState(me.id, t.id), "IsDisturb", r.disturb, "IsShieldChat", r.shield);
    }

    private List<Object> recs(User me, List<Record> list) {
        List<Object> out = new ArrayList<>();
        for (Record r : list) out.add(recJson(me, r));
        return out;
    }

    private Map<String, Object> recJson(User me, Record r) {
        User a = users.get(r.userId);
        List<Object> details = new ArrayList<>();
        for (String s : r.file.split(";")) {
            if (s.isEmpty()) continue;
            Upload f = files.get(s);
            details.add(obj("Path", url(s), "FileName", f.fileName, "SizeText", size(f.bytes.length), "Width", "", "Height", ""));
        }
        StringBuilder gn = new StringBuilder();
        for (String id : r.groups.split(";")) if (group(id) != null) gn.append(gn.length() == 0 ? "" : ",").append(group(id).name);
        Group mine = r.userId.equals(me.id) ? null : group(rel(me.id, r.userId).groupId);
        int favCount = 0;
        for (Fav f : favs) if (f.recordId.equals(r.id)) favCount++;
        String share = base + "share/" + r.id;
        return obj("ID", r.id, "UserID", a.id, "UserName", a.name, "Avatar", url(a.avatar), "Phone", r.device,
                "ShowTime", r.created.format(SHOW), "Content", r.content, "Link", r.link, "Photo", urls(r.photo),
                "Voice", url(r.voice), "Duration", r.duration, "Video", url(r.video), "VideoPhoto", url(r.videoPhoto),
                "VideoPhotoDetail", r.videoPhoto.isEmpty() ? obj() : obj("Path", url(r.videoPhoto), "FileName", "",
                        "SizeText", "", "Width", "" + r.videoW, "Height", "" + r.videoH),
                "File", urls(r.file), "FileDetail", details, "Capacity", "" + r.capacity, "GroupID", r.groups,
                "GroupName", gn.toString(), "UserGroupName", mine == null ? "" : mine.name, "CheckState", r.checkState,
                "FollowState", r.userId.equals(me.id) ? "1" : followState(me.id, r.userId),
                "IsCollection", fav(me.id, r.id) != null ? "1" : "0", "IsComment", r.isComment, "IsReport", r.isReport,
                "ReportCount", "" + countOf(reports, r.id), "CommentCount", "" + countOf(comments, r.id),
                "ShareCount", "" + r.shareCount, "CollectionCount", "" + favCount,
                "ShareTitle", a.name + "的记录", "ShareUrl", share,
                "ShareDesc", r.content.length() > 50 ? r.content.substring(0, 50) : r.content,
                "SharePhoto", thumb(r).isEmpty() ? url(a.avatar) : thumb(r), "SendUrl", share, "CopyUrl", share);
    }

    // ---- rules ----

    /** Records of others the viewer sees under group g on day: the author put the viewer in g and shared the record with g. */
    private List<Record> feed(String viewer, String g, LocalDate day) {
        List<Record> out = new ArrayList<>();
        for (Record r : records.values())
            if (!r.userId.equals(viewer) && r.created.toLocalDate().equals(day) && g.equals(rel(r.userId, viewer).groupId)
                    && Arrays.asList(r.groups.split(";")).contains(g)) out.add(r);
        return out;
    }

    boolean visible(Record r, String viewer) {
        String g = rel(r.userId, viewer).groupId;
        return r.userId.equals(viewer) || (!g.isEmpty() && Arrays.asList(r.groups.split(";")).contains(g));
    }

    String followState(String me, String t) {
        boolean a = rel(me, t).follows, b = rel(t, me).follows;
        return a && b ? "4" : a ? "2" : b ? "3" : "1";
    }

    /** Bytes of the stored files the user's records use (optionally without one record). */
    public synchronized long used(String userId, String exceptRecord) {
        Set<String> keys = new HashSet<>();
        for (Record r : records.values())
            if (r.userId.equals(userId) && !r.id.equals(exceptRecord))
                keys.addAll(Arrays.asList((r.photo + ";" + r.file + ";" + r.video + ";" + r.voice).split(";")));
        long n = 0;
        for (String k : keys) if (files.containsKey(k)) n += files.get(k).bytes.length;
        return n;
    }

    private void useCode(String phone, String module, String code) {
        String[] c = codes.get(phone + "|" + module);
        if (c == null || !c[0].equals(code.trim())) throw new Refused("验证码错误");
        codes.remove(phone + "|" + module);
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000) throw new Refused("验证码已过期");
    }

    // ---- lookups ----

    private User me(Map<String, String> p) {
        User u = users.get(p(p, "UserID"));
        if (u == null) throw new Refused("用户不存在，请重新登录");
        return u;
    }

    private User other(User me, Map<String, String> p, String key) {
        User t = users.get(p(p, key));
        if (t == null) throw new Refused("用户不存在");
        if (t == me) throw new Refused("不能对自己操作");
        return t;
    }

    private Record rec(Map<String, String> p) {
        Record r = records.get(p(p, "RecordID"));
        if (r == null) throw new Refused("记录不存在或已删除");
        return r;
    }

    private Record own(User u, Map<String, String> p) {
        Record r = rec(p);
        if (!r.userId.equals(u.id)) throw new Refused("只能操作自己的记录");
        return r;
    }

    private Group group(String id) {
        for (Group g : groups) if (g.id.equals(id)) return g;
        return null;
    }

    private Group grp(Map<String, String> p) {
        Group g = group(p(p, "GroupID").replace(";", ""));
        if (g == null) throw new Refused("分组不存在");
        return g;
    }

    private Fav fav(String userId, String recordId) {
        for (Fav f : favs) if (f.userId.equals(userId) && f.recordId.equals(recordId)) return f;
        return null;
    }

    Rel rel(String owner, String target) {
        return relsOf(owner).computeIfAbsent(target, k -> new Rel());
    }

    private Map<String, Rel> relsOf(String owner) {
        return rels.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    private Note note(String recordId, String userId, String content) {
        Note n = new Note();
        n.id = "n" + (++seq);
        n.recordId = recordId;
        n.userId = userId;
        n.content = content;
        n.time = LocalDateTime.now();
        return n;
    }

    private static int countOf(List<Note> list, String recordId) {
        int n = 0;
        for (Note x : list) if (x.recordId.equals(recordId)) n++;
        return n;
    }

    // ---- small helpers ----

    static String p(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static String req(Map<String, String> p, String k) {
        if (p(p, k).trim().isEmpty()) throw new Refused("缺少参数 " + k);
        return p.get(k).trim();
    }

    static long num(String s) {
        try {
            long n = Long.parseLong(s.trim());
            if (n >= 0) return n;
        } catch (NumberFormatException ignored) {
        }
        throw new Refused("参数错误");
    }

    static <T> List<T> page(List<T> all, Map<String, String> p) {
        long n = p(p, "PageNum").isEmpty() ? 1 : num(p.get("PageNum")), s = p(p, "PageSize").isEmpty() ? 10 : num(p.get("PageSize"));
        if (n < 1 || s < 1) throw new Refused("参数错误");
        long from = (n - 1) * s;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + s)));
    }

    static LocalDate date(Map<String, String> p) {
        String d = p(p, "Date").trim();
        if (d.isEmpty()) return LocalDate.now();
        String[] x = d.split("-");
        try {
            return LocalDate.of(Integer.parseInt(x[0]), Integer.parseInt(x[1]), Integer.parseInt(x[2]));
        } catch (RuntimeException e) {
            throw new Refused("日期格式错误");
        }
    }

    /** ';'-joined list of URLs of stored files -> ';'-joined keys with a trailing ';'. */
    private String joined(String list, int max, String what) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String s : list.split(";")) {
            if (s.trim().isEmpty()) continue;
            String k = keyOf(s.trim());
            if (k == null) throw new Refused(what + "文件不存在: " + s);
            sb.append(k).append(';');
            if (++n > max) throw new Refused(what + "最多" + max + "个");
        }
        return sb.toString();
    }

    /** Key of a stored file from its URL (any host, path after /RecApi/), or null. */
    String keyOf(String url) {
        int i = url.indexOf("/RecApi/");
        String k = i < 0 ? url : url.substring(i + 8);
        return files.containsKey(k) ? k : null;
    }

    String url(String key) {
        return key == null || key.isEmpty() ? "" : base + key;
    }

    private String urls(String keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys.split(";")) if (!k.isEmpty()) sb.append(url(k)).append(';');
        return sb.toString();
    }

    private String thumb(Record r) {
        return url(!r.photo.isEmpty() ? r.photo.split(";")[0] : r.videoPhoto);
    }

    static String size(long b) {
        if (b >= 1L << 30) return trim(b / (double) (1L << 30)) + "GB";
        if (b >= 1L << 20) return trim(b / (double) (1L << 20)) + "MB";
        return trim(b / 1024.0) + "KB";
    }

    private static String trim(double v) {
        String s = String.format(Locale.ROOT, "%.2f", v);
        return s.replaceAll("\\.?0+$", "");
    }

    static String ext(String name) {
        int i = name.lastIndexOf('.');
        String e = i < 0 ? "" : name.substring(i).toLowerCase(Locale.ROOT);
        return e.matches("\\.[a-z0-9]{1,8}") ? e : "";
    }

    static String digits(String s) {
        String d = s.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    /** DeviceName arrives URL-encoded once more than the form encoding. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A plain one-colour RGB PNG (group icons, video thumbnails). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
