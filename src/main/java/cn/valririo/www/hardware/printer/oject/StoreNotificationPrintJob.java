/*
 * Prints a store notification: the title in double size, the message wrapped to the line width,
 * then a sign-off label and the store's company name in double size, followed by four newlines.
 * Each double-size line switches back to normal size before its newline.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.garravan.valririo.sync.entity.SyncNotification;
import app.display.AppLogger;
import app.common.RamStatic;

import java.util.ArrayList;
import java.util.List;

public class StoreNotificationPrintJob extends BasePrintJob {

    private SyncNotification notification;

    public StoreNotificationPrintJob(SyncNotification notification) {
        this.notification = notification;
        AppLogger.info("StoreNotificationJob new");
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        PrintLayout printLayout = new PrintLayout(printer);
        ArrayList<String> messageLines = printLayout.wrapText(notification.getMessage());
        // RamStatic.sdkUser must not be null when this runs.
        String company = RamStatic.sdkUser.getCompany();

        // The capacity covers the message lines plus 3 double-size lines and 4 feed lines.
        ArrayList<String> orderLines = new ArrayList<>(messageLines.size() + 3 + 4);
        orderLines.add(printer.doubleSizeText + this.notification.getTitle() + printer.normalText + printer.newlineText);
        orderLines.addAll(messageLines);
        orderLines.add(printer.doubleSizeText + getResourceString(R.string.store_notification_sign) + printer.normalText + printer.newlineText);
        orderLines.add(printer.doubleSizeText + company + printer.normalText + printer.newlineText);
        // 多打印几个换行，用来走纸
        orderLines.add(printer.newlineText);
        orderLines.add(printer.newlineText);
        orderLines.add(printer.newlineText);
        orderLines.add(printer.newlineText);
        return orderLines;
    }
}
