/*
 * Builds the lines of a picking task slip: a centered title, the picker, the document time and the
 * print time, then one row per distinct product across all given orders with its total quantity.
 * toPrintStrings sets the printer and printUtil fields that both builders read, so it has to run
 * before them, and header lines always come before product lines. Items from every order are
 * merged through indexOf on SortingProductTask, so a product that appears in several orders is
 * printed once with its quantities added.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.sorting.NeedAllocationOrder;
import cn.valririo.www.mo.sorting.NeedAllocationOrderItem;
import cn.valririo.www.mo.sorting.SortingProductTask;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.StringUtil;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import app.common.RamStatic;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：分拣任务
 *
 */
public class AllocationTaskPrintJob extends BasePrintJob {

    // 需分拣订单
    private List<NeedAllocationOrder> orders;
    // 单据时间
    private String printTime;
    // 是否使用请求时的数据量
    private int quantityMode;
    // 名称限宽;
    private int nameWidthLimit;

    /**
     * A quantityMode of 1 prints the original requested quantity and unit in place of the summed
     * quantity, but only for products that have one; any other value always prints the summed
     * quantity. nameWidthLimit is a display width that each product name is compared against.
     */
    public AllocationTaskPrintJob(List<NeedAllocationOrder> orders, String printTime, int quantityMode, int nameWidthLimit) {
        this.orders = orders;
        this.printTime = printTime;
        this.quantityMode = quantityMode;
        this.nameWidthLimit = nameWidthLimit;
    }


    /**
     * Starts with a name/quantity column heading and a rule, then adds product rows in the order
     * each product was first seen.
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> m = new ArrayList<>(2);
        // 商品名和数量
        String nameQuality = getResourceString(R.string.deposit_print_product_name);
        m.addAll(printUtil.formatTwoColumns(nameQuality, "订货量"));

        m.add(printUtil.solidLine());

        // 获取商品信息
        List<SortingProductTask> sortingProductTaskList = new ArrayList<>();
        // orders and each order's item list must not be null. An empty orders list prints only the
        // column heading and the rule.
        for (NeedAllocationOrder order : orders) {
            List<NeedAllocationOrderItem> items = order.getItems();
            for (NeedAllocationOrderItem item : items) {
                SortingProductTask task = new SortingProductTask();
                task.setProductUid(item.getProductUid());
                task.setProductName(item.getProductName());
                task.setQty(item.getQuantity());
                task.setUnitName(item.getProductUnitName());
                task.setOriginalRequestQuantity(item.getOriginalRequestQuantity());
                task.setOriginalRequestProductUnitName(item.getOriginalRequestProductUnitName());
                // A matching entry is the one equal() to this task. Its quantities are summed, and
                // its unit names are kept. A missing original request quantity counts as zero.
                int index = sortingProductTaskList.indexOf(task);
                if (index > -1) {
                    // The entry already in the list takes the place of the new task, so the sum
                    // builds up on that entry: 2 and then 3 of the same product gives 5.
                    task = sortingProductTaskList.get(index);
                    task.setQty(task.getQty().add(item.getQuantity()));
                    if (task.getOriginalRequestQuantity() == null) {
                        task.setOriginalRequestQuantity(item.getOriginalRequestQuantity());
                    } else if (item.getOriginalRequestQuantity() != null) {
                        task.setOriginalRequestQuantity(task.getOriginalRequestQuantity().add(item.getOriginalRequestQuantity()));
                    }
                    sortingProductTaskList.set(index, task);
                } else {
                    sortingProductTaskList.add(task);
                }
            }
        }

        String productName;
        String qtyUnitName;
        for (SortingProductTask productTask : sortingProductTaskList) {
            productName = productTask.getProductName();
            // Quantity and unit are joined with no space, so a quantity of 5 and a unit of kg
            // print as 5kg.
            qtyUnitName = productTask.getQty() + productTask.getUnitName();
            // All four conditions must hold. A zero or negative original quantity, or a missing
            // unit name, keeps the summed quantity.
            if (quantityMode == 1
                    && productTask.getOriginalRequestQuantity() != null
                    && productTask.getOriginalRequestQuantity().compareTo(BigDecimal.ZERO) > 0
                    && productTask.getOriginalRequestProductUnitName() != null) {
                qtyUnitName = productTask.getOriginalRequestQuantity() + productTask.getOriginalRequestProductUnitName();
            }
            // A name wider than the limit takes a line of its own, and its quantity goes
            // right-aligned on the next line. A narrower name shares one two-column row with its
            // quantity.
            if (StringUtil.getDisplayWidth(productName, printer) > nameWidthLimit) {
                m.add(productName + printer.newlineText);
                m.addAll(printUtil.alignRight(qtyUnitName));
            } else {
                m.addAll(printUtil.formatTwoColumns(productName, qtyUnitName));
            }
        }
        return m;
    }

    /**
     * The picker line appears only when RamStatic.cashierData has a logged-in cashier. The
     * document time is the one passed in, while the print time is read when this method runs.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> m = new ArrayList<>();
        m.addAll(printUtil.centerText("拣货任务单"));
        CashierData cashierData = RamStatic.cashierData;
        if (cashierData != null && cashierData.getLoginCashier()!=null) {
            m.add("分拣员:" + RamStatic.cashierData.getLoginCashier().getName() + printer.newlineText);
        }
        m.add("单据时间:" + printTime + printer.newlineText);
        m.add("打印时间:" + DateUtils2.getNowDateTime() + printer.newlineText);
        m.add(printUtil.solidLine());
        return m;
    }

    /**
     * printer and printUtil are assigned first because both builders read them.
     */
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(this.printer);
        ArrayList<String> m = new ArrayList<>();
        m.addAll(buildHeaderLines());
        m.addAll(buildProductLines());
        return m;
    }
}
