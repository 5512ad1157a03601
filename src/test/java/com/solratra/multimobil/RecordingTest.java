/*
 * Follows one recording through the main screen. Start writes a new CSV with a header, posts an
 * ongoing notification, starts LocationService with the stored interval and locks the choice
 * buttons. Each fix then adds a row and updates the distance text. A second click on start pauses,
 * and end with confirmation resets the trip. Each test begins from setUp's user anna, a 5 second
 * interval and automatic transfer off, and uses Trip's helpers to feed fixes and read the CSV.
 */
package com.solratra.multimobil;

import static com.solratra.multimobil.Trip.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * One CSV row: user, latitude 48.0, and a longitude starting 11.0, so 11.0, 11.005 and 11.02
     * all match. Then accuracy 5.0, a date and time stamp, purpose, vehicle and 0 passengers, with
     * a trailing semicolon.
     */
    static final String ROW = "anna;48\\.0;11\\.0\\d*;5\\.0;\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d;Zur Arbeit;PKW;0;";

    MainActivity main;

    @Before
    public void setUp() {
        prefs().edit().putString("UserID", "anna").putInt("Interval", 5).putBoolean("TranferState", false).commit();
        main = open(new Intent());
    }

    @Test
    public void startCreatesFileNotifiesAndStartsService() throws Exception {
        click(main, R.id.buttonStart);

        File[] files = csvFiles();
        assertEquals(1, files.length);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; numbers have no leading zeros, so March 5
        // gives anna_3_5_.
        String prefix = "anna_" + (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.DAY_OF_MONTH) + "_";
        assertTrue(files[0].getName(), files[0].getName().matches(prefix + "\\d+_\\d+_\\d+\\.csv"));
        // Until the first fix, the file holds only the two header lines.
        assertEquals(List.of("UserID: anna", "Device: Android"), lines(files[0]));
        assertEquals(files[0].getName(), prefs().getString("currentFilename", null));
        assertTrue(prefs().getLong("startTour", 0) > 0);

        // Notification id 1 stays while recording; FLAG_ONGOING_EVENT keeps it from being swiped
        // away.
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        startedService(5);
        // While recording, purpose, vehicle, settings, transfer and the passenger slider are all
        // locked, and end is enabled.
        for (int id : new int[] {R.id.buttonWegzweck, R.id.buttonVM, R.id.buttonSettings, R.id.buttonTransfer, R.id.seekBarMItfahrer}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
        assertTrue(main.findViewById(R.id.buttonEnd).isEnabled());
    }

    @Test
    public void startWithoutUserIdShowsDialogAndStartsNothing() {
        // A missing ID, an empty one and the field's placeholder text are each refused.
        for (String userId : new String[] {null, "", "BenutzerID hier eintragen"}) {
            prefs().edit().putString("UserID", userId).commit();
            MainActivity activity = open(new Intent());
            click(activity, R.id.buttonStart);

            assertEquals("Bitte die BenutzerID eintragen.", dialogTitle());
            // Nothing was started: the queue of started services is empty.
            assertNull(shadowOf(app()).getNextStartedService());
            assertEquals(0, csvFiles().length);
            assertFalse(prefs().getBoolean("currentTrackingState", false));
        }
    }

    @Test
    public void fixesAppendRowsAndShowDistance() throws Exception {
        click(main, R.id.buttonStart);
        startedService(5);

        fix(48.0, 11.0, 5f);
        assertEquals("Wegstrecke: ca.0 Meter (Gen. 5.0)", text(main, R.id.textViewMessung));
        // 0.005 degrees of longitude at latitude 48 is about 0.005 × 111 km × cos 48° ≈ 372 m, so
        // the text shows 3xx meters.
        fix(48.0, 11.005, 5f);
        assertTrue(text(main, R.id.textViewMessung).matches("Wegstrecke: ca\\.3\\d\\d Meter \\(Gen\\. 5\\.0\\)"));
        // Adding 0.015 degrees, about 1117 m, gives about 1490 m in all, shown in km; the decimal
        // mark depends on the locale.
        fix(48.0, 11.02, 5f);
        assertTrue(text(main, R.id.textViewMessung).matches("Wegstrecke: ca\\.1[.,]4\\d km \\(Gen\\. 5\\.0\\)"));
        // Same place with 250 m accuracy: the distance stays, and the accuracy note turns into a
        // warning.
        fix(48.0, 11.02, 250f);
        assertTrue(text(main, R.id.textViewMessung).endsWith(" km (Signal sehr ungenau)"));

        List<String> lines = lines(csvFiles()[0]);
        // Two header lines and one row per fix, the inaccurate one included.
        assertEquals(6, lines.size());
        assertTrue(lines.get(2), lines.get(2).matches(ROW));
        assertTrue(lines.get(4), lines.get(4).matches(ROW));
    }

    @Test
    public void pauseStopsRecordingAndResumeGoesOn() throws Exception {
        click(main, R.id.buttonStart);
        ServiceController<LocationService> service = startedService(5);
        fix(48.0, 11.0, 5f);
        // Changed during recording, so the pause can show the slider rebuilt from the stored
        // index, with max 1 below.
        prefs().edit().putInt("mfi", 8).commit();

        // The second click on start pauses.
        click(main, R.id.buttonStart);
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // the receiver is gone while paused, even with fixes still coming in
        assertTrue(main.findViewById(R.id.buttonWegzweck).isEnabled());
        assertTrue(main.findViewById(R.id.buttonVM).isEnabled());
        // Settings stays locked while paused.
        assertFalse(main.findViewById(R.id.buttonSettings).isEnabled());
        assertTrue(main.seekBarMitfahrer.isEnabled());
        assertEquals(1, main.seekBarMitfahrer.getMax());
        fix(48.0, 11.001, 5f);
        // Still the header and one row: the fix during the pause was not written.
        assertEquals(3, lines(csvFiles()[0]).size());

        // Destroying the old service removes its GPS listener, so only the service started on
        // resume hears the next fix.
        service.destroy();
        click(main, R.id.buttonStart);
        startedService(5);
        fix(48.0, 11.002, 5f);
        assertEquals(4, lines(csvFiles()[0]).size());
        // Resuming locks the choices again.
        assertFalse(main.findViewById(R.id.buttonVM).isEnabled());
    }

    @Test
    public void recreatedScreenWritesEachFixOnceAndPauses() throws Exception {
        // A controller is kept so the same screen can be recreated, as on a configuration change.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        click(screen.get(), R.id.buttonStart);
        startedService(5);
        screen.recreate();
        fix(48.0, 11.0, 5f);
        // One fix adds one row, so the recreated screen and the old one do not both write it.
        assertEquals(3, lines(csvFiles()[0]).size());

        click(screen.get(), R.id.buttonStart);
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The recreated screen still knows the recording is on, so the click pauses and the label
        // offers to continue.
        assertEquals("Aufnahme forsetzen", text(screen.get(), R.id.buttonStart));
    }

    @Test
    public void finishAfterConfirmResetsTheTrip() throws Exception {
        click(main, R.id.buttonStart);
        startedService(5);
        fix(48.0, 11.0, 5f);
        fix(48.0, 11.001, 5f);

        click(main, R.id.buttonEnd);
        assertEquals("Möchten Sie die Aufnahme wirklich beenden?", dialogTitle());
        // The notification is already gone while the confirmation dialog is open.
        assertNull(shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs().getBoolean("currentTrackingState", true));
        assertTrue(prefs().getBoolean("trackfinished", false));
        // The distance counter is back at 0, and the text shows it again.
        assertEquals(0f, prefs().getFloat("distanceTraveled", -1), 0f);
        assertEquals("Wegstrecke: ca.0 Meter (Gen. 5.0)", text(main, R.id.textViewMessung));
        assertEquals("Aufnahme starten", text(main, R.id.buttonStart));
        assertFalse(main.findViewById(R.id.buttonEnd).isEnabled());
        assertTrue(main.findViewById(R.id.buttonSettings).isEnabled());
        // With automatic transfer off, the file stays, holding two header lines and two rows.
        assertEquals(4, lines(csvFiles()[0]).size());
    }
}
