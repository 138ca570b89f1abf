package polling;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import app.common.RamStatic;
import app.db.TakeoutOrderDao;
import app.hang.PosSettings;
import autoorder.AutoOrderDispatcher;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * Periodic pass of the one-key auto processing: while started, it hands the stored web orders
 * that still have an automatic step ahead of them to {@link AutoOrderDispatcher}.
 */
public class PollingManager {

    private static final long INTERVAL_MILLIS = 60_000L;

    /** States the auto dispatcher acts on: received, accepted, checkout, kitchen, shipping. */
    private static final String OPEN_STATES_SELECTION = "takeoutorder.state IN (?,?,?,?,?,?)";
    private static final String[] OPEN_STATES = new String[]{"0", "1", "2", "5", "8", "100"};
    private static final int ORDER_LIMIT = 100;

    private static PollingManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh(null);
            if (isRunning()) {
                handler.postDelayed(this, INTERVAL_MILLIS);
            }
        }
    };

    private PollingManager() {
    }

    public static synchronized PollingManager getInstance() {
        if (instance == null) {
            instance = new PollingManager();
        }
        return instance;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(tick);
        AutoOrderDispatcher.getInstance().stop();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Hands the given orders, or with null the stored open orders, to the auto dispatcher. Nothing
     * happens while auto setting is off or no cashier is signed in.
     */
    public void refresh(List<ProductOrderAndItems> orders) {
        if (!PosSettings.isAutoSetting()) {
            return;
        }
        if (RamStatic.cashierData == null || RamStatic.cashierData.getLoginCashier() == null) {
            return;
        }
        List<ProductOrderAndItems> pending = orders != null ? orders
                : TakeoutOrderDao.getInstance().queryOrders(OPEN_STATES_SELECTION, OPEN_STATES, ORDER_LIMIT, true);
        AutoOrderDispatcher.getInstance().dispatch(pending);
    }
}
