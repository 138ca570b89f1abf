/*
 * Prints a pet boarding agreement from a text template: the pet_protocol file under the root
 * directory, or the bundled asset of the same name when that file's text is empty. Placeholders
 * are filled from the appointment and the logged-in store user, bracket markers become printer
 * font codes, each line is wrapped by PrintLayout, and four newlines follow. It returns null when
 * no template text is found or when a date fails to parse.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import app.hang.CompressOptions;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.util.AssetUtil;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.StringUtil;
import app.common.RamStatic;
import app.display.AppLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：宠物寄养协议打印任务
 *
 */
public class PetProtocolPrintJob extends BasePrintJob {

    // 寄养预约数据
    private Appointment appointment;

    public PetProtocolPrintJob(Appointment appointment) {
        this.appointment = appointment;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        try {
            String path = CompressOptions.rootDir + "/pet_protocol";
            String protocolStr = CompressOptions.readFileText(path);
            // An empty or null file text falls back to the asset.
            if (TextUtils.isEmpty(protocolStr)) {
                protocolStr = AssetUtil.readAsset(ManagerApp.getContext(), "pet_protocol");
            }
            AppLogger.info("PetProtocolJob protocolStr before = " + protocolStr);

            // String.replace throws NullPointerException on a null replacement. The company,
            // customer name, phone, pet name, store phone, begin, end and created times must
            // therefore be non-null, while breed and remarks are defaulted to empty.
            if (StringUtil.hasText(protocolStr)) {
                // 店名
                protocolStr = protocolStr.replace("#{店名}", RamStatic.sdkUser.getCompany());
                // 会员姓名
                protocolStr = protocolStr.replace("#{会员姓名}", appointment.getCustomerName());
                // 电话
                protocolStr = protocolStr.replace("#{电话}", appointment.getCustomerTel());
                // 宠物名字
                protocolStr = protocolStr.replace("#{宠物名字}", appointment.getServiceObjectName());
                // 品种
                String petType = appointment.getServiceObjectTypeName();
                if (TextUtils.isEmpty(petType)) {
                    petType = "";
                }
                protocolStr = protocolStr.replace("#{品种}", petType);
                // 性别
                String petSex;
                // A sex code of 1 is male, 2 is female, and any other value is printed as unknown.
                int serviceObjectSex = appointment.getServiceObjectSex();
                if (serviceObjectSex == 1) {
                    petSex = "公";
                } else if (serviceObjectSex == 2) {
                    petSex = "母";
                } else {
                    petSex = "未知";
                }
                protocolStr = protocolStr.replace("#{性别}", petSex);
                // 乙方
                protocolStr = protocolStr.replace("#{乙方电话}", RamStatic.sdkUser.getTel());
                // 寄养开始时间
                protocolStr = protocolStr.replace("#{寄养开始时间}", appointment.getBeginDateTime());
                // 寄养结束时间
                protocolStr = protocolStr.replace("#{寄养结束时间}", appointment.getEndDateTime());
                // 共计几天，为0时取1天
                int costDays = DateUtils2.daysBetweenDateTimesCeil(appointment.getBeginDateTime(), appointment.getEndDateTime());
                // A day count of 0 is printed as 1.
                protocolStr = protocolStr.replace("#{共计几天}", costDays == 0 ? 1 + "" : costDays + "");
                // 备注
                String remarks = appointment.getRemarks();
                if (TextUtils.isEmpty(remarks)) {
                    remarks = "";
                }
                protocolStr = protocolStr.replace("#{备注}", remarks);

                // 结账时间
                protocolStr = protocolStr.replace("#{结账时间}", appointment.getCreatedDatetime());

                // [[ and ]] switch to small font and back to the default, and [% and %] switch to
                // double size and back to normal. These codes are substituted before the lines are
                // wrapped.
                protocolStr = protocolStr.replace("[[", printer.smallFontText);
                protocolStr = protocolStr.replace("]]", printer.defaultText);

                protocolStr = protocolStr.replace("[%", printer.doubleSizeText);
                protocolStr = protocolStr.replace("%]", printer.normalText);

                String[] protocolLines = protocolStr.split("\n");
                ArrayList<String> result = new ArrayList<>(protocolLines.length * 2);
                PrintLayout printLayout = new PrintLayout(printer);
                for (String line : protocolLines) {
                    result.addAll(printLayout.wrapText(line));
                }

                // Four trailing newlines feed the paper past the end of the text.
                result.add(printer.newlineText);
                result.add(printer.newlineText);
                result.add(printer.newlineText);
                result.add(printer.newlineText);

                return result;
            }
        } catch (ParseException e) {
            // A ParseException from the day calculation is only printed, and the method then
            // returns null.
            e.printStackTrace();
        }
        return null;
    }
}
