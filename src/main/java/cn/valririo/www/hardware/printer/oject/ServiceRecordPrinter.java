/*
 * Lists a customer's service record as print lines: a centred title, the current print time, the
 * next visit time and remark when present, the project title, and each service item that has
 * content.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.ServiceProject;
import cn.valririo.www.vo.ServiceProjectItem;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordPrinter extends BasePrintJob {
    private ServiceProject serviceProject;

    public ServiceRecordPrinter(ServiceProject serviceProject) {
        this.serviceProject = serviceProject;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);


        ArrayList<String> datas = new ArrayList<String>();

        //标题
        ArrayList<String> titles = printUtil.emphasizeCentered(getResourceString(R.string.customer_serve_record));
        datas.addAll(titles);


        //打印时间
        String timeStrLine = DateUtils2.getNowDateTime();
        datas.add(getResourceString(R.string.print_time) + ": " + timeStrLine + printer.newlineText);

        // A null next-visit time or remark drops the corresponding lines; an empty string still
        // prints them.
        String nextconsumptiontime = serviceProject.getNextconsumptiontime();
        String remark = serviceProject.getRemark();
        //下次回访时间
        if (nextconsumptiontime != null) {
            datas.add(getResourceString(R.string.time_of_next_return_visit) + ": " + nextconsumptiontime + printer.newlineText);
        }
        String title = serviceProject.getTitle();
        // Unlike the other entries, this label gets no newline text of its own; the title entry
        // that follows carries it.
        datas.add(getResourceString(R.string.nursing_project) + ": ");
        datas.add(title + printer.newlineText);
        if (remark != null) {
            // Here the label carries its own newline, so the remark text starts on the next line.
            datas.add(getResourceString(R.string.remark) + ": " + printer.newlineText);
            datas.add(remark + printer.newlineText);
        }

        List<ServiceProjectItem> items = serviceProject.getItems();
        if (ListUtils.isNotEmpty(items)) {
            for (ServiceProjectItem item : items) {
                // Items without service content are skipped, and each printed item's type name
                // appears as a heading line above its content.
                if (item.getServiceContent() != null) {
                    datas.add(item.getServiceProjectTypeName() + ":" + printer.newlineText);
                    datas.add(item.getServiceContent() + printer.newlineText);
                }
            }
        }
        return datas;
    }
}
