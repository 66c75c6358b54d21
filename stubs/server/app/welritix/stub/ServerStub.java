// Stand-in for the app's REST server (api/RepoApiServices.kt), Google Places findplacefromtext and
// Google Directions: one HTTP server on loopback, seeded from stubs/server/data/*.json (see Shop).
package app.welritix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerStub {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Shop shop;

    private ServerStub(HttpServer http, Shop shop) {
        this.http = http;
        this.shop = shop;
    }

    /** Starts the server on 127.0.0.1 on a free port, seeded from stubs/server/data (relative to the working directory). */
    public static ServerStub start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ServerStub stub = new ServerStub(http, new Shop(new File("stubs/server/data")));
            http.createContext("/", stub::handle);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String origin() { return "http://127.0.0.1:" + port(); }
    public String baseUrl() { return origin() + "/api/"; }
    /**
     * Plain HTTP on loopback, whereas Places and Directions are served over HTTPS from Google's
     * own host.
     */
    public String mapsUrl() { return origin() + "/maps/api/place/findplacefromtext/"; }
    public String directionsUrl() { return origin() + "/maps/api/directions/"; }

    /** Points the app's base URLs (read from these system properties) at this server. */
    public void pointApp() {
        System.setProperty("welritix.api.url", baseUrl());
        System.setProperty("welritix.maps.url", mapsUrl());
        System.setProperty("welritix.directions.url", directionsUrl());
    }

    public void stop() { http.stop(0); }

    /** The last code "sent" by SMS to this phone (register, resend or forget-password), or null. */
    public String lastSmsCode(String phone) { synchronized (shop) { return shop.sms.get(phone); } }

    /** A copy of the store with this phone: profile fields, kata_sandi, poin, tier, firebase_token, point, my_reward, inbox. */
    public JsonObject store(String phone) {
        synchronized (shop) {
            JsonObject s = shop.storeByPhone(phone);
            return s == null ? null : s.deepCopy();
        }
    }

    /** Copies of the LeverEdge code requests and the contact-form messages received. */
    public List<JsonObject> codeRequests() { synchronized (shop) { return new ArrayList<>(shop.codeRequests); } }
    public List<JsonObject> contacts() { synchronized (shop) { return new ArrayList<>(shop.contacts); } }

    /** Lets every api_token given so far expire (refresh tokens stay valid). */
    public void expireTokens() { synchronized (shop) { shop.sessions.forEach(s -> s.expiresAt = 0); } }

    public static void main(String[] args) {
        ServerStub stub = start();
        System.out.println("Server stand-in running. welritix.api.url=" + stub.baseUrl()
                + " welritix.maps.url=" + stub.mapsUrl() + " welritix.directions.url=" + stub.directionsUrl());
    }

    /** One request: query and form/multipart fields in params, file parts in files. */
    static final class Req {
        String method, path, auth;
        boolean multipart;
        final List<String> ids = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    static final class Part {
        final String filename, type;
        final byte[] bytes;

        Part(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parseQuery(new String(body, UTF_8), r.params);
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && b.find()) parseMultipart(body, b.group(1), r);
            System.out.println(r.method + " " + ex.getRequestURI());
            Object out;
            synchronized (shop) {
                out = route(r);
            }
            if (out instanceof Part) {
                send(ex, 200, ((Part) out).type, ((Part) out).bytes);
            } else if (out == null) {
                send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
            } else {
                String json = GSON.toJson(out).replace("\"/files/", "\"" + origin() + "/files/");
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private Object route(Req r) {
        String p = r.path;
        if (p.startsWith("/files/")) return shop.files.get(p.substring(7));
        // Only the json output path is served, so the xml form that both Google services also
        // offer falls through to a 404 here. No key parameter is read at either path, whereas
        // Google answers REQUEST_DENIED without a valid key.
        if (p.equals("/maps/api/place/findplacefromtext/json")) return shop.places(r);
        if (p.equals("/maps/api/directions/json")) return shop.directions(r);
        if (!p.startsWith("/api/")) return null;
        StringBuilder key = new StringBuilder(r.method).append(' ');
        for (String seg : p.substring(5).split("/")) {
            if (seg.matches("\\d+")) r.ids.add(seg);
            key.append(seg.matches("\\d+") ? "*" : seg).append('/');
        }
        return shop.api(key.substring(0, key.length() - 1), r);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data: split on the boundary; a part with a filename is a file, the rest are text fields. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        r.multipart = true;
        String s = new String(body, ISO_8859_1), delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int next = s.indexOf("\r\n" + delim, pos + delim.length());
            if (next < 0) break;
            String part = s.substring(pos + delim.length() + 2, next);
            int h = part.indexOf("\r\n\r\n");
            String head = part.substring(0, h);
            byte[] data = part.substring(h + 4).getBytes(ISO_8859_1);
            String name = headerValue(head, "[; ]name=\"([^\"]*)\""), file = headerValue(head, "filename=\"([^\"]*)\"");
            if (file == null) r.params.put(name, new String(data, UTF_8));
            else r.files.put(name, new Part(file, Objects.toString(headerValue(head, "(?i)content-type:\\s*(\\S+)"), "application/octet-stream"), data));
            pos = next + 2;
        }
    }

    private static String headerValue(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
