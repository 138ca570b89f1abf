package cn.valririo.www.util;

import android.nfc.Tag;

import java.nio.charset.StandardCharsets;

import app.hang.PosSettings;
import cn.valririo.www.mo.M1Card;

/**
 * Card numbers of membership cards: NFC tags read by the phone, and M1 (Mifare Classic) blocks
 * read by a USB reader under a card rule (M1Card).
 *
 * <p>An id card number is the card's UID bytes read least significant first as an unsigned
 * number, written with 10 digits: UID 04 A1 B2 C3 gives "3283263748" (0xC3B2A104).
 */
public final class ComponentParser {

    /** The factory key of a blank Mifare Classic card. */
    public static final String FACTORY_KEY = "FFFFFFFFFFFF";

    private ComponentParser() {
    }

    private static String uidNumber(byte[] id, int count) {
        long v = 0;
        for (int i = Math.min(count, id.length) - 1; i >= 0; i--) {
            v = (v << 8) | (id[i] & 0xFFL);
        }
        String s = Long.toString(v);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < 10; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** The card number of an NFC tag (its UID, see the class comment); "" without a tag. */
    public static String readTagNumber(Tag tag) {
        if (tag == null || tag.getId() == null) {
            return "";
        }
        return uidNumber(tag.getId(), 4);
    }

    public static String readTagId(Tag tag) {
        return readTagNumber(tag);
    }

    /**
     * The card rule: with fromSettings the default rule stored in the settings (card sector,
     * block, key, key type, data type, start, end and marks); otherwise the factory rule: sector 0,
     * block 1, factory key A, data read as text, the whole block.
     */
    public static M1Card createDefaultCard(boolean fromSettings) {
        if (fromSettings) {
            return new M1Card(PosSettings.getCardSector(), PosSettings.getCardBlock(), PosSettings.getCardPassword(),
                    PosSettings.getCardDataType(), PosSettings.getCardKeyType(),
                    MoneyUtil.parseInt(String.valueOf(PosSettings.getCardStart())),
                    MoneyUtil.parseInt(String.valueOf(PosSettings.getCardEnd())), PosSettings.getCardStartSymbol(), PosSettings.getCardEndSymbol());
        }
        return new M1Card(0, 1, FACTORY_KEY, 0, 0, 0, 0, "", "");
    }

    /**
     * The card number in a block read under rule: the block as text (data type 0: its ASCII
     * characters up to the first zero byte; any other type: its bytes as upper-case hex), then the
     * part between the start and end marks when the rule has them, then characters start to end
     * (1-based, inclusive) when end is above 0. "" when nothing is left.
     */
    public static String parseCardUid(M1Card rule, byte[] block) {
        if (rule == null || block == null) {
            return "";
        }
        String text;
        if (rule.getDataType() == 0) {
            int n = 0;
            while (n < block.length && block[n] != 0) {
                n++;
            }
            text = new String(block, 0, n, StandardCharsets.US_ASCII);
        } else {
            text = ByteUtil.bytesToHex(block);
        }
        return cut(rule, text.trim());
    }

    private static String cut(M1Card rule, String text) {
        String s = text;
        String startMark = rule.getStartSymbol();
        if (startMark != null && !startMark.isEmpty()) {
            int i = s.indexOf(startMark);
            if (i >= 0) {
                s = s.substring(i + startMark.length());
            }
        }
        String endMark = rule.getEndSymbol();
        if (endMark != null && !endMark.isEmpty()) {
            int i = s.indexOf(endMark);
            if (i >= 0) {
                s = s.substring(0, i);
            }
        }
        int start = Math.max(1, rule.getStart());
        int end = rule.getEnd();
        if (end > 0) {
            int from = Math.min(start - 1, s.length());
            int to = Math.min(end, s.length());
            s = from < to ? s.substring(from, to) : "";
        }
        return s.trim();
    }

    /**
     * The card number of a UID held as ASCII hex (8 characters for 4 bytes, most significant byte
     * first as the reader gives it), converted as in the class comment and cut by rule.
     */
    public static String convertCardUid(M1Card rule, byte[] card) {
        if (card == null) {
            return "";
        }
        String hex = new String(card, StandardCharsets.US_ASCII).trim();
        if (hex.length() < 8 || !hex.substring(0, 8).matches("[0-9A-Fa-f]{8}")) {
            return "";
        }
        byte[] id = new byte[4];
        for (int i = 0; i < 4; i++) {
            id[3 - i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        String number = uidNumber(id, 4);
        return rule == null ? number : cut(rule, number);
    }
}
