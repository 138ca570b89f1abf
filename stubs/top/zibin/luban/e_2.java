// Stand-in for top.zibin.luban.e_2, the minified name of top.zibin.luban.Luban (Luban image
// compression, an AAR) that a minified build calls: k(context) is Luban.with(context).
package top.zibin.luban;

import android.content.Context;

public final class e_2 {

    private e_2() {
    }

    public static Luban.Builder k(Context context) {
        return Luban.with(context);
    }
}
