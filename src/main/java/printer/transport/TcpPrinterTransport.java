/*
 * Sends printer output over TCP connections taken from ConnectionPool, with an optional session
 * that buffers writes in memory and sends them together. beginSession moves sessionState from 0 to
 * 1, and getOutputStream then hands out the buffer. flushBuffer, also reached through
 * getInputStream, sends the buffer once and moves to state 2, after which writes go straight to
 * the pooled connection. endSession flushes, drops the connection and returns to 0. probe talks to
 * the host through ConnectionPool.connectWith outside the lock.
 */
package printer.transport;

import android.text.TextUtils;

import app.display.AppState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe printer-scoped TCP transport.
 * <p>
 * 该类通过 ConnectionPool 按 host + port 获取连接。
 */
public class TcpPrinterTransport implements PrinterTransport {

    private final int port;
    private final String owner;

    /**
     * 会话状态使用 AtomicInteger 表示：
     *  - 0：无会话
     *  - 1：缓冲模式，写入写到内存缓冲，不触达 socket
     *  - 2：缓冲已发送，flushBuffer 已把缓冲写到 socket，后续直写
     */
    private final AtomicInteger sessionState = new AtomicInteger(0);

    private String host;
    private PrinterConnection connection;
    private ByteArrayOutputStream buffer;

    /**
     * @param host 打印机主机地址
     * @param port TCP 端口
     * @param owner 日志归属角色
     */
    public TcpPrinterTransport(String host, int port, String owner) {
        this.host = host;
        this.port = port;
        this.owner = owner != null ? owner : "UNKNOWN";
    }

    @Override
    public synchronized boolean isOpen() {
        return connection != null && connection.isConnected();
    }

    /**
     * 确保已持有一条可用连接。
     * <p>
     * 结果为空或已失效时进行兜底关闭。
     */
    private void ensureConnected() {
        if (isOpen()) {
            return;
        }
        // Replaces a missing or dead connection with one from the pool. A null or unconnected
        // result is closed and raises IllegalStateException, so callers never go on without a live
        // connection.
        connection = ConnectionPool.acquire(host, port);
        if (connection == null || !connection.isConnected()) {
            // 失败时完全关闭，避免遗留半开连接与流
            closeConnection();
            logInfo("connect_failed");
            throw new IllegalStateException("打印机连接异常！");
        }
        logInfo("connected");
    }

    /**
     * 关闭内部连接实例，不影响状态变量和缓冲。
     */
    private void closeConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Throws when sessionState is 0, so output, input and flushing outside a session fail.
     */
    private void checkSession() {
        if (!isInSession()) {
            throw new IllegalStateException("打印机连接状态错误：会话尚未开始。");
        }
    }

    public boolean isInSession() {
        return sessionState.get() != 0;
    }

    /**
     * 开启缓冲会话。后续所有输出写入内存缓冲，直到 {@link #endSession()} 刷出。
     */
    public synchronized void beginSession() {
        // Only one session at a time: a second beginSession before endSession or close throws.
        if (!sessionState.compareAndSet(0, 1)) {
            throw new IllegalStateException("打印机被占用。");
        }
        buffer = new ByteArrayOutputStream();
        logInfo("session_started");
    }

    @Override
    public synchronized void close() {
        // Also discards any unsent buffered data and ends the session.
        closeConnection();
        buffer = null;
        sessionState.set(0);
    }

    /**
     * 结束会话：把缓冲内容写出到 socket，并关闭内部连接。
     * 调用方仍持有 TcpPrinterTransport 实例，后续命令会再次通过 ensureConnected()
     * 向连接池申请连接。
     */
    public synchronized void endSession() {
        if (!isInSession()) {
            return;
        }
        // If flushing throws, the finally block still drops the connection and resets to state 0
        // before the exception reaches the caller.
        try {
            flushBuffer();
        } finally {
            // 恢复为无会话状态
            closeConnection();
            buffer = null;
            sessionState.set(0);
            logInfo("session_ended");
        }
    }

    /**
     * 返回输入流（先刷出缓冲，再转发给底层连接）。
     *
     * @return 底层连接的输入流
     */
    @Override
    public synchronized InputStream getInputStream() {
        // Outside a session flushBuffer throws before any stream is returned. In state 1 the
        // buffer is sent first, so a reply is read only after the buffered commands went out.
        flushBuffer();
        return connection.getInputStream();
    }

    @Override
    public synchronized OutputStream getOutputStream() {
        checkSession();
        if (sessionState.get() == 1) { // 处于会话缓冲阶段
            if (buffer == null) { // 兜底：缓冲未初始化时新建缓冲
                buffer = new ByteArrayOutputStream();
            }
            return buffer; // 返回缓冲，命令写入内存
        }
        // 缓冲已刷出：直接走底层连接
        ensureConnected();
        return connection.getOutputStream();
    }

    public synchronized void setHost(String host) {
        // A null host is stored as empty, which probe treats as no target. Any change closes the
        // connection and ends a session in progress.
        if (host == null) {
            host = "";
        }
        if (TextUtils.equals(this.host, host)) {
            return;
        }
        close();
        this.host = host;
    }

    public synchronized boolean hasConnection() {
        return connection != null;
    }

    /**
     * 探测：在锁外执行 IO，避免与输出流互斥。
     *
     * @param command    探测命令字节（可为 null）
     * @param expectLen  期望响应长度（≤0 跳过读取）
     * @param trailer    可选的追加字节
     */
    public ProbeResult probe(byte[] command, int expectLen, int timeoutMs, byte[] trailer) {
        String targetHost;
        synchronized (this) {
            targetHost = this.host;
        }
        if (TextUtils.isEmpty(targetHost)) {
            logInfo("probe_failed reason=no_target");
            return new ProbeResult(false, null, null);
        }

        // One-element arrays carry the reply and any IOException out of the lambda, which cannot
        // assign local variables.
        byte[][] responseHolder = new byte[1][];
        IOException[] probeExceptionHolder = new IOException[1];
        // The callback returns true even when IO failed, so connected is whatever
        // ConnectionPool.connectWith returns. An IO failure shows only in the error field.
        boolean connected = ConnectionPool.connectWith(targetHost, port, (PrinterConnection conn) -> {
            try {
                OutputStream os = conn.getOutputStream();
                if (command != null && command.length > 0) {
                    os.write(command);
                }
                if (expectLen > 0) {
                    byte[] response = new byte[expectLen];
                    conn.readFully(response, 0, expectLen, timeoutMs);
                    responseHolder[0] = response;
                }
                // The trailer is written after the reply is read; if the write or read before it
                // throws, the trailer is skipped.
                if (trailer != null && trailer.length > 0) {
                    os.write(trailer);
                }
                // 表明已连接
                return true;
            } catch (IOException e) {
                probeExceptionHolder[0] = e;
            }
            return true;
        });

        if (connected) {
            logInfo(probeExceptionHolder[0] == null ? "probe_succeeded" : "probe_connected response_failed");
        } else {
            logInfo("probe_failed");
        }
        return new ProbeResult(connected, responseHolder[0], probeExceptionHolder[0]);
    }

    private void logInfo(String event) {
        AppState.logger.info("PRINTER_TRANSPORT TCP_POOL" + describe() + " " + event);
    }

    private void logDebug(String event) {
        AppState.logger.debug("PRINTER_TRANSPORT TCP_POOL" + describe() + " " + event);
    }

    private String describe() {
        return " owner=" + owner + " host=" + host + " port=" + port;
    }

    /**
     * 把缓冲区中累积的原始命令刷出到 socket。
     * <p>
     * 锁与 beginSession / endSession / getOutputStream 同一把，保证与写入互斥。
     * <p>
     * 通过 CAS 保证缓冲只会从状态 1 提升到 2 一次，避免重复写出。
     */
    public synchronized void flushBuffer() {
        // ensureConnected runs even in state 2, so a later call only checks the connection. The
        // CAS sends the buffer once: beginSession, write 10 bytes, flushBuffer sends 10, and a
        // second flushBuffer sends nothing.
        checkSession(); // 必须持有会话
        ensureConnected();
        if (sessionState.compareAndSet(1, 2)) { // 1 -> 2 仅允许一次提升
            try {
                if (buffer != null && buffer.size() > 0) {
                    buffer.writeTo(connection.getOutputStream());
                }
            } catch (IOException e) {
                // A failed send ends the session outright at state 0, so the caller must call
                // beginSession again; the buffer is dropped either way.
                closeConnection();
                sessionState.set(0);
                throw new IllegalStateException("缓存数据发送到打印机异常：" + e.getMessage(), e);
            } finally {
                buffer = null;
            }
            logDebug("session_promoted");
        }
    }

    /**
     * 探测结果。
     */
    public static final class ProbeResult {
        /**
         * success copies the connect result. response is null when no read was requested or the
         * read failed, and error holds any IOException from the probe's IO.
         */
        private final boolean success;
        private final byte[] response;
        private final IOException error;

        ProbeResult(boolean success, byte[] response, IOException error) {
            this.success = success;
            this.response = response;
            this.error = error;
        }

        public byte[] getResponse() {
            return response;
        }

        public boolean isSuccess() {
            return success;
        }

        public IOException getError() {
            return error;
        }
    }
}
