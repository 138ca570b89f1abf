/*
 * Shares one PrinterConnection per "ip:port" key through a static map, so jobs for the same
 * printer reuse or wait on one socket. Each entry point claims the map slot under the map's lock,
 * then opens or waits outside it. connectWith opens, runs the callback and closes, leaving the
 * released entry to record its last connect time. acquire returns a connection held IN_USE, or the
 * sentinel when none can be had.
 */
package printer.transport;

import android.util.Log;

import app.display.AppState;

import app.common.AppConfig;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Timer;

public class ConnectionPool
{
    private static HashMap<String, PrinterConnection> pool = new HashMap<>();
    /**
     * Starts DISCONNECTED with no key, so callers see it as released and removeIfSame skips it.
     */
    private static final PrinterConnection sentinel =PrinterConnection.create();
    private static Timer timer = new Timer(); 

    public static boolean connectWith(String ip,int port,ConnectionCallback callback){
        String key = makeKey(ip, port);
        PrinterConnection conn;
        boolean created = false;
        synchronized (pool) {
            conn = pool.get(key);
            // A released entry is kept if it connected within 5 s (keep-alive) or 15 s. For
            // example, a non-keep-alive connection opened 3 s ago is kept, so this call opens
            // nothing and runs no callback.
            if (conn!=null && conn.isReleased() && !conn.isRecent((conn.isKeepAlive()?5000:15000))){
                conn = null;
            }
            //创建新连接，就先把连接放入池中占住位置，再在池之外执行耗时操作，以免阻塞池
            if (conn==null) {
                conn = new PrinterConnection(ip,port);
                pool.put(key, conn);
                created = true;
            }
        }
        if (created){
            if (conn.open())
            {
                try{
                    if (callback!=null)
                        callback.handle(conn);
                }finally{
                    conn.close();
                }
            }
        }else{
            // Another caller owns the entry. This waits up to 5 s only while it is still
            // connecting, and returns at once if it is already open or released.
            conn.waitForRelease(5 * 1000);
        }

        // True only for a non-keep-alive connection that connected in the last 15 s; a failed open
        // leaves connectTime at 0 and gives false.
        return !conn.isKeepAlive()  && conn.isRecent(15000);
    }
    
    public static PrinterConnection acquire(String ip, int port){
        String key = makeKey(ip, port);
        boolean retry = false;
        boolean retried = false;
        boolean created = false;
        PrinterConnection conn;
        do {
            boolean removeExists = false;
            if (retry) {
                retry = false;
                retried = true;
            }
            synchronized (pool) {
                conn = pool.get(key);
                if (conn!=null && conn.isReleased()){
                    conn = null;
                }

                if (conn==null) {
                    conn = new PrinterConnection(ip,port);
                    pool.put(key, conn);
                    created = true;
                }
            }
            
            // A failed open leaves this connection released (CONNECT_FAILED) and it is still
            // returned; isConnected tells the caller whether it is usable.
            if (created){
                conn.open();
            }else{
                // Waits for the holder to free the connection; ACQUIRE_SUCCESS means this caller
                // now holds it IN_USE.
                int state = conn.acquireSlot();
                if (state == PrinterConnection.RELEASED){
                    // the pooled connection was closed: drop it and try once more
                    removeExists = true;
                    if (!retried){
                        retry = true;
                    }else{
                        conn = sentinel;
                    }
                }else if (state == PrinterConnection.WAIT_TIMEOUT){
                    conn = sentinel;
                }
            }
            
            //当前连接不可用，在池中清除
            if (removeExists){
                // Compares by identity, so an entry another thread has already replaced stays in
                // the map.
                removeIfSame(conn);
            }
        } while(retry);

        return conn;
    }

    static void closeQuietly(Closeable stream){
        if (stream!=null){
            try {
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                if(AppConfig.logErrors){
                    AppState.log.error("打印异常：释放对象异常: " + Log.getStackTraceString(e));
                }
            }
        }
    }
    
    private static void removeIfSame(PrinterConnection conn){
        String key = conn.getKey();
        if (key!=null) {
            synchronized(pool) {
                PrinterConnection existsOne = pool.get(key);
                if (existsOne == conn) {
                    pool.remove(key);
                }
            }
        }
    }

    private static String makeKey(String ip, int port){
        return ip + ":" + port;
    }
}
