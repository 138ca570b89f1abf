package app.rfid;

import java.util.List;

/**
 * Stand-in for the UHF card-reader factory's EPC filter (the vendor reader SDK can't be had): with
 * no reader session to filter against, every EPC passes.
 */
public class CardReaderFactory {
    public List<String> filterEpcs(List<String> epcs) {
        return epcs;
    }
}
