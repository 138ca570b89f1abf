// Stand-in for top.zibin.luban.OnCompressListener (Luban image compression, an AAR).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
