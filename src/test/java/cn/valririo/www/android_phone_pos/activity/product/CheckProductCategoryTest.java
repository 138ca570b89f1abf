package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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


import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.vo.SdkCategoryOption;
import db.CheckHistoryDao;
import standin.server.StandInServer;

/** Choosing a category to check: each row shows its product count and last check, and the pick goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductCategoryTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
        SeedSignIn.signOut();
    }

    @Test
    public void theAllCategoriesRowCountsEnabledProductsShowsItsLastCheckAndIsReturned() throws Exception {
        SdkProductCheckHistory history = new SdkProductCheckHistory();
        history.setCategoryUid(-999);
        history.setDatetime("2026-12-01 18:00:00");
        history.setState(1);
        CheckHistoryDao.getInstance().save(history);

        MenuFromStart menus = new MenuFromStart();
        Intent chooser = menus.entry(menus.main(), R.string.menu_product_check);
        CheckProductCategoryActivity activity = Robolectric.buildActivity(CheckProductCategoryActivity.class, chooser).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = activity.findViewById(R.id.ctg_ls);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.all_category) + "(" + DbHelper.count("product", "enable=1", null) + ")", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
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
