/*
 * Uploads flight log files and their matching screenshots to a remote server over HTTP, and
 * answers token and trial checks. All of this is driven by request events that the application
 * event bus delivers on a background thread. A sync request scans the flight log folder and skips
 * logs whose MD5 digest is already in the uploaded set. It then packs at most 20 parts into one
 * multipart POST, and the server's per-file reply decides which digests join that set. The set of
 * 16-byte digests is loaded lazily from the .flogs file before first use and rewritten whole after
 * any batch that recorded something. Most outcomes are reported as integer codes on the request's
 * callback, except for automatic syncs, which stay silent; a sync that leaves files behind posts a
 * follow-up request to itself.
 */
package com.alnetra.visionplus.manager;

import android.content.Context;
import android.util.Log;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.VisionTools;
import com.alnetra.visionplus.util.ConnectivityHelper;
import com.alnetra.visionplus.util.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Construct once with a context, which is used only for network availability checks. The
 * constructor registers for events, so the instance keeps receiving them until unregisterFromBus
 * is called.
 */
public class UploadManager
{
    public static boolean active;

    /**
     * Set by ensureHistoryLoaded after the first load attempt, whether or not it succeeded, so the
     * .flogs file is read at most once per instance.
     */
    private boolean historyLoaded;
    /**
     * True while a sync handler owns the upload run. It is read and written only inside
     * synchronized (this) blocks, so a second sync request sees it and backs off.
     */
    private boolean syncing;
    /**
     * Set for the duration of one trial test request; a trial test arriving while it is set
     * returns without any callback.
     */
    private boolean trialRunning;

    /**
     * Used as a set: keys are ByteBuffers over 16-byte MD5 digests of uploaded logs, and values
     * are always 1. ByteBuffer equality and hashing compare the remaining bytes, so a digest
     * freshly wrapped from a file matches an entry loaded from disk with the same content.
     */
    private HashMap uploadedHashes;
    /**
     * When true, sync requests stop before any network work, and a manual request gets code 6.
     */
    private boolean paused = false;

    private Context context;

    public UploadManager(Context context)
    {
        this.context = context;
        syncing = false;
        trialRunning = false;
        active = false;

        uploadedHashes = new HashMap();
        historyLoaded = false;

        // Registration is what makes the four @Subscribe handlers below receive events;
        // unregisterFromBus undoes it.
        Litchi.getEventBus().register(this);
    }

    /**
     * Load the upload history once
     */
    private void ensureHistoryLoaded()
    {
        // Every reader and writer of uploadedHashes calls this first, so adding new digests never
        // starts from an empty set that would then overwrite the saved history.
        if (!historyLoaded) {
            loadHistory();
            historyLoaded = true;
        }
    }

    /**
     * Load the hashes of already uploaded files from the .flogs file
     */
    private void loadHistory()
    {
        // The .flogs format is raw 16-byte digests back to back, with no header or count, so a
        // 48-byte file holds three entries at offsets 0, 16 and 32. The whole file is read into
        // memory in one call.
        Log.d("UploadManager", "init history...");
        RandomAccessFile rafile = null;
        try {
            File file = FileManager.INSTANCE.getFile(null, ".flogs");
            if (file.exists()) {
                rafile = new RandomAccessFile(file, "r");

                long len = rafile.length();
                byte[] data = new byte[(int)len];
                rafile.readFully(data);

                // Each 16-byte slice becomes its own ByteBuffer key; duplicate digests in the file
                // collapse into one map entry.
                for (int offset = 0; offset < len; offset += 16) {
                    uploadedHashes.put(ByteBuffer.wrap(Arrays.copyOfRange(data,
                            offset, offset + 16), 0, 16), 1);
                }
            }
        } catch (EOFException e) {
            // Failures are only printed. The map keeps whatever was added, and ensureHistoryLoaded
            // still sets its flag, so no second read is attempted.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rafile != null) {
                try {
                    rafile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("UploadManager", String.format("history size: %d", uploadedHashes.size()));
    }

    /**
     * Update the .flogs (flight logs history) file
     */
    private void saveHistory()
    {
        Log.d("UploadManager", "saving history");
        // Loading first matters: the file is rewritten from the map alone, so without the load,
        // digests stored on disk but not yet read would be lost.
        ensureHistoryLoaded();

        FileOutputStream fos = null;
        try {
            File file = FileManager.INSTANCE.getFile(null, ".flogs");
            // FileOutputStream truncates the existing file, so the loop below writes the complete
            // set each time rather than appending.
            fos = new FileOutputStream(file);

            // HashMap iteration order is unspecified, so the digest order in the file can change
            // between saves; loading does not depend on it.
            for (Object entry : uploadedHashes.entrySet()) {
                byte[] bytes = new byte[16];
                ByteBuffer bb = (ByteBuffer)((Map.Entry)entry).getKey();
                // get advances the buffer position to 16, and rewind puts it back to 0. ByteBuffer
                // equals and hashCode use only the remaining bytes, so a drained key would no
                // longer match later lookups.
                bb.get(bytes, 0, bytes.length);
                bb.rewind();
                fos.write(bytes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Record a file as uploaded in the in-memory history
     *
     * @param file File to mark as "uploaded"
     */
    public void markUploaded(File file)
    {
        // This only updates memory; saveHistory must run afterwards to persist it. A null digest
        // leaves the file unrecorded, so it is offered again on the next scan.
        ensureHistoryLoaded();
        byte[] digest = Md5Utils.computeMd5(file);
        if (digest != null) {
            uploadedHashes.put(ByteBuffer.wrap(digest, 0, 16), 1);
        }
    }

    /**
     * Upload a list of flight logs and screenshots
     *
     * @param files List of flight log files
     * @param images List of screenshot files
     * @return False if the request could not be completed or the server rejected it
     */
    private boolean performUpload(ArrayList files, ArrayList images,
                                  VisionPlusActivity.ManualSyncRequest request,
                                  boolean canUploadMore)
    {
        // completed drives the failure callback, and together with noError the return value;
        // noError and needRetry also drive the automatic retry timer.
        boolean completed = true;
        boolean noError = true;
        boolean needRetry = false;

        // Automatic syncs never call back; manual ones call back only when a callback is attached.
        boolean showCallback = !request.automatic && request.callback != null;

        HttpURLConnection conn = null;
        InputStream in = null;

        Log.d("UploadManager", "starting uploads");

        try {
            // POSTs to the configured server address with /upload-api appended. A malformed
            // address ends in MalformedURLException and code 2 for a manual request.
            URL url = new URL(VisionPlusActivity.settings.hdServer + "/upload-api");

            conn = (HttpURLConnection)url.openConnection();
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Cache-Control", "no-cache");
            // The boundary is the fixed string *****. Every delimiter written below must use
            // exactly this value, because this header is what tells the server where parts end.
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=*****");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            Log.d("UploadManager", "preparing upload request");

            // Each part is preceded by --*****, then CRLF, headers, a blank line and the body;
            // each body is followed by CRLF and the next --*****. This first part carries the
            // stored user hash as the usertoken form field.
            out.writeBytes("--*****");
            out.writeBytes("\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"usertoken\"\r\n\r\n");
            out.writeBytes(VisionPlusActivity.settings.healthyDronesHash + "\r\n");

            // This delimiter is left open; each loop iteration begins with CRLF to complete it
            // before writing its own headers.
            out.writeBytes("--*****");

            // When VisionTools.isDebugBuild() is true, screenshots are neither sent nor counted when
            // choosing the field name.
            int numImages = (VisionTools.isDebugBuild()) ? 0 : images.size();

            for (File file : (ArrayList<File>)files) {
                out.writeBytes("\r\n");

                StringBuilder sb = new StringBuilder();
                // The field name is file[] when more than one part will be sent and plain file
                // otherwise: one log and no images gives file, one log and two images gives
                // file[]. The filename gets .gz appended because the body is gzip-compressed;
                // handleUploadResponse strips that suffix again to match replies to local files.
                sb.append("Content-Disposition: form-data; name=\"file")
                  .append((files.size() + numImages > 1) ? "[]" : "")
                  .append("\"; filename=\"").append(file.getName()).append(".gz\"").append("\r\n");
                out.writeBytes(sb.toString());

                String contentType = "application/octet-stream";
                out.writeBytes("Content-Type: " + contentType + "\r\n\r\n");

                // The whole log is read and compressed in memory. Closing the GZIP stream before
                // toByteArray is required, so that the trailer lands in the buffer.
                ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
                OutputStream gzipOutputStream = new GZIPOutputStream(byteOutStream);

                RandomAccessFile rafile = new RandomAccessFile(file.getAbsolutePath(), "r");
                long len = rafile.length();
                byte[] data = new byte[(int) len];
                rafile.readFully(data);
                rafile.close();
                gzipOutputStream.write(data);

                gzipOutputStream.close();

                out.write(byteOutStream.toByteArray());
                out.writeBytes("\r\n");
                out.writeBytes("--*****");
            }

            // Screenshots are sent uncompressed as image/jpeg and always under file[]. The caller
            // always passes at least one log, so any image makes the part count exceed one.
            if (numImages > 0) {
                for (File file : (ArrayList<File>) images) {
                    out.writeBytes("\r\n");

                    out.writeBytes("Content-Disposition: form-data; name=\"file[]\"; filename=\""
                            + file.getName() + "\"\r\n");

                    String contentType = "image/jpeg";
                    out.writeBytes("Content-Type: " + contentType + "\r\n\r\n");

                    RandomAccessFile rafile = new RandomAccessFile(file.getAbsolutePath(), "r");
                    long len = rafile.length();
                    byte[] data = new byte[(int) len];
                    rafile.readFully(data);
                    rafile.close();
                    out.write(data);

                    out.writeBytes("\r\n");
                    out.writeBytes("--*****");
                }
            }

            // Appending -- to the last --***** turns it into the closing delimiter --*****--.
            out.writeBytes("--");
            out.flush();
            out.close();

            // getResponseCode sends the request and waits for the status. For codes of 400 and
            // above, the body is in the error stream rather than the input stream.
            int responseCode = conn.getResponseCode();

            if (responseCode >= 400) {
                in = conn.getErrorStream();
            } else {
                in = conn.getInputStream();
            }

            in = new BufferedInputStream(in);

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line endings and each line is re-terminated with \n, so a non-empty
            // body always ends in a newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            String response = sb.toString();
            Log.d("UploadManager", String.format("response: \n%s", response));

            // handleUploadResponse judges any server answer, including non-200 codes, and makes
            // the callback for it. The catches below only cover failures before a full answer was
            // read.
            noError = handleUploadResponse(responseCode, response, files, request,
                    canUploadMore);

        } catch (MalformedURLException e) {
            completed = false;
            noError = false;
            e.printStackTrace();
        } catch (ProtocolException e) {
            completed = false;
            noError = false;
            e.printStackTrace();
        } catch (UnknownHostException e) {
            // An unresolvable host or a timed-out connection also sets needRetry, marking the
            // failure as transient.
            completed = false;
            noError = false;
            needRetry = true;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            completed = false;
            noError = false;
            needRetry = true;
            e.printStackTrace();
        } catch (IOException e) {
            // Any other I/O error, including a failure to read a log or screenshot from disk,
            // aborts the whole batch without recording anything.
            completed = false;
            noError = false;
            e.printStackTrace();
        } catch (Throwable e) {
            // Anything not caught above, meaning runtime exceptions and errors, releases the
            // stream and connection, reports code 2 to a manual caller and is rethrown. The sync
            // handler's finally block still clears the syncing flag.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (showCallback) {
                request.callback.onResult(2, "");
            }
            throw e;
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }

        // A server answer, even a rejection, leaves completed true because handleUploadResponse
        // already called back. Only a transport failure reports 2 here, which avoids a second
        // callback.
        if (!completed && showCallback) {
            request.callback.onResult(2, "");
        }

        // For an automatic sync, any failure sets the retry time 60000 ms (one minute) past now.
        // The sync handler skips automatic requests until that time has passed.
        if (request.automatic && (!noError || needRetry)) {
            VisionPlusActivity.settings.setAutosyncRetry(System.currentTimeMillis() + 60000);
        }

        // The caller starts a follow-up batch only when this is true.
        return completed && noError;
    }

    /**
     * Handle the server response to our upload request
     *
     * @param result HTTP response code
     * @param msg Response body
     * @param files List of files we attempted to upload
     * @param request Original request to sync with HDP
     * @return True if the upload was at least partially successful
     */
    private boolean handleUploadResponse(int result, String msg, ArrayList files,
                                         VisionPlusActivity.ManualSyncRequest request,
                                         boolean canUploadMore)
    {
        boolean showCallback = !request.automatic && request.callback != null;

        // Only HTTP 200 is parsed. Any other status gives code 1 and false without touching the
        // history.
        if (result == 200) {
            String status = null;
            String lastError = "";

            HashMap lookup = new HashMap();

            // Every line but the last is code,overwritten,filename[,error], and the last line is
            // the overall status. split drops trailing empty strings, so the final newline added
            // while reading does not create an empty last line.
            String[] lines = msg.split("\n");
            for (int i = 0; i < lines.length; ++i) {
                String line = lines[i];
                // An empty body splits into one empty string, which becomes the status and fails
                // the check below.
                if (i == lines.length - 1) {
                    status = line.trim();
                } else {
                    String[] tokens = line.split(",");
                    // Lines with fewer than three fields are skipped silently.
                    if (tokens.length < 3) {
                        continue;
                    }
                    String code = tokens[0];
                    String overwritten = tokens[1];
                    String flightlog = tokens[2];
                    // lastError ends up as the fourth field of the last parsed line, or empty when
                    // that line has only three fields.
                    lastError = (tokens.length > 3) ? tokens[3] : "";

                    // Only entries with overwritten equal to 0 and a .gz name count as new
                    // uploads. For example, 0,0,log_v2.csv.gz adds log_v2.csv to lookup, while a
                    // line whose second field is 1 is ignored and that file stays unrecorded.
                    if (overwritten != null && overwritten.equals("0") &&
                            flightlog != null && flightlog.contains(".gz")) {
                        flightlog = flightlog.replace(".gz", "");
                        lookup.put(flightlog, 1);
                    }
                }
            }

            int numUploaded = 0;

            // Matching is by bare file name, so a local log is recorded only if the server listed
            // it; markUploaded recomputes its MD5 from disk.
            for (File file : (ArrayList<File>)files) {
                if (lookup.containsKey(file.getName())) {
                    markUploaded(file);
                    ++numUploaded;
                }
            }

            Log.d("UploadManager", String.format("uploaded %d files", numUploaded));

            // The history file is rewritten only when at least one digest was added.
            if (numUploaded > 0) {
                saveHistory();
            }

            // A status of PARTIAL or SUCCESS counts as success. Anything else reports code 5 with
            // the last error text and returns false, although digests matched above have already
            // been saved.
            if (status == null || (!status.equals("PARTIAL") && !status.equals("SUCCESS"))) {
                if (showCallback) {
                    request.callback.onResult(5, (lastError != null) ? lastError : "");
                }

                return false;
            } else {
                if (showCallback) {
                    // The success message is the upload count, an underscore, and 1 or 0 for
                    // whether more files remain; three uploads with more pending gives 3_1.
                    request.callback.onResult(0,
                            String.valueOf(numUploaded) + "_" +
                                    (canUploadMore ? "1" : "0"));
                }
            }
        } else {
            if (showCallback) {
                request.callback.onResult(1, "");
            }
            return false;
        }

        return true;
    }

    /**
     * Stop this object from listening to EventBus
     */
    public void unregisterFromBus()
    {
        Litchi.getEventBus().unregister(this);
    }

    /**
     * Set whether we're allowing uploads or not
     *
     * @param pause Paused
     */
    public void setPaused(boolean pause) {
        // Checked only at the start of a sync, so a sync already past that check runs to
        // completion.
        paused = pause;
    }

    /**
     * Generate a temporary token for authentication
     *
     * @return Generated/hashed token
     */
    private String buildTempToken()
    {
        // Hours since the epoch, from milliseconds divided by 1000 and then by 3600, so the token
        // changes once per hour at each hour boundary.
        long ts = System.currentTimeMillis() / 1000 / 3600;
        // String concatenation runs left to right, so ts + ts appends the hour number twice
        // instead of adding it; with ts = 480000 the tail is 480000480000.
        String str = VisionPlusActivity.settings.healthyDronesHash.toUpperCase() +
                ts + ts;

        MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5 support the method returns the empty string.
            messageDigest = null;
        }

        String out = "";

        if (messageDigest != null) {
            messageDigest.reset();
            messageDigest.update(str.getBytes());
            byte[] resultedMd5Array = messageDigest.digest();
            // Signum 1 reads the digest as a non-negative number, and toString(16) gives lowercase
            // hex without leading zeros.
            BigInteger bigInt = new BigInteger(1, resultedMd5Array);
            out = bigInt.toString(16);

            // Pads back to 32 hex digits: a digest whose first byte is 0x0a yields 31 digits and
            // gets one leading 0.
            while (out.length() < 32) {
                out = "0" + out;
            }
        }

        return out;
    }

    /**
     * Start a trial test
     *
     * @param request Sync request (for showing callback notification)
     */
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(VisionPlusActivity.TrialTestRequest request)
    {
        Log.d("UploadManager", "starting trial test");

        // Codes used by the three check handlers: 3 means no stored token, -1 no network, 1
        // rejected, 2 request failed, and 0 or 4 follow the server's answer.
        if (VisionPlusActivity.settings.healthyDronesHash == null ||
                VisionPlusActivity.settings.healthyDronesHash.equals("")) {
            if (request.callback != null) {
                request.callback.onResult(3);
            }
            return;
        }

        if (!ConnectivityHelper.INSTANCE.isNetworkAvailable(context)) {
            if (request.callback != null) {
                request.callback.onResult(-1);
            }
            return;
        }

        if (trialRunning) {
            Log.d("UploadManager", "already syncing, leaving");
            return;
        }

        trialRunning = true;

        HttpURLConnection conn = null;
        InputStream in = null;
        boolean success = false;

        try {
            // The token travels as a query parameter, and the GET sends no body.
            URL url = new URL(String.format("%s/auth-api-litchi-offer?usertoken=%s",
                    VisionPlusActivity.settings.hdServer, VisionPlusActivity.settings.healthyDronesHash));

            conn = (HttpURLConnection)url.openConnection();
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Cache-Control", "no-cache");

            if (conn.getResponseCode() >= 400) {
                in = conn.getErrorStream();
            } else {
                in = conn.getInputStream();
            }

            in = new BufferedInputStream(in);

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            String response = sb.toString();
            String[] lines = response.split("\n");

            // split returns at least one element, so this branch runs for any body that was read.
            // An empty body yields one empty line, which leaves authOK false and reports code 1.
            if (lines.length > 0) {
                boolean authOK = false, trialOK = false;
                for (int i = 0; i < lines.length; ++i) {
                    line = lines[i];
                    if (i == 0) {
                        // First line: authorized or not
                        authOK = line.trim().equals("AUTH_OK");
                    } else if (i == 1) {
                        // Second line: TRIAL_OK or not
                        trialOK = line.trim().equals("TRIAL_OK");
                    }
                }

                // Not authorized gives code 1. Authorized gives 0 when the second line is TRIAL_OK
                // and 4 otherwise, so a one-line AUTH_OK body reports 4.
                if (!authOK) {
                    if (request.callback != null) {
                        request.callback.onResult(1);
                    }
                } else {
                    if (request.callback != null) {
                        request.callback.onResult((trialOK) ? 0 : 4);
                    }
                }
                // success only records that a callback was already made, so the check after
                // cleanup does not report a second time.
                success = true;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (request.callback != null) {
                request.callback.onResult(2);
            }
            throw e;
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }

        // Reached after a caught exception, when the request failed without a server answer, so
        // code 2 is reported.
        if (!success) {
            if (request.callback != null) {
                request.callback.onResult(2);
            }
        }

        trialRunning = false;
    }

    /**
     * Check if a user can start the free trial
     *
     * @param request Sync request (for showing callback notification)
     */
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(VisionPlusActivity.TrialStartRequest request)
    {
        // Unlike the trial test, this handler has no in-flight guard, so overlapping requests each
        // contact the server.
        Log.d("UploadManager", "starting trial start");

        if (VisionPlusActivity.settings.healthyDronesHash == null ||
                VisionPlusActivity.settings.healthyDronesHash.equals("")) {
            if (request.callback != null) {
                request.callback.onResult(3);
            }
            return;
        }

        if (!ConnectivityHelper.INSTANCE.isNetworkAvailable(context)) {
            if (request.callback != null) {
                request.callback.onResult(-1);
            }
            return;
        }

        HttpURLConnection conn = null;
        InputStream in = null;
        boolean success = false;

        try {
            StringBuilder urlBuilder = new StringBuilder();

            // Same endpoint as the trial test plus a tmptoken query parameter from buildTempToken,
            // whose value depends on the current hour.
            URL url = new URL(urlBuilder
                    .append(String.format("%s/auth-api-litchi-offer?usertoken=%s",
                            VisionPlusActivity.settings.hdServer, VisionPlusActivity.settings.healthyDronesHash))
                    .append(String.format("&tmptoken=%s", buildTempToken()))
                    .toString());

            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Cache-Control", "no-cache");

            if (conn.getResponseCode() >= 400) {
                in = conn.getErrorStream();
            } else {
                in = conn.getInputStream();
            }

            in = new BufferedInputStream(in);

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            String response = sb.toString();
            String[] lines = response.split("\n");

            if (lines.length > 0) {
                boolean trialEligible = false;
                for (int i = 0; i < lines.length; ++i) {
                    line = lines[i];
                    // Only the third line matters; a body with fewer than three lines leaves
                    // trialEligible false and reports 4.
                    if (i == 2) {
                        // Third line: TRIAL_ENABLED or not
                        trialEligible = line.trim().equals("TRIAL_ENABLED");
                    }
                }

                if (request.callback != null) {
                    request.callback.onResult((trialEligible) ? 0 : 4);
                }
                success = true;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (request.callback != null) {
                request.callback.onResult(2);
            }
            throw e;
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }

        if (!success) {
            if (request.callback != null) {
                request.callback.onResult(2);
            }
        }
    }

    /**
     * Test the token against the server
     *
     * @param request Sync request (for showing callback notification)
     */
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(VisionPlusActivity.TokenTestRequest request)
    {
        Log.d("UploadManager", "starting token test");

        if (VisionPlusActivity.settings.healthyDronesHash == null ||
                VisionPlusActivity.settings.healthyDronesHash.equals("")) {
            if (request.callback != null) {
                request.callback.onResult(3);
            }
            return;
        }

        if (!ConnectivityHelper.INSTANCE.isNetworkAvailable(context)) {
            if (request.callback != null) {
                request.callback.onResult(-1);
            }
            return;
        }

        HttpURLConnection conn = null;
        InputStream in = null;
        boolean success = false;

        try {
            // This endpoint checks the token alone, with no trial fields in the reply.
            URL url = new URL(String.format("%s/auth-api?usertoken=%s",
                    VisionPlusActivity.settings.hdServer, VisionPlusActivity.settings.healthyDronesHash));

            conn = (HttpURLConnection)url.openConnection();
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Cache-Control", "no-cache");

            if (conn.getResponseCode() >= 400) {
                in = conn.getErrorStream();
            } else {
                in = conn.getInputStream();
            }

            in = new BufferedInputStream(in);

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            // The whole body is trimmed, so OK followed by a newline or spaces still passes. Any
            // other body, including an error page for a 4xx status, gives 1.
            String response = sb.toString().trim();

            if (response.equals("OK")) {
                if (request.callback != null) {
                    request.callback.onResult(0);
                }
            } else {
                if (request.callback != null) {
                    request.callback.onResult(1);
                }
            }
            success = true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (request.callback != null) {
                request.callback.onResult(2);
            }
            throw e;
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (conn != null) {
            conn.disconnect();
        }

        if (!success) {
            if (request.callback != null) {
                request.callback.onResult(2);
            }
        }
    }

    /**
     * Perform an automatic or manual sync with HDP
     * A manual sync reports its result through the request's callback
     * An automatic sync runs silently in the background
     *
     * @param request Sync request
     */
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(VisionPlusActivity.ManualSyncRequest request)
    {
        boolean showCallback = !request.automatic && request.callback != null;

        // Without settings the request is dropped silently, even for a manual sync.
        if (VisionPlusActivity.settings == null) {
            return;
        }

        // An automatic sync only runs when auto sync is enabled; a manual sync ignores the flag
        if (request.automatic && !VisionPlusActivity.settings.hdAutoSync) {
            return;
        }

        // If a previous automatic sync failed, check if it's time to try again or not
        if (request.automatic && VisionPlusActivity.settings.autosyncRetry != 0) {
            if (System.currentTimeMillis() < VisionPlusActivity.settings.autosyncRetry) {
                Log.d("UploadManager", "cancelling auto sync due to autosyncretry timer");
                return;
            } else {
                // Once the retry time has passed it is reset to 0 before trying again;
                // performUpload sets it again if this attempt fails.
                VisionPlusActivity.settings.setAutosyncRetry(0);
            }
        }

        // These checks run before the syncing lock, so a rejected request never marks a sync as
        // running.
        if (paused) {
            if (showCallback) {
                request.callback.onResult(6, "");
            }

            return;
        }

        if (VisionPlusActivity.settings.healthyDronesHash == null ||
                VisionPlusActivity.settings.healthyDronesHash.equals("")) {
            if (showCallback) {
                request.callback.onResult(3, "");
            }
            return;
        }

        if (!ConnectivityHelper.INSTANCE.isNetworkAvailable(context)) {
            if (showCallback) {
                request.callback.onResult(-1, "");
            }
            return;
        }

        // syncing is tested and set under one lock, so two background deliveries cannot both
        // start. The reset is in the finally block, which runs on every exit from the try,
        // exceptions included.
        synchronized (this) {
            if (syncing) {
                Log.d("UploadManager", "already syncing, leaving");
                if (showCallback) {
                    request.callback.onResult(1, "");
                }
                return;
            }
            syncing = true;
        }
        try {

        Log.d("UploadManager", "syncing with hd");

        ensureHistoryLoaded();

        ArrayList initialFilesToUpload = new ArrayList();
        ArrayList filesToUpload = new ArrayList();
        HashMap csvFilenames = new HashMap();
        boolean canUploadMore = false;

        // Only names containing _v2 are considered.
        File dir = FileManager.INSTANCE.getExternalDir("flightlogs");

        if (dir != null) {
            for (File file : dir.listFiles()) {
                if (!file.getName().contains("_v2")) {
                    continue;
                }

                // Get only the first 20 files at max
                if (initialFilesToUpload.size() >= 21) {
                    break;
                }

                // Every candidate log is hashed in full, and a null digest skips it.
                byte[] hash = Md5Utils.computeMd5(file);

                if (hash == null) {
                    continue;
                }

                // A log is already uploaded when its digest is in the history set.
                if (uploadedHashes.containsKey(ByteBuffer.wrap(hash, 0, 16))) {
                    continue;
                }

                // The first 20 new logs are taken and indexed by position in csvFilenames, and any
                // later new log only sets canUploadMore. That index also serves as the screenshot
                // grouping key below.
                if (initialFilesToUpload.size() < 20) {
                    csvFilenames.put(file.getName(), initialFilesToUpload.size());
                    initialFilesToUpload.add(file);
                } else {
                    canUploadMore = true;
                }
            }
        }

        Log.d("UploadManager", String.format("initialFilesToUpload size: %d", initialFilesToUpload.size()));

        if (initialFilesToUpload.size() > 0) {
            LinkedHashMap screenshots = new LinkedHashMap();

            ArrayList images = new ArrayList();

            File screenshotDir = FileManager.INSTANCE.getExternalDir("screenshots");
            if (screenshotDir != null) {
                // Screenshot names take the form <log base>_video_<n>.jpg or <log
                // base>_photo_<n>.jpg. Group 1 plus .csv must equal a selected log's name, so
                // flight_v2_photo_3.jpg attaches to flight_v2.csv; non-matching files are ignored.
                Pattern pattern = Pattern.compile("^(.*)_(video|photo)_\\d+\\.jpg$");

                for (File file : screenshotDir.listFiles()) {
                    Matcher matcher = pattern.matcher(file.getName());
                    if (matcher.matches()) {
                        String csvFilename = matcher.group(1) + ".csv";
                        if (csvFilenames.containsKey(csvFilename)) {
                            // The cast unboxes the stored Integer index. Screenshots are grouped
                            // per log index in directory listing order.
                            int key = (int)csvFilenames.get(csvFilename);
                            ArrayList list = (ArrayList)screenshots.get(key);
                            if (list == null) {
                                list = new ArrayList();
                                list.add(file);
                                screenshots.put(key, list);
                            } else {
                                list.add(file);
                            }
                        }
                    }
                }
            }

            // Greedy packing into 20 slots, where each log costs 1 plus its screenshots. Logs with
            // 0, 5 and 15 screenshots cost 1, 6 and 16: the first two use 7 slots, the third would
            // reach 23 and is skipped, and a later log costing up to 13 can still fit.
            int usedSlots = 0;

            for (int key = 0; key < initialFilesToUpload.size(); ++key) {
                ArrayList list = (ArrayList)screenshots.get(key);
                int sizeToAdd = 1;

                if (list != null) {
                    // A log with more than 19 screenshots keeps only the first 19 so it fits a batch.
                    if (list.size() > 19) {
                        list = new ArrayList(list.subList(0, 19));
                    }
                    sizeToAdd += list.size();
                }

                // A log that does not fit is left out of this batch along with its screenshots.
                // The first log always fits, since it costs at most 20.
                if (usedSlots + sizeToAdd <= 20) {
                    filesToUpload.add(initialFilesToUpload.get(key));
                    if (list != null) {
                        images.addAll(list);
                    }
                    usedSlots += sizeToAdd;
                }
            }

            // Logs left out by packing also mean more work remains.
            if (initialFilesToUpload.size() > filesToUpload.size()) {
                canUploadMore = true;
            }

            Log.d("UploadManager", String.format("total: %d, files: %d, images: %d",
                    filesToUpload.size() + images.size(), filesToUpload.size(), images.size()));

            boolean success = performUpload(filesToUpload, images, request, canUploadMore);

            // Upload the remaining files if there are more
            if (success && canUploadMore) {
                // The follow-up batch is posted from a new thread after a pause of 2000 ms for
                // automatic syncs and 250 ms for manual ones. Logs recorded in this batch are
                // skipped by the next scan.
                if (request.automatic) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The pause gives this handler's finally block time to clear
                                // syncing. A request arriving while syncing is still set is turned
                                // away, and a manual one reports 1.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(true));
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The manual follow-up keeps the original callback, so the caller gets
                            // one result per batch.
                            Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(false, request.callback));
                        }
                    }).start();
                }
            }
        } else if (showCallback) {
            // Code 4 is reported when the scan found no new log to upload.
            request.callback.onResult(4, "");
        }
        } finally {
            // Cleared under the same lock used for the check, so a waiting request sees the
            // update.
            synchronized (this) {
                syncing = false;
            }
        }
    }
}
