package cn.valririo.www.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while the camera preview runs: once the device has moved and then
 * holds still again, the ready listener is told, so the preview can focus anew.
 */
public class CameraController implements SensorEventListener {
    /** Change in any axis (m/s²) that counts as a move. */
    private static final float MOVE_THRESHOLD = 1.4f;
    /** Still time (ms) after a move before the listener is told. */
    private static final long STILL_DELAY = 500;

    public interface ReadyListener {
        void onReady();
    }

    private static CameraController instance;

    private final SensorManager sensorManager;
    private ReadyListener readyListener;
    private float lastX, lastY, lastZ;
    private boolean hasLast;
    private boolean moved;
    private long lastMoveTime;

    private CameraController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized CameraController getInstance(Context context) {
        if (instance == null) {
            instance = new CameraController(context);
        }
        return instance;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /** Starts watching; a device without an accelerometer never reports. */
    public void start() {
        hasLast = false;
        moved = false;
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        if (hasLast && (Math.abs(x - lastX) > MOVE_THRESHOLD || Math.abs(y - lastY) > MOVE_THRESHOLD
                || Math.abs(z - lastZ) > MOVE_THRESHOLD)) {
            moved = true;
            lastMoveTime = now;
        } else if (moved && now - lastMoveTime > STILL_DELAY) {
            moved = false;
            if (readyListener != null) {
                readyListener.onReady();
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
