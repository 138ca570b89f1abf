/*
 * Runs two appointment paths against the app's database and event bus under Robolectric. The first
 * test inserts a local appointment row and feeds JSON delete notices to DeleteNoticeHandler. It
 * reads the row's status back through status, and the subscriber method collects the bus events in
 * events. The bus registration comes before the notices and is undone in finally. The event count
 * is checked only after the main looper is idled, so anything posted to the main thread has run
 * first. The second test drives the day's appointment-number generator from a saved number and
 * date.
 */
package appointment.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSettings;
import app.db.AppointmentTable;
import app.db.DbHelper;
import app.hang.PosSettings;
import cn.valririo.www.mo.appointment.SaveAppointmentNoData;
import cn.valririo.www.otto.AppointmentEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.DateUtils2;

/** Appointment numbers of the day, and the host's delete notice completing a local appointment. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentFlowTest {

    /**
     * Filled by onAppointment for each event the bus delivers while this instance is registered; a
     * valid notice must add exactly one.
     */
    private final List<AppointmentEvent> events = new ArrayList<>();

    /**
     * Otto finds subscribers by this annotation and the parameter type, so only AppointmentEvent
     * posts arrive here.
     */
    @Subscribe
    public void onAppointment(AppointmentEvent event) {
        events.add(event);
    }

    /**
     * Moves to the first row without checking the result, so it is only called for a uid whose row
     * exists, as 77 does; try-with-resources closes the cursor even when getInt throws.
     */
    private static int status(long uid) {
        try (Cursor c = DbHelper.getDatabase().rawQuery("SELECT status FROM localAppointment WHERE uid=?",
                new String[]{String.valueOf(uid)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aBookedAppointmentIsCompletedByTheHostsDeleteNotice() {
        // Called only for its side effect before the raw insert; the returned instance is
        // discarded.
        AppointmentTable.LocalAppointmentStore.getInstance();
        // Status 0 is the starting state that the notice must turn into STATUS_COMPLETED.
        DbHelper.getDatabase().execSQL("INSERT INTO localAppointment (uid, status) VALUES (?, ?)", new Object[]{77L, 0});
        BusProvider.getInstance().register(this);
        try {
            // Notice type 4 with the appointment uid as content is the case the handler acts on,
            // and it returns true once the row is completed.
            assertTrue(DeleteNoticeHandler.handleDeleteNotice("{\"NoticeType\":4,\"NoticeContent\":77}"));
            assertEquals(AppointmentTable.STATUS_COMPLETED, status(77));
            // Runs what is queued on the main looper so that the event delivery can be counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, events.size());
            // The event carries type 2 and the completed appointment's uid.
            assertEquals(2, events.get(0).getType());
            assertEquals(77L, events.get(0).getAppointmentUid());

            // another notice type, a bad uid or broken JSON touch nothing
            assertFalse(DeleteNoticeHandler.handleDeleteNotice("{\"NoticeType\":3,\"NoticeContent\":77}"));
            // A uid of 0 is refused just like an unknown notice type.
            assertFalse(DeleteNoticeHandler.handleDeleteNotice("{\"NoticeType\":4,\"NoticeContent\":0}"));
            assertFalse(DeleteNoticeHandler.handleDeleteNotice("{NoticeType"));
            // Uid 78 has no row, so completing it directly reports false.
            assertFalse(LocalAppointmentCompleter.completeLocally(78));
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this instance on the
            // shared bus.
            BusProvider.getInstance().unregister(this);
        }
    }

    @Test
    public void appointmentNumbersCountUpWithinTheDayAndRestartOnANewDay() {
        // AppSettings is static and shared, so numbering is switched on here and off again at the
        // end.
        AppSettings.appointmentNoEnabled = true;
        // The saved number 5 is dated 2000-01-01, not today, so the next number restarts at 1
        // rather than going on to 6.
        PosSettings.saveAppointmentNo(new SaveAppointmentNoData("5", "2000-01-01"));
        SaveAppointmentNoData first = AppointmentNoGenerator.INSTANCE.nextNoData();
        assertEquals("1", first.getAppointmentNo());
        assertEquals(DateUtils2.getCurrentDate(), first.getDateTime());
        assertEquals("2", AppointmentNoGenerator.INSTANCE.nextNoData().getAppointmentNo());
        // rollbackNo takes back the 2 just handed out, and saveNo stores the current number, so
        // the saved value reads 1.
        AppointmentNoGenerator.INSTANCE.rollbackNo();
        AppointmentNoGenerator.INSTANCE.saveNo();
        assertEquals("1", PosSettings.getSaveAppointmentNo().getAppointmentNo());
        AppSettings.appointmentNoEnabled = false;
    }
}
