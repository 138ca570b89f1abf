/*
 * Checks that Robolectric builds ManagerApp from the manifest and that its static accessors return
 * that instance, along with a request queue and an image loader. It also checks that ApiConfig
 * keeps a changed server address across init and joins paths onto it, and that afterAccountSync
 * fills the store data in RamStatic.
 */
package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.RamStatic;
import app.config.ApiConfig;

/** The app starts from its manifest: ManagerApp is created and sets up what the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void managerAppStartsFromTheManifestAndKeepsItsServerSetting() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ManagerApp);
        assertSame(app, ManagerApp.getInstance());
        assertSame(app, ManagerApp.getContext());
        assertNotNull(ManagerApp.getRequestQueue());
        assertNotNull(ManagerApp.getImageLoader());

        // The server is a setting: by default this machine, and a changed address survives a restart.
        assertEquals(ApiConfig.DEFAULT_BASE_URL, ApiConfig.baseUrl);
        // The default address points at the local machine.
        assertTrue(ApiConfig.baseUrl.startsWith("http://127.0.0.1:"));
        ApiConfig.setBaseUrl("http://127.0.0.1:18099");
        ApiConfig.init(app);
        assertEquals("http://127.0.0.1:18099/", ApiConfig.baseUrl);
        assertEquals("http://127.0.0.1:18099/auth/user/signin/", ApiConfig.buildUrl("auth/user/signin/"));
    }

    @Test
    public void afterTheAccountSyncTheStoreDataIsLoadedIntoMemory() {
        // Setting both fields to null first shows that afterAccountSync itself fills them, not the
        // app start.
        RamStatic.restaurantAreas = null;
        RamStatic.passProducts = null;
        ManagerApp.afterAccountSync();
        assertNotNull(RamStatic.restaurantAreas);
        assertNotNull(RamStatic.passProducts);
        assertNotNull(RamStatic.posStringArray);
    }
}
