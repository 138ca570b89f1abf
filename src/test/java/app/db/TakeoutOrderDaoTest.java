/*
 * Exercises TakeoutOrderDao through its getInstance object. Each test builds orders with the order
 * helper, stores them with saveOrder and reads them back by order number, by a filtered query or
 * by a count. The two tests use ids 1 and 2, so their rows and their order numbers W1 and W2 stay
 * apart.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * Web orders as the polling stores them: a new order is added, a repeat changes nothing, and a
 * newer state replaces the stored one only where the local state may be overwritten.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeoutOrderDaoTest {

    /**
     * Builds an order whose number is W plus the id and whose single line has id id*10, so id 2
     * gives order W2 with item 20. Only the id and the state vary between calls, so saving the
     * same id and state again carries identical data, including fixed order and update times.
     */
    private static ProductOrderAndItems order(long id, int state) {
        ProductOrderAndItems order = new ProductOrderAndItems();
        order.setId(id);
        order.setOrderNo("W" + id);
        order.setOrderSource("ZIYING_WAIMAI");
        order.setState(state);
        order.setDeliveryType(1);
        order.setRefundStauts(0);
        order.setDatetime(new Date(1_700_000_000_000L));
        order.setUpdateTime(new Date(1_700_000_600_000L));
        order.setTotalAmount(new BigDecimal("12"));
        Item item = new Item();
        item.setId(id * 10);
        item.setOrderId(id);
        item.setProductUid(1L);
        item.setProductName("Tea");
        item.setProductQuantity(new BigDecimal("2"));
        item.setProductTotalAmount(new BigDecimal("12"));
        ArrayList<Item> items = new ArrayList<>();
        items.add(item);
        order.setOrderItems(items);
        return order;
    }

    @Test
    public void newOrderIsAddedWithItsLinesAndTimesAndARepeatChangesNothing() {
        TakeoutOrderDao dao = TakeoutOrderDao.getInstance();
        // saveOrder returns 1 for a newly inserted order and -1 when the identical order is saved
        // a second time.
        assertEquals(1, dao.saveOrder(order(1, 0)));
        assertEquals(-1, dao.saveOrder(order(1, 0)));

        ProductOrderAndItems saved = dao.queryOrders("orderNo=?", new String[]{"W1"}, 1, true).get(0);
        assertNotNull(dao.findByOrderNo("W1"));
        assertEquals(1, saved.getOrderItems().size());
        // The stored update time must equal the 1_700_000_600_000 ms set in the helper, not a time
        // taken when the order was saved.
        assertEquals(new Date(1_700_000_600_000L), saved.getUpdateTime());
        assertEquals(1, dao.countOrders("state=?", new String[]{"0"}));
    }

    @Test
    public void aCompletedOrderOnlyBecomesCancelledAndACancelledOneStaysCancelled() {
        TakeoutOrderDao dao = TakeoutOrderDao.getInstance();
        dao.saveOrder(order(2, 0));
        // Saving state 4 over a stored state 0 returns 0, unlike the 1 and -1 above; the later
        // saves are judged only by the state that is stored.
        assertEquals(0, dao.saveOrder(order(2, 4)));
        // Traced sequence: 0 then 4 is stored; saving 2 leaves 4; saving 3 replaces 4; saving 1
        // leaves 3.
        dao.saveOrder(order(2, 2));
        assertEquals(4, dao.findByOrderNo("W2").getState().intValue());
        dao.saveOrder(order(2, 3));
        assertEquals(3, dao.findByOrderNo("W2").getState().intValue());
        dao.saveOrder(order(2, 1));
        assertEquals(3, dao.findByOrderNo("W2").getState().intValue());
    }
}
