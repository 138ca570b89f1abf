package api;

import android.content.ContentValues;

import java.math.BigDecimal;

import app.common.AppConfig;
import app.common.RamStatic;
import app.db.DbHelper;
import app.db.HandoverDao;

import cn.valririo.www.hardware.printer.oject.CashierReceiptPrintJob;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.DateUtils;

/**
 * The cashier's handover: the open handover record is closed at the current time, the shift's slip
 * (CashierReceiptPrintJob) is queued for the receipt printer, the cashier is signed out, and a LoadingEvent with the request tag and call-back code 1 tells the screen to
 * go back to the cashier sign-in.
 */
public final class HandoverService {

    private HandoverService() {
    }

    /**
     * amount: the cash handed over as the cashier typed it (null when not asked for); a blind
     * handover's, kept on the shift's data (its row) and printed on its slip.
     */
    public static void start(Object context, String amount, String tag) {
        SdkHandover handover = RamStatic.handover;
        String end = DateUtils.getNowDateTime();
        if (amount != null && RamStatic.cashierData != null) {
            RamStatic.cashierData.setBlindHandover(true);
            RamStatic.cashierData.setRealCash(new BigDecimal(amount));
        }
        if (handover != null) {
            handover.setEndDatetime(end);
            ContentValues values = new ContentValues();
            values.put("endDatetime", end);
            DbHelper.getDatabase().update("handover", values, "id=?", new String[]{String.valueOf(handover.getId())});
            HandoverDao.getInstance().updateCashierData(handover.getId(), RamStatic.cashierData, -1);
        }
        if (RamStatic.cashierData != null) {
            RamStatic.cashierData.setLogoutDatetime(end);
            AppConfig.printManager.addPrintJob(new CashierReceiptPrintJob(RamStatic.cashierData, false));
        }
        RamStatic.cashierLoggedIn = false;
        LoadingEvent event = new LoadingEvent(tag, 1, amount);
        event.setCallBackCode(1);
        BusProvider.getInstance().post(event);
    }
}
