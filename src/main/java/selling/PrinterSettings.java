package selling;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Settings of the till's payment terminal: the pay methods it offers ("posPayMethods" in the app
 * settings, a JSON list), which RamStatic adds to the till's pay methods.
 */
public final class PrinterSettings {

    private PrinterSettings() {
    }

    /** The terminal's pay methods; empty when none are stored or the stored text is unreadable. */
    public static List<SdkCustomerPayMethod> loadPosPayMethods() {
        String json = ManagerApp.getInstance().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("posPayMethods", null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List<SdkCustomerPayMethod> list = new Gson().fromJson(json, new TypeToken<List<SdkCustomerPayMethod>>() { }.getType());
            return list != null ? list : new ArrayList<SdkCustomerPayMethod>();
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
