package app.weborder

import app.common.RamStatic
import app.display.AppLogger

/**
 * App-wide holders the coupon scan uses: autoLogin runs work that needs a signed-in
 * cashier (the coupon check of the server) once one is signed in.
 */
object AppGlobals {
    @JvmField
    val autoLogin = AutoLogin()

    class AutoLogin {
        /** Runs block now when a cashier is signed in; without one the work is dropped (logged with key). */
        fun runAfterAutoLogin(key: String, block: () -> Unit) {
            if (RamStatic.cashierData?.loginCashier != null) {
                block()
            } else {
                AppLogger.getInstance().log("no cashier signed in, not run: $key")
            }
        }
    }
}
