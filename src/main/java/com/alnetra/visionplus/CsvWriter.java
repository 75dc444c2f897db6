/*
 * Runs a background thread that takes text lines from a queue and writes them to a buffered
 * writer, so callers of writeLine never wait on disk I/O. One constructor writes to a new
 * timestamped .csv file under an external directory; the other writes to a stream the caller
 * supplies. Both constructors call reset and then start the thread. shutdown queues a "SHUTDOWN"
 * marker and joins, so lines already queued are written before the writer is closed. The class
 * also keeps a per-session counter, four running maxima and a recording flag for callers, and none
 * of these touch the file.
 */
package com.alnetra.visionplus;

import android.net.Uri;
import android.os.SystemClock;

import com.alnetra.visionplus.manager.FileManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CsvWriter extends Thread
{
    /**
     * Read by getFileSize; it stays null when the first constructor gets no output directory.
     */
    private File file = null;

    /**
     * Stays null if opening the FileWriter fails; the NullPointerException catches in run cover
     * that case.
     */
    private BufferedWriter file_writer = null;

    private BlockingQueue queue = null;

    /**
     * Both flags are volatile because they are set on one thread and read on another:
     * shutdown_thread by the caller of shutdown, thread_finished by the writer thread in its
     * finally block.
     */
    private volatile boolean shutdown_thread = false;
    private volatile boolean thread_finished = false;

    private double peakGps, peakH, peakI, peakJ;

    private boolean anyRecording = false;

    /**
     * Stays -1 unless a constructor stores start_point; getIndex returns it as given.
     */
    private int lineCount = -1;
    private int count = 0;

    /**
     * Seconds since boot, set by reset; e.g. 12,500,000,000 ns becomes 12.5.
     */
    public double startTime = 0.0;

    private String name;

    public CsvWriter(String prefix, String type, int start_point)
    {
        // reset runs first so the queue exists before start launches run, which takes from it.
        reset();

        //-----Output
        File output_dir = FileManager.INSTANCE.getExternalDir(prefix);

        // A file is opened and the thread started only when the directory is available.
        if (output_dir != null)
        {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            String datestr = dateformat.format(calendar.getTime());

            String suffix;
            // With a null type the name is the timestamp followed by "_v2"; otherwise it is the
            // type, an underscore, then the timestamp.
            if (type == null)
                suffix = datestr + "_v2";
            else
                suffix = String.format("%s_%s", type, datestr);

            lineCount = start_point;
                        // The full path is the directory, the platform separator, the suffix and
                        // ".csv"; name keeps the suffix alone.
                        String fileName =
                    String.format("%s%c%s.csv", output_dir.getAbsolutePath(), File.separatorChar, suffix);
            name = suffix;
            file = new File(fileName);
            try
            {
                file_writer = new BufferedWriter(new FileWriter(file));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // The thread starts even when opening the writer failed.
            start();
        }
    }

    private void reset() {
        peakGps = 0.0d;
        peakH = 0.0d;
        peakI = 0.0d;
        peakJ = 0.0d;
        count = 0;
        anyRecording = false;
        queue = new LinkedBlockingQueue();
        startTime = (double)SystemClock.elapsedRealtimeNanos() / 1000000000.0d;
    }

    public boolean hasRoom() {
        // The limit on count is 4 when photoSyncMode is 1 and 10 when photoSyncMode is 2. Any other
        // photoSyncMode gives false.
        int photoSyncMode = VisionPlusActivity.settings.hdPhotoSync;

        if ( (photoSyncMode == 1) && (count < 4) ) {
            return true;
        }
        else if ( (photoSyncMode == 2) && (count <10) ) {
            return true;
        }
        return false;
    }

    /**
     * Bytes still held in the BufferedWriter are not counted until they are flushed to the file.
     */
    public long getFileSize() {
        return file.length();
    }

    public String getName2() {
        return name;
    }

    /**
     * This is a running maximum that starts at 0.0, so negative inputs never change it; e.g.
     * inputs 3.2 then 2.0 both return 3.2.
     */
    public double updatePeakG(double g) {
        if (g > peakGps){
            peakGps = g;
        }

        return peakGps;
    }

    public double updatePeakH(double h) {
        if (h > peakH){
            peakH = h;
        }

        return peakH;
    }

    public double updatePeakJ(double j) {
        if (j > peakJ){
            peakJ = j;
        }

        return peakJ;
    }

    public double updatePeakI(double i) {
        if (i > peakI){
            peakI = i;
        }

        return peakI;
    }

    public int getCount () {
        return count;
    }

    public int getIndex () {
        return lineCount;
    }

    public void incrementCount() {
        count++;
    }

    public boolean isEnabled() {
        return anyRecording;
    }

    /**
     * Lines are queued exactly as given, and run adds no line break. Once shutdown has begun or
     * the thread has ended, lines are dropped without notice.
     */
    public void writeLine(String line) {
        if (shutdown_thread || thread_finished)
            return;

        try {
            queue.put(line);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void setEnabled(boolean enabled) {
        anyRecording = enabled;
    }


    /**
     * The flag is set first so that new writeLine calls stop. The marker is then queued behind
     * pending lines, and join waits for them to be written. Calling this from the writer thread
     * itself would join on itself.
     */
    public void shutdown()
    {

        shutdown_thread = true;

        try {
            queue.put("SHUTDOWN");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            this.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                // Block on waiting for a line to be produced; this blocking call will not
                // cause CPU utilization from spinning/polling/checking for a new element.
                String line = (String)queue.take();
                // Any queued line equal to "SHUTDOWN" ends the loop.
                if (line.equals("SHUTDOWN"))
                    break;

                file_writer.write(line, 0, line.length());
            }

            file_writer.flush();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Cleanup
            thread_finished = true;
            try
            {
                file_writer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The caller's stream is wrapped with a 16384-char buffer. The name is the last path segment
     * of the URI without its last extension, e.g. "/logs/run.1.csv" becomes "run.1".
     */
    public CsvWriter(Uri file_uri, OutputStream os, int start_point)
    {
        reset();

        lineCount = start_point;

        file = new File(file_uri.getPath());
        name = file.getName();
        int period = name.lastIndexOf(".");
        if (period != -1)
            name = name.substring(0, period);
        file_writer = new BufferedWriter(new OutputStreamWriter(os), 16384);
        start();
    }

}
