package app.welritix.com;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import app.welritix.stub.ServerStub;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands between the app and the server stand-in: passes every request on, and changes or holds back
 * the answers to the requests a test names ("GET /api/reward?limit=30&page=1..." found by a pattern),
 * as a server answers that leaves a field out or answers late.
 */
public class Relay {
    private final HttpServer http;
    private final String to;
    private final Map<Pattern, UnaryOperator<String>> changes = new ConcurrentHashMap<>();
    private final Map<Pattern, CountDownLatch> holds = new ConcurrentHashMap<>();

    private Relay(HttpServer http, String to) {
        this.http = http;
        this.to = to;
    }

    /** Starts a relay to the stand-in on a free loopback port and points the app's REST address at it. */
    public static Relay start(ServerStub server) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            Relay relay = new Relay(http, server.origin());
            http.createContext("/", relay::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            System.setProperty("welritix.api.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/api/");
            return relay;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers the requests the pattern finds with the stand-in's answer, changed. */
    public Relay answer(String request, UnaryOperator<String> change) {
        changes.put(Pattern.compile(request), change);
        return this;
    }

    /** Holds back the answers to the requests the pattern finds until the latch given back is counted down. */
    public CountDownLatch hold(String request) {
        CountDownLatch latch = new CountDownLatch(1);
        holds.put(Pattern.compile(request), latch);
        return latch;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String request = ex.getRequestMethod() + " " + ex.getRequestURI();
        HttpURLConnection to = (HttpURLConnection) new URL(this.to + ex.getRequestURI()).openConnection();
        to.setRequestMethod(ex.getRequestMethod());
        for (String header : new String[]{"Authorization", "Content-Type"}) {
            String value = ex.getRequestHeaders().getFirst(header);
            if (value != null) to.setRequestProperty(header, value);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            to.setDoOutput(true);
            to.getOutputStream().write(body);
        }
        int code = to.getResponseCode();
        byte[] answer;
        try (InputStream in = code < 400 ? to.getInputStream() : to.getErrorStream()) {
            answer = in.readAllBytes();
        }
        for (Map.Entry<Pattern, UnaryOperator<String>> change : changes.entrySet()) {
            if (change.getKey().matcher(request).find()) answer = change.getValue().apply(new String(answer, UTF_8)).getBytes(UTF_8);
        }
        for (Map.Entry<Pattern, CountDownLatch> hold : holds.entrySet()) {
            try {
                if (hold.getKey().matcher(request).find()) hold.getValue().await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        ex.getResponseHeaders().set("Content-Type", String.valueOf(to.getContentType()));
        ex.sendResponseHeaders(code, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }
}
