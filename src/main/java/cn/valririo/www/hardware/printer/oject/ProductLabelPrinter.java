package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import app.common.RamStatic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds the label lines for the products. Each label ends with a "finish" line.
 */
public class ProductLabelPrinter extends AbstractLabelPrinter {
    private List<Product> products;
    private BigDecimal specifiedQty;

    public void setSpecifiedQty(BigDecimal specifiedQty) {
        this.specifiedQty = specifiedQty;
    }
    private String extraText;
    private boolean[] displayFlags;

    /**
     * products must be non-empty, and its first element needs a non-null SdkProduct and qty. uid
     * and cnt come from that first product only. buildLines reads productSetting[0] to [10], so
     * the array needs at least 11 entries.
     */
    public ProductLabelPrinter(List<Product> products, boolean[] productSetting, String extraText) {
        this.products = products;
        this.displayFlags = productSetting;
        this.extraText = extraText;
        uid = products.get(0).getSdkProduct().getUid();
        cnt = products.get(0).getQty().intValue();
    }


    public List<String> buildLines(int printLineChar) {
        List<String> resultLines = new LinkedList<>();

        // The company header is built once and copied to the top of every label.
        List<String> temHead = new LinkedList<>();
        //打印店名
        String companyName;
        if (displayFlags[0]) {
            companyName = RamStatic.sdkUser == null ? "" : RamStatic.sdkUser.getCompany();
            if (companyName != null && !companyName.equals("")) {
                int companyLen = StringUtil.printWidth(companyName, printer);
                // A name wider than the line is split across lines. A shorter one is centred with
                // (printLineChar - width) / 2 leading spaces, e.g. 11 spaces for width 10 on a
                // 32-wide line.
                if (companyLen > printLineChar) {
                    List<String> com = printUtil.splitText(companyName, printLineChar);
                    temHead.addAll(com);
                } else {
                    int blank = (printLineChar - companyLen) / 2;

                    StringBuffer head = new StringBuffer(printLineChar);
                    for (int i = 0; i < blank; i++) {
                        head.append(" ");
                    }
                    head.append(companyName);
                    temHead.add(head.toString());
                }
            }
        }

        AppLogger.log("KKKKKKK");

        if (products != null && products.size() > 0) {
            AppLogger.log("KKKKKKK Products = " + products);

            int size = products.size();
            BigDecimal sellPrice;
            for (int k = 0; k < size; k++) {
                final Product product = products.get(k);
                final List<String> curProdLines = new LinkedList<>();
                String attribute1;
                String attribute2;
                String remark;
                SdkProduct sdkProduct = product.getSdkProduct();
                curProdLines.addAll(temHead);

                //商品名字
                if (displayFlags[1]) {
                    String name = getResourceString(R.string.table_receipt_name) + " " + sdkProduct.getName();
                    curProdLines.add(name);
                }

                //商品价格
                if (displayFlags[2]) {
                    String sellPriceStr = getResourceString(R.string.table_receipt_price) + " ";
                    sellPrice = sdkProduct.getSellPrice();
                    // The sell price must be non-null. It is rounded half-up to 2 places, so
                    // 12.345 prints as 12.35.
                    sellPriceStr = sellPriceStr + sellPrice.setScale(2, RoundingMode.HALF_UP);
                    curProdLines.add(sellPriceStr);
                }

                // 商品数量
                if (specifiedQty != null) {
                    String qtyStr = getResourceString(R.string.qty) + " ";
                    qtyStr = qtyStr + specifiedQty;
                    curProdLines.add(qtyStr);
                }

                //商品码
                if (displayFlags[3]) {
                    String barcode = getResourceString(R.string.barcode) + " ";
                    barcode += sdkProduct.getBarcode();
                    curProdLines.add(barcode);
                }

                //打印BR条码
                if (displayFlags[4]) {
                    // The barcode goes on its own line between "BR###" and "###".
                    String brBarcode = "BR###";
                    brBarcode += sdkProduct.getBarcode();
                    brBarcode += "###";
                    curProdLines.add(brBarcode);
                }

                //规格
                if (displayFlags[5]) {
                    attribute1 = sdkProduct.getAttribute1();
                    attribute2 = sdkProduct.getAttribute2();
                    // "y"/"n" in any case count as no value, so they are left out of the spec
                    // line.
                    if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
                        attribute1 = null;
                    }
                    if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n"))) {
                        attribute2 = null;
                    }
                    StringBuilder buffer = new StringBuilder(10);
                    if (!StringUtil.isEmpty(attribute1) || !StringUtil.isEmpty(attribute2)) {
                        boolean flag = false;
                        if (!StringUtil.isEmpty(attribute1)) {
                            buffer.append(attribute1);
                            flag = true;
                        }

                        if (!StringUtil.isEmpty(attribute2)) {
                            if (flag) {
                                buffer.append(",");
                            }
                            buffer.append(attribute2);
                        }
                    }

                    if (buffer.length() > 0) {
                        curProdLines.add(buffer.toString());
                    }
                }

                //单位
                if (displayFlags[6]) {
                    // For user state type 9, the product's own unit name prints as "1" + name.
                    // Otherwise, or when that name is null, the base unit's exchange quantity and
                    // name are printed, which needs getSyncProductUnit() to be non-null.
                    if (RamStatic.sdkUserState.saleMode == 9) {
                        String productUnitName = product.getProductUnitName();
                        if (productUnitName != null) {
                            String packStr = getResourceString(R.string.unit) + " 1" + productUnitName;
                            curProdLines.add(packStr);
                        } else {
                            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                            if (baseUnit != null) {
                                String packStr = getResourceString(R.string.unit) + " " + MoneyUtil.formatDecimal(baseUnit.getExchangeQuantity()) + baseUnit.getSyncProductUnit().getName();
                                curProdLines.add(packStr);
                            }
                        }
                    } else {
                        SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                        if (baseUnit != null) {
                            String packStr = getResourceString(R.string.unit) + " " + MoneyUtil.formatDecimal(baseUnit.getExchangeQuantity()) + baseUnit.getSyncProductUnit().getName();
                            curProdLines.add(packStr);
                        }
                    }
                }


                //时间
                if (displayFlags[7]) {
                    String timeStr = getResourceString(R.string.time_str) + " ";
                    curProdLines.add(timeStr + DateUtils2.getNowDateTime());
                }

                //保质期
                if (displayFlags[8]) {
                    int lifeTime = sdkProduct.getShelfLife();
                    if (lifeTime > 0) {
                        String lifeTimeStr = ManagerApp.getInstance().getString(R.string.shelf_life, lifeTime);
                        curProdLines.add(lifeTimeStr);
                    }
                }

                // 客户价格
                if (displayFlags[9]) {
                    BigDecimal customerPrice = sdkProduct.getCustomerPrice();
                    // compareTo ignores scale, so 0.00 is skipped as well as 0.
                    if (customerPrice != null && customerPrice.compareTo(BigDecimal.ZERO) != 0) {
                        String customerPriceStr = ManagerApp.getInstance().getString(R.string.customer_price) + " ";
                        curProdLines.add(customerPriceStr + MoneyUtil.formatDecimal(customerPrice));
                    }
                }

                //备注
                if (displayFlags[10]) {
                    remark = sdkProduct.getDescription();
                    String remarkStr = getResourceString(R.string.remark) + " ";
                    // An empty description prints the null_str text. The remark is split to fit
                    // the line width.
                    remarkStr += StringUtil.isEmpty(remark) ? getResourceString(R.string.null_str) : remark;
                    List<String> remarks = printUtil.splitText(remarkStr, printLineChar);
                    curProdLines.addAll(remarks);
                }

                if (StringUtil.isNotEmpty(extraText)) {
                    curProdLines.add(extraText);
                }
                curProdLines.add("finish");

                resultLines.addAll(curProdLines);

                // 未指定数量时按商品数量重复标签
                int cnt = 1;
                if (specifiedQty == null) {
                    if (product.getQty() != null) {
                        int q = product.getQty().intValue();
                        cnt = q - 1;
                    }

                    for (int i = 0; i < cnt; i++) {
                        List<String> bodyList = new LinkedList<>();
                        for (String body : curProdLines) {
                            bodyList.add(body);
                            if (bodyList.equals("finish")) {
                                break;
                            }
                        }
                        resultLines.addAll(bodyList);
                    }
                }
            }
        }

        return resultLines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        // printer and printUtil must be set before buildLines, which reads both. The line width
        // comes from maxLineLen.
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(buildLines(maxLineLen));
        return lines;
    }

}
