/*
 * Maps integer keys to print service instances in a static registry filled once at class load.
 * collectServices turns a request's print data into a list of services, and getService looks one
 * up by key. The base class answers both print and log-query calls with failure responses.
 */
package app.lanritro;

import cn.valririo.www.hostclient.communication.entity.ActionResponse;
import cn.valririo.www.hostclient.objects.ClientPrintData;
import cn.valririo.www.hostclient.objects.QueryPrintLogRequestModel;
import cn.valririo.www.hostclient.objects.request.PrintReceiptRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintService {
    /**
     * Shared by every caller and never changed after the static block; key 6 is never registered.
     */
    private static Map<Integer, PrintService> serviceRegistry = new HashMap<>();

    static {
        serviceRegistry.put(0, new ReceiptCacheService());
        serviceRegistry.put(1, new ConfigManager());
        serviceRegistry.put(2, new BillPrintService());
        serviceRegistry.put(3, new PreOrderPrintService());
        serviceRegistry.put(5, new BasePrinter());
        serviceRegistry.put(4, new TicketPrintService());
    }

    public static List<PrintService> collectServices(ClientPrintData clientPrintData) {
        if (clientPrintData == null) {
            return new ArrayList<>();
        }
        // Order is fixed: ticket, kitchen, bill, pre-order, invoice, cashier label. Each present
        // category adds one entry.
        var runs = new ArrayList<PrintService>();
        if (clientPrintData.getTicketData() != null) {
            runs.add(serviceRegistry.get(4));
        }
        if (clientPrintData.getKitchenPrintData() != null) {
            runs.add(serviceRegistry.get(1));
        }
        if (clientPrintData.getBillData() != null) {
            runs.add(serviceRegistry.get(2));
        }
        if (clientPrintData.getPreOrderData() != null) {
            runs.add(serviceRegistry.get(3));
        }
        if (clientPrintData.getInvoiceData() != null) {
            runs.add(serviceRegistry.get(5));
        }
        if (clientPrintData.getCashierLabelData() != null) {
            // Key 6 has no entry, so this adds null, which callers must skip.
            runs.add(serviceRegistry.get(6));
        }
        return runs;
    }


    /**
     * Base behaviour only fails; a service uses its own handling only if it overrides this.
     */
    public ActionResponse printReceipt(PrintReceiptRequest request) {
        return ActionResponse.Fail("构建并发生打印数据失败");
    }

    public ActionResponse queryPrintLog(QueryPrintLogRequestModel request) {
        return ActionResponse.Fail("获取打印记录失败");
    }

    /**
     * Returns null for any key not put in the static block.
     */
    public static PrintService getService(int key) {
        return serviceRegistry.get(key);
    }
}
