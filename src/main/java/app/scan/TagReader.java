/*
 * Contract for a tag source that starts, stops, closes and reads bytes with a timeout.
 */
package app.scan;

/**
 * 标签读取源接口。
 */
public interface TagReader {

    void start();

    boolean hasData();

    void stop();

    boolean isActive();

    byte[] readData(int timeout);

    String getName();

    void close();
}
