/*
 * Saves on a background thread the RFID bindings from a binding-query reply. It keeps only rows
 * for the user who asked whose EPC was in the request. The task is built with the reply, that user
 * id, a map keyed by lowercase EPC, and a label used in log lines. doInBackground parses the
 * reply's "data" list and saves each row that matches. onError only logs the failure.
 */
package app.rfid;

import android.text.TextUtils;

import app.common.RamStatic;
import app.db.SyncRfidBindingRepo;
import app.json.Json2;

import cn.garravan.valririo.sync.entity.SyncUhfRfidProductBinding;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.AsyncTaskRunner;

import java.util.List;
import java.util.Locale;
import java.util.Map;

class BindingSaveTask extends AsyncTaskRunner.Callback<Boolean> {
    final ApiRespondData val$response;
    final int val$userId;
    /**
     * Keys are lowercase EPCs and values are the EPCs as first given; only the keys are read here.
     */
    final Map val$epcMap;
    final String val$bizType;

    @Override
    public Boolean doInBackground() {
        List<SyncUhfRfidProductBinding> bindings = Json2.parseList(
                val$response.getRaw(), "data", SyncUhfRfidProductBinding.class);
        // A null list saves nothing and still reports true.
        if (bindings != null) {
            for (SyncUhfRfidProductBinding binding : bindings) {
                // 当前账号已变更则中止保存
                if (RamStatic.valririoAccount == null || RamStatic.valririoAccount.getUserId() != val$userId) {
                    return false;
                }
                if (binding != null && binding.getUserId() == val$userId
                        && !TextUtils.isEmpty(binding.getRfidCardEpc())
                        && val$epcMap.containsKey(binding.getRfidCardEpc().toLowerCase(Locale.ROOT))) {
                    SyncRfidBindingRepo.instance.save(binding);
                    app.display.AppLogger.getInstance().infoWithTag("UhfRfidBindingRefresh",
                            val$bizType + " epc=" + binding.getRfidCardEpc() + " status=" + binding.getRfidCardStatus());
                }
            }
        }
        return true;
    }

    @Override
    public void onSuccess(Boolean result) {
    }

    @Override
    public void onError(Throwable throwable) {
        app.display.AppLogger.getInstance().infoWithTag("UhfRfidBindingRefresh", "refresh save failed: " + val$bizType + ", " + throwable);
    }

    BindingSaveTask(ApiRespondData apiRespondData, int n, Map map, String string) {
        super();
        this.val$response = apiRespondData;
        this.val$userId = n;
        this.val$epcMap = map;
        this.val$bizType = string;
    }
}
