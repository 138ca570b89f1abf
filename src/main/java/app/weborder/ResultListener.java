package app.weborder;

/**
 * 结果回调接口
 */
public interface ResultListener {
    /**
     * 结果回调
     *
     * @param jsCallback 结果字符串
     */
    void onResult(String jsCallback);
}
