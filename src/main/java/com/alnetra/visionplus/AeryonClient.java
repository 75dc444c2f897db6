/*
 * Talks to the AeryonLive HTTP service through one OkHttp client. authenticate checks a token and,
 * if accepted, stores it with its stream id in the shared settings; requestSession fetches the
 * account's live sessions; sendTelemetry posts flight data under the id given to setSessionId.
 * Every request carries the same three headers, built from the token and a UTC timestamp. Results
 * come back through the callback interfaces on OkHttp's worker threads, and a 401 reply from
 * requestSession or sendTelemetry wipes the stored credentials. Telemetry is throttled to once per
 * second and paused for about ten seconds after a run of failures.
 */
package com.alnetra.visionplus;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AeryonClient {
    /**
     * Content type of the telemetry body; it declares UTF-8, so OkHttp encodes the JSON string in
     * that charset.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Result list of the last requestSession reply. The same instance is handed to callbacks and
     * returned by getSessions, and it is cleared at the start of every reply, so anyone holding it
     * sees it change.
     */
    private ArrayList sessions = new ArrayList();
    /**
     * Receives the session list and null on HTTP 200; otherwise the list is empty and the error
     * text names the failure.
     */
    public interface SessionListCallback {
        void onResult(ArrayList sessions, String error);
    }
    /**
     * Receives null when the token was accepted, otherwise a short error text.
     */
    public interface TokenCallback {
        void onResult(String error);
    }

    /**
     * One live session (stream) of the account, as the session list reports it.
     */
    public static class Stream {
        /**
         * Gson fills id and name from the JSON keys of the same names.
         */
        public String id;
        public String name;
    }

    /**
     * Time in ms that sendTelemetry measures its one-second gap from; set to each accepted send's
     * time, or pushed ahead by trackFailure.
     */
    private long backoffUntil = 0;
    /**
     * Start time of the send whose failure was last seen; 0 means no failure yet.
     */
    private long lastFailureTime = 0;
    /**
     * Failures that came within 5s of the one before; reset to 0 once it reaches 5.
     */
    private long failureCount = 0;
    /**
     * Top-level key of the telemetry JSON; empty until setSessionId is called.
     */
    private String sessionId = "";

    private OkHttpClient client;
    /**
     * The pattern ends in a literal Z, so the constructor sets the zone to UTC to make the text
     * match.
     */
    private DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public AeryonClient() {
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Read timeout of 300000 ms, five minutes per response.
        client = new OkHttpClient.Builder()
                .readTimeout(300000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Builds a GET with the Authorization, x-auth-timestamp and x-external-service headers. The
     * token must be non-null and at least four characters long or substring throws; its first four
     * characters go before the colon in the Authorization value.
     */
    private Request buildGetRequest(String path, String token) {
        String timestampString = timestampFormat.format(new Date());

        String publicToken = token.substring(0,4);
        String privateToken = token.substring(4, token.length());
        byte[] key = privateToken.getBytes(StandardCharsets.UTF_8);

        // the digest is not computed, so the signature part of the header stays empty
        byte[] digest = new byte[0];

        String digestString = "Digest " + publicToken + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        // Trims a trailing line separator if the encoded text ends with one, so the header value
        // stays on one line.
        if (digestString.endsWith(System.lineSeparator())) {
            digestString = digestString.substring(0, digestString.lastIndexOf(System.lineSeparator()));
        }
        return new Request.Builder()
                .url(path)
                .addHeader("Authorization", digestString)
                .addHeader("x-auth-timestamp", timestampString)
                .addHeader("x-external-service", "litchi_connect")
                .get()
                .build();
    }

    /**
     * Uses the same header scheme as buildGetRequest, but the token is read from the stored
     * settings and the JSON string becomes the POST body with the given media type.
     */
    private Request buildPostRequest(String path, MediaType mediaType, String jsonString) {
        String token = VisionPlusActivity.settings.aeryonHash;
        String timestampString = timestampFormat.format(new Date());

        String publicToken = token.substring(0,4);
        String privateToken = token.substring(4, token.length());
        byte[] key = privateToken.getBytes(StandardCharsets.UTF_8);
        byte[] message = "POST".concat(path).concat(timestampString).concat("litchi_connect").getBytes(StandardCharsets.UTF_8);
        // the digest is not computed, so the signature part of the header stays empty
        byte[] digest = new byte[0];

        byte[] body = {};
        try {
            body = jsonString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String digestString = "Digest " + publicToken + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        if (digestString.endsWith(System.lineSeparator())) {
            digestString = digestString.substring(0, digestString.lastIndexOf(System.lineSeparator()));
        }

        RequestBody bodyy = RequestBody.create(mediaType, jsonString);
        return new Request.Builder()
                .url(path)
                .addHeader("Authorization", digestString)
                .addHeader("x-auth-timestamp", timestampString)
                .addHeader("x-external-service", "litchi_connect")
                .post(bodyy)
                .build();
    }

    /**
     * Counts closely spaced failures and pauses sending at five. Example: failing sends at 0s, 1s,
     * 2s, 3s, 4s and 5s. The first only sets lastFailureTime; the next five raise the count to 5,
     * which resets it and moves backoffUntil 9s ahead. Since sendTelemetry waits until
     * backoffUntil + 1000, the pause lasts about 10s.
     */
    private void trackFailure(long now) {
        // A gap of 5s or more skips the increment but leaves the count as it was.
        if (lastFailureTime != 0 && Math.abs(lastFailureTime - now) < 5000) {
            // only count failures within 5s of the previous one
            failureCount++;
            Log.d("AeryonClient", String.format("now at %d failures", failureCount));
        }

        if (failureCount >= 5) {
            Log.d("AeryonClient", "multiple send failures, stop for 10s");
            // stop sending for this amount of time
            failureCount = 0;
            // Uses the current clock rather than the failing send's start time.
            backoffUntil = System.currentTimeMillis() + 9000;
        }

        lastFailureTime = now;
    }

    /**
     * GETs /api/live/session with the stored token and refreshes the shared sessions list from the
     * reply.
     */
    public void requestSession(final SessionListCallback callback) {
        final String setSessionEndpoint = VisionPlusActivity.settings.aeryonServer + "/api/live/session";

        Request request = buildGetRequest(setSessionEndpoint, VisionPlusActivity.settings.aeryonHash);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onResult(new ArrayList(), "Could not connect to AeryonLive");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean success = response.code() == 200;
                // The body is read even on errors; string() consumes and closes the response.
                String body = response.body().string();

                // Cleared before parsing, so any non-200 reply leaves the list empty.
                sessions.clear();

                if (success) {
                    // The reply is a JSON object mapping keys to session objects; only the values
                    // are kept, in the map's iteration order.
                    Type typeOfHashMap = new TypeToken<Map<String, Stream>>() { }.getType();
                    Map<String, Stream> json = new Gson().fromJson(body, typeOfHashMap);
                    for (Object val : json.values()) {
                        // one entry per session in the response
                        sessions.add(val);
                    }
                }

                // A 401 means the token was rejected. The stored hash, stream id and account name
                // are wiped, so hasDeviceSerial turns false.
                if (response.code() == 401) {
                    clearCredentials();
                }

                // The error text carries the status, for example "Error 500" for a server error.
                callback.onResult(sessions, success ? null : String.format("Error %d", response.code()));
            }
        });
    }

    /**
     * Returns the shared list itself, which a later reply may clear and refill.
     */
    public ArrayList getSessions() {
        return sessions;
    }

    /**
     * True only for a stored token of exactly 20 characters.
     */
    public boolean hasDeviceSerial() {
        String token = VisionPlusActivity.settings.aeryonHash;
        return token != null && token.length() == 20;
    }

    /**
     * Needs a 20-character token, a non-empty stream id and a session id set through setSessionId.
     */
    public boolean isSessionReady() {
        return this.hasDeviceSerial() && this.hasStreamId() && sessionId != null && !sessionId.equals("");
    }

    public boolean hasStreamId() {
        String streamId = VisionPlusActivity.settings.aeryonStreamId;
        return streamId != null && streamId.length() > 0;
    }

    /**
     * GETs /session with the candidate token rather than the stored one. Only a 200 reply stores
     * it, so a failed check leaves earlier credentials in place.
     */
    public void authenticate(final String token, final TokenCallback callback) {
        final String setTokenEndpoint = VisionPlusActivity.settings.aeryonServer + "/session";

        Request request = buildGetRequest(setTokenEndpoint, token);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onResult("Could not connect to AeryonLive");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean success = response.code() == 200;
                String body = response.body().string();

                String streamId = "";

                if (success) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // The stream id comes from the reply's "c" field. A missing field or bad
                        // JSON stores "Unknown" instead, and the token is still saved.
                        streamId = json.getString("c");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        streamId = "Unknown";
                    }

                    VisionPlusActivity.settings.setAeryonHash(token);
                    VisionPlusActivity.settings.setAeryonStreamId(streamId);
                }

                // Every non-200 status, server errors included, reports "Invalid Token".
                callback.onResult(success ? null : "Invalid Token");
            }
        });
    }

    /**
     * Empty values make hasDeviceSerial and hasStreamId false, so isSessionReady stays false until
     * authenticate succeeds again.
     */
    public void clearCredentials() {
        VisionPlusActivity.settings.setAeryonHash("");
        VisionPlusActivity.settings.setAeryonStreamId("");
        VisionPlusActivity.settings.setAeryonAccName("");
    }

    /**
     * Posts one telemetry sample, keyed by sessionId, to /flight/telemetry/live, and drops calls
     * that come too soon.
     */
    public void sendTelemetry(
            final int batteryPercent,
            final double altitude,
            final double latitude,
            final double longitude,
            final int cameraModel,
            final String serialNumber,
            final boolean isAircraftConnected,
            final double homeLatitude,
            final double homeLongitude,
            final double homeAltitude,
            final int batteryTotalCapacity,
            final double horizontalSpeed,
            final int totalFlightTimeInSeconds,
            final double yaw,
            final int nsat,
            // gimbal attitude
            final double gimbalRoll,
            final double gimbalPitch,
            final double gimbalYaw
        ) {
        // send at most once per second
        long now = System.currentTimeMillis();
        // With backoffUntil at the last accepted send, a call 800 ms later returns and one 1200 ms
        // later goes through. Dropped samples are not queued.
        if (now < backoffUntil + 1000) {
            return;
        }
        // Recorded before the request runs, so every send counts toward the throttle whether or
        // not it succeeds.
        backoffUntil = now;

        final String sendTelemetryEndpoint = VisionPlusActivity.settings.aeryonServer + "/flight/telemetry/live";

        JSONObject params = new JSONObject();
        try {
            JSONObject telemetry = new JSONObject();
            telemetry.put("max_range", 0);
            telemetry.put("type", Litchi.getAircraftModelName());
            ArrayList zoomCams = new ArrayList();
            zoomCams.add(1);
            telemetry.put("camera_zooms", new JSONArray(zoomCams));
            // Battery percent is scaled to tenths and clamped to 1..10: 57% gives 5, 5% gives 0
            // and then 1, and 100% gives 10.
            telemetry.put("link_quality", Math.max(1, Math.min(10, (int)(batteryPercent * 10.0f / 100.0f))));
            telemetry.put("height", altitude);
            telemetry.put("link_signal", 0);
            ArrayList coords = new ArrayList();
            coords.add(latitude);
            coords.add(longitude);
            telemetry.put("coordinates", new JSONArray(coords));
            telemetry.put("nav_mode", cameraModel);
            telemetry.put("vel_vertical", 0);
            ArrayList orientest = new ArrayList();
            orientest.add(0.0);
            orientest.add(0.0);
            orientest.add(0.0);
            telemetry.put("orient_est", new JSONArray(orientest));
            telemetry.put("altitude", altitude);
            telemetry.put("hostname", serialNumber);
            telemetry.put("airspeed", 0);
            telemetry.put("pres_temp", 0);
            // A connected aircraft is reported as "air", otherwise as "ground".
            telemetry.put("state", isAircraftConnected ? "air" : "ground");
            ArrayList homePos = new ArrayList();
            // Home latitude and longitude are sent in radians, while the current coordinates above
            // are sent as passed in.
            homePos.add(Math.toRadians(homeLatitude));
            homePos.add(Math.toRadians(homeLongitude));
            homePos.add(0.0);
            telemetry.put("pos_home", new JSONArray(homePos));
            telemetry.put("gimbal_mode", 0);
            ArrayList gimbalOrient = new ArrayList();
            gimbalOrient.add(gimbalRoll);
            gimbalOrient.add(gimbalPitch);
            gimbalOrient.add(gimbalYaw);
            telemetry.put("gimbal_orient", new JSONArray(gimbalOrient));
            telemetry.put("max_height", 0);
            telemetry.put("dist_to_home", homeAltitude);
            ArrayList camTypes = new ArrayList();
            camTypes.add(0);
            telemetry.put("camera_types", new JSONArray(camTypes));
            telemetry.put("bat_capacity", batteryTotalCapacity);
            telemetry.put("vel_ground", horizontalSpeed);
            telemetry.put("sw_version", "Litchi_Android_5.0.2-l");

            telemetry.put("cruise_speed", 0);
            telemetry.put("bat_time", totalFlightTimeInSeconds);
            // Stream id saved by authenticate.
            telemetry.put("stream_id", VisionPlusActivity.settings.aeryonStreamId);
            telemetry.put("vertical_accel", 0);
            ArrayList gimbalTar = new ArrayList();
            gimbalTar.add(0.0);
            gimbalTar.add(0.0);
            gimbalTar.add(0.0);
            telemetry.put("gimbal_target", new JSONArray(gimbalTar));
            telemetry.put("int_temp", 0);
            telemetry.put("heading", yaw);
            ArrayList wind = new ArrayList();
            wind.add(0.0);
            wind.add(0.0);
            telemetry.put("wind", new JSONArray(wind));
            telemetry.put("vendor", "Litchi");
            telemetry.put("gps_nsats", nsat);
            // The whole telemetry object sits under the session id key, so setSessionId must run
            // first for the key to name a session.
            params.put(sessionId, telemetry);
        } catch (JSONException e) { e.printStackTrace(); }

        final String jsonString = params.toString();
        Request request = buildPostRequest(sendTelemetryEndpoint, JSON_MEDIA_TYPE, jsonString);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Passes the time this send started, captured by the callback.
                trackFailure(now);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This endpoint reports success with 204 No Content, not 200.
                boolean success = response.code() == 204;
                String body = response.body().string();

                // A 401 logs out; any other non-204 status counts toward the failure backoff.
                if (response.code() == 401) {
                    Log.d("AeryonClient", "logging out now...");
                    clearCredentials();
                } else if (!success) {
                    trackFailure(now);
                }
            }
        });
    }

    /**
     * Key used by later telemetry sends; isSessionReady needs it to be non-empty.
     */
    public void setSessionId(String id) {
        sessionId = id;
    }
}
