/*
 * Lists the stored label templates by title. A tap makes the chosen template the default and
 * queues one print-all label job for each product in the shared changedProducts list, then the
 * screen closes with RESULT_OK. Titles are added in the templates' order, so a row's position
 * indexes the template list directly.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.LabelTemplateDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.LabelPrinter;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * The label template for the products the search put in changedProducts (request 162): the stored
 * label templates; the tapped one becomes the default label template and each product's labels are
 * queued with it, then the screen answers RESULT_OK.
 */
public class LabelPrintTemplateSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final List<SdkLabelPrintingTemplate> templates = LabelTemplateDao.getInstance().queryTemplates(null, null);
        List<String> names = new ArrayList<>();
        for (SdkLabelPrintingTemplate template : templates) {
            names.add(template.getTitle());
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            AppSettings.defaultLabelTemplate = templates.get(position);
            for (Product product : RamStatic.sdkUserState.changedProducts) {
                LabelPrintProduct item = new LabelPrintProduct();
                item.setProduct(product);
                // At least one label per product: intValue drops the fraction, so a quantity of
                // 3.7 prints 3 labels, while 0.5 (intValue 0) or a negative quantity is raised to
                // 1.
                item.setPrintNum(Math.max(1, product.getQty().intValue()));
                AppConfig.printManager.addPrintJob(LabelPrinter.createPrintAll(item, true));
            }
            // RESULT_OK is set only after every product's job is queued. Leaving with back instead
            // answers RESULT_CANCELED and queues nothing.
            setResult(RESULT_OK);
            finish();
        });
    }
}
