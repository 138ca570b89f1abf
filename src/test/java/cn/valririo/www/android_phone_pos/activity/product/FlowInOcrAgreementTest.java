package cn.valririo.www.android_phone_pos.activity.product;

import static cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;

/** The flow-in OCR entry for the seed's shop02, which has not agreed to OCR: the agreement screen says so, and OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class FlowInOcrAgreementTest {
    private StandInServer server;
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        server.stop();
    }

    @Test
    public void anAccountWithoutTheAgreementIsToldSo() {
        MainActivity main = screens.open(MainActivity.class, SeedSignIn.signIn("shop02", "shop02-pass", "2001", "2001-pass"));
        // This consumes the intent that the main screen started on opening, so the next intent
        // read is the one the menu entry starts.
        shadowOf(main).getNextStartedActivity();
        Intent opened = screens.entry(main, R.string.menu_flow_in_ocr); // the product sync first, then the agreement asked
        // When the entry returns null, the agreement screen starts only after the sync, so the
        // test waits for that intent to be queued and then takes it.
        if (opened == null) {
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(FlowInOcrAgreementActivity.class.getName(), opened.getComponent().getClassName());
        FlowInOcrAgreementActivity agreement = screens.open(FlowInOcrAgreementActivity.class, opened);
        assertEquals(agreement.getString(R.string.ocr_agreement_not_allowed), ((TextView) agreement.findViewById(R.id.message_tv)).getText().toString());
        agreement.findViewById(R.id.ok_btn).performClick();
        // OK finishes the agreement screen without opening anything else.
        assertTrue(agreement.isFinishing());
    }
}
