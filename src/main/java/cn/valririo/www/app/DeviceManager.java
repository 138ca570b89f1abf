package cn.valririo.www.app;

/** The state of the attached input devices (scanner, card reader) the screens share. */
public class DeviceManager {

    private boolean paused;

    /** Stops handing device input to the screens, while none of them is in front. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
