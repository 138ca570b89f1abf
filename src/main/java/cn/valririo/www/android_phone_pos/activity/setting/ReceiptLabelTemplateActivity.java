/*
 * Lists the label templates for the receipt label: index 0 is a null entry shown with the default
 * text, followed by every template the DAO returns. Tapping a row stores that same entry in
 * AppSettings and, as Gson JSON, through PosSettings. It then closes with that row's title.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import app.db.LabelTemplateDao;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/**
 * The label template of receipt labels (the label printer's template row, request 156): the
 * default first, then the stored label templates; the tapped one becomes
 * AppSettings.receiptLabelTemplate and its name goes back as "tempLateName".
 */
public class ReceiptLabelTemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final List<SdkLabelPrintingTemplate> templates = new ArrayList<>();
        // The null placeholder keeps template positions aligned with the names list. Picking the
        // default therefore stores null in AppSettings and the JSON text "null" through
        // PosSettings.
        templates.add(null);
        templates.addAll(LabelTemplateDao.getInstance().queryTemplates(null, null));
        List<String> names = new ArrayList<>();
        for (SdkLabelPrintingTemplate template : templates) {
            names.add(template == null ? getString(R.string.default_receipt_label_template) : template.getTitle());
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes both lists. Row 0 always means the default, and row n is the
            // DAO's template n-1.
            AppSettings.receiptLabelTemplate = templates.get(position);
            PosSettings.setReceiptLabelTemplate(new Gson().toJson(templates.get(position)));
            setResult(RESULT_OK, new Intent().putExtra("tempLateName", names.get(position)));
            finish();
        });
    }
}
