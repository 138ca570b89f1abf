/*
 * IntMapper that returns 0 for both minimum and maximum length, whatever the value.
 */
package app.scan;

/**
 * 兜底实现，所有方法返回 0
 */
public class StubIntMapper implements IntMapper {

    @Override
    public int getMinLength(int value) {
        return 0;
    }

    @Override
    public int getMaxLength(int value) {
        return 0;
    }
}
