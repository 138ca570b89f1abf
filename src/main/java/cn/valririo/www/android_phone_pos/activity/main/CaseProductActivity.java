/*
 * Case item rows are read from CaseProductItemTable into items and drawn by showItems as
 * single-choice rows, with names and stocks looked up in ProductTable. The checked row and the
 * typed quantity drive send, which tags the request with this screen's tag plus a suffix and
 * registers that tag. onHttpRespond, an Otto subscriber, handles only responses carrying a
 * registered tag; after an unpack it stores the returned stocks and redraws.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.CaseProductItemTable;
import app.db.ProductTable;
import app.weborder.CaseUnpack;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

/**
 * The case (big pack) products (main menu; from the stock check a tapped case product, extra
 * "product", lists only that one): each case with its item product and both stocks. The chosen
 * case is unpacked by hand (the quantity is the item stock that must come out of it; the server's
 * new stocks are stored here) or the quantity of cases is packed from its items.
 */
public class CaseProductActivity extends BaseActivity {

    /**
     * Kept in the same order as the list rows, so a checked row's position is also the index of
     * its item in send.
     */
    private final List<SdkCaseProductItemForRetail> items = new ArrayList<>();
    private ListView listLs;
    private EditText inputEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_product);
        listLs = findViewById(R.id.list_ls);
        inputEt = findViewById(R.id.input_et);
        listLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        findViewById(R.id.unpack_btn).setOnClickListener(v -> send(true));
        findViewById(R.id.pack_btn).setOnClickListener(v -> send(false));
        Product product = (Product) getIntent().getSerializableExtra("product");
        // Without the extra every stored case item is listed; with it, only items whose
        // caseProductUid equals the passed product's uid.
        if (product == null) {
            items.addAll(CaseProductItemTable.getInstance().queryWhere(null, null));
        } else {
            items.addAll(CaseProductItemTable.getInstance().queryWhere("caseProductUid=?",
                    new String[]{String.valueOf(product.getSdkProduct().getUid())}));
        }
        showItems();
    }

    private void showItems() {
        List<String> rows = new ArrayList<>();
        for (SdkCaseProductItemForRetail item : items) {
            SdkProduct caseProduct = ProductTable.getInstance().findByUid(item.getCaseProductUid());
            SdkProduct itemProduct = ProductTable.getInstance().findByUid(item.getCaseItemProductUid());
            // When either product is missing from ProductTable the row shows raw uids instead:
            // case 12 holding 6 of item 34 reads "12 = 6 x 34".
            if (caseProduct == null || itemProduct == null) {
                rows.add(item.getCaseProductUid() + " = " + item.getCaseItemProductQuantity().toPlainString() + " x " + item.getCaseItemProductUid());
                continue;
            }
            rows.add(getString(R.string.case_product_row, caseProduct.getName(), item.getCaseItemProductQuantity().toPlainString(),
                    itemProduct.getName(), caseProduct.getStock().toPlainString(), itemProduct.getStock().toPlainString()));
        }
        // Setting a new adapter drops the checked row, so its position is read first and restored
        // afterwards, keeping the choice across the redraw that follows an unpack.
        int checked = listLs.getCheckedItemPosition();
        listLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        if (checked != ListView.INVALID_POSITION) {
            listLs.setItemChecked(checked, true);
        }
    }

    private void send(boolean unpack) {
        int position = listLs.getCheckedItemPosition();
        // The position must also fall inside items before it is used as an index.
        if (position == ListView.INVALID_POSITION || position >= items.size()) {
            showToast(R.string.case_product_choose);
            return;
        }
        BigDecimal quantity;
        try {
            quantity = new BigDecimal(inputEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Unreadable input becomes zero, so it meets the same refusal as zero or a negative
            // number, for example "abc" or "-2".
            quantity = BigDecimal.ZERO;
        }
        if (quantity.signum() <= 0) {
            showToast(R.string.case_product_quantity);
            return;
        }
        long caseProductUid = items.get(position).getCaseProductUid();
        // The suffix names the request, and onHttpRespond uses it to tell an unpack answer from a
        // pack answer.
        String requestTag = tag + (unpack ? "unpackManually" : "packProduct");
        addRequestTag(requestTag);
        if (unpack) {
            CaseUnpack.unpackProduct(caseProductUid, quantity, requestTag);
        } else {
            CaseUnpack.packProduct(caseProductUid, quantity, requestTag);
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        String respondTag = data.getTag();
        // Only responses carrying a tag this screen registered are handled, and removing the tag
        // consumes it.
        if (!requestTags.remove(respondTag)) {
            return;
        }
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        // Only an unpack answer carries new stocks, as an array of SdkCaseProductResponse, to
        // store and redraw; a pack answer just shows the done message.
        if (respondTag.endsWith("unpackManually") && data.getResult() != null) {
            CaseUnpack.saveCaseResults(Arrays.asList((SdkCaseProductResponse[]) data.getResult()));
            showItems();
        }
        showToast(R.string.case_product_done);
    }
}
