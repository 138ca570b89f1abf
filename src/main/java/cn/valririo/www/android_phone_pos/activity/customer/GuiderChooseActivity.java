/*
 * Loads the enabled guiders once into guiders, whose order matches the list rows, and shows them
 * as a single-choice or multiple-choice list. In single-select mode the first tap returns the
 * result. In multi-select mode, whatever is checked when the user presses Back is returned.
 * markChosen must run after the adapter is set, because it checks rows by position.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.db.SdkGuiderDao;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.vo.SdkGuider;

/**
 * Picks guiders (sales assistants) from the enabled guiders of the local guider table.
 * <p>
 * Extras in: "singleSelect" (boolean; openGuiderChoose passes it as "arg2") chooses one guider per
 * tap; "singleGuider" or "choosedSdkGuiders" are the guiders shown as already chosen. The result
 * carries "sdkGuiders" (the chosen list) and, in single-select mode, "singleGuider" (the tapped
 * guider).
 */
public class GuiderChooseActivity extends PopBaseActivity {

    /**
     * Row i of the list is guiders.get(i); every result is read back through this index.
     */
    private final List<SdkGuider> guiders = new ArrayList<>();
    private ListView listView;
    private boolean singleSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        Intent intent = getIntent();
        // "singleSelect" wins when present; otherwise "arg2" decides, and with neither the list is
        // multi-select.
        singleSelect = intent.getBooleanExtra("singleSelect", intent.getBooleanExtra("arg2", false));
        // Only guiders with enable=1 are read, so a chosen guider that is disabled cannot show as
        // checked.
        guiders.addAll(SdkGuiderDao.getInstance().query("enable=?", new String[]{"1"}));

        List<String> names = new ArrayList<>();
        for (SdkGuider guider : guiders) {
            String jobNumber = guider.getJobNumber();
            // The job number is appended in parentheses when present: a guider with job number 7
            // shows as "name (7)". A null or empty job number shows the name alone.
            names.add(jobNumber == null || jobNumber.isEmpty() ? guider.getName() : guider.getName() + " (" + jobNumber + ")");
        }
        listView = new ListView(this);
        listView.setChoiceMode(singleSelect ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, singleSelect
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        setContentView(listView);
        // Runs after setAdapter, because setItemChecked needs the rows in place.
        markChosen(intent);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // In multi-select mode a tap only toggles its check; nothing is returned until Back.
            if (singleSelect) {
                ArrayList<SdkGuider> chosen = new ArrayList<>();
                chosen.add(guiders.get(position));
                Intent data = new Intent();
                data.putExtra("singleGuider", guiders.get(position));
                // The single choice also goes out as a one-element "sdkGuiders" list, so a caller
                // reading either extra gets it.
                data.putExtra("sdkGuiders", chosen);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void markChosen(Intent intent) {
        List<SdkGuider> chosen = new ArrayList<>();
        Serializable single = intent.getSerializableExtra("singleGuider");
        if (single instanceof SdkGuider) {
            chosen.add((SdkGuider) single);
        }
        Serializable list = intent.getSerializableExtra("choosedSdkGuiders");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                if (o instanceof SdkGuider) {
                    chosen.add((SdkGuider) o);
                }
            }
        }
        for (int i = 0; i < guiders.size(); i++) {
            // Matching uses SdkGuider.equals against the guiders from both extras together.
            if (chosen.contains(guiders.get(i))) {
                listView.setItemChecked(i, true);
            }
        }
    }

    /** In multi-select mode, leaving the list returns every checked guider. */
    @Override
    public void onBackPressed() {
        // listView is null when initialisation was skipped; single-select mode also sets no result
        // here, so the caller sees a cancel.
        if (!singleSelect && listView != null) {
            ArrayList<SdkGuider> chosen = new ArrayList<>();
            for (int i = 0; i < guiders.size(); i++) {
                if (listView.isItemChecked(i)) {
                    chosen.add(guiders.get(i));
                }
            }
            Intent data = new Intent();
            data.putExtra("sdkGuiders", chosen);
            setResult(RESULT_OK, data);
        }
        // The result is set before super finishes the activity, so the caller receives it.
        super.onBackPressed();
    }
}
