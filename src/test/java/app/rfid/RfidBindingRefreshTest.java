/*
 * Checks that the RFID tags on a refund ticket get their product bindings fetched from the server
 * and stored, so that a later tag read resolves to a product. startServer starts a StandInServer
 * from the default seed, points ApiConfig at it, puts a shop01 account with user id 10001 into
 * RamStatic and turns both RFID flags on. The test calls UhfRfidBindingRefresher, waits for
 * SyncRfidBindingRepo to hold a row, and then resolves tag reads through productUidByEpc.
 * stopServer stops the server, removes that user's binding rows and turns the flags off again.
 */
package app.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.SyncRfidBindingRepo;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import standin.server.DataStore;
import standin.server.StandInServer;

/** A refund ticket's RFID tags: their bindings are fetched from the server, stored, and a read tag finds its product. */
@RunWith(RobolectricTestRunner.class)
public class RfidBindingRefreshTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        ValririoAccount account = new ValririoAccount("shop01", "", true);
        account.setUserId(10001);
        RamStatic.valririoAccount = account;
        AppSettings.useUhfRfid = true;
        AppSettings.rfidEnabled = true;
    }

    @After
    public void stopServer() {
        server.stop();
        // the database is shared with other tests
        app.db.DbHelper.getDatabase().delete("uhfRfidProductBinding", "userId=?", new String[]{"10001"});
        AppSettings.useUhfRfid = false;
        AppSettings.rfidEnabled = false;
    }

    /**
     * Builds ticket 77 with one line of quantity one that carries the given EPCs. The refund
     * argument is the ticket's refund flag: the test passes 0 for a sale and 1 for a refund.
     */
    private static SdkTicketAdd refund(int refund, String... epcs) {
        SdkTicketAddItem item = new SdkTicketAddItem();
        item.setQuantity(BigDecimal.ONE);
        item.setRfidCardEpcs(Arrays.asList(epcs));
        SdkTicketAdd ticket = new SdkTicketAdd();
        ticket.setUid(77);
        ticket.setRefund(refund);
        ticket.setTicketItems(Collections.singletonList(item));
        return ticket;
    }

    @Test
    public void refundTicketTagsAreBoundToTheirProduct() throws Exception {
        // a sale (not a refund) has no tags to refresh
        assertTrue(UhfRfidBindingRefresher.collectRefundEpcs(refund(0, "e2000017221101441890abcd")).isEmpty());

        // Two tags are refreshed, one long lowercase EPC and one short EPC. Only one binding row
        // is expected back, so the short tag ends up with no stored product.
        UhfRfidBindingRefresher.refreshRefundBindings(refund(1, "e2000017221101441890abcd", "E200FFFF"), 0);
        // Each round sleeps before it idles the main looper, so the background fetch has time to
        // post its result. The loop gives up after 250 rounds of 20 ms.
        for (int i = 0; i < 250 && SyncRfidBindingRepo.instance.query(null, null).isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, SyncRfidBindingRepo.instance.query(null, null).size());

        // The event's extra carries the tag that was read. The upper-case form of the lowercase
        // EPC refreshed above still finds product 3001, so the lookup ignores letter case.
        InputEvent read = new InputEvent(9, "");
        read.setExtra("E2000017221101441890ABCD");
        assertEquals(3001L, ProductEpcKt.productUidByEpc(read));
        read.setExtra("E200FFFF");
        // -1 is what the lookup answers for a tag that has no stored binding.
        assertEquals(-1L, ProductEpcKt.productUidByEpc(read));
    }
}
