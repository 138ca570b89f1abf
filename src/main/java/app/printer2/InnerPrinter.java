/*
 * Holds one serial printer, built lazily on the port that PosSettings reports at that moment.
 * release runs the base release and then empties the slot, so the next getInstance call builds a
 * fresh printer and rereads the port setting.
 */
package app.printer2;

import app.hang.PosSettings;
import app.printer.BasePrinter;
import app.printer.SerialPrinter;

import app.display.AppLogger;

public class InnerPrinter extends SerialPrinter {

    private static InnerPrinter instance = null;

    private InnerPrinter(String serialPrinterPort) {
        super(serialPrinterPort);
        AppLogger.log("InnerPrinter serialPath = " + serialPrinterPort);
    }

    public static BasePrinter getInstance() {
        AppLogger.log("InnerPrinter getInstance = " + instance);
        if (instance == null) {
            instance = new InnerPrinter(PosSettings.getSerialPrinterPort());
        }
        return instance;
    }

    @Override
    public void release() {
        AppLogger.log("InnerPrinter closePrinter");
        super.release();
        instance = null;
    }
}
