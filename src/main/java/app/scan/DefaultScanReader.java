/*
 * Concrete ScanReader whose type, mode, priority and version all report 0. Its resetState returns
 * 0 without clearing the shared filter or pending sets.
 */
package app.scan;

/**
 * 默认 ScanReader，所有方法返回 0。
 */
public class DefaultScanReader extends ScanReader {

    @Override
    public int getSourceType() {
        return 0;
    }

    @Override
    public int getReadMode() {
        return 0;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public int resetState() {
        return 0;
    }
}
