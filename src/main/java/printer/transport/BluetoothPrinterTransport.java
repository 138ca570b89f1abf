/*
 * Keeps one RFCOMM connection to a bonded Bluetooth printer and shares it through the global
 * AppConfig.btSocket, reusing that socket when it already leads to the same MAC. open() picks or
 * creates a socket under the lock, then connects on a new thread or on the caller's thread through
 * connectSocket, which falls back to a reflection-made socket on channel 1. A generation counter
 * is bumped by close() and by each open. A connect that finishes after a later close or open
 * discards its socket instead of installing it. Streams are rebound whenever the socket changes.
 */
package printer.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import app.common.AppConfig;
import app.display.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Thread-safe printer-scoped Bluetooth transport.
 */
public class BluetoothPrinterTransport implements PrinterTransport {

    private final String owner;
    private final boolean async;
    private final boolean secure;

    private String address;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set when open() hands off a connect and cleared when that attempt, if still current,
     * succeeds or fails; while set, open() returns true at once.
     */
    private boolean connecting;
    /**
     * A connect installs its socket only if this still equals the value it captured when open()
     * started it.
     */
    private int generation;

    /**
     * @param address 打印机 MAC 地址
     * @param async true 表示 open() 立即返回后台连接；false 表示同步连接
     * @param secure true 表示使用安全 RFCOMM；false 表示使用不安全 RFCOMM
     * @param owner 日志归属角色
     */
    public BluetoothPrinterTransport(String address, boolean async, boolean secure, String owner) {
        this.address = address;
        this.async = async;
        this.secure = secure;
        this.owner = owner != null ? owner : "UNKNOWN";
    }

    @Override
    public synchronized boolean isOpen() {
        // 当前 socket 失效时，若全局缓存已有同 MAC 的可用连接，则直接复用。
        if (!isSocketConnected(socket)) {
            // The global socket may belong to another transport; adopting it here makes this
            // transport write through that same connection.
            BluetoothSocket reusableSocket = reuseSocket(address);
            if (reusableSocket != null && isSocketConnected(reusableSocket)) {
                socket = reusableSocket;
                setupStreams(socket); // 重新绑定流避免复用后使用过期的流
                logDebug("connection_reused source=legacy");
            }
        }
        // Open needs both a connected socket and an output stream, so a socket whose streams
        // failed to bind counts as closed.
        return isSocketConnected(socket) && outputStream != null;
    }

    /**
     * In async mode, or while an attempt is in progress, true only means a connect was started,
     * not that it succeeded; in sync mode the result is the connect outcome. It fails early on an
     * empty MAC, no adapter, a rejected address or an unbonded device.
     */
    public boolean open() {
        BluetoothAdapter adapter;
        BluetoothDevice currentDevice;
        BluetoothSocket currentSocket;
        final int openGeneration;
        synchronized (this) {
            // 已连接直接返回
            if (isSocketConnected(socket)) {
                // An already connected socket still gets its streams rebound, so the result tells
                // whether an output stream is available.
                return setupStreams(socket);
            }
            // 已在连接中直接返回
            if (connecting) {
                return true;
            }
            if (TextUtils.isEmpty(address)) {
                logInfo("open_failed reason=empty_mac");
                return false;
            }
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                logInfo("open_failed reason=no_adapter");
                return false;
            }
            try {
                // 获取设备
                currentDevice = adapter.getRemoteDevice(address);
            } catch (IllegalArgumentException | SecurityException e) {
                logInfo("open_failed reason=" + e.getClass().getSimpleName());
                return false;
            }
            // 如果不是已绑定设备
            device = currentDevice;
            if (currentDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                logInfo("open_failed reason=not_bonded state=" + currentDevice.getBondState());
                return false;
            }

            // A connected global socket for the same MAC is preferred over creating a new one.
            BluetoothSocket candidate = reuseSocket(address);
            if (isSocketConnected(candidate)) {
                logDebug("connection_candidate source=legacy");
            } else {
                // createSocket tries the configured security mode first and then the other one.
                candidate = createSocket(currentDevice);
                if (candidate == null) {
                    logInfo("open_failed reason=create_socket");
                    return false;
                }
                logDebug("connection_candidate source=new");
            }
            currentSocket = candidate;

            if (async) {
                // 异步连接直接返回 true
                connecting = true;
                // connectAsync later compares against this captured value, so a close() before the
                // thread finishes makes its socket be discarded.
                openGeneration = ++generation;
                String threadName = "printer-bt-" + owner.toLowerCase();
                Thread thread = new Thread(() -> connectAsync(adapter, currentDevice, currentSocket, openGeneration), threadName);
                thread.start();
                logInfo("connect_started mode=async");
                return true;
            }
            connecting = true;
            // The blocking connect runs after the lock is released, so close() and the other
            // synchronized calls are not held up by it.
            openGeneration = ++generation;
        }
        // 同步连接在当前线程执行并返回最终结果
        return connectSocket(adapter, currentDevice, currentSocket, openGeneration);
    }

    /**
     * 关闭当前连接。
     */
    @Override
    public synchronized void close() {
        // Bumping the generation makes any connect still running discard its socket when it
        // completes.
        generation++;
        BluetoothSocket oldSocket = socket;
        socket = null;
        inputStream = null;
        outputStream = null;
        connecting = false;
        // The global slot is cleared only when it holds this transport's socket, so another
        // owner's connection survives.
        if (oldSocket != null && AppConfig.btSocket == oldSocket) {
            AppConfig.btSocket = null;
        }
        closeSocket(oldSocket);
        if (oldSocket != null) {
            logInfo("closed");
        }
    }

    @Override
    public synchronized InputStream getInputStream() {
        // isOpen may adopt the global socket first, so the stream returned can belong to a socket
        // this transport did not create.
        return isOpen() ? inputStream : null;
    }

    public synchronized String getIdentifier() {
        return "bluetooth:" + (address != null ? address : "null");
    }

    public TransportType getType() {
        return TransportType.BLUETOOTH;
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        return isOpen() ? outputStream : null;
    }

    public synchronized String getDeviceName() {
        if (device == null) {
            return "";
        }
        try {
            return device.getName() != null ? device.getName() : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public synchronized String getAddress() {
        if (!TextUtils.isEmpty(address)) {
            return address;
        }
        // Falls back to the device's own address when none is configured, and returns null if
        // neither exists.
        return device == null ? null : device.getAddress();
    }

    public synchronized void setAddress(String address) {
        if (TextUtils.equals(this.address, address)) {
            return;
        }
        // Closing first drops the socket bound to the old MAC; the next open() uses the new
        // address.
        close();
        this.address = address;
    }

    /**
     * Returns the global socket only when its remote device has the given MAC, ignoring case,
     * whether or not it is connected. Any exception while reading it yields null.
     */
    private static BluetoothSocket reuseSocket(String address) {
        BluetoothSocket legacy = AppConfig.btSocket;
        if (legacy == null || TextUtils.isEmpty(address)) {
            return null;
        }
        try {
            BluetoothDevice legacyDevice = legacy.getRemoteDevice();
            if (legacyDevice != null && address.equalsIgnoreCase(legacyDevice.getAddress())) {
                return legacy;
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

    /**
     * 标准 RFCOMM 连接失败时使用，通过反射在通道 1 上创建 RFCOMM socket。
     */
    private static BluetoothSocket createReflectionSocket(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createRfcommSocket", int.class);
            return (BluetoothSocket) method.invoke(device, 1);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * If the preferred mode, secure or insecure per the flag, throws, the other mode is tried once
     * with the same UUID; null if both fail.
     */
    private BluetoothSocket createSocket(BluetoothDevice device) {
        try {
            UUID uuid = AppState.uuidFor(device);
            return secure ? device.createRfcommSocketToServiceRecord(uuid)
                    : device.createInsecureRfcommSocketToServiceRecord(uuid);
        } catch (IOException | SecurityException e) {
            logDebug("create_socket_retry reason=" + e.getMessage());
            try {
                UUID uuid = AppState.uuidFor(device);
                return secure ? device.createInsecureRfcommSocketToServiceRecord(uuid)
                        : device.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException | SecurityException e2) {
                logInfo("create_socket_failed reason=" + e2.getMessage());
                return null;
            }
        }
    }

    private boolean connectSocket(BluetoothAdapter adapter, BluetoothDevice currentDevice,
                                  BluetoothSocket candidate, int openGeneration) {
        try {
            // Discovery is cancelled before connecting. A candidate reused from the global slot
            // may already be connected and is not connected again.
            adapter.cancelDiscovery();
            if (!candidate.isConnected()) {
                candidate.connect();
            }
            synchronized (this) {
                // A close() or newer open() since this attempt began has changed the generation,
                // so the socket is closed, cleared from the global slot if it is there, and never
                // installed.
                if (openGeneration != generation) {
                    closeSocket(candidate);
                    if (AppConfig.btSocket == candidate) {
                        AppConfig.btSocket = null;
                    }
                    return false;
                }
                socket = candidate;
                device = currentDevice;
                connecting = false;
                // Publishing to the global slot lets other transports for the same MAC reuse this
                // socket.
                AppConfig.btSocket = candidate;
                // A stream failure jumps to the catch below, which releases the socket and leads
                // into the reflection retry.
                if (!setupStreams(candidate)) {
                    throw new IOException("Bluetooth stream unavailable");
                }
            }
            logInfo("connected mode=primary");
            return true;
        } catch (Exception e) {
            // 常规连接失败后先释放该 socket，再尝试反射方式连接。
            closeSocket(candidate);
            synchronized (this) {
                if (socket == candidate) {
                    socket = null;
                    inputStream = null;
                    outputStream = null;
                }
                if (AppConfig.btSocket == candidate) {
                    AppConfig.btSocket = null;
                }
            }
            logInfo("connect_retry mode=reflection reason=" + e.getMessage());
        }

        // Reached only after the primary path threw. connecting is cleared only if this attempt is
        // still current, so a newer attempt's flag is left alone.
        BluetoothSocket reflectionSocket = createReflectionSocket(currentDevice);
        if (reflectionSocket == null) {
            synchronized (this) {
                if (openGeneration == generation) {
                    connecting = false;
                }
            }
            logInfo("connect_failed mode=reflection_create");
            return false;
        }
        try {
            reflectionSocket.connect();
            synchronized (this) {
                // The reflection socket is freshly made and never published before this point, so
                // a stale one only needs closing.
                if (openGeneration != generation) {
                    closeSocket(reflectionSocket);
                    return false;
                }
                socket = reflectionSocket;
                device = currentDevice;
                connecting = false;
                AppConfig.btSocket = reflectionSocket;
                if (!setupStreams(reflectionSocket)) {
                    throw new IOException("Bluetooth stream unavailable");
                }
            }
            logInfo("connected mode=reflection");
            return true;
        } catch (Exception e) {
            closeSocket(reflectionSocket);
            synchronized (this) {
                if (openGeneration == generation) {
                    connecting = false;
                }
                if (socket == reflectionSocket) {
                    socket = null;
                    inputStream = null;
                    outputStream = null;
                }
                if (AppConfig.btSocket == reflectionSocket) {
                    AppConfig.btSocket = null;
                }
            }
            logInfo("connect_failed mode=reflection reason=" + e.getMessage());
            return false;
        }
    }

    private void connectAsync(BluetoothAdapter adapter, BluetoothDevice currentDevice,
                              BluetoothSocket candidate, int openGeneration) {
        connectSocket(adapter, currentDevice, candidate, openGeneration);
    }

    /**
     * Success means an output stream was obtained; on IOException both streams are cleared so
     * isOpen() reports closed.
     */
    private synchronized boolean setupStreams(BluetoothSocket currentSocket) {
        if (!isSocketConnected(currentSocket)) {
            return false;
        }
        try {
            inputStream = currentSocket.getInputStream();
            outputStream = currentSocket.getOutputStream();
            return outputStream != null;
        } catch (IOException e) {
            inputStream = null;
            outputStream = null;
            logDebug("stream_failed reason=" + e.getMessage());
            return false;
        }
    }

    private static void closeSocket(BluetoothSocket currentSocket) {
        if (currentSocket == null) {
            return;
        }
        try {
            currentSocket.close();
        } catch (IOException ignored) {
        }
    }

    private static boolean isSocketConnected(BluetoothSocket currentSocket) {
        return currentSocket != null && currentSocket.isConnected();
    }

    private String describe() {
        return " owner=" + owner + " mac=" + address;
    }

    private void logDebug(String event) {
        AppState.logger.debug("PRINTER_TRANSPORT BLUETOOTH_SPP" + describe() + " " + event);
    }

    private void logInfo(String event) {
        AppState.logger.info("PRINTER_TRANSPORT BLUETOOTH_SPP" + describe() + " " + event);
    }
}
