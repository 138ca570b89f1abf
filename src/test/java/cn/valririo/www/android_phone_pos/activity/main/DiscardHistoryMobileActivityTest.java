package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;

import standin.server.StandInServer;

/**
 * The discard history from the main menu: the store's discards (the seed's, 58, 14 and 3 days back from today) of the
 * range chosen with the screen's date dialog, each product named from the local table.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscardHistoryMobileActivityTest {

    private StandInServer server;
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void stopServer() {
        screens.destroyAll();
        server.stop();
        SeedSignIn.emptySyncedTables();
    }

    /** The rows the list shows, after the page asked for has come back. */
    private static List<String> rows(DiscardHistoryMobileActivity screen) {
        MenuFromStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** Opens the date dialog by the range button, taps the preset and OK. */
    private static void choose(DiscardHistoryMobileActivity screen, int preset) {
        screen.findViewById(R.id.date_range_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(preset).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void theMenuOpensTheHistoryAndTheChosenRangeListsItsDiscardsOnly() {
        Intent started = screens.entry(screens.main(), R.string.menu_discard_history);
        assertEquals(DiscardHistoryMobileActivity.class.getName(), started.getComponent().getClassName());
        DiscardHistoryMobileActivity screen = screens.open(DiscardHistoryMobileActivity.class, started);
        // the last year at first: the three discards, each product named from the local table (its name, a space
        // and no specification, where the cloud's row name has no space)
        assertEquals(Arrays.asList("Rice Crackers   3  ", "Water 500ml   2  ", "Potato Chips   1  "), rows(screen));

        choose(screen, R.id.near_month_tv);
        assertEquals(Arrays.asList("Water 500ml   2  ", "Potato Chips   1  "), rows(screen));

        // today's range holds no discard: an empty list
        choose(screen, R.id.today_tv);
        assertEquals(Arrays.asList(), rows(screen));
    }
}
