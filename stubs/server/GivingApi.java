// Stand-in for the giving API at https://giving-api.example/AppAPI/api/account/... (GivingDataService's calls):
// accounts, funds, payment methods, one-time and recurring gifts, history. Gifts are also booked in the CRM's records.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubs.server.Data.b;
import static stubs.server.Data.d;
import static stubs.server.Data.l;
import static stubs.server.Data.o;
import static stubs.server.Data.s;

/**
 * Serves the giving endpoints from the in-memory "giving" records of Data and books each accepted
 * gift twice: once in the giving history and once as a CRM gift of the person. No card or bank
 * account is ever charged; card() and bank() only check the number format, the Luhn sum, the
 * routing checksum and the expiry date. auth() sets the org and account fields for the current
 * request, and the later helpers read those fields, so requests on one instance must not overlap.
 */
final class GivingApi {
    /** Recurrence codes as sent in "frequency": 1 weekly, 2 every two weeks, 3 monthly, 4 quarterly. */
    static final String[] FREQUENCIES = {"once", "weekly", "biweekly", "monthly", "quarterly"};

    private final Data d;
    private JsonObject org;
    private JsonObject account;

    GivingApi(Data d) {
        this.d = d;
    }

    static StandInServer.Res error(int code, String message) {
        return StandInServer.Res.json(code, o("successful", false, "errorMessage", message));
    }

    private static StandInServer.Res json(Object body) {
        return StandInServer.Res.json(200, Data.el(body));
    }

    private JsonArray arr(String name) {
        return d.giving.getAsJsonArray(name);
    }

    StandInServer.Res handle(StandInServer.Req req, String endpoint) {
        if (!req.method.equals("POST")) return error(405, "POST only");
        if (endpoint.equals("account/loginWithCRMPersonID")) return login(req);
        if (endpoint.equals("account/getBudgets")) {
            JsonObject o = Data.find(arr("organizations"), "churchid", num(req.param("churchid")));
            if (o == null) return error(404, "Unknown church");
            JsonArray funds = new JsonArray();
            for (JsonObject f : Data.list(o.getAsJsonArray("funds"))) funds.add(o("fundId", l(f, "fundId"), "fund", s(f, "fund")));
            return json(funds);
        }
        StandInServer.Res refused = auth(req);
        if (refused != null) return refused;
        // Recurring gifts do not run on a schedule. They are booked only here, when their owner
        // makes an authenticated request, and runDueRecurring books one gift for each date missed
        // since lastRun. For example, a weekly gift last run 21 days ago gets three gifts, dated
        // 7, 14 and 21 days after lastRun, each at 09:00.
        runDueRecurring();
        switch (endpoint) {
            case "account/churchInfo":
                return json(o("churchid", l(org, "churchid"), "name", s(org, "name"),
                        "allowACH", b(org, "allowACH"), "allowCard", b(org, "allowCard")));
            case "account/paymentList": {
                JsonArray out = new JsonArray();
                for (JsonObject m : methods()) out.add(method(m));
                return json(out);
            }
            case "account/historyList": {
                List<JsonObject> gifts = new ArrayList<>();
                for (JsonObject g : Data.list(arr("history"))) {
                    if (l(g, "pid") == l(account, "pid")) gifts.add(g);
                }
                gifts.sort(Comparator.comparing((JsonObject g) -> s(g, "datestamp")).reversed());
                return json(gifts);
            }
            case "account/getRecurring": {
                JsonArray out = new JsonArray();
                for (JsonObject r : Data.list(arr("recurringGifts"))) {
                    if (l(r, "pid") == l(account, "pid")) out.add(recurring(r));
                }
                return json(out);
            }
            case "account/nativeSubmitGift":
                return submit(req, false);
            case "account/nativeSubmitRecurringGift":
                return submit(req, true);
            case "account/nativeEditRecurringMethod":
                return editRecurring(req);
            case "account/nativeRemoveRecurringMethod": {
                JsonObject r = Data.find(arr("recurringGifts"), "recurringId", num(req.param("recurringGiftId")));
                if (r == null || l(r, "pid") != l(account, "pid")) return json(o("removed", false, "errorMessage", "No such recurring gift."));
                arr("recurringGifts").remove(r);
                return json(o("removed", true, "errorMessage", ""));
            }
            case "account/nativeRemovePaymentMethod": {
                JsonObject m = ownMethod(req.param("paymentId"));
                if (m == null) return json(o("removed", false, "errorMessage", "No such payment method."));
                for (JsonObject r : Data.list(arr("recurringGifts"))) {
                    if (l(r, "paymentId") == l(m, "paymentId")) {
                        return json(o("removed", false, "errorMessage", "This payment method is used by a recurring gift."));
                    }
                }
                arr("paymentMethods").remove(m);
                return json(o("removed", true, "errorMessage", ""));
            }
            case "account/nativeAddPaymentMethod":
            case "account/nativeAddACHPaymentMethod":
                return addMethod(req, endpoint.endsWith("ACHPaymentMethod"));
            case "account/nativeEditPaymentMethod":
            case "account/nativeEditACHPaymentMethod":
                return editMethod(req, endpoint.endsWith("ACHPaymentMethod"));
            default:
                return error(404, "Unknown endpoint: " + endpoint);
        }
    }

    private static long num(String v) {
        return v != null && v.trim().matches("-?\\d+") ? Long.parseLong(v.trim()) : 0;
    }

    /** The CRM session (sent as the password), church and person must belong together. */
    private StandInServer.Res auth(StandInServer.Req req) {
        String password = req.param("password") == null ? "" : req.param("password");
        String prefix = "#!SessionId!#";
        JsonObject u = password.startsWith(prefix) ? d.sessionUser(password.substring(prefix.length())) : null;
        if (u == null) return error(401, "Invalid credentials");
        org = Data.find(arr("organizations"), "churchid", num(req.param("churchid")));
        if (org == null || l(u, "givingChurchId") != l(org, "churchid")) return error(403, "Online giving is not set up for this account.");
        if (num(req.param("personid")) != l(u, "uid")) return error(403, "The person does not match the session.");
        account = null;
        for (JsonObject a : Data.list(arr("accounts"))) {
            if (l(a, "churchid") == l(org, "churchid") && l(a, "crmUid") == l(u, "uid")) account = a;
        }
        return account == null ? error(403, "No giving account; sign in to giving first.") : null;
    }

    private StandInServer.Res login(StandInServer.Req req) {
        JsonObject u = d.sessionUser(req.param("sessionId"));
        if (u == null) return error(401, "Invalid session");
        JsonObject o = Data.find(arr("organizations"), "churchid", num(req.param("churchid")));
        String domain = s(o, "crmSubdomain") + "." + StandInServer.hostname();
        if (o == null || !domain.equalsIgnoreCase(req.param("domain") == null ? "" : req.param("domain"))
                || l(u, "givingChurchId") != l(o, "churchid")) {
            return json(o("pid", 0, "errorMessage", "Online giving is not set up for this account."));
        }
        JsonObject a = null;
        for (JsonObject x : Data.list(arr("accounts"))) {
            if (l(x, "churchid") == l(o, "churchid") && l(x, "crmUid") == l(u, "uid")) a = x;
        }
        if (a == null) {
            a = o("pid", Math.max(9001, Data.nextId(arr("accounts"), "pid")), "churchid", l(o, "churchid"), "crmUid", l(u, "uid"),
                    "paysFee", false, "paysFeeAmt", d(o, "paysFeeAmt"), "writeins", b(o, "writeins"));
            arr("accounts").add(a);
        }
        JsonObject p = d.person(l(u, "uid"));
        return json(o("pid", l(a, "pid"), "churchid", l(a, "churchid"), "paysFee", b(a, "paysFee"),
                "paysFeeAmt", d(a, "paysFeeAmt"), "writeins", b(a, "writeins"),
                "name", s(p, "fname") + " " + s(p, "lname"), "email", s(p, "mail")));
    }

    // ---- payment methods

    private List<JsonObject> methods() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : Data.list(arr("paymentMethods"))) {
            if (l(m, "pid") == l(account, "pid")) out.add(m);
        }
        return out;
    }

    private JsonObject ownMethod(String id) {
        JsonObject m = Data.find(arr("paymentMethods"), "paymentId", num(id));
        return m != null && l(m, "pid") == l(account, "pid") ? m : null;
    }

    private static JsonObject method(JsonObject m) {
        String number = s(m, "number"), last4 = number.substring(Math.max(0, number.length() - 4));
        boolean card = l(m, "paymentType") == 0;
        return o("paymentId", l(m, "paymentId"), "paymentType", l(m, "paymentType"),
                "cardNumber", (card ? "**** **** **** " : "****") + last4, "expMonth", l(m, "expMonth"), "expYear", l(m, "expYear"),
                "routingNumber", s(m, "routingNumber"));
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int n = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) n = n * 2 > 9 ? n * 2 - 9 : n * 2;
            sum += n;
        }
        return sum % 10 == 0;
    }

    static boolean routing(String r) {
        if (!r.matches("\\d{9}")) return false;
        int[] w = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (r.charAt(i) - '0') * w[i % 3];
        return sum % 10 == 0;
    }

    /** Returns an error message, or null after writing the card fields into m. */
    private static String card(JsonObject m, String number, String month, String year) {
        if (number != null) {
            String digits = number.replaceAll("[\\s-]", "");
            if (!digits.matches("\\d{13,19}") || !luhn(digits)) return "The card number is not valid.";
            m.addProperty("number", digits);
        }
        long mm = num(month), yy = num(year);
        if (yy < 100) yy += 2000;
        LocalDate now = LocalDate.now();
        if (mm < 1 || mm > 12) return "The expiration month is not valid.";
        if (yy < now.getYear() || yy == now.getYear() && mm < now.getMonthValue()) return "The card has expired.";
        m.addProperty("expMonth", mm);
        m.addProperty("expYear", yy);
        return null;
    }

    private static String bank(JsonObject m, String accountNumber, String routingNumber) {
        if (accountNumber != null && !accountNumber.contains("*")) {
            if (!accountNumber.trim().matches("\\d{4,17}")) return "The account number is not valid.";
            m.addProperty("number", accountNumber.trim());
        }
        if (routingNumber == null || !routing(routingNumber.trim())) return "The routing number is not valid.";
        m.addProperty("routingNumber", routingNumber.trim());
        return null;
    }

    private StandInServer.Res addMethod(StandInServer.Req req, boolean ach) {
        if (ach ? !b(org, "allowACH") : !b(org, "allowCard")) {
            return json(o("created", false, "errorMessage", "This church does not take that kind of payment."));
        }
        JsonObject m = o("paymentId", Math.max(301, Data.nextId(arr("paymentMethods"), "paymentId")), "pid", l(account, "pid"),
                "paymentType", ach ? 1 : 0);
        String error = ach ? bank(m, req.param("accountNumber") == null ? "" : req.param("accountNumber"), req.param("routingNumber"))
                : card(m, req.param("cardNumber") == null ? "" : req.param("cardNumber"), req.param("expMonth"), req.param("expYear"));
        if (error != null) return json(o("created", false, "errorMessage", error));
        arr("paymentMethods").add(m);
        return json(o("created", true, "paymentId", l(m, "paymentId"), "errorMessage", ""));
    }

    private StandInServer.Res editMethod(StandInServer.Req req, boolean ach) {
        JsonObject m = ownMethod(req.param("paymentId"));
        if (m == null || (l(m, "paymentType") == 1) != ach) return json(o("updated", false, "errorMessage", "No such payment method."));
        JsonObject copy = m.deepCopy();
        String number = "true".equals(req.param("newCardInfo")) && req.param("cardNumber") != null
                && !req.param("cardNumber").contains("*") ? req.param("cardNumber") : null;
        String error = ach ? bank(copy, req.param("accountNumber"), req.param("routingNumber"))
                : card(copy, number, req.param("expMonth"), req.param("expYear"));
        if (error != null) return json(o("updated", false, "errorMessage", error));
        for (String k : copy.keySet()) m.add(k, copy.get(k));
        return json(o("updated", true, "errorMessage", ""));
    }

    // ---- gifts

    private JsonObject recurring(JsonObject r) {
        return o("recurringId", l(r, "recurringId"), "amount", d(r, "amount"), "budget", s(r, "budget"), "comment", s(r, "comment"),
                "paymentId", l(r, "paymentId"), "frequency", l(r, "frequency"), "startDate", s(r, "startDate"),
                "nextDate", next(r).toString());
    }

    private static LocalDate step(LocalDate day, long frequency) {
        switch ((int) frequency) {
            case 1: return day.plusWeeks(1);
            case 2: return day.plusWeeks(2);
            case 4: return day.plusMonths(3);
            default: return day.plusMonths(1);
        }
    }

    private static LocalDate next(JsonObject r) {
        return s(r, "lastRun").isEmpty() ? LocalDate.parse(s(r, "startDate")) : step(LocalDate.parse(s(r, "lastRun")), l(r, "frequency"));
    }

    /** Charges every recurring gift of the account whose next date has come. */
    private void runDueRecurring() {
        for (JsonObject r : Data.list(arr("recurringGifts"))) {
            if (l(r, "pid") != l(account, "pid")) continue;
            for (LocalDate day = next(r); !day.isAfter(LocalDate.now()); day = next(r)) {
                book(d(r, "amount"), s(r, "budget"), s(r, "comment"), l(r, "paymentId"), l(r, "recurringId"), day.atTime(9, 0));
                r.addProperty("lastRun", day.toString());
            }
        }
    }

    private JsonObject fund(String budget) {
        for (JsonObject f : Data.list(org.getAsJsonArray("funds"))) {
            String name = s(f, "fund");
            if (budget.equals(name) || budget.startsWith(name + " (") && budget.endsWith(")")) return f;
        }
        return null;
    }

    /** Records the gift in the giving history and as a CRM gift of the person. */
    private void book(double amount, String budget, String comment, long paymentId, long recurringId, LocalDateTime when) {
        JsonObject f = fund(budget);
        String tx = "TX-" + d.token(4).toUpperCase(Locale.US);
        arr("history").add(o("giftId", Data.nextId(arr("history"), "giftId"), "pid", l(account, "pid"), "amount", amount,
                "budget", budget, "comment", comment, "paymentId", paymentId, "recurringId", recurringId,
                "datestamp", when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "transactionId", tx));
        JsonObject m = Data.find(arr("paymentMethods"), "paymentId", paymentId);
        String writeIn = f != null && budget.length() > s(f, "fund").length() ? budget.substring(s(f, "fund").length() + 2, budget.length() - 1) : "";
        d.arr("gifts").add(o("id", Data.nextId(d.arr("gifts"), "id"), "uid", l(account, "crmUid"), "amount", amount,
                "date", when.toLocalDate().toString(), "time", when.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)),
                "method", m != null && l(m, "paymentType") == 1 ? "Online (ACH)" : "Online (Card)", "transactionId", tx,
                "subscriptionId", recurringId == 0 ? "" : Long.toString(recurringId), "note", writeIn,
                "categoryId", f == null ? 0 : l(f, "categoryId")));
    }

    /** Checks amount, fund and payment method; returns an error message or null. */
    private String check(double amount, String budget, String paymentId) {
        if (amount <= 0) return "Gift amount has not been entered.";
        JsonObject f = fund(budget);
        if (f == null) return "Please choose a fund.";
        if (!budget.equals(s(f, "fund")) && !b(account, "writeins")) return "Write-in designations are not allowed.";
        JsonObject m = ownMethod(paymentId);
        if (m == null) return "Please choose a payment method.";
        if (l(m, "paymentType") == 0 && card(m.deepCopy(), null, Long.toString(l(m, "expMonth")), Long.toString(l(m, "expYear"))) != null) {
            return "The card has expired.";
        }
        return null;
    }

    private static double amount(String v) {
        try {
            return Math.round(Double.parseDouble(v) * 100) / 100.0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private StandInServer.Res submit(StandInServer.Req req, boolean recurring) {
        double amount = amount(req.param("amount"));
        String budget = req.param("budget") == null ? "" : req.param("budget").trim();
        String error = check(amount, budget, req.param("paymentId"));
        long paymentId = num(req.param("paymentId"));
        if (error != null) return json(o("successful", false, "errorMessage", error));
        if (!recurring) {
            book(amount, budget, budget, paymentId, 0, LocalDateTime.now());
            return json(o("successful", true, "errorMessage", ""));
        }
        long frequency = num(req.param("frequency"));
        if (frequency < 1 || frequency >= FREQUENCIES.length) return json(o("successful", false, "errorMessage", "Please choose how often to give."));
        LocalDate start = CrmApi.normalizeDate(req.param("startDate") == null ? "" : req.param("startDate")).matches("\\d{4}-\\d{2}-\\d{2}")
                ? LocalDate.parse(CrmApi.normalizeDate(req.param("startDate"))) : null;
        if (start == null) return json(o("successful", false, "errorMessage", "Please choose a start date."));
        if (start.isBefore(LocalDate.now().minus(1, ChronoUnit.DAYS))) start = LocalDate.now();
        arr("recurringGifts").add(o("recurringId", Math.max(401, Data.nextId(arr("recurringGifts"), "recurringId")),
                "pid", l(account, "pid"), "amount", amount, "budget", budget, "comment", budget, "paymentId", paymentId,
                "frequency", frequency, "startDate", start.toString(), "lastRun", ""));
        runDueRecurring();
        return json(o("successful", true, "errorMessage", ""));
    }

    private StandInServer.Res editRecurring(StandInServer.Req req) {
        JsonObject r = Data.find(arr("recurringGifts"), "recurringId", num(req.param("recurringId")));
        if (r == null || l(r, "pid") != l(account, "pid")) return json(o("updated", false, "errorMessage", "No such recurring gift."));
        double amount = amount(req.param("amount"));
        String budget = req.param("budget") == null ? "" : req.param("budget").trim();
        String error = check(amount, budget, req.param("paymentId"));
        if (error != null) return json(o("updated", false, "errorMessage", error));
        r.addProperty("amount", amount);
        r.addProperty("budget", budget);
        r.addProperty("comment", budget);
        r.addProperty("paymentId", num(req.param("paymentId")));
        return json(o("updated", true, "errorMessage", ""));
    }
}
