/*
 * Attaches fixed build identifiers, four component hashes and a build time, to Bugly crash reports
 * as user data, and writes the same values as one line to the app log.
 */
package app.navigation

import app.display.AppLogger
import cn.valririo.www.app.ManagerApp
import com.tencent.bugly.crashreport.CrashReport

/**
 * 应用构建信息
 */
object BuildInfo {

    fun reportBuildInfo() {
        CrashReport.putUserData(ManagerApp.getContext(), "HASH_POS", "bf26d5f651")
        CrashReport.putUserData(ManagerApp.getContext(), "HASH_PRINTER", "f0b83ce")
        CrashReport.putUserData(ManagerApp.getContext(), "HASH_PROMOTION", "1b7db31a")
        CrashReport.putUserData(ManagerApp.getContext(), "HASH_SYNC", "fff4a36")
        CrashReport.putUserData(ManagerApp.getContext(), "BUILD_TIME", "2026-11-23 09:25:34")
    }

    /**
     * The logged text repeats the values in reportBuildInfo by hand, so both must be edited
     * together.
     */
    fun logBuildInfo() {
        AppLogger.getInstance().record("打包信息: HASH_POS=bf26d5f651, HASH_PRINTER=f0b83ce, HASH_PROMOTION=1b7db31a, HASH_SYNC=fff4a36, BUILD_TIME=2026-11-23 09:25:34")
    }
}
