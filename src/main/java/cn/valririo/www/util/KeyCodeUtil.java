package cn.valririo.www.util;

import android.view.KeyEvent;

import java.util.Map;

/**
 * Characters of a hardware scanner's key events.
 */
public final class KeyCodeUtil {

    private KeyCodeUtil() {
    }

    /**
     * The character of keyCode: from keyMap when it holds the code, else digits, letters (lower
     * case) and common marks of the standard keyboard; 0 for any other key.
     */
    public static char toChar(int keyCode, Map<Integer, Character> keyMap) {
        if (keyMap != null) {
            Character c = keyMap.get(keyCode);
            if (c != null) {
                return c;
            }
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        }
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return (char) ('a' + keyCode - KeyEvent.KEYCODE_A);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MINUS:
                return '-';
            case KeyEvent.KEYCODE_PERIOD:
                return '.';
            case KeyEvent.KEYCODE_SLASH:
                return '/';
            case KeyEvent.KEYCODE_SPACE:
                return ' ';
            default:
                return 0;
        }
    }
}
