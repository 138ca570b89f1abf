// Stand-in for the magnetic-card reader device driver of a POS terminal (vendor SDK, not served by any registry).
// No card reader is attached here: the device has no name, never starts and reads nothing.
package device.reader;

import app.scan.TagReader;

public class MagcardDevice implements TagReader {
    @Override
    public void start() {
    }

    @Override
    public boolean hasData() {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public byte[] readData(int timeout) {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void close() {
    }
}
