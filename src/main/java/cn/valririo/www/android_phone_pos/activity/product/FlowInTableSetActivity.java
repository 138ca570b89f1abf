/*
 * Edits the default colour and size series as comma-separated names, converting between that text
 * and the JSON array of name objects kept in shared preferences. On creation the stored JSON is
 * read back through PosSettings and joined with commas. On pause each field is split, trimmed and
 * written under flowInColorJson and flowInSizeJson. Because saving happens on every pause, leaving
 * the screen by any path keeps the edits.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkProductColorSize;

/**
 * The purchase table's colour-size settings: the default colour series and size series (names,
 * comma separated) a ticket without a colour or size column takes. Kept on leaving, where
 * {@link PosSettings#getFlowInColorJson()} and {@link PosSettings#getFlowInSizeJson()} read them.
 */
public class FlowInTableSetActivity extends BaseActivity {
    private EditText colors;
    private EditText sizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        colors = new EditText(this);
        colors.setHint(R.string.color);
        colors.setText(names(PosSettings.getFlowInColorJson()));
        sizes = new EditText(this);
        sizes.setHint(R.string.size);
        sizes.setText(names(PosSettings.getFlowInSizeJson()));
        root.addView(colors);
        root.addView(sizes);
        setContentView(root);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // apply writes in the background. A field with no names stores an empty string, which
        // names() later reads back as no series.
        getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("flowInColorJson", json(colors.getText().toString()))
                .putString("flowInSizeJson", json(sizes.getText().toString())).apply();
    }

    private static String names(String json) {
        // A missing or empty series shows as an empty field, with no JSON parsing.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        List<SdkProductColorSize> list = JsonUtil.getGson().fromJson(json, new TypeToken<List<SdkProductColorSize>>() {
        }.getType());
        List<String> names = new ArrayList<>();
        for (SdkProductColorSize item : list) {
            names.add(item.getName());
        }
        return TextUtils.join(",", names);
    }

    /** The names as a series ([{"name":...}]); no names, no series. */
    private static String json(String text) {
        JsonArray array = new JsonArray();
        // Example: the text " red, ,blue" splits into three parts; the blank one is dropped,
        // giving [{"name":"red"},{"name":"blue"}].
        for (String name : text.split(",")) {
            if (!name.trim().isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("name", name.trim());
                array.add(item);
            }
        }
        return array.size() == 0 ? "" : array.toString();
    }
}
