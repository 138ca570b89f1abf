package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.garravan.valririo.sync.entity.SyncStockTakingTemplate;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import stocktaking.StockTakingTemplateTable;

/**
 * Stock-taking by template (main menu 6 with the stock-taking right and without the VIP flow; in no
 * file of the commit): the enabled templates; a tap makes the chosen one this device's template plan
 * (type -9996, uid and scope the template's) and opens its check (TemplateCheckActivity).
 */
public class StockTakingTemplateSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<SyncStockTakingTemplate> templates = StockTakingTemplateTable.INSTANCE.getEnabledTemplates();
        List<String> names = new ArrayList<>();
        for (SyncStockTakingTemplate template : templates) {
            names.add(template.getName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            SyncStockTakingTemplate template = templates.get(position);
            SyncStockTakingPlanScope scope = new SyncStockTakingPlanScope();
            scope.setStockTakingPlanUid(template.getUid());
            scope.setEntityKey(template.getUid());
            StockTakingPlanHelper.createPlan(template.getUid(), template.getName(), -9996, Collections.singletonList(scope));
            startActivity(new Intent(this, TemplateCheckActivity.class));
        });
        setContentView(list);
    }
}
