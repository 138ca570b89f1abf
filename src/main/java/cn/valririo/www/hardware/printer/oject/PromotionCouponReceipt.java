/*
 * Builds the printable lines of a promotion coupon. The output is an emphasized, centered coupon
 * name and coupon label, then a solid rule, then a fixed template filled with the coupon's
 * merchant name, validity date, address and code, then a closing rule. validDate is printed
 * exactly as passed in.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销优惠券，打印用的对象
 */
public class PromotionCouponReceipt extends BasePrintJob {

    private AlliancePromotionCode promotionCode;

    private AlliancePromotionCoupon coupon;

    private String validDate;

    public PromotionCouponReceipt(AlliancePromotionCode promotionCode, AlliancePromotionCoupon coupon, String validDate) {
        this.promotionCode = promotionCode;
        this.coupon = coupon;
        this.validDate = validDate;
    }

    /**
     * Synchronized because each call overwrites the shared printer and printUtil fields before
     * using them.
     */
    @Override
    public synchronized List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        ArrayList<String> strs = new ArrayList<String>();

        strs.addAll(printUtil.emphasizeCentered(coupon.getName() + printer.newlineText));
        strs.addAll(printUtil.emphasizeCentered("优惠券" + printer.newlineText));
        strs.add(printUtil.solidLine());

        String text = "商家名称：#{商家名称}\r\n有效日期：#{有效日期}\r\n商家地址：#{商家地址}\r\n#{优惠券条码}\r\n优惠券码：#{优惠券码}\r\n如有任何问题请联系门店服务台\r\n优惠券使用规则：\r\n该券只能在有效期内购买商品时使用\r\n该券不可分次使用";
        // Carriage returns are stripped so the split on \n below yields one row per template line.
        // The fixed text appended after the printer newline ends up in the last split row.
        text = text.replace("#{商家名称}", coupon.getCompany()).replace("#{有效日期}", validDate).replace("#{商家地址}", coupon.getAddress()).replace("\r", "") + printer.newlineText + "GSKDL";
        // Only the first code in the list is printed, once between the fixed markers at the code
        // slot and once as plain text.
        String couponCode = promotionCode.getPromotionCouponCodeList().get(0);
        text = text.replace("#{优惠券条码}", "####ABCD" + couponCode + "DCBA####").replace("#{优惠券码}", couponCode);


        for (String row : text.split("\n")) {
            strs.add(row + printer.newlineText);
        }

        // Drops the last row added by the loop, which is the one ending with the text appended on
        // the template line above.
        strs.remove(strs.size() - 1);

        strs.add(printUtil.solidLine());

        return strs;
    }
}
