/*
 * Checks StockTakingSalesDao.loadSellQuantities for plan 9 created at 10:00: tickets and their
 * lines go in through sell(), product_check rows name the plan's products, and the result gives
 * each product's sales, refunds and reversals after the start. Both tables are created first, then
 * the plan gets a fixed creation time parsed with a US locale.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.vo.SdkStockTakingTimeRangeProductSellQuantity;
import cn.valririo.www.vo.TicketSimpleInfoForStockTaking;

/** Sales made while a stock-taking runs: only those after its start count, refunds and reversals take away. */
@RunWith(RobolectricTestRunner.class)
public class StockTakingSalesTest {

    /**
     * Inserts the ticket header with its refund and reverse flags, then parses the items JSON with
     * Gson into a ticket of that uid and hands it to insertTicketItems.
     */
    private static void sell(long ticketUid, String datetime, int refund, int reversed, String reverseTime, String items) {
        DbHelper.getDatabase().execSQL("INSERT INTO TicketSimpleInfoForStockTaking (uid, datetime, refund, reversed, reverseTime)"
                + " VALUES (?, ?, ?, ?, ?)", new Object[]{ticketUid, datetime, refund, reversed, reverseTime});
        StockTakingSalesDao.INSTANCE.insertTicketItems(new Gson().fromJson(
                "{\"uid\":" + ticketUid + ",\"items\":" + items + "}", TicketSimpleInfoForStockTaking.class));
    }

    @Test
    public void salesAfterTheStartCountAndRefundsAndReversalsTakeAway() throws Exception {
        StockTakingSalesDao.INSTANCE.createTable();
        CheckProductDao.getInstance().createTable();
        DbHelper.getDatabase().execSQL("INSERT INTO product_check (uid, planUid, updateStock) VALUES (3001, 9, 10), (3002, 9, 4)");
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(9);
        plan.setPlanType(-9999);
        plan.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-03-01 10:00:00"));

        sell(1, "2026-03-01 09:00:00", 0, 0, null, "[{\"id\":11,\"productUid\":3001,\"quantity\":5}]");     // before the start
        sell(2, "2026-03-01 10:30:00", 0, 0, null, "[{\"id\":21,\"productUid\":3001,\"quantity\":4},"
                + "{\"id\":22,\"productUid\":3002,\"quantity\":-1}]");                                     // a negative line is not kept
        sell(3, "2026-03-01 11:00:00", 1, 0, null, "[{\"id\":31,\"productUid\":3001,\"quantity\":1}]");     // refund
        sell(4, "2026-03-01 09:30:00", 0, 1, "2026-03-01 10:45:00",
                "[{\"id\":41,\"productUid\":3001,\"quantity\":2}]");                                       // sold before, reversed after

        // For 3001: ticket 1 at 09:00 is skipped; ticket 2 sells 4; ticket 3 refunds 1; ticket 4,
        // sold at 09:30 but reversed at 10:45, reverses 2; total 4 - 1 - 2 = 1.
        List<SdkStockTakingTimeRangeProductSellQuantity> sales = StockTakingSalesDao.INSTANCE.loadSellQuantities(plan);
        // Product 3002 is absent because its only line, -1, was dropped.
        assertEquals(1, sales.size());
        SdkStockTakingTimeRangeProductSellQuantity water = sales.get(0);
        assertEquals(3001, water.getProductUid());
        assertEquals(0, new BigDecimal("4").compareTo(water.getSellQuantity()));
        assertEquals(0, new BigDecimal("1").compareTo(water.getRefundQuantity()));
        assertEquals(0, new BigDecimal("2").compareTo(water.getReverseSellQuantity()));
        assertEquals(0, BigDecimal.ONE.compareTo(water.getTotalSales()));
        // The count also comes to 1, the same as the one product with kept lines.
        assertEquals(1, StockTakingSalesDao.INSTANCE.countStockTakingProducts(plan));
    }
}
