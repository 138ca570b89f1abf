/*
 * Checks that a network address set on a synced printer row is stored beside it and replaced, not
 * duplicated, on a second save. Two rows for user 5 are inserted with raw SQL, one is read back
 * through queryPrinters and given an address twice, and the full list then shows the last address
 * on that printer only.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.valririo.www.vo.LocalClientPrinter;

/** The user's printers (synced rows) get their network address on this till, changed in place. */
@RunWith(RobolectricTestRunner.class)
public class ClientPrinterDaoTest {

    @Test
    public void printersKeepTheAddressSetOnThisTill() {
        DbHelper.getDatabase().execSQL("INSERT INTO clientPrinter (userId, uid, name, printSize) VALUES"
                + " (5, 31, 'Kitchen', 80), (5, 32, 'Bar', 58)");
        ClientPrinterDao dao = ClientPrinterDao.INSTANCE;
        List<LocalClientPrinter> printers = dao.queryPrinters("uid=?", new String[]{"31"});
        assertEquals(1, printers.size());
        // A freshly synced row has no address yet.
        assertEquals(null, printers.get(0).getIp());

        LocalClientPrinter kitchen = printers.get(0);
        kitchen.setIp("192.0.2.10");
        dao.savePrinter(kitchen);
        kitchen.setIp("192.0.2.11"); // a new address replaces the old one
        dao.savePrinter(kitchen);

        List<LocalClientPrinter> all = dao.queryPrinters(null, null);
        assertEquals(2, all.size());
        assertEquals("Kitchen", all.get(0).getClientPrinter().getName());
        assertEquals(80, all.get(0).getClientPrinter().getPrintSize());
        assertEquals("192.0.2.11", all.get(0).getIp());
        assertEquals(null, all.get(1).getIp());
        // Two saves leave one clientPrinterConfig row for uid 31, so the address lives in that
        // separate table and is updated in place.
        assertEquals(1, DbHelper.count("clientPrinterConfig", "clientPrinterUid=31", null));
    }
}
