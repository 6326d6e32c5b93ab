/*
 * Keeps all of the stub's state in memory, filled from seed.json when the Store is built, and
 * never writes changes back, so each new Store starts again from the seed.
 */
package stubserver;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything the server keeps. Tests may read and change it directly (all methods are public).
 * Collections are keyed by the first path segment of the app's URLs ("leaverecord", "talknote"...).
 */
public class Store {
    /** seed.json as loaded (hospitals, roles, functions, dictionary, version...) */
    public final JsonObject seed;
    /** records by collection name */
    public final Map<String, List<JsonObject>> data = new ConcurrentHashMap<>();
    /** accounts (seed "users"): username, password, mobile, id (= staffId), roles [role ids], deviceId */
    public final List<JsonObject> users = new CopyOnWriteArrayList<>();
    /** token -> {userId, roleId} */
    public final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** mobile -> last SMS code sent */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** every SMS "sent": "mobile:code" */
    public final List<String> smsLog = new CopyOnWriteArrayList<>();
    /** uploaded files by relative path (as returned to the app) */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** chat messages relayed (or queued) by the WebSocket */
    public final List<JsonObject> chatLog = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement u : seed.getAsJsonArray("users")) users.add(u.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("collections").entrySet()) {
            List<JsonObject> l = list(e.getKey());
            for (JsonElement r : e.getValue().getAsJsonArray()) l.add(r.getAsJsonObject());
        }
        if (seed.has("files"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet())
                files.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        // student / teacher records derived from the accounts
        for (JsonObject u : users) {
            if (has(u, "studentId")) list("student").add(person(u, "studentId"));
            if (has(u, "teacherId")) list("teacher").add(person(u, "teacherId"));
        }
    }

    private JsonObject person(JsonObject u, String idKey) {
        JsonObject p = new JsonObject();
        for (String k : new String[]{"name", "mobile", "serialNo", "sectionId", "sectionName", "majorId", "majorName",
                "genderName", "avator", "startYear", "typeCode", "titleName", "hospitalId", "hospitalName", "sourceId", "sourceName", "trainStatus"})
            if (u.has(k)) p.add(k, u.get(k));
        p.addProperty("id", str(u, idKey));
        p.addProperty("staffId", str(u, "id"));
        p.addProperty("userId", str(u, "id"));
        if (idKey.equals("studentId")) {
            p.addProperty("studentId", str(u, "studentId"));
            p.addProperty("studentName", str(u, "name"));
            p.addProperty("staffName", str(u, "name"));
            p.addProperty("stuSerialNo", str(u, "serialNo"));
        } else {
            p.addProperty("teacherId", str(u, "teacherId"));
            p.addProperty("teacherName", str(u, "name"));
            p.addProperty("staffName", str(u, "name"));
            p.addProperty("teacherMobile", str(u, "mobile"));
            p.addProperty("status", 2);
            p.addProperty("activeStatus", 0);
        }
        return p;
    }

    /** Loads seed.json from -Dstubserver.seed, stubs/server/seed.json, or the class path. */
    public static Store load() {
        String[] tries = {System.getProperty("stubserver.seed"), "stubs/server/seed.json", "seed.json", "../seed.json"};
        for (String t : tries) {
            if (t != null && Files.isRegularFile(Paths.get(t))) {
                try {
                    return new Store(JsonParser.parseString(Files.readString(Paths.get(t))).getAsJsonObject());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) in = Store.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("seed.json not found (set -Dstubserver.seed=path)");
        return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public List<JsonObject> list(String collection) {
        return data.computeIfAbsent(collection, k -> new CopyOnWriteArrayList<>());
    }

    /**
     * Ids count up from 1000 in each Store, so the first call gives the prefix followed by 1001.
     */
    public String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public JsonObject user(String username) {
        for (JsonObject u : users) if (str(u, "username").equals(username)) return u;
        return null;
    }

    public JsonObject userById(String id) {
        for (JsonObject u : users) if (str(u, "id").equals(id)) return u;
        return null;
    }

    /** The last SMS code sent to that number (null if none). */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Any record of any collection (or a role/function) with that id. */
    public JsonObject byId(String id) {
        if (id == null || id.isEmpty()) return null;
        for (List<JsonObject> l : data.values())
            for (JsonObject r : l) if (id.equals(str(r, "id"))) return r;
        for (String k : new String[]{"roles", "functions", "hospitals"})
            for (JsonElement e : seed.getAsJsonArray(k))
                if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        JsonObject dict = seed.getAsJsonObject("dictionary");
        for (Map.Entry<String, JsonElement> e : dict.entrySet())
            for (JsonElement d : e.getValue().getAsJsonArray())
                if (id.equals(str(d.getAsJsonObject(), "id"))) return d.getAsJsonObject();
        return null;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && !(o.get(k).isJsonPrimitive() && o.get(k).getAsString().isEmpty());
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
