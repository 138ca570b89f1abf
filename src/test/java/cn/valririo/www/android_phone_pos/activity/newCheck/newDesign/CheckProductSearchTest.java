package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.TemplateCheckActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import selling.SellingManager;
import session.AppSession;

/** The product search of a template stock-taking: a keyword outside the template finds nothing; a template product found goes to the count screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckProductSearchTest {

    @Before
    public void setUp() {
        RamStatic.sdkUserState = new SellingManager();
        RamStatic.cashierData = new CashierData();
        RamStatic.cashierData.setLoginCashier(new SdkCashier());
        ProductTable.getInstance();
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO stockTakingTemplate (id, userId, uid, name, enable, createdDatetime, sysUpdateDatetime, isNeedAudit)"
                + " VALUES (9002, 10001, 9002, 'Shelf B', 1, '2026-12-01 00:00:00', '2026-12-01 00:00:00', 0)");
        DbHelper.getDatabase().execSQL("INSERT INTO stocktakingTemplateSelectionRuleItem (templateUserId, templateUid, entityType, entityKey, includeType, additional)"
                + " VALUES (10001, 9002, 'product', 3101, 1, 0)");
        for (long uid : new long[]{3101, 3102}) {
            SdkProduct p = new SdkProduct(uid);
            p.setName(uid == 3101 ? "Juice 1L" : "Bread roll");
            p.setBarcode("69000000031" + (uid - 3100));
            p.setEnable(1);
            ProductTable.getInstance().saveProductOnly(p, 0);
        }
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(9002);
        plan.setPlanName("Shelf B");
        plan.setPlanType(-9996);
        SyncStockTakingPlanScope scope = new SyncStockTakingPlanScope();
        scope.setEntityKey(9002);
        plan.setScopes(Collections.singletonList(scope));
        AppSession.currentPlan = plan;
        SyncStockTakingPlanParticipant participant = new SyncStockTakingPlanParticipant();
        participant.setUid(1);
        AppSession.currentParticipant = participant;
    }

    @After
    public void tearDown() {
        DbHelper.getDatabase().execSQL("DELETE FROM stocktakingTemplateSelectionRuleItem WHERE templateUid=9002");
        DbHelper.getDatabase().execSQL("DELETE FROM stockTakingTemplate WHERE uid=9002");
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid IN (3101, 3102)");
        AppSession.reset();
    }

    private static void search(CheckProductSearchActivity screen, String keyword) {
        EditText keywordEt = screen.findViewById(R.id.keyword_et);
        keywordEt.setText(keyword);
        keywordEt.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTemplateProductFoundGoesToTheCountScreen() {
        ActivityController<TemplateCheckActivity> templateController = Robolectric.buildActivity(TemplateCheckActivity.class).setup();
        TemplateCheckActivity template = templateController.get();
        template.findViewById(R.id.search_iv).performClick();
        Intent opened = shadowOf(template).getNextStartedActivity();
        assertEquals(CheckProductSearchActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<CheckProductSearchActivity> controller = Robolectric.buildActivity(CheckProductSearchActivity.class, opened).setup();
        CheckProductSearchActivity screen = controller.get();
        try {
        search(screen, "Bread"); // not in the template
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.product_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        search(screen, "Juice"); // the only match is picked at once
        Intent count = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.MultiCheckActivity", count.getComponent().getClassName());
        assertEquals(3101L, ((Product) count.getSerializableExtra("finalProduct")).getSdkProduct().getUid());
        } finally {
            // both screens leave the shared event bus
            controller.pause().stop().destroy();
            templateController.pause().stop().destroy();
        }
    }
}
