package com.airdata.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the flight-log upload service (its servers can't be reached here): a small HTTP
 * server on loopback with the endpoints UploadManager calls. It knows one user token; no trial is
 * free on it (the trial check stays in force: it answers TRIAL_USED and TRIAL_REFUSED). A test that
 * needs the free path sets the private field trialFree itself.
 * <ul>
 * <li>POST /upload-api (multipart: "usertoken", then "file" or "file[]" parts, gzipped logs named
 * *.gz and plain *.jpg screenshots): 401 for another token; else 200 with one line
 * "id,0,name" per log it could unpack and keep ("id,1,name,error" otherwise), then SUCCESS,
 * PARTIAL or FAILED;</li>
 * <li>GET /auth-api?usertoken=: OK for the token, else INVALID_TOKEN;</li>
 * <li>GET /auth-api-litchi-offer?usertoken=[&amp;tmptoken=]: AUTH_OK (or AUTH_FAILED alone), then
 * TRIAL_OK while the trial is free (TRIAL_USED after), and with a temporary token a third line:
 * TRIAL_ENABLED when it is the MD5 of the upper-cased token followed twice by the hour count
 * (this hour or the last) and the trial is free, which starts the trial; TRIAL_REFUSED
 * otherwise.</li>
 * </ul>
 * It keeps the logs (unpacked) and screenshots it received.
 */
public class UploadServer {
    private final HttpServer server;
    private final String token;
    private boolean trialFree;
    private int uploads;
    private final Map<String, byte[]> logs = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();

    public UploadServer(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address to store in the hd-server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Upload requests that came with the right token. */
    public synchronized int uploads() {
        return uploads;
    }

    /** The logs received, unpacked, by the name the app gave them (less ".gz"). */
    public synchronized Map<String, byte[]> logs() {
        return new LinkedHashMap<>(logs);
    }

    public synchronized Map<String, byte[]> images() {
        return new LinkedHashMap<>(images);
    }

    public synchronized boolean isTrialFree() {
        return trialFree;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq < 0 ? pair.length() : eq),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        String reply;
        if (path.equals("/upload-api")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            List<Part> parts = type == null || !type.contains("boundary=") ? new ArrayList<>()
                    : parse(body, type.substring(type.indexOf("boundary=") + 9));
            if (parts.isEmpty() || parts.get(0).filename != null || !"usertoken".equals(parts.get(0).name)
                    || !token.equals(new String(parts.get(0).data, StandardCharsets.UTF_8))) {
                status = 401;
                reply = "INVALID_TOKEN\n";
            } else {
                uploads++;
                reply = keep(parts.subList(1, parts.size()));
            }
        } else if (path.equals("/auth-api")) {
            reply = token.equals(query.get("usertoken")) ? "OK\n" : "INVALID_TOKEN\n";
        } else if (path.equals("/auth-api-litchi-offer")) {
            if (!token.equals(query.get("usertoken"))) {
                reply = "AUTH_FAILED\n";
            } else {
                reply = "AUTH_OK\n" + (trialFree ? "TRIAL_OK\n" : "TRIAL_USED\n");
                String tmp = query.get("tmptoken");
                if (tmp != null) {
                    boolean start = trialFree && isTempToken(tmp);
                    trialFree &= !start;
                    reply += start ? "TRIAL_ENABLED\n" : "TRIAL_REFUSED\n";
                }
            }
        } else {
            status = 404;
            reply = "NOT_FOUND\n";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String keep(List<Part> files) {
        StringBuilder reply = new StringBuilder();
        int kept = 0;
        int count = 0;
        for (Part part : files) {
            if (part.filename == null || !part.name.startsWith("file")) {
                continue;
            }
            if (!part.filename.endsWith(".gz")) {
                images.put(part.filename, part.data);
                continue;
            }
            count++;
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(part.data))) {
                logs.put(part.filename.substring(0, part.filename.length() - 3), readAll(in));
                kept++;
                reply.append(logs.size()).append(",0,").append(part.filename).append('\n');
            } catch (IOException e) {
                reply.append(0).append(",1,").append(part.filename).append(",not a gzip file\n");
            }
        }
        return reply.append(kept == 0 ? "FAILED" : kept < count ? "PARTIAL" : "SUCCESS").append('\n').toString();
    }

    private boolean isTempToken(String tmp) {
        long hour = System.currentTimeMillis() / 1000 / 3600;
        return tmp.equals(md5Hex(token.toUpperCase() + hour + hour))
                || tmp.equals(md5Hex(token.toUpperCase() + (hour - 1) + (hour - 1)));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** Splits a multipart/form-data body at its boundary lines. */
    private static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            part.name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            parts.add(part);
            at = next + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        i += key.length() + 4;
        return headers.substring(i, headers.indexOf('"', i));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
