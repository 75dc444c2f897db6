/*
 * Publishes a DNS-SD service of type _litchistream._tcp on a free TCP port, accepts a single
 * client and streams length-prefixed packets to it. startVue opens the listening socket, starts
 * the thread running handleConnection and registers the service. That thread accepts a client,
 * withdraws the advertisement and drains msgQueue to the client until it is interrupted or the
 * socket fails. sendTelemetry, sendIntTriple and sendRaw only append to msgQueue and never touch
 * the socket. Status moves from READY to ADVERTISING to CONNECTED and back to READY, and each
 * change is announced on the event bus.
 */
package com.alnetra.visionplus.manager

import android.content.Context
import android.location.Location
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.alnetra.visionplus.Litchi
import com.alnetra.visionplus.VisionTools
import com.alnetra.visionplus.manager.VueStatus.VUE_ADVERTISING
import com.alnetra.visionplus.manager.VueStatus.VUE_CONNECTED
import com.alnetra.visionplus.manager.VueStatus.VUE_READY
import java.io.BufferedOutputStream
import java.net.ServerSocket
import java.net.SocketException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ArrayBlockingQueue
import kotlin.concurrent.thread
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object LitchiVueServer {
    /**
     * Carries no data; subscribers that receive it read getStatus for the new state.
     */
    class StatusNotifier

    private var nsdManager: NsdManager? = null

    /**
     * Bounded at 200 packets and not cleared between connections, so packets queued while no
     * client is attached are delivered to the next one.
     */
    private val msgQueue = ArrayBlockingQueue<ByteBuffer>(200)

    /**
     * Exactly 81 bytes: three floats, four shorts, two floats, four doubles, a float, a byte, a
     * long and a double.
     */
    private val telemetryBuffer = ByteBuffer.allocate(81).order(ByteOrder.LITTLE_ENDIAN)
    private val intBuffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)

    private var status = VUE_READY
    private var sendThread: Thread? = null
    private var serverSocket: ServerSocket? = null

    fun setStatus(s: VueStatus) {
        status = s
        // Posted on every call, even when the status is unchanged.
        Litchi.getEventBus().post(StatusNotifier())
    }

    fun getStatus() = status

    /**
     * The same object is passed to registerService and unregisterService, since NsdManager
     * identifies the registration by its listener.
     */
    private val registrationListener = object : NsdManager.RegistrationListener {
        override fun onRegistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        }

        override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        }

        override fun onServiceUnregistered(serviceInfo: NsdServiceInfo) {
        }

        override fun onServiceRegistered(serviceInfo: NsdServiceInfo) {
            Log.d("LitchiVueServer", "service registered!")
        }
    }

    // check for interrupt while running sendThread and shut it down if interrupted
    private fun handleConnection(socket: ServerSocket) {
        // One client at a time: the listening socket closes once it is accepted, or when stopVue
        // closes it while advertising, which ends this thread.
        val client = try {
            socket.accept()
        } catch (e: SocketException) {
            // Accept fails when stopVue closes the socket while advertising; stopVue has already
            // set READY, so nothing else is needed here.
            return
        } finally {
            socket.close()
        }
        unregister()
        Log.d("LitchiVueServer", "connection accepted")
        client.keepAlive = true
        val outputStream = BufferedOutputStream(client.getOutputStream(), 4096)

        setStatus(VUE_CONNECTED)
        try {
            while(!Thread.currentThread().isInterrupted) {
                // take blocks until a packet arrives; an interrupt from stopVue raises
                // InterruptedException here and ends the loop.
                outputStream.write(msgQueue.take().array())
                // Flushing only once the queue is drained lets bursts of packets share the
                // 4096-byte buffer instead of costing one socket write each.
                if (msgQueue.isEmpty()) outputStream.flush()
            }
        } catch (e: SocketException) {
            Log.d("LitchiVueServer", "socket exception 1")
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream.close()
                client.close()
            } catch (e: SocketException) {
                Log.d("LitchiVueServer", "socket exception 2")
                e.printStackTrace()
            }
        }
        println("connection ended")
        // Reached on every exit path after accept, so stopping a connected session ends in READY
        // even though stopVue does not set it.
        setStatus(VUE_READY)
    }

    fun stopVue() {
        if(status == VUE_ADVERTISING) {
            unregister()
            serverSocket?.close()
            setStatus(VUE_READY)
        } else if(status == VUE_CONNECTED) {
            // Interrupting and joining run in a coroutine so the caller does not block on join.
            GlobalScope.launch {
                Log.d("LitchiVueServer", "ending sendthread...")
                if(sendThread != null) {
                    sendThread!!.interrupt()
                    try {
                        sendThread!!.join()
                    } catch(e: InterruptedException) {
                        Log.d("LitchiVueServer", e.stackTraceToString())
                    }
                    sendThread = null
                }
            }
        }
    }

    // called on to start advertising service
    fun startVue(ctx: Context) {
        // Port 0 lets the system pick a free port, which is published in the service info below.
        val socket = ServerSocket(0)
        serverSocket = socket
        sendThread = thread {
            this@LitchiVueServer.handleConnection(socket)
        }

        // create service info object
        val mServiceInfo = NsdServiceInfo()

        // determine the device name so LitchiVue has a user-friendly descriptor of the connection
        if (Build.VERSION.SDK_INT >= 25) {
            // Falls back to the Bluetooth name, then to VisionTools.getDeviceName, when the
            // earlier setting is missing or the API level is below 25.
            mServiceInfo.serviceName = Settings.Global.getString(ctx.contentResolver, Settings.Global.DEVICE_NAME)
        }
        if (mServiceInfo.serviceName == null) {
            mServiceInfo.serviceName = Settings.Secure.getString(ctx.contentResolver, "bluetooth_name")
        }
        if (mServiceInfo.serviceName == null) {
            mServiceInfo.serviceName = VisionTools.getDeviceName()
        }

        // service type used for discovery
        mServiceInfo.serviceType = "_litchistream._tcp."
        mServiceInfo.port = socket.localPort

        val m = ctx.getSystemService(Context.NSD_SERVICE) as NsdManager
        m.registerService(mServiceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener)
        nsdManager = m

        setStatus(VUE_ADVERTISING)
    }

    fun enqueuePacket(type: Int, pktData: ByteArray) {
        // VUE uses a custom protocol for sending packets that look like this:
        // size: size of packet (not including the 4-byte int of size)
        // type: packet type
        // pkt: packet contents

        val pkt = ByteBuffer.allocate(pktData.size + 5)
                .order(ByteOrder.LITTLE_ENDIAN)
        // The length covers the type byte plus the payload: a 12-byte int triple gives a 17-byte
        // packet with length 13 and type 2.
        pkt.putInt(pktData.size + 1)
        pkt.put(type.toByte())
        pkt.put(pktData)
        // offer does not block: with 200 packets already queued, the new packet is dropped and
        // only logged.
        if(!msgQueue.offer(pkt))
            Log.d("LitchiVueServer", "msgQueue full!!")
    }

    fun sendTelemetry(
            droneSpeedX: Float, droneSpeedY: Float, droneSpeedZ: Float,
            flightMode: Int, state: Int, signal: Int, battery: Int,
            rcSignal: Double, appDistance: Double,
            droneLocation: Location, homeLocation: Location,
            headingStraight: Double, motorsOn: Boolean, appSeconds: Int) {

        telemetryBuffer.clear()
        telemetryBuffer
                .putFloat(droneSpeedX)
                .putFloat(droneSpeedY)
                .putFloat(droneSpeedZ)
                .putShort(flightMode.toShort())
                .putShort(state.toShort())
                .putShort(signal.toShort())
                .putShort(battery.toShort())
                .putFloat(rcSignal.toFloat())
                .putFloat(appDistance.toFloat())
                .putDouble(droneLocation.latitude)
                .putDouble(droneLocation.longitude)
                .putDouble(homeLocation.latitude)
                .putDouble(homeLocation.longitude)
                .putFloat(headingStraight.toFloat())
                .put((if(motorsOn) 1 else 0).toByte())
                .putLong(appSeconds.toLong())
                .putDouble(SystemClock.elapsedRealtimeNanos().toDouble() / 1000000000.0)

        // put copies the bytes into the new packet, so the shared buffer can be refilled by the
        // next call; the result is 86 bytes with length 82.
        enqueuePacket(1, telemetryBuffer.array())
    }

    fun sendIntTriple(num1: Int, num2: Int, num3: Int) {
        intBuffer.clear()
        intBuffer.putInt(num1).putInt(num2).putInt(num3)
        enqueuePacket(2, intBuffer.array())
    }

    fun sendRaw(data: ByteArray) {
        // Type 0 carries the caller's bytes unchanged; telemetry uses type 1 and int triples type
        // 2.
        enqueuePacket(0, data)
    }

    // stops advertising the service
    fun unregister() {
        // Does nothing before startVue has registered a service.
        if(nsdManager != null)
            nsdManager!!.unregisterService(registrationListener)
    }
}
