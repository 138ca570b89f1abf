package settings;

import app.common.RamStatic;
import app.display.AppLogger;

/** Writes the selling state (mode, cart size, amount) to the log before it is changed. */
public final class StateDumper {

    private StateDumper() {
    }

    public static void dump() {
        if (RamStatic.sdkUserState == null) {
            return;
        }
        AppLogger.log("state saleMode=" + RamStatic.sdkUserState.saleMode
                + " products=" + RamStatic.sdkUserState.state.products.size()
                + " amount=" + RamStatic.sdkUserState.state.amount);
    }
}
