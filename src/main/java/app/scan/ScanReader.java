/*
 * Base for scan sources that turns read EPCs and barcodes into InputEvent posts on the shared bus.
 * Repeats are suppressed through a filter set that is static and so shared by every reader
 * instance. submitEpc and submitEpcTo post work to the app handler, and handleEpc posts an event
 * only for an EPC that is new to the set, and only for scope tags when any are registered. EPCs
 * posted under a scope are kept as pending, so confirmPending can release them from the filter
 * again. List submissions replace the filter with the entries they match.
 */
package app.scan;

import android.text.TextUtils;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.SyncRfidBindingRepo;
import app.display.AppLogger;

import cn.garravan.valririo.sync.entity.SyncUhfRfidProductBinding;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.EPCInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.EpcUtils;
import cn.valririo.www.util.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描源抽象基类：维护过滤集合、范围标签，并把识别到的 EPC 以 InputEvent 分发出去。
 */
public abstract class ScanReader {

    /**
     * Copied into limit when each instance is constructed, so changing it later affects only
     * readers created afterwards.
     */
    public static int defaultLimit = 150;

    /**
     * Static: every subclass and instance reads and writes this one set, so resetState or
     * setFilter on any reader changes it for all.
     */
    protected static Set<String> filterSet = new HashSet<>();

    protected boolean enabled = false;
    protected boolean locked = false;
    protected boolean online = false;
    protected String mode = "";
    protected int limit = defaultLimit;
    public HashSet<String> scopeTags = new HashSet<>(64); // 初始容量 64
    /**
     * EPCs posted while scope tags were set; confirmPending removes them from the filter set and
     * then empties this.
     */
    protected Set<String> pendingEpcs = new HashSet<>();

    /**
     * Runs on the app handler's thread. EPCList.add doubles as the duplicate check: an EPC already
     * in the set is dropped without an event.
     */
    private void handleEpc(String resultEPC, Set EPCList) {
        AppLogger.debug("chllll epc :" + resultEPC);
        if (scopeTags.size() > 0) {
            // 有范围标签时，只分发范围内的标签
            String scanEpc;
            // With RFID binding on, scope tags hold bound card EPCs (see addScopeTag), so the raw
            // EPC is compared; otherwise both sides are barcodes.
            if (AppSettings.rfidBindingEnabled) {
                scanEpc = resultEPC;
            } else {
                scanEpc = EpcUtils.toBarcode(resultEPC);
            }
            AppLogger.info("chllll", " scope>>>>barcode>>>" + scanEpc);
            // The scope check comes first, so an out-of-scope EPC is not added to the set and can
            // still be posted once the scope changes.
            if (containsScopeTag(scanEpc) && EPCList.add(resultEPC)) {
                pendingEpcs.add(resultEPC);
                InputEvent event = new InputEvent();
                event.setData(scanEpc);
                event.setExtra(resultEPC);
                event.setType(9);
                event.setResultType(0); // 0 表示是 Rfid来的标签
                BusProvider.getInstance().post(event);
            }
        } else {
            if (EPCList.add(resultEPC)) {
                InputEvent event = new InputEvent();
                AppLogger.debug("chllll EPCList size :" + EPCList.size());
                AppLogger.debug("res.getEPC():" + resultEPC);
                String finalBarcode =  EpcUtils.toBarcode(resultEPC);
                AppLogger.info("chllll", " >>>>barcode>>>" + finalBarcode);
                // A null barcode leaves the event data unset, while the raw EPC still travels as
                // extra.
                if (finalBarcode != null) {
                    finalBarcode = finalBarcode.toLowerCase();
                    AppLogger.info("chllll", " >>>>barcode toLowerCase>>>" + finalBarcode);
                    event.setData(finalBarcode);
                }

                event.setExtra(resultEPC);
                event.setType(9);
                event.setResultType(0); // 0 表示是 Rfid来的标签
                BusProvider.getInstance().post(event);
            }
        }
    }

    /**
     * Narrows the filter: for each submitted EPC it collects the filter entries whose normalized
     * barcode equals it, and the union, in uppercase, replaces the filter. An empty list here
     * empties the filter.
     */
    private void handleEpcList(List EPCList) {
        ArrayList<String> validEPCList = new ArrayList<>();
        if (ListUtils.isNotEmpty(EPCList)) {
            for (String rfidString : (List<String>) EPCList) {
                ArrayList<String> result = this.matchFilter(rfidString);
                if (ListUtils.isNotEmpty(result)) {
                    for (String subRet : result) {
                        validEPCList.add(subRet);
                    }
                }
            }
        }
        setFilter(validEPCList);
    }

    /**
     * Keeps only barcodes equal, ignoring case, to some filter entry, and replaces the filter with
     * them in uppercase. For example, filter {abc, def} with barcodes [ABC, xyz] leaves {ABC}.
     */
    private void handleBarcodeList(List barcodeList) {
        ArrayList<String> validBarcodeList = new ArrayList<>();
        for (String barcodeString : (List<String>) barcodeList) {
            if (matchesAny(barcodeString, filterSet)) {
                validBarcodeList.add(barcodeString.toUpperCase());
            }
        }

        setFilter(validBarcodeList);
    }

    /**
     * Rebuilds the given set without any entry that equals, ignoring case, an item of epcList. An
     * empty list leaves the set unchanged. Survivors are gathered before the set is cleared and
     * refilled.
     */
    protected void removeMatched(List<String> epcList, Set<String> filterSet) {
        if (ListUtils.isEmpty(epcList)) {
            return;
        }
        ArrayList<String> retainedEpcs = new ArrayList<>();
        for (String epc : filterSet) {
            if (!containsEpc(epc, epcList)) {
                retainedEpcs.add(epc);
            }
        }
        filterSet.clear();
        if (ListUtils.isNotEmpty(retainedEpcs)) {
            for (String epc : retainedEpcs) {
                filterSet.add(epc);
            }
        }
    }

    protected void removeSimilar(String barcode, Set<String> filterSet) {
        removeMatched(findMatches(barcode, filterSet), filterSet);
    }

    public abstract int getSourceType();

    public abstract int getReadMode();

    public abstract int getPriority();

    public abstract int getVersion();

    public boolean supportsCount(int i) {
        return false;
    }

    public void onInit() {
    }

    public boolean isStarted() {
        return this.enabled;
    }

    public int getStatus() {
        return 0;
    }

    /**
     * Empties both the shared filter and this reader's pending set, so every tag can be posted
     * again; returns 1.
     */
    public int resetState() {
        filterSet.clear();
        pendingEpcs.clear();
        return 1;
    }

    /**
     * Takes the EPCs posted under a scope back out of the shared filter so later submissions can
     * post them again.
     */
    public void confirmPending() {
        filterSet.removeAll(pendingEpcs);
        pendingEpcs.clear();
    }

    public void clearPending() {
        pendingEpcs.clear();
    }

    public List<EPCInfo> getTagInfos() {
        return new ArrayList<>();
    }

    public List<String> filterByFilter(List<String> epcList) {
        return filterMatches(epcList, filterSet);
    }

    /**
     * Iterates a snapshot of the filter taken once per call; each EPC equal to an entry, ignoring
     * case, is returned in uppercase.
     */
    public List<String> filterMatches(List<String> epcList, Set<String> filterSet) {
        ArrayList<String> matched = new ArrayList<>();
        HashSet<String> filterCopy = new HashSet<>(filterSet);
        for (String epc : epcList) {
            if (matchesAny(epc, filterCopy)) {
                matched.add(epc.toUpperCase());
            }
        }
        return matched;
    }

    /**
     * Replaces the shared filter's contents; a null or empty list just empties it.
     */
    public void setFilter(List<String> epcList) {
        filterSet.clear();
        if (ListUtils.isNotEmpty(epcList)) {
            for (String epc : epcList) {
                filterSet.add(epc);
            }
        }
    }

    /**
     * Removes the listed EPCs, ignoring case, from the shared filter and leaves the rest.
     */
    public void setFilterList(List<String> epcList) {
        removeMatched(epcList, filterSet);
    }

    public void filterSimilar(String barcode) {
        removeSimilar(barcode, filterSet);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isOnline() {
        return this.online;
    }

    public String getModeName() {
        return "DEFAULT";
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public Set<String> getFilterSet() {
        return filterSet;
    }

    /**
     * With RFID binding on, the value is looked up as a product uid, and every card EPC bound to
     * it for the current user is added instead of the value itself; no bindings adds nothing.
     */
    public void addScopeTag(String epc) {
        if (AppSettings.rfidBindingEnabled) {
            List<SyncUhfRfidProductBinding> bidingList = SyncRfidBindingRepo.instance.queryBindings("productUid=? AND userId=?", new String[]{epc, String.valueOf(RamStatic.valririoAccount.getUserId())});

            if (ListUtils.isNotEmpty(bidingList)) {
                for (SyncUhfRfidProductBinding b : bidingList) {
                    scopeTags.add(b.getRfidCardEpc());
                }
            }
        } else {
            scopeTags.add(epc);
        }
    }

    /**
     * Lowercases the barcode and compares it with EpcUtils.normalizeBarcode of each entry. An
     * empty set or empty barcode gives an empty list.
     */
    protected ArrayList<String> findMatches(String barcode, Set<String> filterSet) {
        ArrayList<String> matched = new ArrayList<>();
        if (filterSet.size() > 0 && !TextUtils.isEmpty(barcode)) {
            for (String epc : filterSet) {
                if (TextUtils.equals(barcode.toLowerCase(), EpcUtils.normalizeBarcode(epc))) {
                    matched.add(epc.toUpperCase());
                }
            }
        }
        return matched;
    }

    public ArrayList<String> matchFilter(String barcode) {
        return findMatches(barcode, filterSet);
    }

    protected boolean containsScopeTag(String barcode) {
        for (String epc : scopeTags) {
            if (epc.equalsIgnoreCase(barcode)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsEpc(String barcode, List<String> epcList) {
        if (epcList.size() > 0 && !TextUtils.isEmpty(barcode)) {
            for (String epc : epcList) {
                if (TextUtils.equals(barcode.toLowerCase(), epc.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean matchesAny(String barcode, Set<String> filterSet) {
        if (filterSet.size() > 0 && !TextUtils.isEmpty(barcode)) {
            for (String epc : filterSet) {
                if (TextUtils.equals(barcode.toLowerCase(), epc.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The lock covers only the posting; handleEpc runs later on the handler thread, outside this
     * lock.
     */
    public synchronized void submitEpc(String labelCode) {
        final String finalResultEPC = labelCode;
        submitEpcTo(finalResultEPC, filterSet);

    }

    /**
     * The set passed in is the one used for duplicate suppression and collects each new EPC, so
     * callers can use a set other than the shared filter.
     */
    public synchronized void submitEpcTo(final String labelCode, final Set filterSet) {
        final String finalResultEPC = labelCode;
        ManagerApp.getInstance().getHandler().post(() -> {
            handleEpc(finalResultEPC, filterSet);
        });
    }

    /**
     * A null or empty list returns before posting, so the filter is left untouched.
     */
    public void submitEpcs(List<String> epcList) {
        if (ListUtils.isEmpty(epcList)) {
            return;
        }
        ManagerApp.getInstance().getHandler().post(() -> {
            handleEpcList(epcList);
        });
    }

    public void submitBarcodes(List<String> barcodeList) {
        if (ListUtils.isEmpty(barcodeList)) {
            return;
        }
        ManagerApp.getInstance().getHandler().post(() -> {
            handleBarcodeList(barcodeList);
        });
    }

    public void clearScope() {
        scopeTags.clear();
    }
}
