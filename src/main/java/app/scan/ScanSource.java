/*
 * Contract for a startable source that reports and hands out byte data.
 */
package app.scan;

/**
 * 扫描数据源接口。
 */
public interface ScanSource {

    void start();

    boolean hasData();

    byte[] readData();

    boolean isActive();

    String getName();
}
