/*
 * Read-only view of an order to print: serial, web order number, table, products, hang orders,
 * action, printer and product text.
 */
package app.lanritro;

import java.util.List;

import app.print.PrintAction;

public interface PrintOrderInfo {
    String getSn();

    String getWebOrderNo();

    Long getTableUid();

    List<Long> getProductUids();

    List<Long> getHangOrderUids();

    PrintAction getPrintAction();

    Long getPrinterUid();

    String getProductDesc();
}
