package com.mibelio.lml.server;

import com.mibelio.lml.protocol.NetworkMessage.Action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the location relay (its server can't be reached here): a TCP server on loopback
 * that pairs two clients by PIN and passes their fixes on. Every frame is an action value, a
 * payload size and the payload (NetworkMessage framing).
 * <ul>
 * <li>on connect: WELCOME with the client's user id;</li>
 * <li>INIT (role, then the client's location): PIN with a new four-digit PIN;</li>
 * <li>AUTH_REQUEST (PIN): AUTH_RESPONSE 1 and PAIRED (the other's user id) to the PIN's holder when
 * it is free, else AUTH_RESPONSE 0;</li>
 * <li>GPS (latitude, longitude, bearing, speed, time, accuracy): GPS_PASSTHROUGH with the same
 * payload to the paired client;</li>
 * <li>a client that leaves sends its partner STOP.</li>
 * </ul>
 */
public class RelayServer {
    private final ServerSocket server;
    private final Map<Integer, Client> byPin = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1;

    public RelayServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    new Client(server.accept()).start();
                }
            } catch (IOException e) {
                // closed
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private class Client extends Thread {
        final Socket socket;
        final DataOutputStream out;
        final int userId;
        Client partner;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
            synchronized (RelayServer.this) {
                userId = nextUserId++;
            }
            setDaemon(true);
        }

        synchronized void send(Action action, byte[] payload) throws IOException {
            out.writeInt(action.getValue());
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }

        void sendInt(Action action, int value) throws IOException {
            send(action, java.nio.ByteBuffer.allocate(4).putInt(value).array());
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                sendInt(Action.WELCOME, userId);
                while (true) {
                    int action = in.readInt();
                    if (action == Action.DISCONNECTED.getValue()) {
                        break;
                    }
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    handle(action, payload);
                }
            } catch (IOException e) {
                // the client left
            } finally {
                leave();
            }
        }

        private void handle(int action, byte[] payload) throws IOException {
            if (action == Action.INIT.getValue()) {
                int pin;
                synchronized (RelayServer.this) {
                    do {
                        pin = 1000 + random.nextInt(9000);
                    } while (byPin.containsKey(pin));
                    byPin.put(pin, this);
                }
                sendInt(Action.PIN, pin);
            } else if (action == Action.AUTH_REQUEST.getValue()) {
                Client holder;
                synchronized (RelayServer.this) {
                    holder = byPin.get(java.nio.ByteBuffer.wrap(payload).getInt());
                    if (holder != null && holder != this && holder.partner == null && partner == null) {
                        holder.partner = this;
                        partner = holder;
                    } else {
                        holder = null;
                    }
                }
                sendInt(Action.AUTH_RESPONSE, holder != null ? 1 : 0);
                if (holder != null) {
                    holder.sendInt(Action.PAIRED, userId);
                }
            } else if (action == Action.GPS.getValue()) {
                Client to = partner;
                if (to != null) {
                    to.send(Action.GPS_PASSTHROUGH, payload);
                }
            }
        }

        private void leave() {
            Client to;
            synchronized (RelayServer.this) {
                byPin.values().remove(this);
                to = partner;
                partner = null;
                if (to != null) {
                    to.partner = null;
                }
            }
            try {
                if (to != null) {
                    to.send(Action.STOP, new byte[0]);
                }
                socket.close();
            } catch (IOException e) {
                // gone already
            }
        }
    }
}
