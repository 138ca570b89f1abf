/*
 * Prints one coupon receipt from the coupon's promotion template, or from a built-in template when
 * that is null, after a rule and an emphasized heading. The barcode and code placeholders are both
 * replaced with the coupon code, the barcode one wrapped in fixed markers, and each template line
 * becomes one printer line. A null coupon gives an empty list.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.garravan.valririo.checkout.vo.Coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：优惠券的小票打印任务
 *
 */
public class CouponPrintJob extends BasePrintJob {

    // 要打印的优惠券
    private Coupon coupon;

    public CouponPrintJob(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(this.printer);
        ArrayList<String> m = new ArrayList<>();
        if (coupon != null) {
            // 获取优惠券模板
            String formatStr = coupon.getPromotionCoupon().getCouponTemplate();
            if (formatStr == null) {
                formatStr = "--------------------------------\r\n" +
                        "请妥善保管、及时使用，遗失不补\r\n" +
                        "#{优惠券条码}\r\n" +
                        "优惠券码：#{优惠券码}\r\n" +
                        "如有任何问题请联系门店服务台\r\n" +
                        "优惠券使用规则：\r\n" +
                        "该券只能在有效期内购买商品时使用\r\n" +
                        "该券不可分次使用";
            }

            m.add(printUtil.solidLine());
            m.addAll(printUtil.emphasizeCentered(getResourceString(R.string.coupon)));

            String couponCode = coupon.getCode();
            // Carriage returns are stripped so that splitting on \n leaves no stray \r. A newline
            // and one extra marker line are added after the template; the list element built from
            // that last line is removed again after the loop.
            formatStr = formatStr.replace("\r", "") + printer.newlineText + "GSKDL";
            // 替换优惠券条码
            formatStr = formatStr.replace("#{优惠券条码}", "####ABCD" + couponCode + "DCBA####");
            // 替换优惠券码
            formatStr = formatStr.replace("#{优惠券码}", couponCode);

            // Each piece gets the printer's newline appended, so an empty template line still
            // feeds one line.
            for (String line : formatStr.split("\n")) {
                m.add(line + printer.newlineText);
            }

            // 移除最后的换行
            m.remove(m.size() - 1);
        }
        return m;
    }
}
