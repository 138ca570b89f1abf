/*
 * Sends display events to a remote display over TCP, one fresh connection per event. start() reads
 * the address and port, creates a ConcurrentLinkedQueue shared through the static pendingEvents,
 * and starts a daemon thread that runs run(). offerEvent() adds to that queue from any thread. The
 * worker polls one event, connects, and writes a header from ByteUtil.intToBytes followed by the
 * UTF-8 JSON. It then waits for a "success" reply and retries the same event every 100 ms until
 * one arrives. stop() detaches the queue, clears running and closes the socket.
 */
package app.display;

import android.content.Context;
import android.os.SystemClock;

import app.hang.PosSettings;
import app.display.AppLogger;

import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.util.ByteUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ClientDisplaySocket implements TvService, Runnable {
    /**
     * Static, so each new instance overwrites it from PosSettings. start() launches the worker
     * only when it is non-null, non-empty and passes ClickGuard.isValidIp.
     */
    public static String socketDomain;

    private final Gson gson;
    private Context context;
    /**
     * Volatile because stop() clears it from another thread while the worker loop rereads it on
     * every pass.
     */
    private volatile boolean running;
    private int socketPort;

    private Socket socket;

    private OutputStream outputStream;
    private InputStream inputStream;
    private DataInputStream dataInputStream;

    /**
     * Until start() runs, this is an ArrayDeque that no worker reads. start() replaces it with the
     * queue the worker polls, and stop() sets it to null so later offers are ignored.
     */
    private static Queue<ClientDisplayEvent> pendingEvents = new ArrayDeque<>();
    /** The queue start() made, which this worker reads: stop() drops only the shared one, while the worker may still read. */
    private Queue<ClientDisplayEvent> events;

    public ClientDisplaySocket(Context context) {
        this.gson = JsonUtil.getGson();
        this.running = true;
        this.outputStream = null;
        this.inputStream = null;
        this.dataInputStream = null;

        this.context = context;

        socketDomain=PosSettings.getDisplayerIpInfo();
    }

    /**
     * The static field is copied to a local once, so a concurrent stop() that nulls it between the
     * check and the offer cannot cause a NullPointerException.
     */
    public static void offerEvent(ClientDisplayEvent clientDisplayEvent) {
        AppLogger.debug("TTTTTTTT offerClientDisplayEvent");
        Queue<ClientDisplayEvent> events = pendingEvents;
        if (events != null) {
            events.offer(clientDisplayEvent);
        }
    }

    /**
     * When the socket is closed, unconnected or output-shut, this returns without reading.
     * Otherwise readUTF() blocks for at most the 10000 ms read timeout that run() sets. Any reply
     * other than "success" throws, which leaves the event untaken so run() resends it.
     */
    private void readAck() throws IOException {
        AppLogger.debug("readAckData start");
        if (socket.isClosed() || !socket.isConnected() || socket.isOutputShutdown()) {
            return;
        } else {
            inputStream = socket.getInputStream();
        }
        dataInputStream = new DataInputStream(inputStream);
        String ackData = dataInputStream.readUTF();
        AppLogger.debug("ackData = " + ackData);
        if (!ackData.equals("success")) {
            throw new SocketException("反馈数据出错！");
        }

        AppLogger.debug("readAckData ok");
    }


    /**
     * When the socket is closed, unconnected or output-shut, this returns without writing.
     * readAck() then returns too, and run() counts the event as sent.
     */
    private synchronized void writeEvent(ClientDisplayEvent clientDisplayEvent) throws IOException {
        AppLogger.debug("ClientDisplayClientFun writeShowData socket isClosed = " + socket.isClosed() + ", isConnected = " + socket.isConnected() + ", isOutputShutdown = " + socket.isOutputShutdown());
        if (socket.isClosed() || !socket.isConnected() || socket.isOutputShutdown()) {
            AppLogger.debug("ClientDisplayClientFun writeShowData error");
            return;
        } else {
            outputStream = socket.getOutputStream();
        }

        String showDataStr = gson.toJson(clientDisplayEvent);

        AppLogger.debug("ClientDisplayClientFun writeShowData = " + showDataStr);
        byte[] showData;
        // The byte array, not the string, sets the header length, so multi-byte characters count
        // fully: the two-character text "出错" encodes to 6 bytes.
        showData = showDataStr.getBytes("UTF-8");
        // 先写长度头，再写数据
        outputStream.write(ByteUtil.intToBytes(showData.length));
        outputStream.write(showData);
        outputStream.flush();
        AppLogger.debug("ClientDisplayClientFun writeShowData write!");
    }

    @Override
    public void start() {
        // A blank port setting falls back to "9602". Integer.parseInt throws NumberFormatException
        // on a non-numeric port before any thread starts.
        AppLogger.debug("TTTTTTTT ClientDisplayClientFun, SOCKET_DOMAIN = " + socketDomain);
        if (socketDomain != null && !socketDomain.equals("") && ClickGuard.isValidIp(socketDomain)) {
            AppLogger.debug("TTTTTTTT ClientDisplayClientFun start");
            // The field and the static share one queue. ConcurrentLinkedQueue lets callers offer
            // while the worker polls.
            pendingEvents = events = new ConcurrentLinkedQueue<>();
            String socketPortStr = PosSettings.getDisplayerPortInfo();
            if (StringUtil.isNullOrEmpty(socketPortStr)) {
                socketPortStr = "9602";
            }

            socketPort = Integer.parseInt(socketPortStr);
            AppLogger.debug("TTTTTTTT ClientDisplayClientFun, SOCKET_PORT = " + socketPort);
            Thread ClientDisplayClientThread = new Thread(this);
            // As a daemon, the thread does not keep the process alive.
            ClientDisplayClientThread.setDaemon(true);
            ClientDisplayClientThread.start();
        } else {
            // Without a usable address no worker starts, and a later run() would exit at once.
            running = false;
        }
    }

    @Override
    public void stop() {
        // The queue is detached first so no new events are accepted. Closing the socket makes a
        // blocked connect or read throw, and the loop then sees running false and exits.
        pendingEvents = null;
        running = false;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void run() {

        ClientDisplayEvent clientDisplayEvent = null;
        boolean isClientDisplayEventTaken = true;
        while (running) {
            // When the previous event is done and nothing is queued, the loop idles in 100 ms
            // steps.
            if (isClientDisplayEventTaken && events.isEmpty()) {
                SystemClock.sleep(100);
                continue;
            }
            // 上一条发送成功后才取下一条，失败则重发当前这条
            if (isClientDisplayEventTaken) {
                clientDisplayEvent = events.poll();
                isClientDisplayEventTaken = false;
                AppLogger.debug("TTTTTTTT clientDisplayEvents.poll");
            }

            if (clientDisplayEvent == null) {
                continue;
            }

            try {
                // Each attempt closes the previous socket and opens a new one. The connect timeout
                // and read timeout are both 10000 ms, and TCP_NODELAY sends the small frame
                // without delay.
                if (socket != null) {
                    socket.close();
                }
                socket = new Socket();
                if (socket == null) {
                    throw new SocketException("本机连接出错");
                }

                InetSocketAddress socketAddress = new InetSocketAddress(socketDomain, socketPort);
                socket.connect(socketAddress, 10000);
                socket.setSoTimeout(10000);
                socket.setTcpNoDelay(true);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                dataInputStream = new DataInputStream(inputStream);

                writeEvent(clientDisplayEvent);
                AppLogger.debug("TTTTTTTT writeShowData end");

                readAck();
                AppLogger.debug("TTTTTTTT readAckData end");
                // The flag is set only after the acknowledgement. Any exception above leaves it
                // false, so the same event is retried on the next pass.
                isClientDisplayEventTaken = true;
            } catch (SocketException e) {
                AppLogger.logException(e);
            } catch (Exception e) {
                AppLogger.logException(e);
            } catch (OutOfMemoryError e) {
                AppLogger.logThrowable(e);
            }
            // This pause runs after every attempt, so a failing display is retried at most about
            // ten times a second.
            SystemClock.sleep(100);
        }
        // The streams are closed before the socket once the loop ends.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        }
    }
}
