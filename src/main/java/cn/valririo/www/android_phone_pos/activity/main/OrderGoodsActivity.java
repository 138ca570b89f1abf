package cn.valririo.www.android_phone_pos.activity.main;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.common.AppConfig;
import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.ProductRequestPrinter;
import cn.valririo.www.mo.ProductRequestPrintModel;
import cn.valririo.www.mo.ProductRequestPrintModel.ProductRequestProductItemPrintModel;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkProduct;

/**
 * Order goods (main menu 19 where not refused; in no file of the commit): each barcode scanned or
 * typed adds one of its product to the request; "order" prints the request slip
 * (ProductRequestPrinter: lines at the buy price, sell price beside) and empties the list. No file of
 * the commit names a server path for it.
 */
public class OrderGoodsActivity extends ScanListActivity {

    @Override
    protected int buttonText() {
        return R.string.menu_order_goods;
    }

    @Override
    protected void submit() {
        ProductRequestPrintModel request = new ProductRequestPrintModel();
        request.setDatetime(DateUtils.getNowDateTime());
        ArrayList<ProductRequestProductItemPrintModel> lines = new ArrayList<>();
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        for (SdkProduct product : products.values()) {
            ProductRequestProductItemPrintModel line = new ProductRequestProductItemPrintModel();
            line.setProductName(product.getName());
            line.setPrice(product.getBuyPrice());
            line.setSellPrice(product.getSellPrice());
            line.setQuantity(quantities.get(product.getUid()));
            lines.add(line);
            qty = qty.add(line.getQuantity());
            total = total == null || line.getPrice() == null ? null : total.add(line.getPrice().multiply(line.getQuantity()));
        }
        request.setItems(lines);
        request.setQuantity(qty);
        request.setTotalAmount(total);
        AppConfig.printManager.addPrintJob(new ProductRequestPrinter(request, RamStatic.cashierData.getLoginCashier()));
    }
}
