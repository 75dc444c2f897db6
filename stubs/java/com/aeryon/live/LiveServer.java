package com.aeryon.live;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AeryonLive service (its server can't be reached here): a small HTTP server on
 * loopback with the three endpoints AeryonClient calls. It knows one account token and its live
 * sessions. A request is accepted when it names the service ("x-external-service:
 * litchi_connect"), carries a timestamp and an "Authorization: Digest PUBL:sig" header whose
 * public part is the token's first four characters. The client computes no signature, so the
 * signature part is not checked.
 * <ul>
 * <li>GET /session: 200 with {"c": stream id} for the token, else 401;</li>
 * <li>GET /api/live/session: 200 with {id: {"id", "name"}} for each session, else 401;</li>
 * <li>POST /flight/telemetry/live: 204, keeps the posted body, else 401.</li>
 * </ul>
 */
public class LiveServer {
    private final HttpServer server;
    private final String token;
    private final String streamId;
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final List<String> telemetry = new ArrayList<>();

    public LiveServer(String token, String streamId) throws IOException {
        this.token = token;
        this.streamId = streamId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address to store in the aeryon-server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addSession(String id, String name) {
        sessions.put(id, name);
    }

    public synchronized List<String> telemetry() {
        return new ArrayList<>(telemetry);
    }

    public void stop() {
        server.stop(0);
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Digest " + token.substring(0, 4) + ":")
                && "litchi_connect".equals(ex.getRequestHeaders().getFirst("x-external-service"))
                && ex.getRequestHeaders().getFirst("x-auth-timestamp") != null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        int code = 404;
        String body = "";
        try {
            if (!authorized(ex)) {
                code = 401;
            } else if (method.equals("GET") && path.equals("/session")) {
                code = 200;
                body = new JSONObject().put("c", streamId).toString();
            } else if (method.equals("GET") && path.equals("/api/live/session")) {
                JSONObject list = new JSONObject();
                for (Map.Entry<String, String> s : sessions.entrySet()) {
                    list.put(s.getKey(), new JSONObject().put("id", s.getKey()).put("name", s.getValue()));
                }
                code = 200;
                body = list.toString();
            } else if (method.equals("POST") && path.equals("/flight/telemetry/live")) {
                telemetry.add(read(ex.getRequestBody()));
                code = 204;
            }
        } catch (JSONException e) {
            code = 500;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, code == 204 || out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
