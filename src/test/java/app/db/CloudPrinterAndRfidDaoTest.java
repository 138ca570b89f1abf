/*
 * Exercises three DAOs in turn: CloudPrinterDao, SyncRfidBindingRepo for UHF tag bindings, and
 * RfidProductBindingDao for card bindings. The helpers build rows whose keys come from their
 * arguments, so saving a key already used shows an update and a new key shows an insert.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.garravan.valririo.sync.entity.SyncRfidProductBinding;
import cn.garravan.valririo.sync.entity.SyncUhfRfidProductBinding;
import cn.valririo.www.mo.SdkCloudPrinter;

/** Cloud printers set up, changed and removed; RFID tags bound to products, rebound, looked up and freed. */
@RunWith(RobolectricTestRunner.class)
public class CloudPrinterAndRfidDaoTest {

    @Test
    public void cloudPrintersAndRfidBindingsAreStoredByTheirKeys() {
        CloudPrinterDao printers = CloudPrinterDao.getInstance();
        printers.insert(printer(1, "kitchen"));
        printers.save(printer(2, "bar"));
        printers.save(printer(1, "kitchen 2")); // the same slot is changed, not added
        List<SdkCloudPrinter> all = printers.query(null, null);
        assertEquals(2, all.size());
        assertEquals("kitchen 2", printers.query("uid=?", new String[]{"1"}).get(0).getServerName());
        // The secret key survives the rename because both saves for uid 1 carried key-1.
        assertEquals("key-1", printers.query("uid=?", new String[]{"1"}).get(0).getServerSecretKey());
        // The object passed to delete carries uid 2 and a null name, so the stored name need not
        // match for the row to go.
        printers.delete(printer(2, null));
        assertEquals(1, printers.query(null, null).size());

        SyncRfidBindingRepo repo = SyncRfidBindingRepo.instance;
        repo.save(binding("E200A1", 5, 0));
        repo.save(binding("E200A2", 5, 0));
        repo.save(binding("E200A1", 5, 1)); // the tag's new status replaces the old row
        repo.save(binding("E200A1", 6, 0)); // another user's tag of the same code is its own row
        // Four saves leave three rows: (E200A1, user 5) updated once, (E200A2, user 5) and
        // (E200A1, user 6).
        assertEquals(3, repo.query(null, null).size());
        List<SyncUhfRfidProductBinding> tag = SyncRfidBindingRepo.queryUhfBindings("rfidCardEpc=? AND userId=?",
                new String[]{"E200A1", "5"});
        assertEquals(1, tag.size());
        assertEquals(1, tag.get(0).getRfidCardStatus());
        // LIMIT 1 rides inside the selection text, so one of user 5's two rows comes back.
        assertEquals(1, repo.queryBindings("userId=? LIMIT 1", new String[]{"5"}).size());

        // a tag bound to another product moves there; unbinding a product frees its tags
        RfidProductBindingDao tags = RfidProductBindingDao.INSTANCE;
        tags.insertBinding(productBinding("C1", 100));
        tags.insertBinding(productBinding("C2", 100));
        // upsertBinding on card C1 moves it from product 100 to 200 instead of adding a row, as
        // the single C1 row below shows.
        tags.upsertBinding(productBinding("C1", 200));
        List<SyncRfidProductBinding> c1 = tags.queryBindings("rfidCardId=?", new String[]{"C1"});
        assertEquals(1, c1.size());
        assertEquals(200L, c1.get(0).getProductUid());
        // After the upsert only C2 is still on product 100, so deleting product 100 removes C2 and
        // leaves C1.
        tags.deleteByProductUid(100);
        assertEquals(0, tags.queryBindings("rfidCardId=?", new String[]{"C2"}).size());
    }

    private static SdkCloudPrinter printer(long uid, String name) {
        SdkCloudPrinter p = new SdkCloudPrinter();
        p.setUid(uid);
        p.setBrand(1);
        p.setServerId("sn-" + uid);
        p.setServerSecretKey("key-" + uid);
        p.setServerName(name);
        return p;
    }

    /**
     * Every card binding belongs to user 5; only the card and product vary.
     */
    private static SyncRfidProductBinding productBinding(String card, long product) {
        SyncRfidProductBinding b = new SyncRfidProductBinding();
        b.setRfidCardId(card);
        b.setUserId(5);
        b.setProductUid(product);
        return b;
    }

    /**
     * A UHF binding keyed by tag code and user, with a status that a later save of the same key
     * replaces.
     */
    private static SyncUhfRfidProductBinding binding(String epc, int user, int status) {
        SyncUhfRfidProductBinding b = new SyncUhfRfidProductBinding();
        b.setRfidCardEpc(epc);
        b.setUserId(user);
        b.setRfidCardStatus(status);
        return b;
    }
}
