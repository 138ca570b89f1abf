package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.AppConfig;
import app.common.RamStatic;
import app.db.DbHelper;
import app.db.TicketDao;
import app.printer.BasePrinter;
import app.printer.ReceiptNetPrinter;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.QuickHandoverActivity;
import cn.valririo.www.android_phone_pos.activity.main.TuangouCouponListV2Activity;
import cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.CashierReceiptPrintJob;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.vo.SdkTicket;
import standin.server.StandInServer;

/** Sales paid partly by group-buy coupons from the launcher's sign-in: their receipts, two coupons in one sale, a code looked up twice, the handover slip. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyCouponSalesTest {
    private StandInServer server;
    private final CheckoutFromMain screens = new CheckoutFromMain();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        AppConfig.printManager.stopPrintService();
        for (BasePrinter printer : new ArrayList<>(AppConfig.printManager.getPrinters())) {
            AppConfig.printManager.unregisterPrinter(printer);
        }
        server.stop();
    }

    /** Looks code up on the search, which closes; the screen that opened it takes its answer. */
    private static void lookUp(Activity from, TuangouCouponSearchV2Activity search, String code) {
        ((EditText) search.findViewById(R.id.tuangou_code_et)).setText(code);
        search.findViewById(R.id.tuangou_search_btn).performClick();
        CheckoutFromMain.waitFor(search::isFinishing);
        assertTrue(search.isFinishing());
        shadowOf(from).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), null);
    }

    /** The checkout's group-buy tile, the codes looked up (the next ones from the list's "Continue add"), the list's OK, cash. */
    private void payWithCoupons(CheckoutNewActivity checkout, String... codes) {
        android.widget.LinearLayout tiles = checkout.findViewById(R.id.checkout_pay_methods_ll);
        tiles.getChildAt(0).performClick();
        lookUp(checkout, screens.start(TuangouCouponSearchV2Activity.class, shadowOf(checkout).getNextStartedActivityForResult().intent), codes[0]);
        ShadowActivity.IntentForResult toList = shadowOf(checkout).getNextStartedActivityForResult();
        TuangouCouponListV2Activity list = screens.start(TuangouCouponListV2Activity.class, toList.intent);
        for (int i = 1; i < codes.length; i++) {
            list.findViewById(R.id.add_btn).performClick();
            lookUp(list, screens.start(TuangouCouponSearchV2Activity.class, shadowOf(list).getNextStartedActivityForResult().intent), codes[i]);
        }
        assertEquals(java.util.Arrays.stream(codes).distinct().count(), ((ListView) list.findViewById(R.id.tuangou_coupons_ls)).getAdapter().getCount());
        list.findViewById(R.id.tuangou_ok_btn).performClick();
        CheckoutFromMain.waitFor(list::isFinishing);
        shadowOf(checkout).receiveResult(toList.intent, shadowOf(list).getResultCode(), null);
        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("50");
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        CheckoutFromMain.waitFor(checkout::isFinishing);
        assertTrue(checkout.isFinishing());
    }

    private static List<String> queued(BasePrinter printer, Class<? extends BasePrintJob> kind) {
        List<String> texts = new ArrayList<>();
        for (BasePrintJob job : printer.getPendingJobs()) {
            if (kind.isInstance(job)) {
                texts.add(String.join("", job.toPrintStrings(printer)));
            }
        }
        return texts;
    }

    @Test
    public void twoSalesPaidPartlyByGroupBuyCouponsPrintTheirReceiptsAndTheHandoverNamesTheCoupons() throws Exception {
        MainActivity main = screens.main();
        PrinterSettingSteps.networkPrinterIp(main, 0, "127.0.0.1"); // the receipt printer
        AppConfig.printManager.stopPrintService();

        // juice 4.50 and the mug 20.00, less the tea voucher's 5.00
        payWithCoupons(screens.checkoutOf(main, 3002, 3010), "GB-TEA-5");
        long first = RamStatic.sdkUserState.lastSaleUid;
        // chips 2.80 and the mug 20.00, less the mug voucher's 10.00 and the chips voucher's 2.00: two coupons in one sale
        payWithCoupons(screens.checkoutOf(main, 3003, 3010), "GB-MUG-10", "GB-CHIPS-2");
        long second = RamStatic.sdkUserState.lastSaleUid;
        assertTrue(first != second);
        String sn = TicketDao.getInstance().queryTickets("uid=?", new String[]{String.valueOf(second)}).get(0).getSdkTicket().getSn();
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=10.8 AND sn=?", new String[]{sn}));
        // each sale's coupon payment holds the consume it was paid by, made with the sale's own uid
        assertEquals(1, DbHelper.count("payment", "payMethodCode=9610 AND localOrderNo=?", new String[]{String.valueOf(first)}));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=9610 AND localOrderNo=? AND sn=?", new String[]{String.valueOf(second), sn}));

        // both receipts are laid out, the coupons paid named
        ReceiptNetPrinter receipt = null;
        for (BasePrinter printer : AppConfig.printManager.getPrinters()) {
            if (printer instanceof ReceiptNetPrinter) {
                receipt = (ReceiptNetPrinter) printer;
            }
        }
        List<String> receipts = queued(receipt, TicketReceiptRenderer.class);
        assertEquals(2, receipts.size());
        assertTrue(receipts.get(0), receipts.get(0).contains("Group-buy coupon") && receipts.get(0).contains("Orange Juice 1L"));
        assertTrue(receipts.get(1), receipts.get(1).contains("Group-buy coupon") && receipts.get(1).contains("10.80"));

        // the handover slip after them names the coupons' row, from the menu once the emptied sale is summed
        CheckoutFromMain.settle();
        QuickHandoverActivity handover = screens.start(QuickHandoverActivity.class, screens.menus.entry(main, R.string.menu_handover));
        handover.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String slip = queued(receipt, CashierReceiptPrintJob.class).get(0);
        assertFalse(slip, slip.contains("null"));
        assertTrue(slip, slip.matches("(?s).*Group-buy coupon\\s+2\\s+\\d+\\.\\d{2}\\s.*"));
    }

    @Test
    public void aCodeLookedUpTwiceIsConsumedAndPaidOnce() {
        // juice 4.50 and the mug 20.00; the tea voucher looked up twice, then the mug voucher: the list keeps one of each
        payWithCoupons(screens.checkoutOf(screens.main(), 3002, 3010), "GB-TEA-5", "GB-TEA-5", "GB-MUG-10");
        SdkTicket ticket = TicketDao.getInstance().queryTickets("uid=?", new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}).get(0).getSdkTicket();
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=9.5 AND sn=?", new String[]{ticket.getSn()}));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=9610 AND amount=0 AND sn=?", new String[]{ticket.getSn()}));
        // the ticket's coupon discounts, as the stand-in's consume answered them: each code used once
        StringBuilder details = new StringBuilder();
        for (TicketDiscountDetailDto detail : ticket.getDiscountDetails()) {
            details.append(detail.getActivityName()).append(' ').append(detail.getDiscountTimes()).append(';');
        }
        assertEquals("Tea voucher 1;Mug voucher 1;", details.toString());
    }
}
