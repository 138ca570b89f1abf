/*
 * Shows every customer tag from CustomerTagDao as a multiple-choice list and pre-checks the ones
 * named in the incoming mappings. On OK it returns a new list of CustomerTagMapping objects for
 * the checked rows. The list index links view and data: row i is tags.get(i), both when checking
 * rows and when reading them back.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.vo.SdkCustomer;
import db.CustomerTagDao;

/**
 * A customer's tags, chosen among the store's customer tags (customertag); "customerTags" (the customer's tags so
 * far) are shown checked. OK sends the whole list back as "customerTags" (request 45). No file of the commit names
 * a path that stores a customer's tags on the server.
 */
public class CustomerTagEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("customer");
        // Null selection and arguments read every tag, and their order fixes the row order.
        List<SyncCustomerTag> tags = CustomerTagDao.instance().query(null, null);
        List<String> names = new ArrayList<>();
        for (SyncCustomerTag tag : tags) {
            names.add(tag.getName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Serializable chosen = getIntent().getSerializableExtra("customerTags");
        // A missing extra or anything other than a List leaves every row unchecked; each element
        // is cast to CustomerTagMapping.
        if (chosen instanceof List) {
            for (Object o : (List<?>) chosen) {
                for (int i = 0; i < tags.size(); i++) {
                    // A mapping checks each row whose tag uid equals its own; a mapping that names
                    // no local tag checks nothing.
                    if (tags.get(i).getUid() == ((CustomerTagMapping) o).getCustomerTagUid()) {
                        list.setItemChecked(i, true);
                    }
                }
            }
        }
        Button ok = new Button(this);
        ok.setId(R.id.ok_btn);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> {
            ArrayList<CustomerTagMapping> mappings = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                if (list.isItemChecked(i)) {
                    CustomerTagMapping mapping = new CustomerTagMapping();
                    // Without a customer extra, the mappings carry customer uid 0.
                    mapping.setCustomerUid(customer == null ? 0 : customer.getUid());
                    mapping.setCustomerTagUid(tags.get(i).getUid());
                    mappings.add(mapping);
                }
            }
            // The result is rebuilt from the checked rows alone, so unchecked tags are dropped and
            // an empty list means no tags.
            setResult(RESULT_OK, new Intent().putExtra("customerTags", mappings));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The button is added before the list, so it sits above it.
        root.addView(ok);
        root.addView(list);
        setContentView(root);
    }
}
