// Stand-in for com.example.mtreader.MT3NativeFunc (USB M1 card reader SDK, native code): no reader
// is attached, so opening fails, getversion() is empty and card calls answer "no card". The hex
// conversions work.
package com.example.mtreader;

public final class MT3NativeFunc {

    /** Status the reader returns when no card (or no device) answers. */
    private static final int NO_DEVICE = -1;

    private MT3NativeFunc() {
    }

    public static int opendevicefd(int fd) {
        return NO_DEVICE;
    }

    public static int opendevicefdpath(String path, int fd) {
        return NO_DEVICE;
    }

    public static int closedevice() {
        return 0;
    }

    public static String getversion() {
        return "";
    }

    public static int devbeep(int times, int onMs, int offMs) {
        return NO_DEVICE;
    }

    public static int rfcard(byte[] uid) {
        return NO_DEVICE;
    }

    public static int rfauthkey(byte mode, char sector, byte[] key) {
        return NO_DEVICE;
    }

    public static int rfread(byte block, byte[] data) {
        return NO_DEVICE;
    }

    public static int OpenCard(byte[] uid, byte[] info, int[] length) {
        return NO_DEVICE;
    }

    /** Packs 2*len hex characters from ascii into len bytes of hex. */
    public static int asc2hex(byte[] ascii, byte[] hex, int len) {
        for (int i = 0; i < len && 2 * i + 1 < ascii.length && i < hex.length; i++) {
            hex[i] = (byte) ((nibble(ascii[2 * i]) << 4) | nibble(ascii[2 * i + 1]));
        }
        return 0;
    }

    /** Spreads len bytes of hex into 2*len upper-case hex characters in ascii. */
    public static int hex2asc(byte[] hex, byte[] ascii, int len) {
        final String digits = "0123456789ABCDEF";
        for (int i = 0; i < len && i < hex.length && 2 * i + 1 < ascii.length; i++) {
            ascii[2 * i] = (byte) digits.charAt((hex[i] >> 4) & 0xf);
            ascii[2 * i + 1] = (byte) digits.charAt(hex[i] & 0xf);
        }
        return 0;
    }

    private static int nibble(byte c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return 0;
    }
}
