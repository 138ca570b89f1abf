/*
 * Checks that LabelTemplateDao puts the preset label templates in when its table is created, adds
 * none on a second create, lets a template's default flag change, and restores the presets,
 * default flag included, on rebuildPresets. The "enabled" flag in the FeatureSwitch preferences is
 * set to true before the table is created.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/** Label templates: the preset scale labels are put in once, a default is changed, and a rebuild restores them. */
@RunWith(RobolectricTestRunner.class)
public class LabelTemplateDaoTest {

    @Test
    public void presetsArePutInOnceChangedAndRebuilt() {
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean("enabled", true).commit();
        LabelTemplateDao dao = LabelTemplateDao.getInstance();
        dao.createTable();
        int presets = dao.queryTemplates(null, null).size();
        assertTrue(presets > 0);
        assertTrue(dao.exists(1000001));
        dao.createTable(); // opening again adds nothing
        // The count after the first create is the reference: the second create and the later
        // rebuild must both end with exactly that many rows.
        assertEquals(presets, dao.queryTemplates(null, null).size());

        SdkLabelPrintingTemplate t = dao.queryTemplates("uid=?", new String[]{"1000001"}).get(0);
        t.setIsDefault(0);
        dao.updateIsDefault(t);
        assertEquals(0, dao.queryTemplates("uid=?", new String[]{"1000001"}).get(0).getIsDefault());

        dao.rebuildPresets();
        List<SdkLabelPrintingTemplate> after = dao.queryTemplates(null, null);
        assertEquals(presets, after.size());
        // Template 1000001 is back to default 1 after the rebuild, so the change made through
        // updateIsDefault is not kept.
        assertEquals(1, dao.queryTemplates("uid=?", new String[]{"1000001"}).get(0).getIsDefault());
    }
}
