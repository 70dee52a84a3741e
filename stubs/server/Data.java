// Stand-in for the servers' databases: the in-memory records of StandInServer, loaded from seed.json,
// with the sessions, the uploaded pictures and the permission rules both APIs share.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the seed records, sessions and pictures in memory only, so every change made through the
 * APIs is lost when the process ends and nothing is written back to the seed file. Sessions live
 * in a plain map, and sessionUser never reads "created", so a session stays valid for as long as
 * the process runs.
 */
final class Data {
    static final List<String> CHILD_TYPES = List.of("Son", "Daughter", "Grandson", "Granddaughter", "Stepson",
            "StepDaughter", "Foster Child", "Child", "Other");

    final JsonObject root;
    final JsonObject church;
    final JsonObject giving;
    /** session id -> {uid, created} */
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** "profile/<uid>_<size>" or "family/<fid>_orig" -> JPEG bytes */
    final Map<String, byte[]> pictures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Data(Path seed) throws IOException {
        root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        church = root.getAsJsonObject("church");
        giving = root.getAsJsonObject("giving");
        // Seeded records count as changed a day before the server started, so any sync from 0 sees them.
        long seeded = now() - 86400;
        for (String coll : new String[]{"people", "groups", "memberships"}) {
            for (JsonObject o : list(coll)) {
                if (!o.has("updated")) o.addProperty("updated", seeded);
            }
        }
        for (JsonObject m : list("memberships")) {
            if (!m.has("active")) m.addProperty("active", true);
        }
        for (String coll : new String[]{"passwordResets", "messages", "checkins"}) {
            if (!root.has(coll)) root.add(coll, new JsonArray());
        }
    }

    // ---- JSON helpers

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return (long) e.getAsDouble();
        }
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
    }

    static String money(double v) {
        return String.format(Locale.US, "$%,.2f", v);
    }

    // ---- collections

    JsonArray arr(String coll) {
        return root.getAsJsonArray(coll);
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> list(String coll) {
        return list(arr(coll));
    }

    static JsonObject find(JsonArray a, String key, long id) {
        for (JsonElement e : a) {
            if (l(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject find(String coll, String key, long id) {
        return find(arr(coll), key, id);
    }

    static long nextId(JsonArray a, String key) {
        long max = 0;
        for (JsonElement e : a) max = Math.max(max, l(e.getAsJsonObject(), key));
        return max + 1;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String code() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
        return sb.toString();
    }

    // ---- people, users, groups

    JsonObject person(long uid) {
        JsonObject p = find("people", "uid", uid);
        return p == null || b(p, "deleted") ? null : p;
    }

    JsonObject user(long uid) {
        return find("users", "uid", uid);
    }

    JsonObject userByLogin(String login) {
        String name = login.trim().toLowerCase(Locale.US);
        if (name.isEmpty()) return null;
        for (JsonObject u : list("users")) {
            if (s(u, "username").toLowerCase(Locale.US).equals(name)) return u;
        }
        for (JsonObject u : list("users")) {
            if (s(person(l(u, "uid")), "mail").toLowerCase(Locale.US).equals(name)) return u;
        }
        return null;
    }

    JsonObject group(long gid) {
        return find("groups", "gid", gid);
    }

    JsonObject membership(long gid, long uid) {
        for (JsonObject m : list("memberships")) {
            if (l(m, "gid") == gid && l(m, "uid") == uid) return m;
        }
        return null;
    }

    /** Groups the person is an active member of. */
    Set<Long> gidsOf(long uid) {
        Set<Long> out = new LinkedHashSet<>();
        for (JsonObject m : list("memberships")) {
            if (l(m, "uid") == uid && b(m, "active")) out.add(l(m, "gid"));
        }
        return out;
    }

    Set<Long> membersOf(long gid) {
        Set<Long> out = new LinkedHashSet<>();
        for (JsonObject m : list("memberships")) {
            if (l(m, "gid") == gid && b(m, "active") && person(l(m, "uid")) != null) out.add(l(m, "uid"));
        }
        return out;
    }

    Set<Long> leadersOf(long gid) {
        Set<Long> out = new LinkedHashSet<>();
        JsonObject g = group(gid);
        if (g != null && g.has("leaders")) {
            for (JsonElement e : g.getAsJsonArray("leaders")) out.add(e.getAsLong());
        }
        return out;
    }

    List<JsonObject> familyOf(long fid) {
        List<JsonObject> out = new ArrayList<>();
        if (fid <= 0) return out;
        for (JsonObject p : list("people")) {
            if (l(p, "fid") == fid && !b(p, "deleted")) out.add(p);
        }
        return out;
    }

    boolean isChild(JsonObject p) {
        return CHILD_TYPES.contains(s(p, "relationship"));
    }

    void touch(JsonObject record) {
        record.addProperty("updated", now());
    }

    // ---- permissions, read the way the app reads the user meta

    static boolean isAdmin(JsonObject user) {
        return b(user.getAsJsonObject("permissions"), "isAdmin");
    }

    static JsonElement perm(JsonObject user, String key) {
        JsonObject perms = user.getAsJsonObject("permissions").getAsJsonObject("perms");
        return perms == null ? null : perms.get(key);
    }

    static boolean has(JsonObject user, String key) {
        return isAdmin(user) || perm(user, key) != null;
    }

    static boolean all(JsonObject user, String key) {
        if (isAdmin(user)) return true;
        JsonElement v = perm(user, key);
        return v != null && v.isJsonPrimitive() && v.getAsString().startsWith("ALL");
    }

    static boolean allows(JsonObject user, String key, long gid) {
        if (all(user, key)) return true;
        JsonElement v = perm(user, key);
        if (v == null || !v.isJsonArray()) return false;
        for (JsonElement e : v.getAsJsonArray()) {
            if (e.getAsLong() == gid) return true;
        }
        return false;
    }

    /** True when the person is in a group for which the user holds the permission. */
    boolean allowsPerson(JsonObject user, String key, long uid) {
        if (all(user, key)) return true;
        for (long gid : gidsOf(uid)) {
            if (allows(user, key, gid)) return true;
        }
        return false;
    }

    boolean directoryOn() {
        return b(church.getAsJsonObject("directory"), "enabled");
    }

    long directoryGid() {
        return l(church.getAsJsonObject("directory"), "gid");
    }

    boolean inDirectory(long uid) {
        return directoryOn() && gidsOf(uid).contains(directoryGid());
    }

    boolean sameFamily(long a, long b) {
        JsonObject pa = person(a), pb = person(b);
        return pa != null && pb != null && l(pa, "fid") > 0 && l(pa, "fid") == l(pb, "fid");
    }

    boolean leads(long viewer, long uid) {
        for (long gid : gidsOf(uid)) {
            if (leadersOf(gid).contains(viewer)) return true;
        }
        return false;
    }

    boolean canView(JsonObject user, long uid) {
        long me = l(user, "uid");
        if (person(uid) == null) return false;
        return me == uid || sameFamily(me, uid) || allowsPerson(user, "view members", uid) || leads(me, uid)
                || (inDirectory(me) && inDirectory(uid)) || sharesVisibleGroup(me, uid);
    }

    /** Members of a group whose members may see each other (visibilityUsers), other than the directory. */
    boolean sharesVisibleGroup(long a, long b) {
        Set<Long> theirs = gidsOf(b);
        for (long gid : gidsOf(a)) {
            if (gid != directoryGid() && theirs.contains(gid) && b(group(gid), "visibilityUsers")) return true;
        }
        return false;
    }

    boolean canEdit(JsonObject user, long uid) {
        long me = l(user, "uid");
        if (me == uid) return isAdmin(user) || b(user.getAsJsonObject("permissions"), "memberUpdateOwnInfo");
        return allowsPerson(user, "add/edit members", uid);
    }

    boolean canViewNotes(JsonObject user, long uid) {
        return allowsPerson(user, "view notes", uid);
    }

    /** Interaction rights: key "<what> interactions" or "<what> interactions all|<aid>". */
    static boolean interactionRight(JsonObject user, String what, long aid) {
        if (isAdmin(user)) return true;
        String base = what + " interactions";
        return perm(user, base) != null && (perm(user, base + " all") != null || perm(user, base + " " + aid) != null
                || aid == 0 || !hasTypedRights(user, base));
    }

    private static boolean hasTypedRights(JsonObject user, String base) {
        JsonObject perms = user.getAsJsonObject("permissions").getAsJsonObject("perms");
        for (String k : perms.keySet()) {
            if (k.startsWith(base + " ")) return true;
        }
        return false;
    }

    // ---- sessions

    String openSession(long uid) {
        String sid = token(16);
        sessions.put(sid, o("uid", uid, "created", now()));
        return sid;
    }

    JsonObject sessionUser(String sid) {
        if (sid == null) return null;
        JsonObject s = sessions.get(sid);
        return s == null ? null : user(l(s, "uid"));
    }
}
