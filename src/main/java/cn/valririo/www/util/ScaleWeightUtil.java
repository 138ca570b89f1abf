/*
 * Converts scale weights and prices between weight units, and turns scale barcodes into sale lines
 * and sale lines back into scale barcodes, for a point-of-sale app. getUnitFactor and
 * getDefaultUnitFactor map a unit name, or the unit chosen in AppSettings, to a factor string in
 * which g is 1 and kg is 1000. The convert methods multiply or divide by that factor and return
 * the input unchanged when no factor resolves. createScaleProduct reads a decoded barcode into a
 * Product according to its format pattern. buildScaleBarcode goes the other way, building a
 * seven-character code, weight or amount segments and a check digit. Every result depends on
 * global AppSettings and RamStatic values, so the same call can give different numbers under
 * different settings.
 */
package cn.valririo.www.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.common.AppSettings;
import app.common.RamStatic;
import app.display.AppLogger;
import cn.valririo.www.android_phone_pos.valririo.R;
import selling.SellingState;
import app.weborder.BarcodeUtil;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScaleWeightUtil {
    /**
     * Tolerance used in createScaleProduct: a manual discount is recorded only when the barcode
     * amount differs from sell price times quantity by more than this.
     */
    public static final BigDecimal minStep = new BigDecimal("0.1");

    /**
     * Holds the same 17 names that getUnitFactor matches, in a different order. It is a public
     * modifiable ArrayList rather than a fixed list.
     */
    public static List<String> weightUnitNames = new ArrayList<>(Arrays.asList("g", "克", "500g","斤", "50g", "两", "兩", "kg", "公斤", "千克", "磅",
            "lbs",  "pound", "pounds", "司馬斤", "司马斤", "安士"));

    /**
     * 获取默认单位
     */
    public static String getCurrentUnitName() {
        String unitName;
        // With auxiliary units on, a weightUnitIndex of 0 means follow defaultUnitCode, and any
        // other index is shifted down by one, so index 2 gives getUnitNameByIndex(1), the 斤
        // string. With them off, the kg string is returned whatever the index.
        if (AppSettings.auxUnitEnabled) {
            int weightUnitIndex = AppSettings.weightUnitIndex;
            if (weightUnitIndex == 0) {
                unitName = getUnitNameByIndex(AppSettings.defaultUnitCode);
            } else {
                unitName = getUnitNameByIndex(weightUnitIndex - 1);
            }
        } else {
            unitName = ManagerApp.getInstance().getString(R.string.text_scale_unit_kg_new);
        }
        return unitName;
    }

    /**
     * 获取公斤或斤
     */
    public static String getWeightUnitName(Integer weightUnit) {
        String unitName = null;
        // Only null and 1 give kg; every other code, including 0, gives 斤.
        if (weightUnit == null || weightUnit == 1) {
            unitName = "kg";
        } else {
            unitName = "斤";
        }
        return unitName;
    }

    public static String getUnitNameByIndex(int weightUnitIndex) {
        // Index 0, negatives and anything above 5 all fall to the kg string.
        switch (weightUnitIndex) {
            case 1:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_jin_new);
            case 2:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_pound_new);
            case 3:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_smj_new);
            case 4:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_liang_new);
            case 5:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_anshi_new);
            default:
                return ManagerApp.getInstance().getString(R.string.text_scale_unit_kg_new);
        }
    }

    /**
     * 考虑各地区的不同单位，将用户输入的数字按比率转换为对应单位
     *
     * @param qty 输入的数字
     * @return 转换后的数字
     */
    public static BigDecimal scaleByUnit(String unitName, BigDecimal qty) {
        // Converts one unit through the unitOffset path to get a ratio, already rounded to 3
        // decimals, and then scales qty by it. With a ratio of 0.5, a qty of 4 becomes 2.0.
        BigDecimal _qty = BigDecimal.ONE;
        BigDecimal converted = convertQtyByUnit(unitName, _qty, true);
        return qty.multiply(converted);
    }

    public static BigDecimal convertQtyToBase(String unitName, BigDecimal qty) {
        // Unlike scaleByUnit, this uses defaultUnitCode rather than unitOffset to pick the
        // multiplier.
        return convertQtyByUnit(unitName, qty, false);
    }

    public static BigDecimal convertQtyByUnit(String unitName, BigDecimal qty, boolean extraProcess) {
        String factor;
        // A null or empty unit name uses the unit chosen in settings; getDefaultUnitFactor may
        // return null there.
        if (!TextUtils.isEmpty(unitName)) {
            factor = getUnitFactor(unitName);
        } else {
            factor = getDefaultUnitFactor();
        }

        BigDecimal converted = qty;
        // With no factor, the conversion is skipped, and qty passes through except for the uepay
        // rounding below.
        if (!TextUtils.isEmpty(factor)) {
            // Despite its name, this is the legacy rounding-mode argument to divide: 1 is
            // ROUND_DOWN for uepay, and 4 is ROUND_HALF_UP otherwise.
            int scale = AppSettings.appName.equals("uepay") ? 1 : 4;

            // extraProcess 为 true 时按单位偏移取单位，否则取默认单位
            int unitCode;
            if (extraProcess) {
                int unitOffset = AppSettings.unitOffset;
                // A unitOffset of 0 or less gives -1, so none of the three branches below runs and
                // qty is not scaled. An offset of 2 gives unitCode 1 and the FACTOR_1 branch.
                unitCode = unitOffset > 0 ? unitOffset - 1 : -1;
            }else {
                unitCode = AppSettings.defaultUnitCode;
            }

            // Each branch multiplies by a MoneyUtil constant and divides by the factor, keeping 3
            // decimals. A unitCode above 2 also leaves qty unscaled.
            if (unitCode == 0) {
                converted = qty.multiply(MoneyUtil.ONE).divide(new BigDecimal(factor), 3, scale);
            } else if (unitCode == 1) {
                converted = qty.multiply(MoneyUtil.FACTOR_1).divide(new BigDecimal(factor), 3, scale);
            } else if (unitCode == 2) {
                converted = qty.multiply(MoneyUtil.FACTOR_2).divide(new BigDecimal(factor), 3, scale);
            }
        }

        // Under uepay, the result is further truncated to the unit's own precision; an empty
        // unitName leaves it as is.
        return AppSettings.appName.equals("uepay") ? roundToUnitPrecision(unitName, converted) : converted;
    }

    /**
     * 将数字从原单位换算为当前单位
     *
     * @param qty 输入的数字
     * @return 换算后的数字
     */
    public static BigDecimal convertBetweenUnits(@Nullable String originalUnit, String currentUnit, BigDecimal qty) {
        String factor;
        // With no target unit there is nothing to convert to, so qty is returned as given.
        if (TextUtils.isEmpty(currentUnit)) {
            return qty;
        } else {
            factor = getUnitFactor(currentUnit);
        }

        if (!TextUtils.isEmpty(originalUnit)) {
            // The originalUnit parameter is reused to hold the source factor. An empty source
            // falls back to the unit chosen in settings.
            originalUnit = getUnitFactor(originalUnit);
        } else {
            originalUnit = getDefaultUnitFactor();
        }

        if (TextUtils.isEmpty(originalUnit) || TextUtils.isEmpty(factor)) {
            return qty;
        }

        // Computes qty × source factor ÷ target factor, rounded half up to 3 decimals. For
        // example, 2 kg to 斤 outside traditional Chinese is 2 × 1000 ÷ 500 = 4.000.
        return qty.multiply(new BigDecimal(originalUnit)).divide(new BigDecimal(factor), 3, 4);
    }

    private static String getUnitFactor(String currentUnit) {
        String factor;
        // Lowercasing lets "KG" or "LBS" match. Any unrecognised name takes the settings factor
        // instead of failing, so a misspelt unit silently converts as the default unit.
        switch (currentUnit.toLowerCase()) {
            case "kg":
            case "公斤":
            case "千克":
                factor = "1000";
                break;
            case "斤":
                // In a traditional Chinese locale 斤 is 600. Otherwise there is no break, so
                // control falls into the 500g case and 斤 gets 500.
                if (RamStatic.isTraditionalChinese()) {
                    factor = "600";
                    break;
                }
            case "500g":
                factor = "500";
                break;
            case "50g":
                factor = "50";
                break;
            case "两" :
            case "兩" :
                // The zhejiangFlag setting alone switches the 两 factor between the two values.
                if (RamStatic.zhejiangFlag){
                    factor = "37.8";
                } else {
                    factor = "50";
                }
                break;
            case "g":
            case "克":
                factor = "1";
                break;
            case "磅":
            case "lbs":
            case "pounds":
            case "pound":
                factor = "453.59237";
                break;
            case "司马斤":
            case "司馬斤":
                factor = "604.8";
                break;
            case "安士":
                factor = "28.3";
                break;
            default:
                factor = getDefaultUnitFactor();
                break;
        }
        return factor;
    }

    private static String getDefaultUnitFactor() {
        String factor;
        // weightUnitIndex n here lines up with getUnitNameByIndex(n - 1) in getCurrentUnitName: 4
        // is 司马斤 at 604.8 and 6 is 安士 at 28.3. Index 0 defers to defaultUnitCode 0 to 2. Any
        // unmatched value yields null, which callers treat as "do not convert".
        switch (AppSettings.weightUnitIndex) {
            case 0: {
                switch (AppSettings.defaultUnitCode) {
                    case 0:
                        factor = "1000";
                        break;
                    case 1:
                        factor = "500";
                        break;
                    case 2:
                        factor = "453.59237";
                        break;
                    default:
                        factor = null;
                        break;
                }
                break;
            }
            case 1:
                factor = "1000";
                break;
            case 2:
                factor = "500";
                break;
            case 3:
                factor = "453.59237";
                break;
            case 4:
                factor = "604.8";
                break;
            case 5:
                factor = "37.8";
                break;
            case 6:
                factor = "28.3";
                break;
            default:
                factor = null;
                break;
        }

        return factor;
    }

    /**
     * 将原始数字按单位比率换算，保留六位小数
     */
     public static BigDecimal convertToBaseQty(@Nullable String unit, BigDecimal qty) {
        String factor;
        if (!TextUtils.isEmpty(unit)) {
            factor = getUnitFactor(unit);
        } else {
            factor = getDefaultUnitFactor();
        }
        if (null == factor || TextUtils.isEmpty(factor)) {
            return qty;
        }

        // Multiplies by the unit factor and divides by AppSettings.scaleFactor, so the result's
        // meaning depends on that setting as well as on the unit.
        return qty.multiply(MoneyUtil.parseDecimal(factor)).divide(AppSettings.scaleFactor, 6, BigDecimal.ROUND_HALF_UP);
    }

    public static BigDecimal convertWithUnitPrice(@Nullable String unitName, BigDecimal qty){
        // Passes AppSettings.scaleFactor as the multiplier, so the result is qty × scaleFactor ÷
        // unit factor.
        return convertWeightToAmount(unitName, qty, AppSettings.scaleFactor);
    }

     private static BigDecimal convertWeightToAmount(@Nullable String unit, BigDecimal qty, BigDecimal price) {
        String factor;
        if (!TextUtils.isEmpty(unit)) {
            factor = getUnitFactor(unit);
        } else {
            factor = getDefaultUnitFactor();
        }
        BigDecimal amount = qty;
        if (!TextUtils.isEmpty(factor)) {
            int scale = AppSettings.appName.equals("uepay") ? 1 : 4;
            // Computes qty × price ÷ factor to 3 decimals, truncated under uepay and rounded half
            // up otherwise.
            amount = amount.multiply(price).divide(new BigDecimal(factor), 3, scale);
        }
        return AppSettings.appName.equals("uepay") ? roundToUnitPrecision(unit, amount) : amount;
    }

    /**
     * 左填充0至5位，超过5位时取末5位
     *
     * @param amount 原始字符
     * @return 处理后的字符
     */
    private static String toFiveDigits(String amount) {
        // Pads "42" to "00042". Longer input keeps its last five characters, so "1234567" becomes
        // "34567".
        if (amount.length() < 5) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 5 - amount.length(); i++) {
                sb.append('0');
            }
            sb.append(amount);
            return sb.toString();
        }
        return amount.substring(amount.length() - 5);
    }

    /**
     * 奇数位*3+偶数位
     */
    public static int calcCheckDigit(StringBuilder sb) {
        int ji = 0;
        int ou = 0;

        // Characters at even zero-based positions (first, third, …) add to ji, which is weighted 3
        // below, and the rest add to ou. Every character must be a digit.
        for (int i = 0; i < sb.length(); i++) {
            if (i % 2 == 0) {
                ji += sb.charAt(i) - '0';
            } else {
                ou += sb.charAt(i) - '0';
            }
        }
        // The outer % 10 turns a check value of 10 into 0. For "12", ji is 1 and ou is 2; 3 + 2 =
        // 5, so the result is 5.
        int result = (10 - (ji * 3 + ou) % 10) % 10;

        return result;
    }


    /**
     * 计算Product数量
     */
    public static BigDecimal calcProductQty(Product product, BigDecimal value) {
        // First brings the stored quantity into base terms using the product's own unit name.
        BigDecimal value_ = ScaleWeightUtil.convertToBaseQty(product.getProductUnitName(), product.getQty());

        if (product.getSdkProduct() != null && product.getSdkProduct().isCounting()) {
            value_ = ScaleWeightUtil.formatCountingQty(value_, value);
        } else {
            // value is the accuracy multiplier chosen in buildScaleBarcode, so weighed quantities
            // are scaled before being written into the barcode.
            value_ = value_.multiply(value);
        }

        return value_;
    }

    public static BigDecimal formatCountingQty(BigDecimal qty, BigDecimal value) {
        // Only the piece format "01000" scales a counted quantity by value; otherwise the count is
        // used as is.
        if (AppSettings.pieceFormat != null && StringUtil.isNotEmpty(AppSettings.pieceFormat.getPieceFormat())
                && "01000".equalsIgnoreCase(AppSettings.pieceFormat.getPieceFormat())) {
            qty = qty.multiply(value);
        }
        String formattedNumber = qty.toString();

        // Keeps the leftmost five characters, so "123456" reads back as 12345, and "1.5000" keeps
        // its point as "1.500". Left zero padding reads back as the same number, so only
        // truncation changes the value.
        if (formattedNumber.length() > 5) {
            // 截断为五位
            formattedNumber = formattedNumber.substring(0, 5);
        } else {
            // 左边填充零到五位
            while (formattedNumber.length() < 5) {
                formattedNumber = "0" + formattedNumber;
            }
        }
        AppLogger.log("tlw---->formattedNumber = " + formattedNumber);
        return new BigDecimal(formattedNumber);
    }

    /**
     * 按电子秤数量设置商品数量与金额
     */
    public static Product applyScaleWeight(Product product, BigDecimal price) {
        String unitName = null;
        long uid = 0;
        // The base unit is looked up only when auxiliary units are on or the user type is 10;
        // otherwise the unit name stays null and the uid stays 0.
        if (AppSettings.auxUnitEnabled || RamStatic.sdkUserState.userType == 10) {
            SdkProductUnit baseUnit = product.getSdkProduct().getBaseUnit();
            if (baseUnit != null && baseUnit.getSyncProductUnit() != null
                    && StringUtil.isNotEmpty(baseUnit.getSyncProductUnit().getName())) {
                unitName = baseUnit.getSyncProductUnit().getName();
                uid = baseUnit.getSyncProductUnit().getUid();
            }
            // When no base unit name is found, unitName is still null here, and the conversion
            // uses the unit chosen in settings.
            price = convertQtyToBase(unitName, price);
        }

        // The value passed as price is stored as the quantity, and the line amount is the sell
        // price times that quantity.
        product.setQty(price);
        product.setAmount(product.getSdkProduct().getSellPrice().multiply(price));
        product.setScaleWeighing(false);
        product.setDisableMergeAndSplit(1);
        product.setProductUnitName(unitName);
        product.setProductUnitUid(uid);

        return product;
    }

    /**
     * 按单位精度截取数量
     */
    public static BigDecimal roundToUnitPrecision(@Nullable String unit, BigDecimal price) {
        if (StringUtil.isNotEmpty(unit)) {
            if (unit.equals("司馬斤") || unit.equals("司马斤")) {
                // intValue truncates toward zero, so the split gives an integer part and a
                // fractional remainder. The remainder is cut to one decimal in OUNCE_RATIO steps
                // and converted back at 4 decimals.
                BigDecimal a = new BigDecimal(price.intValue());
                BigDecimal b = price.subtract(a);
                b = b.multiply(MoneyUtil.OUNCE_RATIO).setScale(1, BigDecimal.ROUND_DOWN).divide(MoneyUtil.OUNCE_RATIO, 4, 4);
                price = a.add(b);
            } else if (unit.equals("磅")) {
                BigDecimal a = new BigDecimal(price.intValue());
                BigDecimal b = price.subtract(a);
                b = b.multiply(MoneyUtil.OUNCE_RATIO).setScale(2, BigDecimal.ROUND_DOWN).divide(MoneyUtil.OUNCE_RATIO, 4, 4);
                price = a.add(b);
            } else if (unit.equals("两") || unit.equals("兩")) {
                // 两 is truncated to one decimal, so 1.27 becomes 1.2.
                price = price.setScale(1, BigDecimal.ROUND_DOWN);
            }
        }
        return price;
    }

    public static String formatWeightText(String unitName, BigDecimal price) {
        String result;
        // For 司马斤 and 磅, the text is the integer part, a dot, and then the fractional part times
        // 16, truncated. For example, 2.5 司马斤 gives 2, then 0.5 × 16 = 8.0, so "2.8.0". Other
        // units use plain formatting.
        if (StringUtil.isNotEmpty(unitName)) {
            StringBuffer sb = new StringBuffer(16);
            if (unitName.equals("司馬斤") || unitName.equals("司马斤")) {
                BigDecimal a = new BigDecimal(price.intValue());
                BigDecimal b = price.subtract(a);
                b = b.multiply(new BigDecimal(16)).setScale(1, BigDecimal.ROUND_DOWN);
                result = sb.append(a.intValue()).append('.').append(b).toString();
            } else if (unitName.equals("磅")) {
                BigDecimal a = new BigDecimal(price.intValue());
                BigDecimal b = price.subtract(a);
                b = b.multiply(new BigDecimal(16)).setScale(2, BigDecimal.ROUND_DOWN);
                result = sb.append(a.intValue()).append('.').append(b).toString();
            } else if (unitName.equals("两") || unitName.equals("兩")) {
                price = price.setScale(1, BigDecimal.ROUND_DOWN);
                result = MoneyUtil.formatPlain(price);
            } else {
                result = MoneyUtil.formatPlain(price);
            }
        } else {
            result = MoneyUtil.formatPlain(price);
        }
        return result;
    }

    public static String[] getAvailableFormats() {
        // The first entry is the localised "none" choice, which buildScaleBarcode treats as "emit
        // the bare product barcode". In the patterns, each E block is filled with the amount, N
        // with weight or quantity, P with the price, and C with a check digit.
        if (FeatureSwitch.isEnabled()) {
            return new String[]{ManagerApp.getInstance().getString(R.string.null_str), "FFWWWWWEEEEEC",
                    "FFWWWWWNNNNNC", "FFWWWWWNNNNNEEEEEC", "FFWWWWWEEEEENNNNNC", "FFWWWWWNNNNNPPPPPC", "FFWWWWWNNN.NNEEEE.EC"};
        } else if (RamStatic.isTraditionalChinese()) {
            return new String[]{ManagerApp.getInstance().getString(R.string.null_str), "FFWWWWWEEEEEC",
                    "FFWWWWWNNNNNC", "FFWWWWWNNNNNEEEEEC", "FFWWWWWEEEEENNNNNC",  "FFWWWWWEEEE.EC", "FFWWWWWEEEEEC.TW"};
        } else {
            return new String[]{ManagerApp.getInstance().getString(R.string.null_str), "FFWWWWWEEEEEC",
                    "FFWWWWWNNNNNC", "FFWWWWWNNNNNEEEEEC", "FFWWWWWEEEEENNNNNC", "FFWWWWWEEEE.EC", "FFWWWWWEEEE.ENNNNNC"};
        }
    }


    public static Product createScaleProduct(ScaleBarcodeSearchResult scaleBarcodeSearchResult, SdkProduct sdkProduct) {
        BigDecimal amount = scaleBarcodeSearchResult.getScaleBarcodeAmount();
        BigDecimal qty = scaleBarcodeSearchResult.getScaleBarcodeQty();
        String format = scaleBarcodeSearchResult.getScaleBarcodeType();

        // A barcode with neither amount nor quantity becomes a plain line for one unit.
        if (amount == null && qty == null) {
              return new Product(sdkProduct, BigDecimal.ONE);
        }

        Product mainProduct = null;
        BigDecimal price = sdkProduct.getSellPrice();
        if (qty != null) {
            if (sdkProduct.isCounting()) {
                //判断计件格式
                if (AppSettings.pieceFormat != null && StringUtil.isNotEmpty(AppSettings.pieceFormat.getPieceFormat())
                        && "01000".equalsIgnoreCase(AppSettings.pieceFormat.getPieceFormat())) {
                    if (qty.compareTo(MoneyUtil.ONE) > 0) {
                        qty = qty.divide(MoneyUtil.ONE);
                    }
                } else {
                    BigDecimal originalQty = qty.multiply(MoneyUtil.ONE);
                    if (originalQty.compareTo(MoneyUtil.ONE) < 0) {
                        qty = originalQty;
                    }
                }
            } else {
                // Weighed goods are converted only when auxiliary units are on, using the
                // product's base unit name if it has one.
                if (AppSettings.auxUnitEnabled) {
                    String unitName = null;
                    SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                    if (baseUnit != null && baseUnit.getSyncProductUnit() != null
                            && StringUtil.isNotEmpty(baseUnit.getSyncProductUnit().getName())) {
                        unitName = baseUnit.getSyncProductUnit().getName();
                    }
                    // The raw code is parsed again only to tell a weight code from a non-discount
                    // code. Any other parse result leaves qty untouched.
                    BarcodeUtil.QrCodeResult qrCodeResult = BarcodeUtil.parse(scaleBarcodeSearchResult.getCode());
                    if (qrCodeResult.getType() == BarcodeUtil.QrCodeType.SUCCESS && qrCodeResult.getSubType() == BarcodeUtil.QrCodeSubType.WEIGHT) {
                        qty = convertWeightToAmount(unitName, qty, MoneyUtil.ONE);
                    } else if (qrCodeResult.getType() == BarcodeUtil.QrCodeType.NOT_DISCOUNT_QR) {
                        qty = convertWithUnitPrice(unitName, qty);
                    }
                }
            }
        }

        if (format == null) {
            // A barcode without its own type takes the default scale format from settings.
            format = AppSettings.defaultScaleType;
        }

        switch (format) {
            case "FFWWWWWNNNNNC": {
                mainProduct = new Product(sdkProduct, qty);
                break;
            }
            case "FFWWWWWNNNNNEEEEEC": {
                // A sell price of zero or less returns null; callers must handle null as "cannot
                // build this line".
                if (price.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }

                mainProduct = new Product(sdkProduct, qty);
                BigDecimal amount2 = sdkProduct.getSellPrice().multiply(qty);
                // For example, with a price of 10, a qty of 2 and a barcode amount of 18, the gap
                // of 2 exceeds minStep, so the discount is 18 ÷ 20 × 100 = 90.
                if (amount.subtract(amount2).abs().compareTo(minStep) > 0) {
                    BigDecimal manualDiscount = amount.divide(sdkProduct.getSellPrice().multiply(qty), 10, BigDecimal.ROUND_HALF_UP)
                            .multiply(new BigDecimal(100));
                    mainProduct.setManualDiscount(manualDiscount);
                }
                break;
            }
            case "FFWWWWWEEEEENNNNNC":
            case "FFWWWWWNNN.NNEEEE.EC":
            case "FFWWWWWEEEE.ENNNNNC": {
                if (price.compareTo(BigDecimal.ZERO) <= 0) {
                    return null;
                }

                mainProduct = new Product(sdkProduct, qty);
                BigDecimal amount2 = sdkProduct.getSellPrice().multiply(qty);
                if (amount.subtract(amount2).abs().compareTo(minStep) > 0) {
                    BigDecimal manualDiscount = amount.divide(sdkProduct.getSellPrice().multiply(qty), 10, BigDecimal.ROUND_HALF_UP)
                            .multiply(new BigDecimal(100));
                    mainProduct.setManualDiscount(manualDiscount);
                }
                break;
            }
            case "FFWWWWWNNNNNPPPPPC": {
                if (scaleBarcodeSearchResult.getScaleBarcodePrice() != null) {
                    // This overwrites the sell price on the SdkProduct passed in, so the caller's
                    // object changes too. The check above used the price read before this line.
                    sdkProduct.setSellPrice(scaleBarcodeSearchResult.getScaleBarcodePrice());
                } else {
                    return null;
                }
                mainProduct = new Product(sdkProduct, qty);
                break;
            }
            case "FFWWWWWEEEE.EC":
            case "FFWWWWWEEEEEC": {
                if (price.compareTo(BigDecimal.ZERO) > 0) {
                    if (sdkProduct.isCounting()) {
                        // For counted goods, amount ÷ price must be a whole, non-negative number.
                        // For example, 25 ÷ 10 = 2.5 fails, and null is returned.
                        BigDecimal lastQty = amount.divide(price, 5, BigDecimal.ROUND_HALF_UP);
                        if (lastQty.intValue() != lastQty.doubleValue() || lastQty.compareTo(BigDecimal.ZERO) < 0) {
                            return null;
                        }
                    }

                    // The quantity is derived from the amount as amount ÷ price, to 5 decimals;
                    // any qty from the barcode is ignored.
                    mainProduct = new Product(sdkProduct, amount.divide(price, 5, BigDecimal.ROUND_HALF_UP));
                } else {
                    return null;
                }
                break;
            }
            case "FFWWWWWEEEEEC.TW": {
                // Applies the same amount-only logic as the two formats above, under its own
                // pattern name.
                if (price.compareTo(BigDecimal.ZERO) > 0) {
                    if (sdkProduct.isCounting()) {
                        BigDecimal lastQty = amount.divide(price, 5, BigDecimal.ROUND_HALF_UP);
                        if (lastQty.intValue() != lastQty.doubleValue() || lastQty.compareTo(BigDecimal.ZERO) < 0) {
                            return null;
                        }
                    }

                    mainProduct = new Product(sdkProduct, amount.divide(price, 5, BigDecimal.ROUND_HALF_UP));
                } else {
                    return null;
                }
                break;
            }
        }

        // Every product built here is marked as scale-weighed, keeps its source code and has
        // merging and splitting disabled with flag 1.
        mainProduct.setScaleWeighing(true);
        mainProduct.setScaleBarCode(scaleBarcodeSearchResult.getCode());
        mainProduct.setDisableMergeAndSplit(1);

        return mainProduct;
    }


    public static BigDecimal getAmountByFormat(Product product, String s) {
        // In amount-only formats, the original amount is used, replaced by the modified total when
        // the feature switch is on and a total is set. It is then rounded to the amount scale.
        if ("FFWWWWWEEEE.EC".equals(s) || "FFWWWWWEEEEEC".equals(s)
                || "FFWWWWWEEEEEC.TW".equals(s)) {
            BigDecimal amount = product.getOriginalAmount();
            if (FeatureSwitch.isEnabled()) {
                if (product.getModifiedTotalAmount() != null) {
                    amount = product.getModifiedTotalAmount();
                }
            }
            amount = SellingState.scaleAmount(AppSettings.amountScale, amount);

            return amount;
        } else {
            return getWeighingPrintAmount(product);
        }
    }

    public static BigDecimal getWeighingPrintAmount(Product product) {
        //使用电子秤的价格
        if (product.getWeighingPrintPrice() != null) {
            // A print price already supplied by the scale takes precedence over any computed
            // amount.
            return product.getWeighingPrintPrice().getSubtotal();
        }

        BigDecimal amount = SellingState.scaleAmount(AppSettings.amountScale, product.getOriginalAmount());
        if (FeatureSwitch.isEnabled()) {
            if (product.getModifiedTotalAmount() != null) {
                return SellingState.scaleAmount(AppSettings.amountScale, product.getModifiedTotalAmount());
            } else {
                BigDecimal specialPrice = product.getSpecialPrice(true);
                if (specialPrice != null) {
                    BigDecimal qty = product.getQty();
                    SdkProduct sdkProduct = product.getSdkProduct();
                    // A special price is per default unit, so for weighed goods with a unit
                    // offset, qty is first converted from the base unit to the default unit before
                    // multiplying.
                    if (sdkProduct.isWeighting() && AppSettings.unitOffset > 0) {
                        qty = ScaleWeightUtil.convertBetweenUnits(sdkProduct.getBaseUnitName(), AppSettings.defaultUnitName, qty);
                    }
                    amount = specialPrice.multiply(qty);
                    amount = SellingState.scaleAmount(AppSettings.amountScale, amount);
                }
            }
        }
        return amount;
    }

    /**
     * 生成电子秤条码
     */
    public static String buildScaleBarcode(Product product, String format1) {
        StringBuilder sb = new StringBuilder(18);
        String code = product.getSdkProduct().getBarcode();

        // A null barcode is treated as empty, so the code segment below becomes seven zeros.
        if (null == code) {
            code = "";
        }

        //代码
        if (StringUtil.isNotEmpty(format1) && !ManagerApp.getInstance().getString(R.string.null_str).equals(format1)) {
            // Forces the code to seven characters: "123" becomes "0000123", and "123456789" keeps
            // its last seven, "3456789".
            if (code.length() == 7) {
                sb.append(code);
            } else if (code.length() < 7) {
                for (int i = 0; i < 7 - code.length(); i++) {
                    sb.append('0');
                }

                sb.append(code);
            } else {
                sb.append(code.substring(code.length() - 7));
            }

            if (StringUtil.isNotEmpty(AppSettings.barcodePrefix)) {
                // The first two characters are replaced by the whole prefix. A prefix of another
                // length changes the total length, and with it which check digit method is used
                // below.
                sb.replace(0, 2, AppSettings.barcodePrefix);
            }

            BigDecimal amountAccuracy = MoneyUtil.MIN_STEP;
            if (AppSettings.barcodeDataFormat != null) {
                // An amountAccuracy setting of 1 switches the amount multiplier from MIN_STEP to
                // WHOLE.
                if (AppSettings.barcodeDataFormat.getCurrentBarcodeDataFormat().getAmountAccuracy() == 1) {
                    amountAccuracy = MoneyUtil.WHOLE;
                }
            }

            BigDecimal weightAccuracy = MoneyUtil.ONE;
            if (AppSettings.barcodeDataFormat != null) {

                // A weightAccuracy setting of 1 gives WHOLE, 2 gives MIN_STEP, and anything else
                // keeps ONE. Counted goods are reset to ONE after this.
                if (AppSettings.barcodeDataFormat.getCurrentBarcodeDataFormat().getWeightAccuracy() == 1) {
                    weightAccuracy = MoneyUtil.WHOLE;
                } else if (AppSettings.barcodeDataFormat.getCurrentBarcodeDataFormat().getWeightAccuracy() == 2) {
                    weightAccuracy = MoneyUtil.MIN_STEP;
                }

                if (product.getSdkProduct().isCounting()) {
                    weightAccuracy = MoneyUtil.ONE;
                }
            }


            BigDecimal amount = BigDecimal.ZERO;
            // Formats without an E segment never read the amount, so it stays zero.
            if (format1.contains("E")) {
                amount = getAmountByFormat(product, format1);
            }

            if ("FFWWWWWEEEEEC".equals(format1)) { //付款金额
                appendPaddedAmount(amount.multiply(amountAccuracy), sb);
            } else if ("FFWWWWWEEEE.EC".equals(format1)) { //付款金额
                appendPaddedAmount(amount.multiply(MoneyUtil.WHOLE), sb);
            } else if ("FFWWWWWEEEEEC.TW".equals(format1)) { //付款金额
                // The TW amount-only format writes the amount without any accuracy multiplier.
                appendPaddedAmount(amount, sb);
            } else if ("FFWWWWWNNNNNC".equals(format1)) { //重量或数量
                appendPaddedAmount(calcProductQty(product, weightAccuracy), sb);
            } else if ("FFWWWWWNNNNNEEEEEC".equals(format1)) { //重量+付款金额
                appendPaddedAmount(calcProductQty(product, weightAccuracy), sb);
                appendPaddedAmount(amount.multiply(amountAccuracy), sb);
            } else if ("FFWWWWWEEEEENNNNNC".equals(format1)) { //付款金额+重量
                appendPaddedAmount(amount.multiply(amountAccuracy), sb);
                appendPaddedAmount(calcProductQty(product, weightAccuracy), sb);
            } else if ("FFWWWWWEEEE.ENNNNNC".equals(format1)) { //付款金额+重量
                appendPaddedAmount(amount.multiply(MoneyUtil.WHOLE), sb);
                // This format ignores the accuracy settings and uses fixed multipliers: WHOLE for
                // the amount and ONE for the weight.
                appendPaddedAmount(calcProductQty(product, MoneyUtil.ONE), sb);
            } else if ("FFWWWWWNNNNNPPPPPC".equals(format1)) { //重量+价格
                appendPaddedAmount(calcProductQty(product, weightAccuracy), sb);
                // The P segment is the sell price scaled by MIN_STEP, not a value read from the
                // product line.
                appendPaddedAmount(product.getSdkProduct().getSellPrice().multiply(MoneyUtil.MIN_STEP), sb);
            } else if ("FFWWWWWNNN.NNEEEE.EC".equals(format1)) { //重量+付款金额
                // Here the fields are written with explicit decimals: counted goods go through
                // formatCountingQty, while weights keep 2 truncated decimals and the amount 1.
                // Each is written as five digits with the point removed.
                if (product.getSdkProduct().isCounting()) {
                    appendPaddedAmount(ScaleWeightUtil.formatCountingQty(product.getQty(), MoneyUtil.ONE), sb);
                } else {
                    appendScaled(ScaleWeightUtil.convertToBaseQty(product.getProductUnitName(), product.getQty()), 2, RoundingMode.DOWN, sb);
                }

                appendScaled(amount, 1, RoundingMode.DOWN, sb);
            }

            String tmp = sb.toString();
            int chkCode;

            // Exactly 12 characters, for example a seven-character code plus one five-digit
            // segment, take the EAN-13 weighting. Any other length uses calcCheckDigit, which
            // weights the positions the other way round.
            if (tmp.length() == 12) {
                chkCode = ScaleWeightUtil.calcEan13CheckDigit(tmp);
            } else {
                chkCode = ScaleWeightUtil.calcCheckDigit(sb);
            }
            sb.append(chkCode);

        } else {
            // With no format or the "none" choice, the product barcode is returned as is, with no
            // check digit.
            sb.append(code);
        }

        return sb.toString();
    }

    private static void appendPaddedAmount(BigDecimal value, StringBuilder sb) {
        // Left pads the formatted value to five characters. Unlike toFiveDigits, a longer value is
        // appended whole, which lengthens the barcode.
        String plainNumber = MoneyUtil.formatAmount(value, "0", 0);

        if (plainNumber.length() < 5) {
            for (int i = 0; i < 5 - plainNumber.length(); i++) {
                sb.append('0');
            }
        }
        sb.append(plainNumber);
    }

    private static void appendScaled(BigDecimal value, int scale, RoundingMode roundingMode, StringBuilder sb) {
        BigDecimal scaledValue = value.setScale(scale, roundingMode);

        String scaledString = scaledValue.toPlainString();
        // Removing the point turns 1.234 at scale 2 with DOWN into "1.23", then "123", padded to
        // "00123".
        String digitsOnly = scaledString.replace(".", "");
        String paddedDigits = toFiveDigits(digitsOnly);

        sb.append(paddedDigits);
    }

    /**
     * EAN-13 校验位
     */
    public static int calcEan13CheckDigit(String code) {
        int[] barcode = new int[12];
        // Requires at least 12 characters, all of them digits; characters after the twelfth are
        // ignored.
        for (int i = 0; i < 12; i++) {
            barcode[i] = code.charAt(i) - '0';
        }

        int sumOdd = barcode[0] + barcode[2] + barcode[4] + barcode[6] + barcode[8] + barcode[10];
        int sumEven = barcode[1] + barcode[3] + barcode[5] + barcode[7] + barcode[9] + barcode[11];
        // Here positions 2, 4, … (1-based) carry weight 3. For "123456789012", the odd sum is 26
        // and the even sum 22; 26 + 66 = 92, so the check digit is 10 − 2 = 8.
        int total = sumOdd + sumEven * 3;

        int remainder = total % 10;
        int checkDigit = remainder == 0 ? 0 : 10 - remainder;
        AppLogger.log("tlw---->ENA13CheckNum 12位原始 = " + code);
        AppLogger.log("tlw---->ENA13CheckNum = " + checkDigit);

        return checkDigit;
    }

    /**
     * 检查称重条码
     */
    public static String checkPluCode(String plu) {
        // Returns a localised error message, or null when the code is acceptable. A null code also
        // returns null.
        if (plu == null) {
            return null;
        } else if (AppSettings.hasCodeSelected()) {
            // With a code selected, exactly five characters are required; otherwise exactly seven.
            if (plu.length() != 5) {
                return ManagerApp.getInstance().getResources().getString(R.string.weight_plu_code_error);
            }
        } else if (plu.length() != 7) {
            return ManagerApp.getInstance().getResources().getString(R.string.plu_code_error);
        }
        return null;
    }

    public static String wrapScaleTag(String barcodeText) {
        // Marks the text with SCALE$$ before and after it.
        return "SCALE$$" + barcodeText + "$$SCALE";
    }

    /** Names of the weight units the app converts between (see getUnitFactor). */
    public static final List<String> BaseUnitNames = Arrays.asList(
            "kg", "公斤", "千克", "斤", "500g", "50g", "两", "兩", "g", "克", "磅", "lbs", "pounds", "pound",
            "司马斤", "司馬斤", "安士");

    /**
     * A price per base unit as the price per scale unit: price × (base units in one scale unit),
     * rounded half up to 2 decimals. 20.00 per kg on a 斤 scale gives 10.00.
     */
    public static BigDecimal toUnitPrice(String baseUnitName, BigDecimal price) {
        // A missing price reads as zero rather than throwing.
        if (price == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal ratio = convertQtyByUnit(baseUnitName, BigDecimal.ONE, true);
        // A zero ratio leaves the price as given instead of reducing it to zero.
        if (ratio == null || ratio.signum() == 0) {
            return price;
        }
        return price.multiply(ratio).setScale(2, RoundingMode.HALF_UP);
    }

    /** The quantity converted as by convertQtyByUnit. */
    public static BigDecimal toUnitQty(String unitName, BigDecimal qty, boolean extraProcess) {
        return convertQtyByUnit(unitName, qty, extraProcess);
    }
}
