package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.nio.file.Paths;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import db.CheckHistoryDao;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Choosing a category to check: each row shows its product count and last check, and the pick goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductCategoryTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        ValririoAccount account = new ValririoAccount("shop01", "", true);
        account.setUserId(10001);
        RamStatic.valririoAccount = account;
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void product(long uid, boolean enabled) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("P" + uid);
        p.setBarcode("69" + uid);
        p.setCategoryUid(2001);
        p.setSellPrice(BigDecimal.ONE);
        p.setEnable(enabled ? 1 : 0);
        ProductTable.getInstance().saveProductOnly(p, 0);
    }

    @Test
    public void theAllCategoriesRowCountsEnabledProductsShowsItsLastCheckAndIsReturned() throws Exception {
        int before = DbHelper.count("product", "enable=1", null); // the database is shared with other tests
        product(4101, true);
        product(4102, true);
        product(4103, false);
        SdkProductCheckHistory history = new SdkProductCheckHistory();
        history.setCategoryUid(-999);
        history.setDatetime("2026-12-01 18:00:00");
        history.setState(1);
        CheckHistoryDao.getInstance().save(history);

        CheckProductCategoryActivity activity = Robolectric.buildActivity(CheckProductCategoryActivity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = activity.findViewById(R.id.ctg_ls);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.all_category) + "(" + (before + 2) + ")", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        TextView checked = row.findViewById(R.id.ntf_msg_tv);
        assertTrue(checked.getText().length() > 0);
        assertTrue(checked.isActivated());

        list.performItemClick(row, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SdkCategoryOption picked = (SdkCategoryOption) shadowOf(activity).getResultIntent().getSerializableExtra("category");
        assertEquals(-999L, picked.getSdkCategory().getUid());
    }
}
