/*
 * Walks held receipts through HangReceiptDao: receipts for table groups 10 and 11 are saved, one
 * is saved again with a new quantity, an amount and the payment are changed, and loadTableReceipts
 * fills RamStatic.hangReceipts and hangReceiptMap for the assertions. After receipt 1 is deleted,
 * loadReceipts reloads the list and its lines are gone from hangOrderItem. Product 100 is inserted
 * first, and the loaded line shows its name Tea.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.RamStatic;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** Held receipts: saved with their products, changed, paid by table group, listed and removed. */
@RunWith(RobolectricTestRunner.class)
public class HangReceiptDaoTest {

    @Test
    public void heldReceiptsAreSavedChangedListedByTableAndRemoved() {
        DbHelper.getDatabase().execSQL("INSERT INTO product (uid, name, sellPrice) VALUES (100, 'Tea', 3)");
        HangReceiptDao dao = HangReceiptDao.getInstance();
        HangReceipt a = receipt(1, 10, "2026-01-01 10:00:00", 2);
        HangReceipt b = receipt(2, 10, "2026-01-01 10:05:00", 0);
        dao.save(a);
        dao.save(b);
        dao.save(receipt(3, 11, "2026-01-01 10:10:00", 0));
        dao.save(receipt(1, 10, "2026-01-01 10:00:00", 5)); // saved again: its products are replaced
        dao.updateAmount(b, new BigDecimal("9"));
        // Receipts 1 and 2 share sameId 10, so paying group 10 changes two rows; receipt 3 in
        // group 11 keeps pay flag 0.
        assertEquals(2, dao.updatePayment(10, "cash", 1));

        dao.loadTableReceipts();
        assertEquals(3, RamStatic.hangReceipts.size());
        assertEquals(2, RamStatic.hangReceiptMap.get(10L).size());
        // Index 0 is receipt 1 and index 1 receipt 2, the earliest times and lowest uids alike.
        HangReceipt first = RamStatic.hangReceipts.get(0);
        assertEquals(1, first.getProducts().size());
        assertEquals("Tea", first.getProducts().get(0).getSdkProduct().getName());
        // The second save of receipt 1 replaced its quantity-2 line with one of quantity 5.
        assertEquals(0, new BigDecimal("5").compareTo(first.getProducts().get(0).getQty()));
        assertEquals(1, first.getPayFlag());
        assertEquals(0, new BigDecimal("9").compareTo(RamStatic.hangReceipts.get(1).getAmount()));
        assertEquals(0, RamStatic.hangReceiptMap.get(11L).get(0).getPayFlag());

        dao.delete(first);
        dao.loadReceipts();
        assertEquals(Arrays.asList(2L, 3L), Arrays.asList(RamStatic.hangReceipts.get(0).getUid(),
                RamStatic.hangReceipts.get(1).getUid()));
        assertEquals(0, DbHelper.count("hangOrderItem", "hangReceiptUid=1", null));
    }

    /**
     * Amount is qty times 3; with qty 0 the receipt has no product lines, as for receipt 2, whose
     * amount is later set to 9.
     */
    private static HangReceipt receipt(long uid, long sameId, String time, int qty) {
        HangReceipt r = new HangReceipt();
        r.setUid(uid);
        r.setSameId(sameId);
        r.setDatetime(time);
        r.setAmount(new BigDecimal(qty * 3));
        r.setProducts(new ArrayList<>());
        if (qty > 0) {
            SdkProduct p = new SdkProduct(100);
            p.setSellPrice(new BigDecimal("3"));
            Product line = new Product(p, new BigDecimal(qty));
            line.setManualDiscount(new BigDecimal("100"));
            r.getProducts().add(line);
        }
        return r;
    }
}
