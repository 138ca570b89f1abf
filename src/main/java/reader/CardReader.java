package reader;

import device.reader.UsbCardReader;

/** The till's USB card reader, one for the whole app. */
public class CardReader extends UsbCardReader {
    private static CardReader instance;

    public static synchronized CardReader getInstance() {
        if (instance == null) {
            instance = new CardReader();
        }
        return instance;
    }
}
