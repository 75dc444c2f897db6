/*
 * Keeps one TCP connection to the relay host and port from VisionPlusActivity.settings and trades
 * framed messages over it, each an action int, a payload size int and the payload bytes. run()
 * connects, starts a ping timer and a reader thread, then sends queued messages in order, waiting
 * on lock while the queue is empty. The reader turns incoming frames into event bus posts, and on
 * a WELCOME frame it queues an INIT message built from the starting location. shutdown() stops the
 * ping timer, sets stopped and wakes the sender. The reader calls shutdown() when its stream ends,
 * and the sender closes the socket on its way out.
 */
package com.alnetra.visionplus.manager;

import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.VisionTools;
import com.mibelio.lml.protocol.NetworkMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Socket connection that exchanges location messages with the remote server.
 */
public class ServerConnection extends Thread {
    /**
     * pin is set by a PIN frame and read through getPin(); userId is set by a WELCOME frame.
     */
    private int pin, userId;

    public Socket socket;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private Timer pingTimer;
    /**
     * Guards the offer-and-notify in enqueueAction and shutdown against the poll-and-wait in
     * run().
     */
    private final Object lock = new Object();
    /**
     * A ConcurrentLinkedQueue of NetworkMessage objects, so the reader thread and outside callers
     * can add to it while run() polls.
     */
    private Queue messageQueue;
    /**
     * Set by shutdown(); the send loop checks it both after each wakeup and before each round.
     */
    private boolean stopped = false;
    /**
     * The starting fix: its fields go into the INIT message, and parseGpsPacket copies it as the
     * template for each passthrough fix.
     */
    private Location location;
    /**
     * Set when the reader thread ends for any reason; after it is set, the sender leaves its loop
     * at the next message instead of writing it.
     */
    private boolean readerDied;

    public ServerConnection(Location location) {
        Log.d("LSCon", "lsc constructor");
        this.location = location;
        socket = new Socket();
        messageQueue = new ConcurrentLinkedQueue();
        readerDied = false;
        stopped = false;
    }

    public int getPin() {
        return pin;
    }

    class PingTask extends TimerTask {
        PingTask() {
        }

        /**
         * Runs on the Timer's own thread and posts the measured average ping to the relay host on
         * the event bus.
         */
        public void run() {
            Litchi.getEventBus().post(new VisionPlusActivity.PingResultEvent(VisionTools.averagePingMs(VisionPlusActivity.settings.relayHost)));
        }
    }

    private void startPingTimer() {
        pingTimer = new Timer();
        // The first ping runs after 500 ms, then one runs every 8000 ms.
        pingTimer.schedule(new PingTask(), 500, 8000);
    }

    /**
     * Synchronized on this, not on lock; run() calls it while already holding lock. A null return
     * tells the caller to wait.
     */
    private synchronized NetworkMessage pollMessage() {
        return messageQueue.isEmpty() ? null : (NetworkMessage) messageQueue.poll();
    }

    /**
     * Can be reached from the reader thread and from outside. A second call finds pingTimer null
     * and only posts the -1 ping result and sets the flag again.
     */
    public void shutdown() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer.purge();
            pingTimer = null;
        }
        Litchi.getEventBus().post(new VisionPlusActivity.PingResultEvent(-1));

        synchronized (lock) {
            // Setting stopped under lock before the notify means the woken sender sees it and
            // leaves the loop without writing the empty wake-up message.
            stopped = true;
            messageQueue.offer(new NetworkMessage()); // wakes up the sending loop waiting in run()
            lock.notify();
        }
    }

    public void setUserId(int value) {
        Log.d("LSCon", "new user ID: " + value);
        userId = value;
    }

    private void startReader(final DataInputStream inputStream) {
        new Thread(new Runnable() {
            boolean stop = false;
            public void run() {
                try {
                    while (true) {
                        // Each frame starts with an action int; a value of 0 ends the stream the
                        // same way a STOP frame does.
                        int action = inputStream.readInt();
                        if (action == 0) break;
                        // payloadSize is used only to skip frames this code does not parse. Parsed
                        // actions read their fixed payload directly, so the peer must send exactly
                        // that many bytes or the stream loses alignment.
                        int payloadSize = inputStream.readInt();
                        NetworkMessage.Action[] actions = NetworkMessage.Action.values();
                        // An action number outside the enum's range, such as a negative one, is
                        // skipped by its payload size and does not end the reader.
                        if (action < 0 || action >= actions.length) {
                            inputStream.skipBytes(payloadSize);
                            continue;
                        }
                        switch (actions[action]) {
                            case WELCOME:
                                // WELCOME carries a 4-byte user id. The reply is only queued here,
                                // because only run() writes to the output stream.
                                setUserId(inputStream.readInt());
                                enqueueAction(NetworkMessage.Action.INIT, 1, location.getLatitude(), location.getLongitude(), location.getBearing(), location.getSpeed(), location.getTime(), location.getAccuracy());
                                break;
                            case PING:
                                // PING and PAIRED each carry one int, which is read and dropped to
                                // keep the stream aligned.
                                inputStream.readInt();
                                break;
                            case PAIRED:
                                inputStream.readInt();
                                Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(2));
                                break;
                            case STOP:
                                // STOP has no payload; the flag ends the loop after the switch.
                                stop = true;
                                Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(0));
                                break;
                            case GPS_PASSTHROUGH:
                                parseGpsPacket(inputStream);
                                break;
                            case PIN:
                                pin = inputStream.readInt();
                                Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(3));
                                break;
                            default:
                                inputStream.skipBytes(payloadSize);
                                break;
                        }
                        if (stop) {
                            break;
                        }
                    }
                    // Reached through action 0 or STOP. An IOException shuts down in its catch.
                    shutdown();
                } catch (IOException e) {
                    Log.d("LSCon", "ioexception", e);
                    e.printStackTrace();
                    shutdown();
                } finally {
                    Log.d("LSCon", "lcs serverreader died");
                    // Set in finally, so it is set also when the reader ends through an
                    // IOException.
                    readerDied = true;
                }
            }
        }).start();
    }

    /**
     * Reads a fixed 48 bytes: latitude, longitude, bearing and speed as 8-byte doubles, an 8-byte
     * millisecond time, then an 8-byte accuracy double. Starting from a copy of location keeps
     * that fix's other fields.
     */
    private void parseGpsPacket(DataInputStream inputStream) throws IOException {
        Location gpsLocation = new Location(location);
        gpsLocation.setLatitude(inputStream.readDouble());
        gpsLocation.setLongitude(inputStream.readDouble());
        gpsLocation.setBearing((float) inputStream.readDouble());
        gpsLocation.setSpeed((float) inputStream.readDouble());
        gpsLocation.setTime(inputStream.readLong());

        // A non-positive accuracy leaves the accuracy copied from location in place.
        float accuracy = (float) inputStream.readDouble();
        if (accuracy > 0)
            gpsLocation.setAccuracy(accuracy);

        gpsLocation.setProvider("lml");
        // The elapsed-realtime stamp is taken now, so the fix is timed by its arrival on this
        // device.
        gpsLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Litchi.getEventBus().post(new LocationService.LocationEvent(gpsLocation));

    }

    /**
     * The payload is 52 bytes: the 4-byte int plus six 8-byte fields, 4 + 6 × 8 = 52. ByteBuffer
     * writes them big-endian by default, the same order DataInputStream reads. Bearing and speed
     * are floats in Location and are widened to doubles. WELCOME passes 1 as the first int.
     */
    private void enqueueAction(NetworkMessage.Action action, int unknown, double latitude, double longitude, double bearing, double speed, long timeMillis, double accuracy) {
        Log.d("LSCon", "setting next message: " + action);
        NetworkMessage nm = new NetworkMessage();
        nm.setAction(action);
        nm.setSize(52); //bytes
        nm.setData(ByteBuffer.allocate(52).putInt(unknown).putDouble(latitude).putDouble(longitude).putDouble(bearing).putDouble(speed).putLong(timeMillis).putDouble(accuracy).array());
        synchronized (lock) {
            messageQueue.offer(nm);
            lock.notify();
        }
    }

    public void run() {
        try {
            socket.setKeepAlive(true);
            Log.d("LSCon", "lsc connecting...");
            // The relay settings are read at this moment. A failed connect goes through a catch to
            // the finally block, where the socket is still unconnected.
            socket.connect(new InetSocketAddress(VisionPlusActivity.settings.relayHost, VisionPlusActivity.settings.relayPort));
            Log.d("LSCon", "lsc connected...");
            NetworkMessage nextMessage;

            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());
            // The timer and the reader start only after both streams exist.
            startPingTimer();
            startReader(inputStream);

            while (!stopped) {
                synchronized (lock) {
                    // Polling and waiting happen under the same lock that enqueueAction and
                    // shutdown hold while offering. A message offered before the wait is therefore
                    // found by the poll, and one offered after it wakes the wait. The loop also
                    // polls again after any wakeup.
                    do {
                        nextMessage = pollMessage();
                        if (nextMessage == null)
                            lock.wait();
                        else
                            break;
                    } while (true);
                }

                // Checked after a message is taken, so shutdown's empty message, or anything
                // queued after the reader has died, leaves the loop unwritten.
                if (stopped || readerDied) {
                    break;
                }
                Log.d("LSCon", "sending "+nextMessage.getAction());
                // Written as the action value, the size, then the payload bytes, and flushed for
                // each message.
                outputStream.writeInt(nextMessage.getAction().getValue());
                outputStream.writeInt(nextMessage.getSize());
                outputStream.write(nextMessage.getData());
                outputStream.flush();
            }
        } catch (SocketException e) {
            e.printStackTrace();;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            Log.d("LSCon", "in finally lcs");
            // isConnected stays false after a failed connect, so only a connected socket that is
            // still open gets closed. Closing it also ends the reader's blocked read with an
            // exception.
            if (!socket.isConnected()) {
                Log.d("LSCon", "socket not connected");
            } else if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.d("LSCon", "failed to close the socket tcp", e);
                    e.printStackTrace();
                }
            }

            // Posted on every exit from run(): after shutdown, after a send failure, or after a
            // failed connect.
            Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(0));

        }
    }
}
