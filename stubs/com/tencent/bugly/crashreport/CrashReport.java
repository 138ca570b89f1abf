// Stand-in for com.tencent.bugly.crashreport.CrashReport (Bugly crash reporting): nothing is sent
// anywhere; the user id and user data are only kept in memory.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {

    private static final Map<String, String> USER_DATA = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static volatile String userId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }

    public static String getUserData(Context context, String key) {
        return USER_DATA.get(key);
    }

    /**
     * Drops the throwable, unlike Bugly, which reports it as a caught exception.
     */
    public static void postCatchedException(Throwable throwable) {
    }
}
