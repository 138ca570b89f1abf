/*
 * Wraps an RFID SDK in the ScanReader hooks. getPriority powers the module and, 1.5 s later,
 * connects it in an AsyncTask that fills manager on success. getSourceType registers the tag
 * callback, starts reading and launches a drain thread; getReadMode stops it, and getVersion
 * disconnects and powers off. Each tag from the SDK callback is wrapped in a one-item list: when
 * online is set it is posted at once as an EPCInfoEvent, otherwise it is queued for
 * InventoryThread, which hands each EPC to submitEpc. The locked, online, limit and enabled fields
 * are inherited.
 */
package device.reader;

import android.os.AsyncTask;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.EPCInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.EPCInfoEvent;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ListUtils;

import com.ubx.usdk.RFIDSDKManager;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;

import app.scan.ScanReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class RfidReader extends ScanReader {

    private RfidManager manager;
    /**
     * Volatile because the hooks write it while the drain thread compares itself to it; a thread
     * that no longer matches stops looping.
     */
    private volatile InventoryThread inventoryThread = null;

    /**
     * Unbounded, so enqueueEpcs never blocks the SDK callback; each element is one callback's list
     * holding a single tag.
     */
    private BlockingDeque<List<EPCInfo>> epcQueue = new LinkedBlockingDeque<>();

    /**
     * rfid 标签回调
     */
    IRfidCallback callback = new IRfidCallback() {
        // Only the first string is used, as the EPC; the other two are ignored.
        @Override
        public void onInventoryTag(String s, String s1, String s2) {
            List<EPCInfo> epcInfoList = new ArrayList<>();

            EPCInfo epcInfo = new EPCInfo();
            epcInfo.EPC = s;
            epcInfoList.add(epcInfo);
            enqueueEpcs(epcInfoList);
        }

        @Override
        public void onInventoryTagEnd() {
        }
    };

    /**
     * rfid标签读取线程
     */
    class InventoryThread extends Thread {
        @Override
        public void run() {
            // The condition is checked only after take returns, so an idle thread waits inside
            // take. An interrupt makes take throw, takeEpcs returns an empty list, the thread
            // sleeps limit ms, and then it sees the changed condition.
            while (locked && !online && inventoryThread == this) {
                List<EPCInfo> epcInfoList = takeEpcs();
                if (ListUtils.isNotEmpty(epcInfoList)) {
                    for (EPCInfo epcInfo : epcInfoList) {
                        String epc = epcInfo.EPC;
                        submitEpc(epc);
                    }
                }

                // Pauses limit ms after each queued list, and each list holds one tag, so at most
                // one tag is handed on per limit ms.
                try {
                    Thread.sleep(limit);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清空标签缓存
     */
    private void clearQueue() {
        if (epcQueue != null && !epcQueue.isEmpty()) {
            epcQueue.clear();
        }
    }

    /**
     * 派发标签
     */
    private void postEpcs(List<EPCInfo> epcInfoList) {
        // An empty or null list posts nothing.
        if (ListUtils.isEmpty(epcInfoList)) {
            return;
        }

        EPCInfoEvent epcInfoEvent = new EPCInfoEvent();
        epcInfoEvent.epcInfoList = epcInfoList;
        BusProvider.getInstance().post(epcInfoEvent);
    }

    /**
     * 将读到标签加入缓存
     */
    private void enqueueEpcs(List<EPCInfo> epcInfoList) {
        // Any exception from posting or queuing is swallowed here, so none reaches the SDK
        // callback.
        try {
            if (ListUtils.isNotEmpty(epcInfoList)) {
                if (online) {
                    postEpcs(epcInfoList);
                } else {
                    epcQueue.add(epcInfoList);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 从队列中获取到标签
     */
    private List<EPCInfo> takeEpcs() {
        // Blocks until a list is queued; an interrupt or other exception returns an empty list
        // instead of propagating.
        List<EPCInfo> epcInfoList = new ArrayList<>();
        try {
            List<EPCInfo> epcs = epcQueue.take();
            if (ListUtils.isNotEmpty(epcs)) {
                epcInfoList.addAll(epcs);
            }
        } catch (Exception e) {
        }
        return epcInfoList;
    }

    @Override
    public int getPriority() {
        try {
            // A NoClassDefFoundError here, such as when the SDK classes are absent at runtime, is
            // ignored, and the hook still returns 1.
            RFIDSDKManager.getInstance().power(true);
            AsyncTaskRunner.runDelayed(this::startInitTask, 1500);
        } catch (NoClassDefFoundError e) {
        }

        return 1;
    }

    @Override
    public int getSourceType() {
        clearQueue();

        // Until InitTask has set manager, this hook only clears the queue.
        if (manager != null) {
            manager.registerCallback(callback);
            manager.startRead();
            // locked is set before the thread starts, because its loop condition checks it on
            // entry.
            locked = true;
            // Every call starts a new drain thread; the previous one is interrupted out of take.
            if (inventoryThread != null) {
                inventoryThread.interrupt();
            }
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }

        return 1;
    }

    @Override
    public int getReadMode() {
        // Clearing locked and nulling inventoryThread both end the drain loop; the interrupt wakes
        // it from take.
        locked = false;
        if (inventoryThread != null) {
            inventoryThread.interrupt();
            inventoryThread = null;
        }

        if (manager != null) {
            manager.stopInventory();
        }
        return 1;
    }

    @Override
    public int getVersion() {
        try {
            // Disconnects only after a successful connect has set both manager and enabled; power
            // off runs in every case.
            if (manager != null && enabled) {
                manager.disConnect();
                enabled = false;
            }

            RFIDSDKManager.getInstance().power(false);
        } catch (NoClassDefFoundError e) {
        }

        return 1;
    }

    @Override
    public boolean isStarted() {
        if (manager != null) {
            return manager.isConnected();
        }

        return false;
    }

    private void startInitTask() {
        InitTask initTask = new InitTask();
        initTask.execute();
    }

    @Override
    public void setMode(String value) {
        super.setMode(value);
    }

    @Override
    public List<EPCInfo> getTagInfos() {
        return super.getTagInfos();
    }

    /**
     * rfid初始化异步任务
     */
    public class InitTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... parameters) {
            // The blocking connect runs off the main thread; onPostExecute then runs on the main
            // thread, sets manager and enabled on success, and shows a toast with the result.
            return RFIDSDKManager.getInstance().connect();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                enabled = true;

                ManagerApp.getInstance().showToast("RFID模块初始化成功");
                manager = RFIDSDKManager.getInstance().getRfidManager();
            } else {
                ManagerApp.getInstance().showToast("RFID模块初始化失败");
            }
        }
    }
}
