/*
 * Defines a print target identified by one user-printer uid, with the address being that uid as a
 * decimal string. findUserPrinters gathers every LocalUserPrinter whose user printer has that uid,
 * taking the primary printer first and then the local list. getPrintSize2 reads the paper size
 * from the first match, and buildPrintTargets creates one adapter for each match it can reach.
 */
package app.printer3;

import app.common.AppConfig;
import cn.valririo.www.mo.LocalUserPrinter;
import printdriver.NetworkPrinterDriver;
import printdriver.SyncEntityBase;

import app.print.PrintAction;
import printjob.PrintAdapter;
import printnet.NetworkAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserPrinterTarget extends BasePrintTarget {
    private long uid;

    public UserPrinterTarget(long uid) {
        this.uid = uid;
    }

    @Override
    public void setAddress(String target) {
        // A non-numeric target throws NumberFormatException from parseLong and leaves uid
        // unchanged.
        uid = Long.parseLong(target);
        super.setAddress(target);
    }

    @Override
    protected int getPrintSize2() {
        LocalUserPrinter printer = findFirstPrinter();
        // Falls back to index 1 when no printer matches, when it has no user printer, or when its
        // print size is null.
        return printer != null && printer.getUserPrinter() != null && printer.getUserPrinter().getPrintSize() != null
                ? printer.getUserPrinter().getPrintSize() : 1;
    }

    @Override
    protected int getLineWidthType() {
        // Always 2, so the image file name depends only on the paper size index.
        return 2;
    }

    @Override
    public String getAddress() {
        return Long.toString(uid);
    }

    @Override
    public List<PrintAdapter> buildPrintTargets(PrintAction action, Object printCommand) {
        List<LocalUserPrinter> printers = findUserPrinters();
        ArrayList<PrintAdapter> adapters = new ArrayList<>();
        for (LocalUserPrinter printer : printers) {
            // Device type 0 becomes an IP network adapter, skipped when the IP is empty; type 3
            // gets an adapter built from the uid; all other types add nothing.
            if (printer.getDeviceType() == 0) {
                if (printer.getIp() != null && !printer.getIp().isEmpty()) {
                    NetworkAdapter networkAdapter = new SyncEntityBase();
                    networkAdapter.setAddress(printer.getIp());
                    adapters.add(networkAdapter);
                }
            } else if (printer.getDeviceType() == 3) {
                adapters.add(NetworkPrinterDriver.createAdapterByUid(printer.getUserPrinter().getUid()));
            }
        }
        return adapters;
    }

    @Override
    public int getFontSize() {
        int paperSizeIndex = getPrintSize2();
        // Uses the same mapping as receipts: 0 gives 32, 2 gives 64, and any other index gives 48.
        return paperSizeIndex == 0 ? 32 : (paperSizeIndex == 2 ? 64 : 48);
    }

    private LocalUserPrinter findFirstPrinter() {
        List<LocalUserPrinter> printers = findUserPrinters();
        return printers.size() > 0 ? printers.get(0) : null;
    }

    private List<LocalUserPrinter> findUserPrinters() {
        ArrayList<LocalUserPrinter> printers = new ArrayList<>();
        // The primary printer goes first, so findFirstPrinter prefers it. Entries are not
        // deduplicated, so one printer found in both sources appears twice.
        if (AppConfig.primaryUserPrinter != null && AppConfig.primaryUserPrinter.getUserPrinter() != null && uid == AppConfig.primaryUserPrinter.getUserPrinter().getUid()) {
            printers.add(AppConfig.primaryUserPrinter);
        }
        if (AppConfig.localUserPrinters != null) {
            for (LocalUserPrinter printer : AppConfig.localUserPrinters) {
                if (printer.getUserPrinter() != null && printer.getUserPrinter().getUid() == uid) {
                    printers.add(printer);
                }
            }
        }
        return printers;
    }
}
