/*
 * Bundles the request code, result code and returned Intent of one activity result, as given to
 * the constructor.
 */
package app.ui.download;

import android.content.Intent;

/**
 * Activity返回数据实体
 */
public class ActivityResult {
    private int requestCode;

    private int resultCode;

    private Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
