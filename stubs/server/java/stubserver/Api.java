/*
 * Serves the app's HTTP calls from in-memory data and relays chat over WebSocket connections.
 * handle answers a few fixed paths and stored files directly, otherwise splits the path into a
 * Ctx, resolves the session from a bearer token or jwt cookie, and sends the call either to a
 * handler in special (filled through Handlers.register when the object is built) or to generic.
 * generic reads and changes JsonObject records in the Store's collections in place, so every later
 * call sees earlier writes; replies go through ok, fail, none or page. onChat logs each message
 * and sends it to the receiver's open connections, or queues it in pendingChat until
 * deliverPending runs for that receiver.
 */
package stubserver;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.regex.*;

import static stubserver.Store.has;
import static stubserver.Store.str;

/**
 * Request routing. Most paths "module/action[/param]" are served generically from the collection
 * named after the module (or an alias); the verb is taken from the action name:
 * approvalProcess -> state change, delete* -> delete, start*, create*, add*, save*, insert* -> insert,
 * update*, issue* -> update, (list|page|getMy) -> filtered paged list, other -> one record.
 */
class Api {
    /**
     * serializeNulls keeps "data": null in fail and ok(null) replies; without it Gson drops null
     * members when the reply is written.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /**
     * Message of the failure reply sent when the token has no session.
     */
    static final String NOT_LOGGED = "未登录或登录失效";

    /** list/detail paths that read another collection than their module */
    static final Map<String, String> ALIAS = new HashMap<>();
    /** write paths whose reply is typed ResultData<JsonNull> (data must stay null) */
    static final Set<String> NULL_DATA = new HashSet<>(Arrays.asList(("message/create messageList/updateByMessageId "
            + "staff/updateMobile teachrecord/checkInOrOut teachscheduleadjust/startMobileProcess examplan/createPlanAndUser "
            + "activityattach/deleteAttachFile teachactivity/update teachactivity/issueTeachActivity "
            + "activitymember/deleteById activityteachers/deleteById activitymember/createJoinMemberList "
            + "activityteachers/insertActivityTeachersList surveyanswer/saveQuestionResult talknote/startMobileProcess "
            + "studentgroup/addAndUpdate infos/addClickCount checkoutsectionstudent/saveSkillVolume "
            + "checkoutsectionstudent/saveSkillVolumeList superviseplan/create formativeevaluate/saveQuestionResult "
            + "skillexamrecord/update abilityskill/addSkillByStudent").split(" ")));
    /** write paths typed ResultData<String>: data = new id */
    static final Set<String> STRING_DATA = new HashSet<>(Arrays.asList(("concertteacher/createTeacher "
            + "workloadmanagement/startMobileProcess workloadreading/startMobileProcess workloadteaching/startMobileProcess "
            + "leavehospital/addHalfWay leavehospital/startProcess diseases/create "
            + "leaverecord/startMobileProcess leavereturn/startMobileProcess trainpause/startMobileProcess").split(" ")));
    /** one-record paths read as a raw JsonObject whose "data" is tested for JSON null: no record stays data: null */
    static final Set<String> RAW_ONE = new HashSet<>(List.of("coursecollection/getByCourseId"));
    /** personal collections: a student session only sees its own records */
    static final Set<String> OWN = new HashSet<>(Arrays.asList(("leaverecord leavereturn workloadlist workloadteaching "
            + "workloadreading workloadmanagement inpatientcase tutortaskresult trainpause transferadjust attendancerecord "
            + "examanswer studentcourse teachertrainresult leavehospital courseexam transferschedule transfercheckin "
            + "transfercheckout studentevaluate surveyanswer formativeevaluate talknote checkoutsection teachrecord checkouthospital "
            + "annualexamscore").split(" ")));
    /** personal for every role */
    static final Set<String> OWN_ALL = new HashSet<>(Arrays.asList("coursemember", "coursecollection", "courseprocess", "surveyanswer"));
    /** list paths whose action name does not say so */
    static final Set<String> LIST = new HashSet<>(Arrays.asList(("foreignaffairs/getGoAbroadAreas formativeevaluate/getAnswerDetail leadingcockpit/getTraineesMonthNum "
            + "message/getOneTypeMessages trainingevaluationstatistics/getStuToPlace examstatistics/getPassFinalTestRank "
            + "examstatistics/getMedicalPassRateRank trainsignupreport/geYearDoctorExamResult activityteachers/getByActivityId "
            + "skillexamscore/getVolumeItemData transferschedule/getTransferStudentByTeacher "
            + "teacher/getTeacherBySectionId transferschedule/myschedule transferschedule/getStudentTransferSections").split(" ")));
    /**
     * Body keys that match skips, so paging, ordering and role fields never filter records.
     */
    static final Set<String> IGNORE = new HashSet<>(Arrays.asList("pageNum", "pageSize", "showAll", "orderBy", "roleId", "code"));
    /**
     * A body "name" matches when any of these record fields contains it as a substring.
     */
    static final String[] NAME_FIELDS = {"name", "subject", "title", "studentName", "teacherName", "courseName", "staffName", "volumeName", "userName"};

    static {
        // Keys in ALIAS are full "module/action" keys; generic falls back to the module name when
        // a key is not listed.
        for (String p : ("transferschedule/getTransferStudentByTeacher tutorschedule/getTutorStudentListByPage staff/listByStaff "
                + "transfercheckin/listPageByInSection "
                + "studentgroup/listStudentByPage").split(" "))
            ALIAS.put(p, "student");
        for (String p : ("staff/getListQueryByPage staff/listAuthQueryByPage staff/listStaffButStudentNoJurisdiction "
                + "courseteacher/getRecommendTeacherListByPage courseteacher/getTeacherByStaffId "
                + "tutorschedule/getStudentTutorListByPage").split(" "))
            ALIAS.put(p, "teacher");
        ALIAS.put("area/listByPage", "area");
        ALIAS.put("foreignaffairs/getGoAbroadAreas", "area");
        ALIAS.put("studentevaluate/getQuestionAndOptionByVolumeId", "question");
        ALIAS.put("surveyanswer/getQuestionAndOptionByVolumeId", "question");
        ALIAS.put("studentcourse/listStudentChoiceCourseByPage", "teachschedulelist");
        ALIAS.put("teachschedulelist/listTeacherAuthQueryByPage", "teachschedulelist");
        ALIAS.put("skillExamStudent/getListQueryByPage", "skillexamrecord");
        ALIAS.put("examquestion/getRandomQuestionByPage", "examquestion");
        ALIAS.put("teachrecord/checkCheckInStatus", "teachschedulelist");
    }

    final StubServer server;
    final Store store;
    /**
     * Keyed by "module/action"; a handler found here replaces generic for that key.
     */
    final Map<String, Function<Ctx, Object>> special = new HashMap<>();
    /**
     * Receiver staff id to serialized messages not yet delivered; concurrent map and copy-on-write
     * lists let onChat add while deliverPending removes.
     */
    final Map<String, List<String>> pendingChat = new ConcurrentHashMap<>();

    /** One authenticated call. */
    class Ctx {
        /**
         * For the four unauthenticated account paths user and role stay null; q is the body only
         * when the body is a JSON object, else an empty object.
         */
        StubServer.Req req;
        String path, mod, act, param, key, token;
        JsonElement body;
        JsonObject q = new JsonObject();
        JsonObject user, role;

        boolean student() {
            // A role is a student role when its code starts with "StudentType".
            return str(role, "code").startsWith("StudentType");
        }
    }

    Api(StubServer server, Store store) {
        this.server = server;
        this.store = store;
        registerSpecial();
    }

    // ------------------------------------------------------------------ entry

    StubServer.Resp handle(StubServer.Req r) {
        // Order of checks matters: fixed public files, stored files and agreement pages are
        // answered before any session check, so they need no token. Stripping leading slashes
        // makes "/a/b" and "a/b" the same key.
        String path = r.path.replaceAll("^/+", "");
        if (path.equals("public/hospital.json")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : store.seed.getAsJsonArray("hospitals")) {
                // Each seeded hospital is deep-copied so pointing server and port at this stub
                // leaves the seed unchanged.
                JsonObject h = e.getAsJsonObject().deepCopy();
                h.addProperty("server", "127.0.0.1");
                h.addProperty("port", String.valueOf(server.port()));
                a.add(h);
            }
            return StubServer.Resp.json(a.toString());
        }
        if (path.equals("public/hxupdate.json")) return StubServer.Resp.json(store.seed.get("version").toString());
        byte[] file = store.files.get(path);
        if (file != null) return new StubServer.Resp(200, mime(path), file);
        if (path.startsWith("account/getPrivacyAgreement") || path.startsWith("account/getUserAgreement")) {
            String t = path.contains("Privacy") ? "隐私政策" : "用户协议";
            return new StubServer.Resp(200, "text/html;charset=utf-8",
                    ("<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>" + t
                            + "</h3><p>本应用仅在培训管理中使用您的信息。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        Ctx c = new Ctx();
        c.req = r;
        c.path = path;
        // Limit 3 keeps the rest as one parameter: "leaverecord/getById/42" gives mod
        // "leaverecord", act "getById", param "42", key "leaverecord/getById"; "a/b/c/d" gives
        // param "c/d".
        String[] seg = path.split("/", 3);
        c.mod = seg[0];
        c.act = seg.length > 1 ? seg[1] : "";
        c.param = seg.length > 2 ? seg[2] : null;
        c.key = c.mod + "/" + c.act;
        String ct = r.header("content-type");
        // Multipart bodies are not parsed, so such calls see an empty q.
        if (ct != null && ct.startsWith("multipart/")) {
            c.body = new JsonObject();
        } else {
            c.body = parse(r.bodyText());
        }
        if (c.body.isJsonObject()) c.q = c.body.getAsJsonObject();
        Object out;
        if (!path.startsWith("account/login") && !path.startsWith("account/forgetPassword")
                && !path.startsWith("account/resetDevice") && !path.startsWith("account/sendVerificationCode")) {
            String auth = r.header("authorization");
            // The bearer header wins over the jwt cookie; "Bearer abc " yields token "abc".
            c.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : cookie(r, "jwt");
            // A session holds the user id at index 0 and the role id at index 1.
            String[] s = c.token == null ? null : store.sessions.get(c.token);
            if (s == null) return StubServer.Resp.json(fail(NOT_LOGGED).toString());
            c.user = store.userById(s[0]);
            c.role = role(s[1]);
        }
        Function<Ctx, Object> f = special.get(c.key);
        out = f != null ? f.apply(c) : generic(c);
        // A handler may build its own Resp; any other result is serialized with GSON.
        if (out instanceof StubServer.Resp) return (StubServer.Resp) out;
        return StubServer.Resp.json(GSON.toJson(out));
    }

    static JsonElement parse(String s) {
        // Blank text, a JSON null and unparseable text all become an empty object, so callers
        // never get null or JsonNull.
        if (s == null || s.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(s);
            // a @Body String sent through the Gson converter arrives as a JSON string literal
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return parse(e.getAsString());
            return e.isJsonNull() ? new JsonObject() : e;
        } catch (JsonParseException ex) {
            return new JsonObject();
        }
    }

    static String cookie(StubServer.Req r, String name) {
        String c = r.header("cookie");
        if (c == null) return null;
        // Returns the first cookie whose name matches exactly; the split limit of 2 keeps any '='
        // inside the value. Null when the header or the name is absent.
        for (String p : c.split(";")) {
            String[] kv = p.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    static String mime(String p) {
        // Chosen by file extension, case-insensitive; unknown extensions fall back to
        // octet-stream.
        String l = p.toLowerCase(Locale.ROOT);
        if (l.endsWith(".png")) return "image/png";
        if (l.endsWith(".jpg") || l.endsWith(".jpeg")) return "image/jpeg";
        if (l.endsWith(".pdf")) return "application/pdf";
        if (l.endsWith(".mp4")) return "video/mp4";
        if (l.endsWith(".txt")) return "text/plain;charset=utf-8";
        if (l.endsWith(".json")) return "application/json;charset=utf-8";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ reply shapes

    static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "操作成功");
        // A JsonElement is used as it is; anything else goes through GSON, and null becomes JSON
        // null.
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    /** a one-record reply without a record: data is left out (Gson can't read a JSON null as the JsonObject asked for) */
    static JsonObject none(Ctx c) {
        JsonObject o = ok(null);
        // Only keys in RAW_ONE keep the "data": null member.
        if (!RAW_ONE.contains(c.key)) o.remove("data");
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** {success, msg, total, rows|list}: paging by pageNum (1-based) / pageSize */
    static JsonObject page(List<JsonObject> all, JsonObject q, String key) {
        // Example: 25 records, pageSize 10, pageNum 3 give from 20 and rows 20..24, total 25.
        // pageNum below 1 counts as 1, pageSize 0 or missing returns every record, and a page past
        // the end is clamped to an empty list.
        int size = num(q, "pageSize", 0), pageNum = Math.max(1, num(q, "pageNum", 1));
        List<JsonObject> part = all;
        if (size > 0) {
            int from = Math.min(all.size(), (pageNum - 1) * size);
            part = all.subList(from, Math.min(all.size(), from + size));
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("msg", "");
        o.addProperty("total", all.size());
        JsonArray a = new JsonArray();
        part.forEach(a::add);
        o.add(key, a);
        return o;
    }

    static int num(JsonObject q, String k, int def) {
        try {
            // Read as a double and truncated, so "2.0" and "2.7" both give 2; text that is not a
            // number gives def.
            return has(q, k) ? (int) Double.parseDouble(str(q, k)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String norm(String s) {
        // Drops an all-zero fraction: "5.0" becomes "5", "-3.00" becomes "-3", while "5.10" stays
        // as it is; this lets numbers sent as doubles equal stored integers.
        return s.matches("-?\\d+\\.0+") ? s.substring(0, s.indexOf('.')) : s;
    }

    // ------------------------------------------------------------------ generic

    Object generic(Ctx c) {
        // Branches are tried in order, so a name such as "deleteById" is a delete before any By
        // lookup. Besides the verbs in the class comment, "collection", "operation*" and
        // "checkInOrOut" also insert, and an action containing "question" is also a list.
        String a = c.act, coll = ALIAS.getOrDefault(c.key, c.mod);
        String low = a.toLowerCase(Locale.ROOT);
        if (a.equals("approvalProcess")) return approve(c, coll);
        if (a.startsWith("delete")) {
            // Removes every record with that id and replies with success even when nothing
            // matched.
            String id = c.param != null ? c.param : str(c.q, "id");
            store.list(coll).removeIf(r -> str(r, "id").equals(id));
            return ok(null);
        }
        if (a.startsWith("start") || a.startsWith("create") || a.startsWith("add") || a.startsWith("insert")
                || a.startsWith("save") || a.equals("collection") || a.startsWith("operation") || a.equals("checkInOrOut")) {
            List<JsonObject> done = new ArrayList<>();
            // In an array body each object element is upserted and non-objects are skipped; the
            // reply uses the first record, or null for an empty array.
            if (c.body.isJsonArray()) {
                for (JsonElement e : c.body.getAsJsonArray()) if (e.isJsonObject()) done.add(upsert(c, coll, e.getAsJsonObject()));
            } else {
                done.add(upsert(c, coll, c.q));
            }
            return writeReply(c, done.isEmpty() ? null : done.get(0));
        }
        if (a.startsWith("update") || a.startsWith("issue")) {
            // The record is found by the path parameter, else by the body's id; merge copies every
            // non-null body field onto it.
            JsonObject r = find(coll, "id", c.param != null ? c.param : str(c.q, "id"));
            if (r == null) return fail("记录不存在");
            merge(r, c.q);
            return writeReply(c, r);
        }
        boolean byParam = c.param != null;
        String field = "id";
        // Example: "getByCourseId" with a path parameter sets field to "courseId"; "listByPage" is
        // not a By lookup, and without a parameter the field stays "id".
        Matcher m = Pattern.compile("By([A-Z]\\w*)$").matcher(a);
        boolean by = m.find() && !m.group(1).equals("Page");
        if (by && byParam) field = Character.toLowerCase(m.group(1).charAt(0)) + m.group(1).substring(1);
        if (LIST.contains(c.key) || low.contains("list") || low.contains("page") || a.startsWith("getMy") || low.contains("question")) {
            List<JsonObject> l = visible(c, coll);
            // The path parameter filters a list only when the action ends in a By suffix;
            // otherwise it is ignored.
            if (byParam && by) {
                String f = field, v = c.param;
                l.removeIf(r -> !str(r, f).equals(v));
            }
            return page(l, c.q, "rows");
        }
        // one record: by path parameter, else by the body's fields
        for (JsonObject r : visible(c, coll)) {
            // Without a path parameter the first visible record that matches the body is returned.
            if (!byParam || str(r, field).equals(c.param)) return ok(r);
        }
        return none(c);
    }

    Object writeReply(Ctx c, JsonObject rec) {
        // Earlier checks win: a key in NULL_DATA, any account module, approvalProcess or
        // saveQuestionResult gives data null even when the key is also in STRING_DATA.
        if (NULL_DATA.contains(c.key) || c.mod.equals("account") || c.act.equals("approvalProcess")
                || c.act.equals("saveQuestionResult")) return ok(null);
        if (STRING_DATA.contains(c.key)) return ok(rec == null ? null : new JsonPrimitive(str(rec, "id")));
        return ok(rec);
    }

    /** records of a collection the caller may see, filtered by the request body */
    List<JsonObject> visible(Ctx c, String coll) {
        // Keeps store order; upsert adds new records at the front, so lists come newest first.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.list(coll)) if (mine(c, coll, r) && match(r, c.q)) out.add(r);
        return out;
    }

    boolean mine(Ctx c, String coll, JsonObject r) {
        // an evaluation is offered to the one who gives it
        if (coll.equals("studentevaluate")) return str(r, "fromStaffId").equals(str(c.user, "id"));
        if (!(OWN_ALL.contains(coll) || (OWN.contains(coll) && c.student()))) return true;
        // A record is the caller's when userId, staffId or stuStaffId equals the user's id, or
        // studentId equals the user's studentId; example: user "u1" sees {staffId:"u2",
        // userId:"u1"}. A record with none of these keys stays visible.
        String[][] keys = {{"userId", "id"}, {"staffId", "id"}, {"stuStaffId", "id"}, {"studentId", "studentId"}};
        boolean any = false;
        for (String[] k : keys) {
            if (!has(r, k[0])) continue;
            any = true;
            if (str(r, k[0]).equals(str(c.user, k[1]))) return true;
        }
        return !any;
    }

    static boolean match(JsonObject r, JsonObject q) {
        // Every primitive body field that is not ignored, empty or "null" must match; object and
        // array body values are skipped.
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (IGNORE.contains(k) || !v.isJsonPrimitive()) continue;
            String s = norm(v.getAsString());
            if (s.isEmpty() || s.equals("null")) continue;
            if (k.equals("name")) {
                boolean hit = false;
                for (String f : NAME_FIELDS) hit |= str(r, f).contains(s);
                if (!hit) return false;
                continue;
            }
            // A key the record lacks or holds as null does not filter it out.
            if (!r.has(k) || r.get(k).isJsonNull()) continue;
            JsonElement rv = r.get(k);
            // An array field matches when any primitive element equals the value; an object field
            // never rules a record out.
            if (rv.isJsonArray()) {
                boolean hit = false;
                for (JsonElement x : rv.getAsJsonArray()) hit |= x.isJsonPrimitive() && norm(x.getAsString()).equals(s);
                if (!hit) return false;
            } else if (rv.isJsonPrimitive() && !norm(rv.getAsString()).equals(s)
                    // a flag stored as true/false is asked for as "1"/"0"
                    && !(rv.getAsJsonPrimitive().isBoolean() && (s.equals("1") || s.equals("0")) && rv.getAsBoolean() == s.equals("1"))) return false;
        }
        return true;
    }

    JsonObject find(String coll, String field, String value) {
        // Returns the first record with that field value; an empty or null value returns null
        // without scanning.
        if (value == null || value.isEmpty()) return null;
        for (JsonObject r : store.list(coll)) if (str(r, field).equals(value)) return r;
        return null;
    }

    static void merge(JsonObject r, JsonObject q) {
        // Null body values never erase a field; values are deep-copied so the record shares no
        // element with the request body.
        for (Map.Entry<String, JsonElement> e : q.entrySet()) if (!e.getValue().isJsonNull()) r.add(e.getKey(), e.getValue().deepCopy());
    }

    /** insert (or update when the body names an existing id); "start*" actions open an approval process */
    JsonObject upsert(Ctx c, String coll, JsonObject body) {
        // For a new record the id prefix is the first four characters of the collection name, e.g.
        // "leaverecord" gives "leav". Process actions set status 11 and add a flow step even when
        // an existing record was merged.
        boolean process = c.act.startsWith("start") || c.key.equals("leavehospital/addHalfWay");
        JsonObject r = find(coll, "id", str(body, "id"));
        if (r != null) {
            merge(r, body);
        } else {
            r = body.deepCopy();
            if (!has(r, "id")) r.addProperty("id", store.newId(coll.length() > 4 ? coll.substring(0, 4) : coll));
            r.addProperty("created", Store.now());
            JsonObject u = c.user;
            if (!has(r, "userId")) r.addProperty("userId", str(u, "id"));
            if (!has(r, "userName")) r.addProperty("userName", str(u, "name"));
            if (!has(r, "staffName")) r.addProperty("staffName", str(u, "name"));
            if (!has(r, "hospitalId")) r.addProperty("hospitalId", str(u, "hospitalId"));
            if (c.student()) {
                for (String k : new String[]{"studentId", "serialNo", "majorName", "sectionId", "sectionName"})
                    if (!has(r, k) && has(u, k)) r.add(k, u.get(k));
                if (!has(r, "staffId")) r.addProperty("staffId", str(u, "id"));
                if (!has(r, "stuStaffId")) r.addProperty("stuStaffId", str(u, "id"));
            }
            if (!r.has("status")) r.addProperty("status", 0);
            store.list(coll).add(0, r);
        }
        names(r);
        if (process) {
            r.addProperty("status", 11);
            if (!has(r, "processInstanceId")) r.addProperty("processInstanceId", store.newId("proc"));
            if (!has(r, "taskId")) r.addProperty("taskId", store.newId("task"));
            flow(r, str(c.user, "name"), "提交申请", "发起申请", "1", "");
            // A submitted return marks its leave record with status 11 through link.
            if (coll.equals("leavereturn")) link(r, 11);
        }
        return r;
    }

    /** fills xxxName for every xxxId that names a known record */
    void names(JsonObject r) {
        // Example: "sectionId":"s1" sets sectionName to the name of the record with id "s1" when
        // sectionName is absent. The key set is copied first because adding names while iterating
        // the object's own key set would throw ConcurrentModificationException.
        for (String k : new ArrayList<>(r.keySet())) {
            if (!k.endsWith("Id") || k.equals("id") || !r.get(k).isJsonPrimitive()) continue;
            String nk = k.substring(0, k.length() - 2) + "Name";
            if (has(r, nk)) continue;
            JsonObject t = store.byId(str(r, k));
            // A studentId that store.byId does not resolve is also looked up by id in the student
            // collection.
            if (t == null && k.equals("studentId")) t = find("student", "id", str(r, k));
            if (t != null && has(t, "name")) r.add(nk, t.get("name"));
        }
    }

    void flow(JsonObject r, String name, String title, String step, String status, String content) {
        // Steps are appended to the record's "_flow" array, which is created on the first step.
        JsonArray f = r.has("_flow") ? r.getAsJsonArray("_flow") : new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("title", title);
        p.addProperty("stepName", step);
        p.addProperty("status", status);
        p.addProperty("content", content);
        p.addProperty("created", Store.now());
        p.addProperty("avatar", "");
        f.add(p);
        r.add("_flow", f);
    }

    void link(JsonObject leaveReturn, int status) {
        // A leaveId naming no leave record leaves everything unchanged.
        JsonObject leave = find("leaverecord", "id", str(leaveReturn, "leaveId"));
        if (leave != null) {
            leave.addProperty("returnStatus", status);
            leave.addProperty("cancelId", str(leaveReturn, "id"));
        }
    }

    Object approve(Ctx c, String coll) {
        JsonObject r = null;
        // Lookup tries processInstanceId, then taskId, then id, keeping the first record found; a
        // key the body lacks is skipped.
        for (String k : new String[]{"processInstanceId", "taskId", "id"}) {
            if (r == null && has(c.q, k)) r = find(coll, k, str(c.q, k));
        }
        if (r == null) return fail("流程不存在");
        // Only status "1" counts as agreement; any other value rejects, and the record's status
        // becomes 2 or 1.
        boolean agree = str(c.q, "status").equals("1");
        // Other body fields are copied onto the record, except the control fields in this list.
        for (Map.Entry<String, JsonElement> e : c.q.entrySet())
            if (has(c.q, e.getKey()) && !Arrays.asList("status", "taskId", "processInstanceId", "projectId", "opinion").contains(e.getKey()))
                r.add(e.getKey(), e.getValue().deepCopy());
        r.addProperty("status", agree ? 2 : 1);
        r.addProperty("approvalName", str(c.user, "name"));
        r.addProperty("opinion", has(c.q, "opinion") ? str(c.q, "opinion") : "同意");
        flow(r, str(c.user, "name"), agree ? "同意" : "驳回", "审批", agree ? "1" : "0", str(r, "opinion"));
        if (coll.equals("leavereturn")) link(r, agree ? 2 : 1);
        return ok(null);
    }

    JsonObject role(String id) {
        // An unknown role id gives an empty object, so student() is false.
        for (JsonElement e : store.seed.getAsJsonArray("roles"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return new JsonObject();
    }

    // ------------------------------------------------------------------ chat

    void onChat(StubServer.WsConn from, String text) {
        // Any text that is not a JSON object with an "action" gets a heartbeat reply and is
        // neither logged nor forwarded.
        JsonElement e = parse(text);
        if (!e.isJsonObject() || !has(e.getAsJsonObject(), "action")) {
            from.sendText("{\"type\":\"heartbeat\"}");
            return;
        }
        JsonObject in = e.getAsJsonObject();
        JsonObject m = new JsonObject();
        // delivered chat messages carry the sender's id as "action" (the app's onMessage reads it as the other party)
        m.addProperty("action", from.staffId);
        m.addProperty("senderId", has(in, "senderId") ? str(in, "senderId") : from.staffId);
        m.addProperty("senderName", str(in, "senderName"));
        m.addProperty("userName", str(in, "senderName"));
        m.addProperty("content", str(in, "content"));
        // Without a sender timestamp the current time in milliseconds is used, as a string.
        m.addProperty("created", has(in, "created") ? str(in, "created") : String.valueOf(System.currentTimeMillis()));
        m.addProperty("avatar", str(in, "avatar"));
        m.addProperty("receiverId", str(in, "receiverId"));
        m.addProperty("receiverName", str(in, "receiverName"));
        // Each forwarded message is logged before delivery, including ones that must wait in
        // pendingChat.
        store.chatLog.add(m);
        List<StubServer.WsConn> to = server.ws.get(str(in, "receiverId"));
        // When the receiver has no open connection the message is queued under its id; otherwise
        // it goes to every connection of that receiver. The sender gets no copy.
        if (to == null || to.isEmpty()) {
            pendingChat.computeIfAbsent(str(in, "receiverId"), k -> new CopyOnWriteArrayList<>()).add(m.toString());
        } else {
            for (StubServer.WsConn t : to) t.sendText(m.toString());
        }
    }

    void deliverPending(StubServer.WsConn c) {
        // Removing the list before sending means each queued message goes out once, in the order
        // it was queued.
        List<String> l = pendingChat.remove(c.staffId);
        if (l != null) for (String s : l) c.sendText(s);
    }

    // ------------------------------------------------------------------ hand-written paths

    void registerSpecial() {
        // Runs from the constructor after server and store are set, so the handlers registered
        // here can use them.
        Handlers.register(this);
    }
}
