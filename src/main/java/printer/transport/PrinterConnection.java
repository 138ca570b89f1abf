/*
 * Wraps one socket to a network printer and tracks its lifecycle in an atomic state:
 * NOT_CONNECTED, CONNECTING, IN_USE after a successful open, then DISCONNECTED or CONNECT_FAILED,
 * both counted as released. No method moves a released connection back, so ConnectionPool puts a
 * new instance in the map rather than reopening one. close and a failed open wake threads blocked
 * on the lock in acquireSlot or waitForRelease. Static helpers do chunked writes and timed, polled
 * reads.
 */
package printer.transport;

import android.os.SystemClock;
import android.util.Log;

import app.display.AppState;

import app.common.AppConfig;

import cn.valririo.www.util.NetworkUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class PrinterConnection implements Closeable
{
    private boolean keepAlive;
    private Socket socket;

    private String key;
    private String host;
    private int port;

    /**
     * Monitor used only for wait/notify; state changes themselves go through the AtomicInteger.
     */
    private Object lock = new Object();

    private long connectTime = 0;
    private long failTime = 0;
    private long activityTime = 0;
    private InputStream input;

    private AtomicInteger state;
    // connection states
    private static final int NOT_CONNECTED = -2;
    private static final int CONNECTING = -1;
    private static final int IDLE = 0;
    private static final int IN_USE = 1;
    private static final int DISCONNECTED = 2;
    private static final int CONNECT_FAILED = 3;

    // results of acquireSlot()
    static final int ACQUIRE_SUCCESS = 1;
    static final int WAIT_TIMEOUT = 2;
    static final int RELEASED = 3;

    private static final int RETRY_COUNT = 20;

    private OutputStream output;
    
    /**
     * Backs create(). It leaves host and key null and starts DISCONNECTED, so the instance counts
     * as released from the start.
     */
    private PrinterConnection()
    {
        this.state = new AtomicInteger(DISCONNECTED);
    }


    public PrinterConnection(String ip,int port){
        this.key = makeKey(ip, port);
        this.host = ip;
        this.port = port;
        this.state = new AtomicInteger(NOT_CONNECTED);
    }

    static PrinterConnection create(){
        return new PrinterConnection();
    }

    static String makeKey(String ip,int port){
        return ip + ":" + port;
    }

    String getKey(){
        return this.key;
    }
    
    public boolean isConnected(){
        int s = this.state.get();
        return s>=IDLE && s < DISCONNECTED;
    }
    
    boolean isRecent(int timeout){
        // False until a successful open sets connectTime. For example, connected at t=1000 with
        // timeout 15000, it stays recent until t=16000.
        return this.connectTime>0 && this.connectTime + timeout > System.currentTimeMillis();
    }
    
    boolean isKeepAlive(){
        return this.keepAlive;
    }
    
    boolean isReleased(){
        return this.state.get()>=DISCONNECTED;
    }

    /**
     * The state is set to s only if not yet released, and through compareAndSet. The first close
     * or failure therefore wins, and a concurrent change is not overwritten.
     */
    private void closeStreams(int s){
        ConnectionPool.closeQuietly(this.input);
        this.input = null;
        
        ConnectionPool.closeQuietly(this.output);
        this.output = null;
        
        ConnectionPool.closeQuietly(this.socket);
        this.socket = null;
        
        int tmp = this.state.get();
        if (tmp<DISCONNECTED && s>=DISCONNECTED) {
            this.state.compareAndSet(tmp, s);
        }
    }
    
    boolean open(){
        boolean isOk = false;
        try {
            this.state.compareAndSet(NOT_CONNECTED,CONNECTING);

            this.socket = new Socket();
            // Dials the host on port 9100 and allows up to 15 s for the handshake.
            InetSocketAddress socketAddess = new InetSocketAddress(host, 9100);
            this.socket.connect(socketAddess, 15 * 1000);

            int bufferSize = 512;
            this.socket.setSendBufferSize(bufferSize);
            // SO_LINGER of 10 s makes close block up to 10 s while unsent print data drains;
            // TCP_NODELAY sends small writes at once.
            this.socket.setSoLinger(true, 10);
            this.socket.setTcpNoDelay(true);
            this.socket.setKeepAlive(true);

            this.output = socket.getOutputStream();
            this.input = socket.getInputStream();

            isOk = true;
        } catch (Exception e) {
            // Logs only when NetworkUtil.isSameError says the error differs from the last one
            // recorded across all instances, so an unreachable printer does not flood the log.
            if (!NetworkUtil.isSameError(lastError, e)){
                lastError = e;
                if (AppConfig.logErrors) {
                    AppState.log.error("打印失败：连接[" + this.host + "]异常: " + Log.getStackTraceString(e));
                }else{
                    e.printStackTrace();
                }
            }
            isOk = false;
        }finally{
            if (!isOk){
                closeStreams(CONNECT_FAILED);
                this.failTime = System.currentTimeMillis();
                notifyWaiters();
            }
        }

        if (!isOk){
            return false;
        }

        // The opener holds the connection IN_USE at once. No notify follows, so waiters see
        // success only when their 500 ms wait slice ends.
        this.state.compareAndSet(CONNECTING, IN_USE);
        this.connectTime = this.activityTime = System.currentTimeMillis();
        return true;
    }
    
    @Override public void close(){
        try {
            closeStreams(DISCONNECTED);
        }finally {
            notifyWaiters();
        }
    }
    
    void notifyWaiters(){
        synchronized(lock){
            lock.notifyAll();
        }
    }
    
    int acquireSlot(){
        int retry= 0;
        while (state.get()<DISCONNECTED){
            if(state.compareAndSet(IDLE, IN_USE)) 
                return ACQUIRE_SUCCESS;
            
            synchronized (lock) {
                try {
                    lock.wait(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (AppConfig.logErrors) {
                        AppState.log.error("打印异常：等待打印机[" + this.host + "]的连接状态被中断: " + Log.getStackTraceString(e));
                    }
                    // Restores the interrupt flag and reports a timeout rather than RELEASED, so
                    // the pool does not drop the entry.
                    Thread.currentThread().interrupt();
                    return WAIT_TIMEOUT;
                }
            }
            
            // retry runs 0 to 20, so the call gives up after the 21st 500 ms wait (about 10.5 s)
            // unless woken earlier by notifyWaiters.
            if (retry++ >= RETRY_COUNT) {
                return WAIT_TIMEOUT;
            }
        }

        return RELEASED;
    }
    
    void waitForRelease(int timeout) {
        long t1 = System.currentTimeMillis();
        // Waits only while the connection is NOT_CONNECTED or CONNECTING; an open or released one
        // returns at once.
        if (state.get()<IDLE){
            do {
                // wait for the remaining time, at most 500 ms per round
                int tt = (int) (timeout + t1 - System.currentTimeMillis());
                if (tt>500) {
                    tt=500;
                }
                if (tt<1) {
                    tt=1;
                }
                synchronized(lock){
                    try {
                        lock.wait(tt);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (AppConfig.logErrors) {
                            AppState.log.error("打印异常：等待打印机[" + this.host + "]的连接状态被中断: " + Log.getStackTraceString(e));
                        }
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }while(state.get()<IDLE && (timeout + t1) > System.currentTimeMillis());
            return;
        }
    }
    
    public InputStream getInputStream(){
        return this.input;
    }

    public OutputStream getOutputStream(){
        return this.output;
    }


    public static void writeAll(OutputStream output, byte[] buf) throws IOException
    {
        // For example, writeChunkKb 4 and a 10000-byte buffer give writes of 4096, 4096 and 1808
        // bytes.
        int writeSize = AppConfig.writeChunkKb * 1024;
        int offset = 0;
        while (offset < buf.length)
        {
            int size = Math.min(writeSize, buf.length - offset);

            output.write(buf, offset, size);

            offset += size;

        }
    }

    public void readFully(byte[] buffer, int offset, int len,int timeout) throws IOException
    {
        long start = System.currentTimeMillis();
        do
        {
            // Polls available() and sleeps 50 ms on empty polls instead of blocking in read, so
            // the timeout in ms is checked between reads; the body runs at least once.
            int availLen = input.available();
            if (availLen > 0)
            {
                if (availLen > len)
                    availLen = len;

                int readLen = input.read(buffer, offset, availLen);
                if (readLen < 0)
                    throw new IOException("Printer connection closed before all data was read!");

                offset += readLen;
                len -= readLen;
            }
            else
                SystemClock.sleep(50);

        } while (len > 0 && System.currentTimeMillis() - start < timeout);

        if (len > 0)
        {
            throw new IOException("Read data from Printer timeout!");
        }
    }
    
    
    private static Exception lastError = null;

}
