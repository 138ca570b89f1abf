/*
 * Lists one row per table of every area RestaurantAreaDao returns, each labelled by
 * QrCodeUrls.buildTablePositionShow from the area and table names, and queues a TableOrderQrJob
 * for the table whose row is tapped. The tables list and the adapter's rows are filled in the same
 * loop, so a row's position is its table's index in tables.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.AppConfig;
import app.db.RestaurantAreaDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.TableOrderQrJob;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.util.QrCodeUrls;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import dao.TableStatusDao;

/**
 * The quick table order (main menu 45; in no file of the commit): the store's enabled tables by
 * area (RestaurantAreaDao); a tapped table gets its ordering QR code printed (TableOrderQrJob),
 * with the table's status row (TableStatusDao; 0 without one).
 */
public class NewTableOrderActivity extends BaseActivity {

    /**
     * Filled only in onCreate, in row order; the click handler indexes it by the tapped position,
     * so it must stay in step with the adapter's rows.
     */
    private final List<SdkRestaurantTable> tables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_table_order);
        List<String> rows = new ArrayList<>();
        for (SdkRestaurantArea area : RestaurantAreaDao.getInstance().query(null, null)) {
            for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                // Writes the area name onto the table itself, so the table later handed to
                // TableOrderQrJob carries it.
                table.setRestaurantAreaName(area.getName());
                tables.add(table);
                rows.add(QrCodeUrls.buildTablePositionShow(area.getName(), table.getName(), null));
            }
        }
        ListView listLs = findViewById(R.id.list_ls);
        listLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listLs.setOnItemClickListener((parent, view, position, id) -> {
            SdkRestaurantTable table = tables.get(position);
            // Status rows are matched by the table's uid as a string; only the first row found is
            // used.
            List<TableStatus> statuses = TableStatusDao.getInstance().query("tableUid=?", new String[]{String.valueOf(table.getUid())});
            // An empty query result gives 0L, so the job is still queued for a table with no
            // status row.
            long statusUid = statuses.isEmpty() ? 0L : statuses.get(0).getUid();
            AppConfig.printManager.addPrintJob(new TableOrderQrJob(table, statusUid));
        });
    }
}
