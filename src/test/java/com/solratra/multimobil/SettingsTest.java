/*
 * Checks that the settings screen loads the stored user ID, interval and transfer switch. Zurück
 * must return to the main screen without storing the edits. Speichern must store them, so the next
 * recording uses the new interval and user ID.
 */
package com.solratra.multimobil;

import static com.solratra.multimobil.Trip.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void savedSettingsAreUsedAndBackLeavesThem() throws Exception {
        prefs().edit().putString("UserID", "bob").putInt("Interval", 5).putBoolean("TranferState", false).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SeekBar interval = settings.seekBarInterval;
        Switch transfer = settings.autoTransSwitch;
        assertEquals("bob", text(settings, R.id.editTextUserID));
        // The slider shows the interval minus one: 5 seconds sit at progress 4, and progress 9
        // later stores 10.
        assertEquals(4, interval.getProgress());
        assertEquals("Aufzeichnungsintervall: 5Sekunden", text(settings, R.id.textViewInterval));
        assertEquals("Autom. übertragen ist nicht aktiv", transfer.getText().toString());

        settings.userID.setText("carl");
        interval.setProgress(9);
        transfer.setChecked(true);
        click(byText(settings, "Zurück"));
        // getNextStartedActivity takes this intent from the queue, so the one read after Speichern
        // is the next start.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bob", prefs().getString("UserID", null));
        assertEquals(5, prefs().getInt("Interval", 0));
        assertFalse(prefs().getBoolean("TranferState", true));

        click(byText(settings, "Speichern"));
        assertEquals(10, prefs().getInt("Interval", 0));
        assertTrue(prefs().getBoolean("TranferState", false));
        MainActivity main = open(shadowOf(settings).getNextStartedActivity());
        click(main, R.id.buttonStart);
        startedService(10);
        // The new user ID names the recording's file.
        assertTrue(csvFiles()[0].getName().startsWith("carl_"));
    }
}
