package cn.valririo.www.android_phone_pos.activity.main;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import db.SyncNotificationDao;

/**
 * The message centre (the main screen's message entry): the store messages kept in the
 * syncNotification table (what the message badge counts, MessageCenter), newest first.
 */
public class MessageCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        setContentView(list);
        SyncNotificationDao.getInstance().createTable();
        List<String> messages = new ArrayList<>();
        try (Cursor cursor = DbHelper.getDatabase().rawQuery("SELECT message FROM syncNotification ORDER BY id DESC", null)) {
            while (cursor.moveToNext()) {
                messages.add(cursor.getString(0));
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages));
    }
}
