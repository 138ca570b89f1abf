/*
 * Polls a TagReader device on a daemon thread and posts each non-empty read to the event bus as an
 * InputEvent of type 5, with spaces removed. A single shared reader comes from getInstance.
 * startRead starts the device and loops while the volatile reading flag holds. stopRead clears
 * that flag and drops the shared instance, so the running thread stops and closes the device on
 * its own pass.
 */
package device.reader;

import android.os.SystemClock;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

import app.display.AppLogger;
import app.scan.TagReader;

public class MagcardReader {
    private static MagcardReader instance = null;

    public static synchronized MagcardReader getInstance() {
        if (instance == null) {
            instance = new MagcardReader();
        }
        AppLogger.info("MagcardManager = " + instance);
        return instance;
    }

    private volatile boolean reading;
    private Thread thread;
    private TagReader device;

    /**
     * The device is kept only if getName returns non-null; otherwise device stays null, and both
     * startRead and the thread return at once without reading.
     */
    private MagcardReader() {
        if (device == null) {
            device = new MagcardDevice();
        }
        if (device.getName() == null) {
            device = null;
        }
    }

    public void startRead() {
        if (device == null) return;
        // Set before the thread starts, so a stopRead that comes before the thread runs is kept.
        reading = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (device == null) return;

                AppLogger.info("XXXXXX MagcardManager openDevice start");
                device.start();
                AppLogger.info("XXXXXX MagcardManager openDevice end");
                // If the device is not active after start, the thread ends here without calling
                // stop or close, and reading stays true.
                boolean hasInited = device.isActive();
                if (!hasInited) {
                    AppLogger.info("XXXXXX MagcardManager hasInited = false");
                    return;
                }

                AppLogger.info("XXXXXX MagcardManager readTrack start");

                // An empty or null read waits 60 ms before the next try; a non-empty read waits
                // 1000 ms and then 60 ms, so posts are at least 1060 ms apart.
                while (reading) {
                    if (device == null) {
                        reading = false;
                        break;
                    }

                    byte[] data = device.readData(1);
                    AppLogger.info("XXXXXX MagcardManager readTrack = " + data);
                    if (data != null && data.length > 0) {
                        AppLogger.info("MagcardManager readTrack(1).len = " + data.length);
                        String value = new String(data);
                        value = value.replace(" ", "");
                        InputEvent event = new InputEvent();
                        event.setType(5);
                        event.setData(value);
                        BusProvider.getInstance().post(event);
                        SystemClock.sleep(1000);
                    }
                    SystemClock.sleep(60);
                }

                // Stop and close run on this thread after the loop ends, so the device is released
                // only once the current readData call has returned.
                if (device != null) {
                    device.stop();
                    device.close();
                }
                AppLogger.info("XXXXXX MagcardManager read stop");
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stopRead() {
        AppLogger.info("XXXXXX MagcardManager stopRead");
        reading = false;
        synchronized (MagcardReader.class) {
            // With the instance cleared, the next getInstance builds a fresh reader and device;
            // the old thread keeps its own reader and finishes by itself.
            instance = null;
        }
    }
}
