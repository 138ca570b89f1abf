/*
 * Checks how StocktakingCollectManager maps a scheme to a numeric state and to display text. Each
 * scheme is parsed by Gson from JSON holding only uid, status, stockTakingStatus and a start and
 * end time. The two times are set relative to the current clock. The expected strings are read
 * from the app's resources under Robolectric, so the tests compare against the same bundled
 * wording the manager returns.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.StocktakingScheme;

/** Shelf-stocktaking schemes: the state a scheme is in by its status and time window, and the text shown for it. */
@RunWith(RobolectricTestRunner.class)
public class SchemeStateRulesTest {
    private final StocktakingCollectManager manager = StocktakingCollectManager.Companion.getInstance();

    /**
     * Formats now plus the offset in the pattern the scheme's datetime fields use; Locale.US keeps
     * the digits plain whatever the default locale is. For example, an offset of 3600000 gives the
     * wall-clock time one hour from now.
     */
    private static String at(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private static StocktakingScheme scheme(int status, int stockTakingStatus, long startOffset, long endOffset) {
        // The JSON is built by concatenation: the two ints go in unquoted and the two formatted
        // times go in as quoted strings.
        return new Gson().fromJson("{\"uid\":1,\"status\":" + status + ",\"stockTakingStatus\":" + stockTakingStatus
                + ",\"startDatetime\":\"" + at(startOffset) + "\",\"endDatetime\":\"" + at(endOffset) + "\"}", StocktakingScheme.class);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void openSchemesFollowTheirTimeWindowAndClosedOnesKeepTheirStatus() {
        // Windows are shifted by whole hours, so the milliseconds that pass between building a
        // scheme and checking it cannot carry it across a boundary.
        long hour = 3600_000L;
        assertEquals(0, manager.getSchemeState(scheme(0, 0, hour, 2 * hour)));      // not started yet
        assertEquals(1, manager.getSchemeState(scheme(0, 0, -hour, hour)));         // under way
        // A status 1 scheme whose window has passed yields -1, the same value a stopped scheme
        // keeps, so the state alone does not tell a deadline from a stop.
        assertEquals(-1, manager.getSchemeState(scheme(1, 0, -2 * hour, -hour)));   // past its end: deadline
        assertEquals(3, manager.getSchemeState(scheme(3, 0, -2 * hour, -hour)));    // summarised stays so
        assertEquals(-1, manager.getSchemeState(scheme(-1, 0, -hour, hour)));       // stopped stays so
        // getStatusText follows the same window rule: status 0 inside the window reads as
        // checking, and status 0 past its end reads as deadline.
        assertEquals(text(R.string.is_checking), manager.getStatusText(scheme(0, 0, -hour, hour), false));
        assertEquals(text(R.string.check_collect_status_deadline), manager.getStatusText(scheme(0, 0, -2 * hour, -hour), false));
    }

    @Test
    public void finishedSchemeWaitsForReviewOnlyWhileAnAuditIsDue() {
        // For status 4 the text depends on both the flag and stockTakingStatus. With 0, the flag
        // alone chooses between completed and pending review. With 100, the text is completed even
        // when the flag is true, and with 5 it is pending review even when the flag is false.
        assertEquals(text(R.string.check_collect_status_completed), manager.getStatusText(scheme(4, 0, 0, 0), false));
        assertEquals(text(R.string.check_collect_status_pending_review), manager.getStatusText(scheme(4, 0, 0, 0), true));
        assertEquals(text(R.string.check_collect_status_completed), manager.getStatusText(scheme(4, 100, 0, 0), true));
        assertEquals(text(R.string.check_collect_status_pending_review), manager.getStatusText(scheme(4, 5, 0, 0), false));
    }
}
