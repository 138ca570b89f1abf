package printer.command;

import java.io.UnsupportedEncodingException;

/**
 * TSC label printer commands (TSPL): page size and gap, clearing the buffer, text, barcodes, QR
 * codes and printing, each as the bytes a label printer is sent. Text goes in GB18030.
 */
public class TscCommands {

    private static final String CHARSET = "GB18030";
    /** The printer's built-in font with Chinese characters, 24 dots high. */
    public static final String FONT = "TSS24.BF2";

    public byte[] size(int widthMm, int heightMm) {
        return ascii("SIZE " + widthMm + " mm," + heightMm + " mm\r\n");
    }

    public byte[] gap(int gapMm) {
        return ascii("GAP " + gapMm + " mm,0 mm\r\n");
    }

    /** 0 prints the label the way it comes out, 1 turned round. */
    public byte[] direction(int direction) {
        return ascii("DIRECTION " + (direction == 1 ? 1 : 0) + "\r\n");
    }

    public byte[] cls() {
        return ascii("CLS\r\n");
    }

    /** rotation: 0, 90, 180 or 270 degrees clockwise. */
    public byte[] text(int x, int y, int xScale, int yScale, int rotation, String content) {
        return encode("TEXT " + x + "," + y + ",\"" + FONT + "\"," + rotation + "," + xScale + "," + yScale + ",\"" + quote(content) + "\"\r\n");
    }

    /** A CODE 128 barcode with its text under it. */
    public byte[] barcode(int x, int y, int height, int narrow, int rotation, String content) {
        return encode("BARCODE " + x + "," + y + ",\"128\"," + height + ",1," + rotation + "," + narrow + "," + narrow * 2 + ",\"" + quote(content) + "\"\r\n");
    }

    public byte[] qrcode(int x, int y, int cellWidth, String content) {
        return encode("QRCODE " + x + "," + y + ",M," + cellWidth + ",A,0,\"" + quote(content) + "\"\r\n");
    }

    public byte[] print(int copies) {
        return ascii("PRINT 1," + Math.max(1, copies) + "\r\n");
    }

    private static String quote(String content) {
        return content == null ? "" : content.replace("\"", "\\[\"]");
    }

    private static byte[] ascii(String command) {
        return command.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] encode(String command) {
        try {
            return command.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            return command.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
