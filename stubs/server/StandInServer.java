// Stand-in for the app's two servers, on one HTTPS port: the church CRM at https://<subdomain>.localhost/
// (the /api/ calls, the /upload/ picture files and the calendar page) and the giving API at
// https://giving-api.example/AppAPI/api/. Records come from seed.json and live in memory (see Data).
// Start: java -cp <classes>:<gson jar> stubs.server.StandInServer [port]   (see README.md)
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    static final String GIVING_HOST = "giving-api.example";

    private static HttpsServer server;
    private static ExecutorService executor;
    static Data data;

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 443);
        if (!start(port)) {
            System.err.println("Port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("Stand-in server on https://127.0.0.1:" + port + " (church '" + Data.s(data.church, "subdomain")
                + "' at ." + hostname() + ", giving at " + GIVING_HOST + ")");
        new java.util.concurrent.CountDownLatch(1).await();
    }

    public static boolean start() throws IOException {
        return start(Integer.getInteger("standin.port", 443));
    }

    /** Returns false when something already listens on the port. */
    public static synchronized boolean start(int port) throws IOException {
        if (server != null) return true;
        Data seeded = new Data(dir().resolve("seed.json"));
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), port), 0);
        } catch (BindException e) {
            return false;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.createContext("/", StandInServer::exchange);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        data = seeded;
        // The dispatcher thread takes its daemon flag from the thread that starts it, so the server
        // does not keep a test JVM alive; main() waits on its own.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        return true;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Drops every change and session: the records are read from seed.json again. */
    public static synchronized void reset() throws IOException {
        data = new Data(dir().resolve("seed.json"));
    }

    /** Forgets every session, as a restarted server does; false when this JVM runs no server. */
    public static synchronized boolean forgetSessions() {
        if (data == null) return false;
        data.sessions.clear();
        return true;
    }

    /** The records of one collection as JSON, for tests that check what the server holds. */
    public static synchronized String records(String collection) {
        return data.arr(collection).toString();
    }

    static Path dir() {
        return Paths.get(System.getProperty("standin.dir", "stubs/server"));
    }

    static String hostname() {
        return System.getProperty("standin.hostname", "localhost");
    }

    private static SSLContext sslContext() throws IOException {
        try {
            char[] pass = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dir().resolve("server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ---- requests and responses

    static final class Part {
        String filename;
        String contentType;
        byte[] bytes;
    }

    static final class Req {
        String method;
        String host;
        /** Percent-decoded path without the query, e.g. /api/user/login */
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();

        String param(String name) {
            List<String> v = form.get(name);
            if (v != null && !v.isEmpty()) return v.get(0);
            return query.get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        /** Splits "path?query" the way the client may send it (a ? encoded as %3F inside the path). */
        void target(String decoded) {
            int q = decoded.indexOf('?');
            path = q < 0 ? decoded : decoded.substring(0, q);
            if (q >= 0) parsePairs(decoded.substring(q + 1), query, false);
        }
    }

    static final class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res json(int code, JsonElement body) {
            return new Res(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res html(String body) {
            return new Res(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = read(ex);
            synchronized (StandInServer.class) {
                res = route(data, req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Data.o("success", false, "error", "Server error: " + e));
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod().toUpperCase(Locale.US);
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) req.headers.put(e.getKey().toLowerCase(Locale.US), e.getValue().get(0));
        }
        String host = req.header("Host") == null ? "" : req.header("Host");
        req.host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        req.target(decode(ex.getRequestURI().getRawPath()));
        if (ex.getRequestURI().getRawQuery() != null) parsePairs(ex.getRequestURI().getRawQuery(), req.query, true);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = req.header("Content-Type") == null ? "" : req.header("Content-Type");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decodeForm(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decodeForm(pair.substring(eq + 1));
                req.form.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        } else if (type.startsWith("multipart/form-data")) {
            multipart(type, body, req);
        }
        return req;
    }

    static String decode(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static String decodeForm(String raw) {
        return URLDecoder.decode(raw, StandardCharsets.UTF_8);
    }

    static void parsePairs(String s, Map<String, String> into, boolean encoded) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(encoded ? decodeForm(k) : k, encoded ? decodeForm(v) : v);
        }
    }

    private static void multipart(String type, byte[] body, Req req) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = null, filename = null, ctype = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    Part part = new Part();
                    part.filename = filename;
                    part.contentType = ctype;
                    part.bytes = content;
                    req.files.put(name, part);
                } else {
                    req.form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String line, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- routing by host

    static Res route(Data d, Req req) {
        if (req.host.equals(GIVING_HOST)) {
            if (!req.path.startsWith("/AppAPI/api/")) return GivingApi.error(404, "Not found");
            return new GivingApi(d).handle(req, req.path.substring("/AppAPI/api/".length()));
        }
        String suffix = "." + hostname();
        String sub = req.host.endsWith(suffix) ? req.host.substring(0, req.host.length() - suffix.length()) : "";
        if (!sub.equals(Data.s(d.church, "subdomain"))) {
            return Res.json(404, Data.o("success", false, "statusCode", 404, "error", "No church at " + req.host));
        }
        if (req.path.startsWith("/api/")) return new CrmApi(d).handle(req, req.path.substring(5));
        String uploads = "/upload/" + sub + "/";
        if (req.method.equals("GET") && req.path.startsWith(uploads)) return picture(d, req.path.substring(uploads.length()));
        return Res.json(404, Data.o("success", false, "statusCode", 404, "error", "Not found: " + req.path));
    }

    // ---- pictures

    /** profilePictures/<uid>_<orig|thumb>.jpg and familyPictures/<fid>_orig.jpg */
    private static Res picture(Data d, String rest) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(profile|family)Pictures/(\\d+)_(orig|thumb)\\.jpg").matcher(rest);
        if (!m.matches()) return new Res(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        long id = Long.parseLong(m.group(2));
        String key = m.group(1) + "/" + id + "_" + m.group(3);
        byte[] bytes = d.pictures.get(key);
        if (bytes == null) {
            JsonObject owner = m.group(1).equals("profile") ? d.person(id) : d.find("families", "fid", id);
            if (owner == null || !Data.b(owner, "hasPicture")) {
                return new Res(404, "text/plain", "No picture".getBytes(StandardCharsets.UTF_8));
            }
            int size = m.group(3).equals("thumb") ? 100 : m.group(1).equals("family") ? 640 : 400;
            bytes = jpeg(avatar(id, m.group(1).equals("family") ? size * 9 / 16 : size, size));
            d.pictures.put(key, bytes);
        }
        return new Res(200, "image/jpeg", bytes);
    }

    /** Stores an uploaded picture as orig (cropped to the given box when it fits) and a 100x100 thumb. */
    static boolean storeProfilePicture(Data d, long uid, byte[] upload, int x, int y, int w, int h) {
        BufferedImage img;
        try {
            img = ImageIO.read(new java.io.ByteArrayInputStream(upload));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) return false;
        if (w > 0 && h > 0 && x >= 0 && y >= 0 && x + w <= img.getWidth() && y + h <= img.getHeight()
                && (w < img.getWidth() || h < img.getHeight())) {
            img = img.getSubimage(x, y, w, h);
        }
        d.pictures.put("profile/" + uid + "_orig", jpeg(img));
        d.pictures.put("profile/" + uid + "_thumb", jpeg(scale(img, 100, 100)));
        return true;
    }

    private static BufferedImage scale(BufferedImage src, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out.setRGB(x, y, src.getRGB(x * src.getWidth() / w, y * src.getHeight() / h));
            }
        }
        return out;
    }

    /** A plain figure (head and shoulders) on a colour picked from the id; drawn pixel by pixel, no fonts. */
    private static BufferedImage avatar(long id, int h, int w) {
        int[] colours = {0x3F51B5, 0x009688, 0x8E24AA, 0xF4511E, 0x43A047, 0x1E88E5};
        int bg = colours[(int) (id % colours.length)];
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int s = Math.min(w, h);
        double cx = w / 2.0, headY = h * 0.40, headR = s * 0.18, bodyY = h * 0.95, bodyR = s * 0.36;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean head = Math.hypot(x - cx, y - headY) < headR;
                boolean body = Math.hypot(x - cx, y - bodyY) < bodyR;
                img.setRGB(x, y, head || body ? 0xF5F5F5 : bg);
            }
        }
        return img;
    }

    private static byte[] jpeg(BufferedImage img) {
        BufferedImage rgb = img;
        if (img.getType() != BufferedImage.TYPE_INT_RGB) {
            rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) rgb.setRGB(x, y, img.getRGB(x, y));
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
