// Stand-in for the church CRM API at https://<subdomain>.localhost/api/... (DataService's calls, the mux,
// the sync feeds and the calendar page), working on the records in Data.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubs.server.Data.b;
import static stubs.server.Data.d;
import static stubs.server.Data.l;
import static stubs.server.Data.o;
import static stubs.server.Data.s;

final class CrmApi {
    static final String[] STRING_FIELDS = {"address", "address2", "address2EndDate", "address2Label", "address2StartDate",
            "addressEndDate", "addressLabel", "addressStartDate", "city", "city2", "country", "country2",
            "date1", "date2", "date3", "date4", "date5", "date6", "date7", "date8", "date9", "date10",
            "dateBaptism", "dateBirth", "dateDied", "fname", "formalFullName", "lname", "mail", "phoneCell", "phoneHome",
            "phoneWork", "preferredName", "relationship", "rfidtag", "rfidtagAlt", "secondaryEmail", "state", "state2",
            "text1", "text2", "text3", "text4", "text5", "text6", "text7", "text8", "text9", "text10", "text11", "text12",
            "zipcode", "zipcode2"};
    static final List<String> FREQUENCIES = List.of("weekly", "biweekly", "semimonthly", "monthly", "bimonthly",
            "quarterly", "semiannually", "yearly");
    static final int PAGE = 20;

    private final Data d;
    private JsonObject user;
    private long[] ids;

    CrmApi(Data d) {
        this.d = d;
    }

    static StandInServer.Res ok(Object data) {
        return StandInServer.Res.json(200, o("success", true, "statusCode", 200, "data", data));
    }

    static StandInServer.Res fail(int code, String error) {
        return StandInServer.Res.json(code, o("success", false, "statusCode", code, "error", error));
    }

    static StandInServer.Res denied() {
        return StandInServer.Res.json(400, o("success", false, "statusCode", 403, "error", "You do not have permission to do that."));
    }

    /** Matches a path against a pattern where # stands for a number and * for any one segment. */
    private boolean at(String path, String pattern) {
        String[] p = pattern.split("/"), s = path.split("/", -1);
        if (p.length != s.length && !pattern.endsWith("**")) return false;
        List<Long> found = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("**")) break;
            if (i >= s.length) return false;
            if (p[i].equals("#")) {
                if (!s[i].matches("-?\\d+")) return false;
                found.add(Long.parseLong(s[i]));
            } else if (!p[i].equals("*") && !p[i].equals(s[i])) {
                return false;
            }
        }
        ids = found.stream().mapToLong(Long::longValue).toArray();
        return true;
    }

    StandInServer.Res handle(StandInServer.Req req, String path) {
        String sid = req.header("X-SessionId");
        user = d.sessionUser(sid);
        boolean get = req.method.equals("GET"), post = req.method.equals("POST");
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);

        // Reachable without a session.
        if (post && path.equals("user/login")) return login(req);
        if (post && path.equals("user/password")) return passwordReset(req);
        if (post && path.equals("user/check_username")) {
            String name = req.param("username") == null ? "" : req.param("username").trim().toLowerCase(Locale.US);
            boolean exists = false;
            for (JsonObject u : d.list("users")) exists |= s(u, "username").toLowerCase(Locale.US).equals(name);
            return ok(o("exists", exists, "username", name));
        }
        if (get && path.equals("organization")) return ok(organization());
        if (post && path.equals("people") && sid == null) return register(req);

        if (user == null) {
            if (path.equals("calendar/agenda_view")) {
                return new StandInServer.Res(401, "text/html; charset=utf-8", "<html><body><p>Please sign in.</p></body></html>".getBytes());
            }
            return fail(401, "Your session has expired. Please sign in again.");
        }

        if (post && path.equals("user/logout")) return logout(req, sid);
        if (post && path.equals("user/change_password")) {
            String pw = req.param("password");
            if (pw == null || pw.trim().length() < 6) return fail(400, "The new password must be at least 6 characters long.");
            user.addProperty("password", pw);
            return ok(o("changed", true));
        }
        if (get && path.equals("user/get_meta_data")) return ok(meta(user));
        if (post && path.equals("mux")) return mux(req);
        if (get && path.equals("calendar/agenda_view")) return calendar();

        if (get && at(path, "people/sync/#")) return peopleSync(req, ids[0]);
        if (at(path, "people/gid_uid_table/#")) return gidUidTable(req, ids[0]);
        if (post && path.equals("people/in_these_but_not_those_gids")) return inTheseButNotThose(req);
        if (post && path.equals("people")) return createMember(req);
        if (get && at(path, "people/#")) return getMember(ids[0]);
        if (post && at(path, "people/#")) return updateMember(req, ids[0]);
        if (post && at(path, "people/#/add_to_group")) return membership(req, ids[0], true);
        if (post && at(path, "people/#/remove_from_group")) return membership(req, ids[0], false);
        if (post && at(path, "people/#/notes")) return saveNote(req, ids[0]);
        if (post && at(path, "people/#/profile_picture")) return savePicture(req, ids[0]);
        if (get && at(path, "people/#/giving")) return personGifts(ids[0]);
        if (get && at(path, "people/#/interactions")) return personInteractions(ids[0]);
        if (get && path.equals("v2/families")) return families(req);

        if (get && path.equals("groups/sync")) return groupsSync();
        if (get && at(path, "groups/#/people")) return groupPeople(ids[0]);

        if (at(path, "attendance/session/#/**") && path.split("/").length > 3) {
            String date = path.substring(path.indexOf('/', "attendance/session/".length()) + 1);
            return attendance(req, ids[0], date, post);
        }

        if (get && at(path, "childcheckin/kids_in_family/#")) return kidsInFamily(ids[0]);
        if (get && at(path, "childcheckin/groups_for_kid/#")) return groupsForKid(ids[0]);
        if (get && path.equals("childcheckin/stations")) {
            JsonArray out = new JsonArray();
            for (JsonObject st : d.list("stations")) out.add(st);
            return ok(out);
        }
        if (get && path.equals("childcheckin/my_kids")) return ok(myKids());
        if (post && path.equals("childcheckin/my_kids")) return checkIn(req);

        if (get && path.equals("pledges/campaigns")) {
            JsonArray out = new JsonArray();
            for (JsonObject c : d.list("campaigns")) out.add(campaign(c));
            return ok(out);
        }
        if (get && at(path, "pledges/for_person/#")) return pledgesFor(ids[0]);
        if (post && path.equals("pledges")) return savePledge(req, null);
        if (at(path, "pledges/#")) {
            JsonObject pl = d.find("pledges", "pledgeId", ids[0]);
            if (pl == null) return fail(404, "No such pledge.");
            if (l(pl, "uid") != l(user, "uid") && !Data.isAdmin(user)) return denied();
            return get ? ok(pledge(pl)) : savePledge(req, pl);
        }
        if (get && path.equals("giving/categories")) {
            JsonArray out = new JsonArray();
            for (JsonObject c : d.list("givingCategories")) out.add(c);
            return ok(out);
        }
        if (get && path.equals("giving/online_giving_url")) {
            long church = l(user, "givingChurchId");
            return StandInServer.Res.json(200, church == 0
                    ? o("Success", false, "ErrorReason", "Online giving is not set up for your account.", "GivingUrl", "")
                    : o("Success", true, "ErrorReason", "", "GivingUrl", "https://" + StandInServer.GIVING_HOST + "/give/" + church));
        }

        if (get && path.equals("interactions/types")) {
            JsonArray out = new JsonArray();
            for (JsonObject t : d.list("interactionTypes")) out.add(t);
            return ok(out);
        }
        if (post && path.equals("interactions")) return createInteraction(req);
        if (post && at(path, "interactions/#")) return updateInteraction(req, ids[0]);
        if (get && at(path, "interactions/*")) return interactionList(path.substring("interactions/".length()), req.param("start"));

        if (post && path.equals("masscontact/send")) return massContact(req);

        return fail(404, "Unknown API call: " + req.method + " /api/" + path);
    }

    // ---- user

    private StandInServer.Res login(StandInServer.Req req) {
        JsonObject u = d.userByLogin(req.param("username") == null ? "" : req.param("username"));
        if (u == null || !s(u, "password").equals(req.param("password"))) {
            return fail(401, "Username or password is incorrect.");
        }
        JsonObject p = d.person(l(u, "uid"));
        if (p == null) return fail(401, "This account is no longer active.");
        JsonObject data = session(u, d.openSession(l(u, "uid")));
        if ("true".equals(req.param("return_perms"))) data.add("permissions", meta(u).get("permissions"));
        return ok(data);
    }

    private JsonObject session(JsonObject u, String sid) {
        JsonObject p = d.person(l(u, "uid"));
        return o("fname", s(p, "fname"), "lname", s(p, "lname"), "loggedIn", true, "org_name", s(d.church, "name"),
                "session_id", sid, "uid", l(u, "uid"));
    }

    private StandInServer.Res logout(StandInServer.Req req, String sid) {
        String ending = req.param("logout") == null ? sid : req.param("logout");
        JsonObject s = d.sessions.get(ending);
        if (s != null && l(s, "uid") == l(user, "uid")) d.sessions.remove(ending);
        return ok(o("loggedOut", true));
    }

    /**
     * This stub only stores the request with a fresh token in passwordResets and prints it to
     * standard output. Any login it finds is answered with sent true, yet no e-mail goes out,
     * whereas the real API mails the reset to the account holder.
     */
    private StandInServer.Res passwordReset(StandInServer.Req req) {
        String login = req.param("username") == null ? "" : req.param("username");
        JsonObject u = d.userByLogin(login);
        if (u == null) return fail(400, "No account matches that username or e-mail address.");
        String mail = s(d.person(l(u, "uid")), "mail");
        d.arr("passwordResets").add(o("uid", l(u, "uid"), "username", s(u, "username"), "mail", mail,
                "token", d.token(12), "requested", Data.now()));
        System.out.println("[stand-in] password reset requested for " + s(u, "username") + " <" + mail + ">");
        return ok(o("sent", true));
    }

    private JsonObject organization() {
        return o("name", s(d.church, "name"), "subdomain", s(d.church, "subdomain"),
                "directory", o("enabled", d.directoryOn(), "gid", d.directoryGid()),
                "selfRegistration", o("enabled", b(d.church.getAsJsonObject("selfRegistration"), "enabled")));
    }

    JsonObject meta(JsonObject u) {
        JsonObject perms = u.getAsJsonObject("permissions").deepCopy();
        perms.addProperty("directoryEnabled", d.directoryOn());
        perms.addProperty("directoryID", d.directoryGid());
        JsonObject p = perms.getAsJsonObject("perms");
        for (String k : p.keySet()) {
            if (p.get(k).isJsonPrimitive() && p.get(k).getAsString().equals("ALL_GROUPS")) {
                JsonArray all = new JsonArray();
                for (JsonObject g : d.list("groups")) all.add(l(g, "gid"));
                p.add(k, all);
            }
        }
        JsonObject meta = o("permissions", perms, "givingChurchId", l(u, "givingChurchId"), "uid", l(u, "uid"));
        for (String k : new String[]{"excusedOptions", "dateFieldLabels", "textFieldLabels", "textFieldData", "location",
                "childCheckin", "outgoingNumbersAndNames", "displayTerms"}) {
            meta.add(k, d.church.get(k));
        }
        int mine = 0, open = 0, done = 0;
        for (JsonObject it : d.list("interactions")) {
            if (!visible(u, it)) continue;
            if (b(it, "completed")) done++;
            else {
                open++;
                if (l(it, "assignedUid") == l(u, "uid")) mine++;
            }
        }
        meta.add("interactions", o("completedCount", done, "myCount", mine, "outstandingCount", open));
        return meta;
    }

    // ---- mux

    private StandInServer.Res mux(StandInServer.Req req) {
        JsonArray calls;
        try {
            calls = JsonParser.parseString(req.param("json") == null ? "" : req.param("json")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(400, "The json field must be an array of requests.");
        }
        JsonObject out = new JsonObject();
        for (JsonElement e : calls) {
            JsonObject call = e.getAsJsonObject();
            String name = s(call, "name"), path = s(call, "path");
            StandInServer.Req sub = new StandInServer.Req();
            sub.method = call.has("method") ? s(call, "method").toUpperCase(Locale.US) : "GET";
            sub.host = req.host;
            sub.headers.putAll(req.headers);
            sub.headers.remove("content-type");
            sub.target(path);
            StandInServer.Res res = sub.path.startsWith("/api/") && !sub.path.equals("/api/mux")
                    ? new CrmApi(d).handle(sub, sub.path.substring(5)) : fail(404, "Unknown API call: " + path);
            JsonElement body;
            try {
                body = JsonParser.parseString(res.text());
            } catch (RuntimeException ex) {
                body = Data.el(res.text());
            }
            out.add(name, body);
        }
        return ok(out);
    }

    // ---- people

    private JsonObject pojo(JsonObject p, boolean address, boolean phones, boolean checkinNote) {
        JsonObject o = o("uid", l(p, "uid"), "fid", l(p, "fid"), "updated", l(p, "updated"),
                "fname", s(p, "fname").trim(), "lname", s(p, "lname").trim(), "preferredName", s(p, "preferredName"),
                "relationship", s(p, "relationship"), "hasPicture", b(p, "hasPicture"));
        if (b(p, "deleted")) {
            o.addProperty("deleted", true);
            return o;
        }
        if (phones) {
            o.addProperty("phoneCell", s(p, "phoneCell"));
            o.addProperty("phoneHome", s(p, "phoneHome"));
        }
        if (address) {
            for (String k : new String[]{"address", "city", "state", "zipcode"}) o.addProperty(k, s(p, k));
        }
        if (checkinNote) o.addProperty("checkinNote", s(p, "checkinNote"));
        return o;
    }

    private static Comparator<JsonObject> byName() {
        return Comparator.comparing((JsonObject p) -> s(p, "lname").toLowerCase(Locale.US))
                .thenComparing(p -> s(p, "fname").toLowerCase(Locale.US));
    }

    private StandInServer.Res peopleSync(StandInServer.Req req, long since) {
        boolean addr = "true".equals(req.param("includeAddress")), phones = "true".equals(req.param("includePhones")),
                note = "true".equals(req.param("includeCheckinNote"));
        long rows = req.param("rows") == null ? 0 : Long.parseLong(req.param("rows"));
        List<JsonObject> people = d.list("people");
        people.sort(byName());
        JsonArray out = new JsonArray();
        for (JsonObject p : people) {
            if (rows > 0 && out.size() >= rows) break;
            if (b(p, "deleted")) {
                if (since > 0 && l(p, "updated") >= since) out.add(pojo(p, false, false, false));
            } else if ((since == 0 || l(p, "updated") >= since) && d.canView(user, l(p, "uid"))) {
                out.add(pojo(p, addr, phones, note));
            }
        }
        return ok(out);
    }

    private JsonObject mini(long uid) {
        JsonObject p = d.person(uid);
        return o("uid", uid, "fid", l(p, "fid"), "fname", s(p, "fname"), "lname", s(p, "lname"),
                "preferredName", s(p, "preferredName"), "hasPicture", b(p, "hasPicture"));
    }

    private JsonObject memberGroup(JsonObject g, boolean active) {
        return o("gid", l(g, "gid"), "name", s(g, "name"), "mgActive", active,
                "visibilityUsers", b(g, "visibilityUsers"), "visibleMembership", b(g, "visibleMembership"));
    }

    JsonObject member(JsonObject p) {
        long uid = l(p, "uid"), me = l(user, "uid");
        JsonObject m = new JsonObject();
        for (String k : STRING_FIELDS) m.addProperty(k, s(p, k));
        JsonObject fam = d.find("families", "fid", l(p, "fid"));
        boolean edit = d.canEdit(user, uid), notes = d.canViewNotes(user, uid), self = uid == me;
        m.addProperty("uid", uid);
        m.addProperty("fid", l(p, "fid"));
        m.addProperty("primaryUid", fam == null ? uid : l(fam, "primaryUid"));
        if (p.has("envNum")) m.addProperty("envNum", l(p, "envNum"));
        m.addProperty("updated", l(p, "updated"));
        m.addProperty("male", p.has("male") ? l(p, "male") : -1);
        m.addProperty("hasPicture", b(p, "hasPicture"));
        m.addProperty("givesWithFamily", b(p, "givesWithFamily"));
        m.addProperty("canEdit", edit);
        m.addProperty("canEditPicture", edit);
        m.addProperty("canEditAllFields", d.allowsPerson(user, "add/edit members", uid));
        m.addProperty("canView", true);
        m.addProperty("isCurrentUser", self);
        m.addProperty("familyLabel", s(fam, "familyGreeting"));
        JsonObject login = d.user(uid);
        m.addProperty("username", login != null && (self || Data.isAdmin(user)) ? s(login, "username") : "");
        m.addProperty("password", "");
        m.addProperty("password2", "");
        if (notes) m.add("note", o("canEdit", notes, "text", s(p, "note")));
        JsonObject vis = o("address", 7, "address2", 7, "phoneHome", 7, "phoneCell", 7, "phoneWork", 3, "mail", 15,
                "secondaryEmail", 7, "dateBirth", 7, "age", 7);
        if (p.has("visibility")) {
            for (String k : p.getAsJsonObject("visibility").keySet()) vis.add(k, p.getAsJsonObject("visibility").get(k));
        }
        m.add("visibility", vis);
        JsonArray family = new JsonArray();
        for (JsonObject f : d.familyOf(l(p, "fid"))) {
            JsonObject fm = mini(l(f, "uid"));
            fm.addProperty("relationship", s(f, "relationship"));
            fm.addProperty("dateBirth", s(f, "dateBirth"));
            fm.addProperty("male", f.has("male") ? l(f, "male") : -1);
            fm.addProperty("primaryUid", l(fam, "primaryUid"));
            fm.addProperty("canView", d.canView(user, l(f, "uid")));
            family.add(fm);
        }
        m.add("family", family);
        JsonArray groups = new JsonArray();
        for (JsonObject ms : d.list("memberships")) {
            if (l(ms, "uid") != uid) continue;
            JsonObject g = d.group(l(ms, "gid"));
            if (g != null && (self || d.sameFamily(me, uid) || b(g, "visibleMembership") || seesRoster(l(g, "gid")))) {
                groups.add(memberGroup(g, b(ms, "active")));
            }
        }
        m.add("groups", groups);
        return m;
    }

    private StandInServer.Res getMember(long uid) {
        JsonObject p = d.person(uid);
        if (p == null) return fail(404, "No such person.");
        if (!d.canView(user, uid)) return denied();
        return ok(member(p));
    }

    private String applyForm(StandInServer.Req req, JsonObject p, boolean creating) {
        String fname = req.param("fname") == null ? s(p, "fname") : req.param("fname").trim();
        String lname = req.param("lname") == null ? s(p, "lname") : req.param("lname").trim();
        if (fname.isEmpty() || lname.isEmpty()) return "First and last name are required.";
        for (String k : STRING_FIELDS) {
            String v = req.param(k);
            if (v == null) continue;
            if (v.trim().isEmpty()) p.remove(k);
            else p.addProperty(k, v.trim());
        }
        for (String k : new String[]{"male", "envNum"}) {
            String v = req.param(k);
            if (v != null && v.matches("-?\\d+")) p.addProperty(k, Long.parseLong(v));
            else if (v != null && k.equals("male")) p.addProperty(k, -1);
        }
        if (req.param("givesWithFamily") != null) p.addProperty("givesWithFamily", "true".equals(req.param("givesWithFamily")));
        String username = req.param("username") == null ? "" : req.param("username").trim().toLowerCase(Locale.US);
        String password = req.param("password") == null ? "" : req.param("password");
        JsonObject login = creating ? null : d.user(l(p, "uid"));
        if (!password.isEmpty() && !password.equals(req.param("password2") == null ? "" : req.param("password2"))) {
            return "The passwords do not match.";
        }
        if (!username.isEmpty() && (login == null || !s(login, "username").equals(username))) {
            JsonObject other = d.userByLogin(username);
            if (other != null && other != login) return "Username already exists. Please pick another one.";
            if (login == null && password.isEmpty()) return "A password is required for a new login.";
        }
        if (login == null && !username.isEmpty()) {
            login = d.church.getAsJsonObject("newUserMeta").deepCopy();
            login.addProperty("uid", l(p, "uid"));
            d.arr("users").add(login);
        }
        if (login != null && !username.isEmpty()) login.addProperty("username", username);
        if (login != null && !password.isEmpty()) login.addProperty("password", password);
        return null;
    }

    private JsonObject newPerson(StandInServer.Req req) {
        JsonObject p = o("uid", Data.nextId(d.arr("people"), "uid"), "hasPicture", false, "updated", Data.now());
        long fid = req.param("fid") != null && req.param("fid").matches("\\d+") ? Long.parseLong(req.param("fid")) : 0;
        JsonObject fam = fid > 0 ? d.find("families", "fid", fid) : null;
        if (fam == null || user == null || !d.canEdit(user, l(fam, "primaryUid"))) {
            fid = Data.nextId(d.arr("families"), "fid");
            String name = req.param("fname") + " " + req.param("lname");
            d.arr("families").add(o("fid", fid, "familyGreeting", name.trim(), "primaryUid", l(p, "uid"), "hasPicture", false));
        }
        p.addProperty("fid", fid);
        return p;
    }

    private StandInServer.Res register(StandInServer.Req req) {
        if (!b(d.church.getAsJsonObject("selfRegistration"), "enabled")) return fail(400, "Account creation is not allowed.");
        if (req.param("username") == null || req.param("username").trim().isEmpty() || req.param("password") == null
                || req.param("password").isEmpty()) {
            return fail(400, "A username and a password are required.");
        }
        JsonObject p = newPerson(req);
        String error = applyForm(req, p, true);
        if (error != null) return fail(400, error);
        d.arr("people").add(p);
        JsonObject u = d.user(l(p, "uid"));
        return ok(session(u, d.openSession(l(u, "uid"))));
    }

    private StandInServer.Res createMember(StandInServer.Req req) {
        if (!Data.has(user, "add/edit members")) return denied();
        List<Long> gids = new ArrayList<>();
        for (String g : req.form.getOrDefault("groups[]", List.of())) {
            long gid = Long.parseLong(g);
            if (d.group(gid) == null) return fail(400, "No such group.");
            if (!Data.allows(user, "add/edit members", gid) && !Data.allows(user, "edit group memberships", gid)
                    && !d.leadersOf(gid).contains(l(user, "uid"))) {
                return denied();
            }
            gids.add(gid);
        }
        JsonObject p = newPerson(req);
        String error = applyForm(req, p, true);
        if (error != null) return fail(400, error);
        d.arr("people").add(p);
        for (long gid : gids) d.arr("memberships").add(o("gid", gid, "uid", l(p, "uid"), "active", true, "updated", Data.now()));
        return ok(member(p));
    }

    private StandInServer.Res updateMember(StandInServer.Req req, long uid) {
        JsonObject p = d.person(uid);
        if (p == null) return fail(404, "No such person.");
        if (!d.canEdit(user, uid)) return denied();
        JsonObject copy = p.deepCopy();
        String error = applyForm(req, copy, false);
        if (error != null) return fail(400, error);
        for (String k : new ArrayList<>(p.keySet())) p.remove(k);
        for (String k : copy.keySet()) p.add(k, copy.get(k));
        d.touch(p);
        return ok(member(p));
    }

    private boolean mayChangeMembership(long gid) {
        return Data.allows(user, "edit group memberships", gid) || Data.allows(user, "add/edit members", gid)
                || d.leadersOf(gid).contains(l(user, "uid"));
    }

    private StandInServer.Res membership(StandInServer.Req req, long uid, boolean add) {
        JsonObject p = d.person(uid);
        String g = req.param("gid");
        if (p == null || g == null || !g.matches("\\d+") || d.group(Long.parseLong(g)) == null) {
            return fail(400, "Unknown person or group.");
        }
        long gid = Long.parseLong(g);
        if (!mayChangeMembership(gid)) return denied();
        JsonObject m = d.membership(gid, uid);
        if (m == null) {
            if (!add) return fail(400, "That person is not in the group.");
            m = o("gid", gid, "uid", uid);
            d.arr("memberships").add(m);
        }
        m.addProperty("active", add);
        d.touch(m);
        d.touch(p);
        return ok(o("gid", gid, "uid", uid, "active", add));
    }

    private StandInServer.Res saveNote(StandInServer.Req req, long uid) {
        JsonObject p = d.person(uid);
        if (p == null) return fail(404, "No such person.");
        if (!d.canViewNotes(user, uid)) return denied();
        p.addProperty("note", req.param("note") == null ? "" : req.param("note"));
        d.touch(p);
        return ok(o("uid", uid, "note", s(p, "note")));
    }

    private StandInServer.Res savePicture(StandInServer.Req req, long uid) {
        JsonObject p = d.person(uid);
        if (p == null) return fail(404, "No such person.");
        if (!d.canEdit(user, uid)) return denied();
        if (!"UPLOAD".equals(req.param("action"))) return fail(400, "Unsupported picture action.");
        StandInServer.Part part = req.files.get("picture");
        if (part == null || part.bytes.length == 0) return fail(400, "No picture was uploaded.");
        if (!StandInServer.storeProfilePicture(d, uid, part.bytes, num(req.param("coordX")), num(req.param("coordY")),
                num(req.param("width")), num(req.param("height")))) {
            return fail(400, "The picture could not be read.");
        }
        p.addProperty("hasPicture", true);
        d.touch(p);
        return ok(o("uid", uid, "hasPicture", true, "updated", l(p, "updated")));
    }

    private static int num(String v) {
        return v != null && v.matches("-?\\d+") ? Integer.parseInt(v) : 0;
    }

    private StandInServer.Res families(StandInServer.Req req) {
        JsonObject out = new JsonObject();
        for (String f : (req.param("fids") == null ? "" : req.param("fids")).split(",")) {
            if (!f.trim().matches("\\d+")) continue;
            JsonObject fam = d.find("families", "fid", Long.parseLong(f.trim()));
            if (fam == null) continue;
            JsonArray members = new JsonArray();
            boolean visible = false;
            for (JsonObject p : d.familyOf(l(fam, "fid"))) {
                members.add(l(p, "uid"));
                visible |= d.canView(user, l(p, "uid"));
            }
            if (visible) {
                JsonObject o = fam.deepCopy();
                o.add("members", members);
                out.add(f.trim(), o);
            }
        }
        return ok(out);
    }

    // ---- groups

    boolean seesRoster(long gid) {
        long me = l(user, "uid");
        JsonObject g = d.group(gid);
        return Data.allows(user, "view members", gid) || d.leadersOf(gid).contains(me)
                || (gid == d.directoryGid() && d.inDirectory(me))
                || (b(g, "visibleMembership") && d.gidsOf(me).contains(gid));
    }

    private List<JsonObject> visibleGroups() {
        List<JsonObject> out = new ArrayList<>();
        long me = l(user, "uid");
        for (JsonObject g : d.list("groups")) {
            long gid = l(g, "gid");
            if (Data.isAdmin(user) || d.gidsOf(me).contains(gid) || seesRoster(gid)) out.add(g);
        }
        return out;
    }

    private StandInServer.Res groupsSync() {
        JsonArray out = new JsonArray();
        for (JsonObject g : visibleGroups()) {
            JsonArray leaders = new JsonArray();
            for (long uid : d.leadersOf(l(g, "gid"))) {
                JsonObject p = d.person(uid);
                if (p == null) continue;
                leaders.add(o("uid", uid, "fname", s(p, "fname"), "preferredName", s(p, "preferredName"),
                        "lname", s(p, "lname"), "email", s(p, "mail"), "secondaryEmail", s(p, "secondaryEmail")));
            }
            out.add(o("gid", l(g, "gid"), "name", s(g, "name"), "description", s(g, "description"),
                    "individual", b(g, "individual"), "visibleMembership", b(g, "visibleMembership"),
                    "visibilityUsers", b(g, "visibilityUsers"), "peopleCount", d.membersOf(l(g, "gid")).size(),
                    "leaders", leaders, "updated", l(g, "updated")));
        }
        return ok(out);
    }

    private JsonObject table(Iterable<Long> gids, long since) {
        JsonObject table = new JsonObject();
        long me = l(user, "uid");
        for (long gid : gids) {
            if (d.group(gid) == null) continue;
            boolean roster = seesRoster(gid);
            JsonArray updated = new JsonArray(), deleted = new JsonArray();
            for (JsonObject m : d.list("memberships")) {
                long uid = l(m, "uid");
                if (l(m, "gid") != gid || (since > 0 && l(m, "updated") < since)) continue;
                if (!roster && uid != me && !d.sameFamily(me, uid)) continue;
                if (b(m, "active") && d.person(uid) != null) updated.add(o("uid", uid));
                else if (since > 0) deleted.add(o("uid", uid));
            }
            table.add(Long.toString(gid), o("updated", updated, "deleted", deleted));
        }
        return table;
    }

    private StandInServer.Res gidUidTable(StandInServer.Req req, long since) {
        List<Long> gids = new ArrayList<>();
        if (req.method.equals("POST") && req.param("gids") != null) {
            for (JsonElement e : JsonParser.parseString(req.param("gids")).getAsJsonArray()) gids.add(e.getAsLong());
            since = 0;
        } else {
            for (JsonObject g : visibleGroups()) gids.add(l(g, "gid"));
        }
        return ok(table(gids, since));
    }

    private StandInServer.Res inTheseButNotThose(StandInServer.Req req) {
        Set<Long> in = new LinkedHashSet<>(), notIn = new LinkedHashSet<>();
        for (JsonElement e : JsonParser.parseString(req.param("in") == null ? "[]" : req.param("in")).getAsJsonArray()) {
            if (seesRoster(e.getAsLong())) in.addAll(d.membersOf(e.getAsLong()));
        }
        for (JsonElement e : JsonParser.parseString(req.param("notIn") == null ? "[]" : req.param("notIn")).getAsJsonArray()) {
            notIn.addAll(d.membersOf(e.getAsLong()));
        }
        JsonArray out = new JsonArray();
        for (long uid : in) {
            if (!notIn.contains(uid)) out.add(pojo(d.person(uid), true, true, true));
        }
        return ok(out);
    }

    private StandInServer.Res groupPeople(long gid) {
        if (d.group(gid) == null) return fail(404, "No such group.");
        if (!seesRoster(gid)) return denied();
        JsonArray leaders = new JsonArray(), members = new JsonArray();
        Set<Long> leaderIds = d.leadersOf(gid);
        for (long uid : leaderIds) {
            if (d.person(uid) != null) leaders.add(mini(uid));
        }
        for (long uid : d.membersOf(gid)) {
            if (!leaderIds.contains(uid)) members.add(mini(uid));
        }
        return ok(o("leaders", leaders, "members", members));
    }

    // ---- attendance

    static String normalizeDate(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd", "MM-dd-yyyy", "MM/dd/yyyy", "yyyyMMdd", "M-d-yyyy", "M/d/yyyy"}) {
            try {
                return LocalDate.parse(date, DateTimeFormatter.ofPattern(pattern)).toString();
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        return date;
    }

    private JsonObject attendanceRecord(long gid, String date, boolean create) {
        for (JsonObject a : d.list("attendance")) {
            if (l(a, "gid") == gid && s(a, "date").equals(date)) return a;
        }
        if (!create) return null;
        JsonObject a = o("gid", gid, "date", date, "people", new JsonArray(), "visitors", new JsonArray(), "totalPresent", 0);
        d.arr("attendance").add(a);
        return a;
    }

    private JsonObject attendanceRow(long uid) {
        JsonObject p = d.person(uid);
        String first = s(p, "preferredName").isEmpty() ? s(p, "fname") : s(p, "preferredName");
        return o("uid", uid, "fname", s(p, "fname"), "lname", s(p, "lname"), "name", first + " " + s(p, "lname"),
                "hasPicture", b(p, "hasPicture"));
    }

    private StandInServer.Res attendanceSession(long gid, String date) {
        JsonObject g = d.group(gid), a = attendanceRecord(gid, date, false);
        JsonObject data = new JsonObject();
        if ("count".equals(s(g, "attendance"))) {
            data.addProperty("totalPresent", l(a, "totalPresent"));
        } else {
            JsonArray people = new JsonArray(), visitors = new JsonArray();
            int present = 0;
            Set<Long> uids = new LinkedHashSet<>(d.membersOf(gid));
            if (a != null && a.has("people")) {
                for (JsonObject r : Data.list(a.getAsJsonArray("people"))) {
                    if (d.person(l(r, "uid")) != null) uids.add(l(r, "uid"));
                }
            }
            for (long uid : uids) {
                JsonObject row = attendanceRow(uid), stored = a == null ? null : Data.find(a.getAsJsonArray("people"), "uid", uid);
                row.addProperty("present", l(stored, "present"));
                row.addProperty("reason", s(stored, "reason"));
                if (l(stored, "present") == 1) present++;
                people.add(row);
            }
            if (a != null && a.has("visitors")) {
                for (JsonObject v : Data.list(a.getAsJsonArray("visitors"))) {
                    // a placeholder visitor is no person: it keeps the names it was saved with
                    JsonObject row = d.person(l(v, "uid")) == null
                            ? o("uid", 0, "fname", s(v, "fname"), "lname", s(v, "lname"), "name", s(v, "name"), "hasPicture", false)
                            : attendanceRow(l(v, "uid"));
                    row.addProperty("type", s(v, "type").isEmpty() ? "Visitor" : s(v, "type"));
                    visitors.add(row);
                    present++;
                }
            }
            data.addProperty("totalPresent", present);
            data.add("people", people);
            data.add("visitors", visitors);
        }
        return StandInServer.Res.json(200, o("success", true, "statusCode", 200, "gid", gid, "date", date, "data", data));
    }

    private StandInServer.Res attendance(StandInServer.Req req, long gid, String rawDate, boolean save) {
        JsonObject g = d.group(gid);
        if (g == null) return fail(404, "No such group.");
        if (!Data.allows(user, "add/edit attendance", gid) && !d.leadersOf(gid).contains(l(user, "uid"))) return denied();
        String date = normalizeDate(rawDate);
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return fail(400, "Unreadable date: " + rawDate);
        if (save) {
            JsonObject sent;
            try {
                sent = JsonParser.parseString(req.param("json")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(400, "The json field must hold the attendance.");
            }
            JsonObject a = attendanceRecord(gid, date, true);
            if ("count".equals(s(g, "attendance"))) {
                a.addProperty("totalPresent", Math.max(0, l(sent, "totalPresent")));
            } else {
                JsonArray people = new JsonArray(), visitors = new JsonArray();
                if (sent.has("people") && sent.get("people").isJsonArray()) {
                    for (JsonObject r : Data.list(sent.getAsJsonArray("people"))) {
                        if (d.person(l(r, "uid")) == null) continue;
                        long present = Math.max(0, Math.min(2, l(r, "present")));
                        people.add(o("uid", l(r, "uid"), "present", present, "reason", present == 2 ? s(r, "reason") : ""));
                    }
                } else {
                    people = a.getAsJsonArray("people");
                }
                if (sent.has("visitors") && sent.get("visitors").isJsonArray()) {
                    for (JsonObject v : Data.list(sent.getAsJsonArray("visitors"))) {
                        if (d.person(l(v, "uid")) != null) visitors.add(o("uid", l(v, "uid"), "type", s(v, "type")));
                        else if (!s(v, "name").isEmpty()) visitors.add(o("uid", 0, "type", s(v, "type"), "fname", s(v, "fname"), "lname", s(v, "lname"), "name", s(v, "name")));
                    }
                } else {
                    visitors = a.getAsJsonArray("visitors");
                }
                a.add("people", people);
                a.add("visitors", visitors);
            }
            a.addProperty("updated", Data.now());
        }
        return attendanceSession(gid, date);
    }

    // ---- child check-in

    private boolean ownFamily(long uid) {
        return uid == l(user, "uid") || d.sameFamily(l(user, "uid"), uid);
    }

    private JsonArray checkinGroups(long uid, boolean fallBackToAll) {
        JsonArray out = new JsonArray();
        Set<Long> mine = d.gidsOf(uid);
        for (JsonObject g : d.list("groups")) {
            if (b(g, "checkin") && mine.contains(l(g, "gid"))) out.add(memberGroup(g, true));
        }
        if (out.size() == 0 && fallBackToAll) {
            for (JsonObject g : d.list("groups")) {
                if (b(g, "checkin")) out.add(memberGroup(g, true));
            }
        }
        return out;
    }

    private StandInServer.Res kidsInFamily(long uid) {
        JsonObject p = d.person(uid);
        if (p == null) return fail(404, "No such person.");
        if (!ownFamily(uid)) return denied();
        JsonArray out = new JsonArray();
        for (JsonObject k : d.familyOf(l(p, "fid"))) {
            if (!d.isChild(k)) continue;
            JsonObject o = mini(l(k, "uid"));
            o.addProperty("note", s(k, "checkinNote"));
            o.add("groups", checkinGroups(l(k, "uid"), false));
            out.add(o);
        }
        return ok(out);
    }

    private StandInServer.Res groupsForKid(long uid) {
        if (d.person(uid) == null) return fail(404, "No such person.");
        if (!ownFamily(uid)) return denied();
        return ok(checkinGroups(uid, true));
    }

    private JsonArray myKids() {
        JsonArray out = new JsonArray();
        for (JsonObject c : d.list("checkins")) {
            long uid = l(c, "uid");
            if (!s(c, "date").equals(Data.today()) || d.person(uid) == null) continue;
            if (uid != l(user, "uid") && !d.sameFamily(l(user, "uid"), uid)) continue;
            JsonObject p = d.person(uid), o = mini(uid);
            o.addProperty("relationship", s(p, "relationship"));
            o.add("note", o("canEdit", true, "text", s(p, "checkinNote")));
            o.addProperty("code", s(c, "code"));
            o.add("group", memberGroup(d.group(l(c, "gid")), true));
            o.addProperty("stationId", l(c, "stationId"));
            o.addProperty("time", s(c, "time"));
            out.add(o);
        }
        return out;
    }

    private StandInServer.Res checkIn(StandInServer.Req req) {
        JsonObject sent;
        try {
            sent = JsonParser.parseString(req.param("json")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(400, "The json field must hold the check-in.");
        }
        JsonObject station = d.find("stations", "id", l(sent, "stationId"));
        if (station == null) return fail(400, "Please choose a check-in station.");
        List<JsonObject> children = sent.has("children") ? Data.list(sent.getAsJsonArray("children")) : List.of();
        if (children.isEmpty()) return fail(400, "Nobody was chosen to check in.");
        for (JsonObject c : children) {
            JsonObject p = d.person(l(c, "uid"));
            if (p == null || !ownFamily(l(c, "uid"))) return fail(400, "You may only check in your own family.");
            if (!c.has("gids") || c.getAsJsonArray("gids").size() == 0) return fail(400, "Choose a group for " + s(p, "fname") + ".");
            for (JsonElement gid : c.getAsJsonArray("gids")) {
                if (!b(d.group(gid.getAsLong()), "checkin")) return fail(400, "That group does not take check-ins.");
            }
        }
        String today = Data.today(), time = LocalTime.now().truncatedTo(ChronoUnit.MINUTES).toString();
        for (JsonObject c : children) {
            long uid = l(c, "uid");
            JsonObject p = d.person(uid);
            if (c.has("note") && !s(c, "note").equals(s(p, "checkinNote"))) {
                p.addProperty("checkinNote", s(c, "note"));
                d.touch(p);
            }
            String code = null;
            JsonArray all = d.arr("checkins");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject old = all.get(i).getAsJsonObject();
                if (!s(old, "date").equals(today)) continue;
                if (d.sameFamily(uid, l(old, "uid")) || l(old, "uid") == uid) code = s(old, "code");
                if (l(old, "uid") == uid) all.remove(i);
            }
            long gid = c.has("primaryGid") && l(c, "primaryGid") > 0 ? l(c, "primaryGid") : c.getAsJsonArray("gids").get(0).getAsLong();
            all.add(o("id", Data.nextId(all, "id"), "uid", uid, "gid", gid, "gids", c.get("gids"), "stationId", l(station, "id"),
                    "date", today, "time", time, "code", code == null ? d.code() : code, "byUid", l(user, "uid")));
            for (JsonElement e : c.getAsJsonArray("gids")) markPresent(e.getAsLong(), today, uid);
        }
        return ok(myKids());
    }

    private void markPresent(long gid, String date, long uid) {
        JsonObject a = attendanceRecord(gid, date, true);
        if ("count".equals(s(d.group(gid), "attendance"))) {
            JsonArray counted = a.has("checkedIn") ? a.getAsJsonArray("checkedIn") : new JsonArray();
            if (!counted.contains(Data.el(uid))) {
                counted.add(uid);
                a.addProperty("totalPresent", l(a, "totalPresent") + 1);
            }
            a.add("checkedIn", counted);
            return;
        }
        JsonObject row = Data.find(a.getAsJsonArray("people"), "uid", uid);
        if (row == null) a.getAsJsonArray("people").add(o("uid", uid, "present", 1, "reason", ""));
        else row.addProperty("present", 1);
    }

    // ---- giving records, pledges, campaigns

    private JsonObject gift(JsonObject g) {
        JsonObject cat = d.find("givingCategories", "id", l(g, "categoryId"));
        return o("id", l(g, "id"), "amount", Data.money(d(g, "amount")), "date", s(g, "date"), "time", s(g, "time"),
                "method", s(g, "method"), "transactionId", s(g, "transactionId"), "subscriptionId", s(g, "subscriptionId"),
                "fee", s(g, "fee"), "note", s(g, "note"), "checkId", s(g, "checkId"), "batchId", s(g, "batchId"),
                "category", cat == null ? null : cat);
    }

    private StandInServer.Res personGifts(long uid) {
        if (d.person(uid) == null) return fail(404, "No such person.");
        if (uid != l(user, "uid") && !Data.isAdmin(user)) return denied();
        List<JsonObject> gifts = new ArrayList<>();
        for (JsonObject g : d.list("gifts")) {
            if (l(g, "uid") == uid) gifts.add(g);
        }
        gifts.sort(Comparator.comparing((JsonObject g) -> s(g, "date")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject g : gifts) out.add(gift(g));
        return ok(out);
    }

    private List<JsonObject> pledgeGifts(JsonObject pl) {
        JsonObject c = d.find("campaigns", "campaignId", l(pl, "campaignId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : d.list("gifts")) {
            if (l(g, "uid") == l(pl, "uid") && l(g, "categoryId") == l(c, "categoryId")
                    && s(g, "date").compareTo(s(pl, "startDate")) >= 0 && s(g, "date").compareTo(s(pl, "endDate")) <= 0) {
                out.add(g);
            }
        }
        return out;
    }

    /** Number of payment dates from start up to and including the given day. */
    static long periodsUntil(String frequency, LocalDate start, LocalDate day) {
        if (day.isBefore(start)) return 0;
        switch (frequency) {
            case "weekly": return ChronoUnit.WEEKS.between(start, day) + 1;
            case "biweekly": return ChronoUnit.WEEKS.between(start, day) / 2 + 1;
            case "semimonthly": return ChronoUnit.DAYS.between(start, day) * 2 / 30 + 1;
            case "monthly": return ChronoUnit.MONTHS.between(start, day) + 1;
            case "bimonthly": return ChronoUnit.MONTHS.between(start, day) / 2 + 1;
            case "quarterly": return ChronoUnit.MONTHS.between(start, day) / 3 + 1;
            case "semiannually": return ChronoUnit.MONTHS.between(start, day) / 6 + 1;
            default: return ChronoUnit.YEARS.between(start, day) + 1;
        }
    }

    JsonObject pledge(JsonObject pl) {
        JsonObject c = d.find("campaigns", "campaignId", l(pl, "campaignId"));
        double given = 0;
        JsonArray gifts = new JsonArray();
        for (JsonObject g : pledgeGifts(pl)) {
            given += d(g, "amount");
            gifts.add(gift(g));
        }
        LocalDate start = LocalDate.parse(s(pl, "startDate")), end = LocalDate.parse(s(pl, "endDate"));
        LocalDate upTo = LocalDate.now().isBefore(end) ? LocalDate.now() : end;
        double expected = Math.min(d(pl, "totalAmount"), periodsUntil(s(pl, "frequency"), start, upTo) * d(pl, "amount"));
        DateTimeFormatter display = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        return o("pledgeId", l(pl, "pledgeId"), "uid", l(pl, "uid"), "campaignId", l(pl, "campaignId"),
                "campaignName", s(c, "name"), "amount", d(pl, "amount"), "amountDisplay", Data.money(d(pl, "amount")),
                "totalAmount", d(pl, "totalAmount"), "totalAmountDisplay", Data.money(d(pl, "totalAmount")),
                "totalGiven", given, "totalGivenDisplay", Data.money(given),
                "amountExpectedToDate", expected, "amountExpectedToDateDisplay", Data.money(expected),
                "created", l(pl, "created"), "startDate", s(pl, "startDate"), "endDate", s(pl, "endDate"),
                "startDateDisplay", start.format(display), "endDateDisplay", end.format(display),
                "frequency", s(pl, "frequency"), "gifts", gifts);
    }

    private JsonObject campaign(JsonObject c) {
        double pledged = 0, collected = 0;
        int count = 0;
        for (JsonObject pl : d.list("pledges")) {
            if (l(pl, "campaignId") != l(c, "campaignId")) continue;
            count++;
            pledged += d(pl, "totalAmount");
            for (JsonObject g : pledgeGifts(pl)) collected += d(g, "amount");
        }
        return o("campaignId", l(c, "campaignId"), "name", s(c, "name"), "amountPledged", pledged,
                "amountPledgedDisplay", Data.money(pledged), "amountCollected", collected,
                "amountCollectedDisplay", Data.money(collected), "goalTotal", d(c, "goalTotal"),
                "goalTotalDisplay", Data.money(d(c, "goalTotal")), "numberOfPledges", count,
                "active", b(c, "active"), "allowSelfPledge", b(c, "allowSelfPledge"));
    }

    private StandInServer.Res pledgesFor(long uid) {
        if (uid != l(user, "uid") && !Data.isAdmin(user)) return denied();
        JsonArray out = new JsonArray();
        for (JsonObject pl : d.list("pledges")) {
            if (l(pl, "uid") == uid) out.add(pledge(pl));
        }
        return ok(out);
    }

    private StandInServer.Res savePledge(StandInServer.Req req, JsonObject existing) {
        long uid = existing != null ? l(existing, "uid") : num(req.param("uid"));
        if (uid != l(user, "uid") && !Data.isAdmin(user)) return denied();
        if (d.person(uid) == null) return fail(400, "No such person.");
        JsonObject c = d.find("campaigns", "campaignId", num(req.param("campaignId")));
        if (c == null) return fail(400, "Please choose a campaign.");
        if (!Data.isAdmin(user) && (!b(c, "active") || !b(c, "allowSelfPledge"))
                && (existing == null || l(existing, "campaignId") != l(c, "campaignId"))) {
            return fail(400, "This campaign does not take pledges.");
        }
        String frequency = req.param("frequency") == null ? "" : req.param("frequency").toLowerCase(Locale.US);
        if (!FREQUENCIES.contains(frequency)) return fail(400, "Unknown frequency: " + frequency);
        double amount, total;
        LocalDate start, end;
        try {
            amount = Double.parseDouble(req.param("amount"));
            total = Double.parseDouble(req.param("totalAmount"));
            start = LocalDate.parse(req.param("startDate"));
            end = LocalDate.parse(req.param("endDate"));
        } catch (RuntimeException e) {
            return fail(400, "Amounts and dates (yyyy-MM-dd) are required.");
        }
        if (amount <= 0 || total <= 0) return fail(400, "The amounts must be greater than zero.");
        if (end.isBefore(start)) return fail(400, "The end date is before the start date.");
        JsonObject pl = existing;
        if (pl == null) {
            pl = o("pledgeId", Data.nextId(d.arr("pledges"), "pledgeId"), "uid", uid, "created", Data.now());
            d.arr("pledges").add(pl);
        }
        pl.addProperty("campaignId", l(c, "campaignId"));
        pl.addProperty("frequency", frequency);
        pl.addProperty("amount", amount);
        pl.addProperty("totalAmount", total);
        pl.addProperty("startDate", start.toString());
        pl.addProperty("endDate", end.toString());
        return ok(pledge(pl));
    }

    // ---- interactions

    private boolean visible(JsonObject u, JsonObject it) {
        long me = l(u, "uid");
        if (Data.isAdmin(u) || l(it, "assignedUid") == me || l(it, "byUid") == me) return true;
        return Data.interactionRight(u, "view", l(it, "aid")) && d.allowsPerson(u, "view interactions", l(it, "uid"));
    }

    private boolean editable(JsonObject it) {
        long me = l(user, "uid");
        return Data.isAdmin(user) || l(it, "assignedUid") == me || l(it, "byUid") == me
                || Data.interactionRight(user, "edit", l(it, "aid"));
    }

    private JsonObject interaction(JsonObject it) {
        boolean done = b(it, "completed");
        String due = s(it, "dateCompleteBy");
        return o("id", l(it, "id"), "summary", s(it, "summary"), "instructions", s(it, "instructions"),
                "overdue", !done && !due.isEmpty() && due.compareTo(Data.today()) < 0,
                "person", mini(l(it, "uid")), "assignee", mini(l(it, "assignedUid")),
                "type", d.find("interactionTypes", "aid", l(it, "aid")), "completed", done, "canEdit", editable(it),
                "dateAssigned", s(it, "dateAssigned"), "dateCompleteBy", due, "dateCompleted", s(it, "dateCompleted"));
    }

    private List<JsonObject> interactionsSorted() {
        List<JsonObject> all = d.list("interactions");
        all.removeIf(it -> d.person(l(it, "uid")) == null || d.person(l(it, "assignedUid")) == null || !visible(user, it));
        all.sort(Comparator.comparing((JsonObject it) -> b(it, "completed") ? s(it, "dateCompleted") : s(it, "dateAssigned"))
                .thenComparing(it -> l(it, "id")).reversed());
        return all;
    }

    private StandInServer.Res interactionList(String type, String startParam) {
        if (!List.of("mine", "outstanding", "completed", "all").contains(type)) return fail(404, "Unknown list: " + type);
        long me = l(user, "uid");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject it : interactionsSorted()) {
            boolean done = b(it, "completed");
            if (type.equals("mine") ? !done && l(it, "assignedUid") == me
                    : type.equals("outstanding") ? !done : type.equals("completed") ? done : type.equals("all")) {
                items.add(it);
            }
        }
        int start = Math.max(0, num(startParam));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(items.size(), start + PAGE); i++) page.add(interaction(items.get(i)));
        return ok(o("count", items.size(), "items", page));
    }

    private StandInServer.Res personInteractions(long uid) {
        if (d.person(uid) == null) return fail(404, "No such person.");
        if (!d.canView(user, uid)) return denied();
        JsonArray out = new JsonArray();
        for (JsonObject it : interactionsSorted()) {
            if (l(it, "uid") == uid) out.add(interaction(it));
        }
        return ok(out);
    }

    private StandInServer.Res createInteraction(StandInServer.Req req) {
        String op = req.param("op");
        long aid = num(req.param("aid")), uid = num(req.param("uid"));
        if (d.find("interactionTypes", "aid", aid) == null) return fail(400, "Interaction type has not been selected.");
        if (d.person(uid) == null || !d.canView(user, uid)) return fail(400, "No individual has been selected.");
        JsonObject it = o("id", Data.nextId(d.arr("interactions"), "id"), "aid", aid, "uid", uid, "byUid", l(user, "uid"),
                "dateAssigned", Data.today(), "dateCompleteBy", "");
        if ("assign".equals(op)) {
            if (!Data.interactionRight(user, "assign", aid)) return denied();
            long to = num(req.param("assignedUid"));
            if (d.person(to) == null) return fail(400, "No individual has been assigned.");
            it.addProperty("assignedUid", to);
            it.addProperty("instructions", req.param("instructions") == null ? "" : req.param("instructions"));
            it.addProperty("summary", "");
            it.addProperty("dateCompleteBy", req.param("dateCompleteBy") == null ? "" : normalizeDate(req.param("dateCompleteBy")));
            it.addProperty("dateCompleted", "");
            it.addProperty("completed", false);
        } else if ("log".equals(op)) {
            if (!Data.interactionRight(user, "log", aid)) return denied();
            String when = req.param("dateCompleted") == null ? "" : normalizeDate(req.param("dateCompleted"));
            if (!when.matches("\\d{4}-\\d{2}-\\d{2}")) return fail(400, "No completion date selected.");
            it.addProperty("assignedUid", l(user, "uid"));
            it.addProperty("instructions", "");
            it.addProperty("summary", req.param("summary") == null ? "" : req.param("summary"));
            it.addProperty("dateCompleted", when);
            it.addProperty("completed", true);
        } else {
            return fail(400, "Unknown operation: " + op);
        }
        d.arr("interactions").add(it);
        return ok(interaction(it));
    }

    private StandInServer.Res updateInteraction(StandInServer.Req req, long id) {
        JsonObject it = d.find("interactions", "id", id);
        if (it == null) return fail(404, "No such interaction.");
        if (!editable(it)) return denied();
        if (req.param("instructions") != null) it.addProperty("instructions", req.param("instructions"));
        if (req.param("summary") != null) it.addProperty("summary", req.param("summary"));
        boolean done = "1".equals(req.param("completed"));
        String when = req.param("dateCompleted") == null ? "" : normalizeDate(req.param("dateCompleted"));
        if (done && !when.matches("\\d{4}-\\d{2}-\\d{2}")) return fail(400, "No completion date selected.");
        it.addProperty("completed", done);
        it.addProperty("dateCompleted", done ? when : "");
        return ok(interaction(it));
    }

    // ---- mass contact

    private StandInServer.Res massContact(StandInServer.Req req) {
        String type = req.param("type") == null ? "" : req.param("type");
        long gid = num(req.param("gid"));
        JsonObject g = d.group(gid);
        if (g == null) return fail(400, "No group selected");
        String perm = type.equals("email") ? "mass email" : type.equals("sms") ? "mass sms" : type.equals("voice") ? "mass voice" : null;
        if (perm == null) return fail(400, "Unknown message type: " + type);
        if (!Data.allows(user, perm, gid)) return denied();
        String body = req.param("body") == null ? "" : req.param("body"), subject = req.param("subject") == null ? "" : req.param("subject");
        String number = req.param("outgoingNumber");
        boolean hgs = b(user.getAsJsonObject("permissions"), "hgsEnabled");
        if (!type.equals("voice") && body.trim().isEmpty()) return fail(400, "No message provided");
        if (type.equals("email") && subject.trim().isEmpty()) return fail(400, "No subject provided");
        if (!type.equals("email") && !hgs) {
            boolean known = false;
            for (JsonObject n : Data.list(d.church.getAsJsonArray("outgoingNumbersAndNames"))) known |= s(n, "number").equals(number);
            if (!known) return fail(400, "No number selected");
        }
        StandInServer.Part voice = req.files.get("voicefile");
        if (type.equals("voice") && (voice == null || voice.bytes.length < 12
                || !new String(voice.bytes, 8, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("WAVE"))) {
            return fail(400, "No message recorded");
        }
        Set<Long> to = new LinkedHashSet<>(d.leadersOf(gid));
        to.addAll(d.membersOf(gid));
        JsonArray recipients = new JsonArray();
        for (long uid : to) {
            JsonObject p = d.person(uid);
            if (p != null && !s(p, type.equals("email") ? "mail" : "phoneCell").isEmpty()) recipients.add(uid);
        }
        // Nothing is delivered here. The message is only appended to messages with its recipient
        // uids and the voice file's byte count, and one line is printed, whereas the real send
        // call passes the e-mail, text or call on to those recipients.
        JsonObject msg = o("id", Data.nextId(d.arr("messages"), "id"), "type", type, "gid", gid, "byUid", l(user, "uid"),
                "subject", subject, "body", body, "outgoingNumber", number, "recipients", recipients, "sent", Data.now(),
                "voiceBytes", voice == null ? 0 : voice.bytes.length);
        d.arr("messages").add(msg);
        long aid = num(req.param("logInteractionId"));
        if (aid > 0 && d.find("interactionTypes", "aid", aid) != null) {
            for (JsonElement uid : recipients) {
                d.arr("interactions").add(o("id", Data.nextId(d.arr("interactions"), "id"), "aid", aid, "uid", uid.getAsLong(),
                        "byUid", l(user, "uid"), "assignedUid", l(user, "uid"), "instructions", "",
                        "summary", type.equals("email") ? "E-mail: " + subject : "Text message: " + body,
                        "dateAssigned", Data.today(), "dateCompleteBy", "", "dateCompleted", Data.today(), "completed", true));
            }
        }
        System.out.println("[stand-in] " + type + " to " + s(g, "name") + ": " + recipients.size() + " recipient(s)");
        return ok(o("id", l(msg, "id"), "recipients", recipients.size()));
    }

    // ---- calendar page

    private StandInServer.Res calendar() {
        if (!Data.isAdmin(user) && !b(user.getAsJsonObject("permissions"), "calendarEnabled")) {
            return new StandInServer.Res(403, "text/html; charset=utf-8", "<html><body><p>The calendar is not available.</p></body></html>".getBytes());
        }
        Set<Long> mine = d.gidsOf(l(user, "uid"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Calendar</title></head><body>"
                + "<h1>" + esc(s(d.church, "name")) + "</h1><div id=\"agenda\">");
        LocalDate day = LocalDate.now();
        DateTimeFormatter heading = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);
        for (int i = 0; i < 28; i++, day = day.plusDays(1)) {
            StringBuilder items = new StringBuilder();
            for (JsonObject e : d.list("events")) {
                boolean on = e.has("date") ? s(e, "date").equals(day.toString())
                        : DayOfWeek.valueOf(s(e, "weekday")).equals(day.getDayOfWeek());
                boolean allowed = !e.has("gid") || Data.isAdmin(user) || mine.contains(l(e, "gid")) || d.leadersOf(l(e, "gid")).contains(l(user, "uid"));
                if (on && allowed) {
                    items.append("<li class=\"event\"><span class=\"time\">").append(esc(s(e, "time"))).append("</span> <span class=\"title\">")
                            .append(esc(s(e, "title"))).append("</span> <span class=\"location\">").append(esc(s(e, "location"))).append("</span></li>");
                }
            }
            if (items.length() > 0) {
                html.append("<h2 class=\"day\">").append(day.format(heading)).append("</h2><ul>").append(items).append("</ul>");
            }
        }
        return StandInServer.Res.html(html.append("</div></body></html>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
