package autoorder;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.display.AppLogger;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import order.WebOrderAutoDispatcher;

/**
 * Owns the queue of web orders for one-key auto processing and the single worker thread
 * ({@link WebOrderAutoDispatcher}) that consumes it. The worker is started on the first dispatch
 * and started again after it has been stopped.
 */
public class AutoOrderDispatcher {

    private static AutoOrderDispatcher instance;

    private final LinkedBlockingQueue<ProductOrderAndItems> queue = new LinkedBlockingQueue<>();

    private WebOrderAutoDispatcher worker;

    private AutoOrderDispatcher() {
    }

    public static synchronized AutoOrderDispatcher getInstance() {
        if (instance == null) {
            instance = new AutoOrderDispatcher();
        }
        return instance;
    }

    /**
     * Queues each order that is not already queued, in process or waiting on a delay (same order
     * at the same state).
     */
    public synchronized void dispatch(List<ProductOrderAndItems> orders) {
        if (orders == null || orders.isEmpty()) {
            return;
        }
        if (worker == null || !worker.isAlive()) {
            worker = new WebOrderAutoDispatcher(queue);
            worker.setName("WebOrderAutoDispatcher");
            worker.start();
        }
        for (ProductOrderAndItems order : orders) {
            if (order == null || order.getState() == null || order.getId() == null) {
                continue;
            }
            if (worker.isAlreadyQueued(order) || isQueued(order)) {
                continue;
            }
            queue.offer(order);
        }
        AppLogger.debug("AutoOrderDispatcher queued, size=" + queue.size());
    }

    /**
     * Stops the worker and drops the orders still waiting in the queue.
     */
    public synchronized void stop() {
        if (worker != null) {
            worker.stopDispatcher();
            worker = null;
        }
        queue.clear();
    }

    private boolean isQueued(ProductOrderAndItems order) {
        for (ProductOrderAndItems queued : queue) {
            if (WebOrderAutoDispatcher.isSameOrder(order, queued)) {
                return true;
            }
        }
        return false;
    }
}
