/*
 * Prints a queue ticket: the shop name in small font, the emphasized queue number, then optionally
 * the phone, the party size or queue length, the waiting count and the pick time, followed by the
 * shop phone, a welcome line, the remark and an optional QR code. Which lines appear depends on
 * AppSettings.shopType, where the branches here handle 1 and 4, and on the PosSettings show flags.
 * It sets the printer's line length from PaperWidthTable before creating the layout helper.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.hang.PosSettings;
import app.printer.BasePrinter;
import app.printer.PaperWidthTable;
import app.printer.PrintLayout;
import app.common.AppSettings;
import queuing.QueueInfo;

import java.util.ArrayList;
import java.util.List;

public class QueuePrintJob extends BasePrintJob {

    // 排队实体
    private QueueInfo queue;

    public QueuePrintJob(QueueInfo queue) {
        this.queue = queue;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // The paper width is applied before the PrintLayout is created and before any text is
        // centered.
        printer.setMaxLineLength(PaperWidthTable.getPaperWidth());
        printUtil = new PrintLayout(printer);
        ArrayList<String> m = new ArrayList<>();

        m.add(printer.smallFontText);

        m.addAll(printUtil.centerText(PosSettings.getShopName()));

        m.add(printer.defaultText);

        m.add(printUtil.solidLine());
        m.add(printer.newlineText);
        //排队号码
        m.addAll(printUtil.emphasizeCentered(queue.getPrefix() + queue.getNumber()));
        m.add(printer.newlineText);

        // 如果是训练营的打印===========
        if (AppSettings.shopType == 4) {
            // 项目名
            m.addAll(printUtil.centerText(queue.getProjectName()));
            m.add(printer.newlineText);

            m.add(printer.newlineText);

        }

        //顾客电话
        if (!TextUtils.isEmpty(queue.getTel())) {
            m.addAll(printUtil.centerText("顾客电话：" + queue.getTel()));
        }

        StringBuilder strBuilder = new StringBuilder();
        String shopName;
        // Type 1 shows the dining count. Type 4 shows aheadCount + 1, which counts this ticket
        // too, so 3 ahead prints 4. When the waiting flag is also on, a full-width comma joins
        // this part to the waiting text.
        if (PosSettings.isShowEatingNumber()) {
            if (AppSettings.shopType == 1) {
                // 就餐人数 - 餐厅
                strBuilder.append("就餐人数：");
                strBuilder.append(queue.getDiningCount());
                strBuilder.append("人");

                if (PosSettings.isShowWaitingNumber()) {
                    strBuilder.append("，");
                }
            }

            if (AppSettings.shopType == 4) {
                // 排队人数 - 训练营
                strBuilder.append("排队人数：");
                strBuilder.append(queue.getAheadCount() + 1);
                strBuilder.append("人");

                if (PosSettings.isShowWaitingNumber()) {
                    strBuilder.append("，");
                }
            }
        }

        // The waiting count uses tables for type 1 and people for type 4. Other shop types add
        // nothing here, and an empty builder is skipped below.
        if (PosSettings.isShowWaitingNumber()) {
            if (AppSettings.shopType == 1) {
                // 餐馆的排队
                strBuilder.append("还需等待");
                strBuilder.append(queue.getAheadCount());
                strBuilder.append("桌");
                strBuilder.append("客人");
            }

            if (AppSettings.shopType == 4) {
                // 训练营的排队
                strBuilder.append("还需等待");
                strBuilder.append(queue.getAheadCount());
                strBuilder.append("个");
                strBuilder.append("客人");
            }
        }

        if (strBuilder.length() > 0) {
            m.addAll(printUtil.centerText(strBuilder.toString()));
        }

        if (PosSettings.isShowPickTime()) {
            m.addAll(printUtil.centerText(queue.getDateTime()));
        }

        // The builder is cleared and reused for the shop phone line.
        strBuilder.delete(0, strBuilder.length());
        shopName = strBuilder.append("商家电话：").append(PosSettings.getShopTel()).toString();
        m.addAll(printUtil.centerText(shopName));

        m.add(printUtil.solidLine());

        // 如果是吃餐馆的打印===========
        if (AppSettings.shopType == 1) {
            // The restaurant welcome line is added as given, without centering.
            m.add("欢迎光临本店用餐，祝您用餐愉快！");
        }

        // 如果是训练营的打印===========
        if (AppSettings.shopType == 4) {
            m.addAll(printUtil.centerText("欢迎光临，祝您和宝宝玩的开心！"));
        }

        if (!TextUtils.isEmpty(PosSettings.getShopRemark())) {
            m.addAll(printUtil.centerText(PosSettings.getShopRemark()));
        }
        m.add(printer.newlineText);
        // The QR block needs the print flag, a non-empty URL and a customer phone. The URL is
        // emitted inside a #QRC{...} marker line.
        if (PosSettings.isPrintQrcode()
                && !TextUtils.isEmpty(AppSettings.qrCodeUrl)
                && !TextUtils.isEmpty(queue.getTel())) {
            m.add("#QRC{" + AppSettings.qrCodeUrl + "}");
            m.add(printer.newlineText);
            m.add("温馨提示，您可通过微信扫一扫查看排队进度");
            m.add(printer.newlineText);
        }

        m.add(printer.newlineText);

        return m;
    }
}
