package printer.command;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * The bytes ESC/POS printers are sent for text and paper moves.
 * <p>
 * Text is encoded in the printer's character set ({@link #encode}); line feeds are CR LF. The
 * alignment, end-of-alignment, cut and initialise commands ({@link #emptyRepeated},
 * {@link #terminator}, {@link #emptyBytes}, {@link #emptyCommand}) are blank in this code base:
 * they answer no bytes, as the printer code around them was left.
 */
public class CommandBytes {

    private static final byte[] CRLF = {13, 10};
    private static final byte[] BLANK = new byte[0];

    /** The text in the character set (GB18030 for the receipt printers); the default set when unknown. */
    public byte[] encode(String text, String charset) {
        if (text == null) {
            return BLANK;
        }
        try {
            return text.getBytes(charset == null ? Charset.defaultCharset().name() : charset);
        } catch (UnsupportedEncodingException e) {
            return text.getBytes(Charset.defaultCharset());
        }
    }

    /** Count line feeds (CR LF each). */
    public byte[] crlfRepeat(int count) {
        int n = Math.max(0, count);
        byte[] out = new byte[n * CRLF.length];
        for (int i = 0; i < n; i++) {
            System.arraycopy(CRLF, 0, out, i * CRLF.length, CRLF.length);
        }
        return out;
    }

    /** The line end after a printed line: one line feed plus the extra blank lines of the line spacing setting. */
    public byte[] buildTrailer(int lineSpacing) {
        return crlfRepeat(1 + Math.max(0, lineSpacing));
    }

    /** Alignment command (0 left, 1 centre, 2 right): blank. */
    public byte[] emptyRepeated(int align) {
        return BLANK;
    }

    /** End of an aligned line: blank. */
    public byte[] terminator() {
        return BLANK;
    }

    /** Paper cut (partial when asked): blank. */
    public byte[] emptyBytes(boolean partial) {
        return BLANK;
    }

    /** Printer initialise: blank. */
    public byte[] emptyCommand() {
        return BLANK;
    }
}
