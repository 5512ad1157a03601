/*
 * Drives the two picker screens and the passenger slider on the main screen. pick checks one row
 * of a picker's list, clicks it and opens the main screen from the intent the picker starts. Each
 * test then sees both the stored preference and what the main screen shows. The slider test walks
 * a table of vehicle indexes through both ways the main screen learns them: an "MFI" extra and the
 * stored "mfi" value.
 */
package com.solratra.multimobil;

import static com.solratra.multimobil.Trip.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** Picks row {@code position} of the list after checking its label and image; returns the main screen it opens. */
    private MainActivity pick(Activity picker, int listId, int count, int position, String label, int image) {
        ListView list = (ListView) picker.findViewById(listId);
        assertEquals(count, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row for the position.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(label, ((TextView) row.findViewById(R.id.rowText)).getText().toString());
        // The drawable's shadow tells which resource it was made from, so the image is checked by
        // resource id.
        assertEquals(image, shadowOf(((ImageView) row.findViewById(R.id.rowImage)).getDrawable()).getCreatedFromResId());
        shadowOf(list).performItemClick(position);
        // The picker's click starts the main screen; getNextStartedActivity takes that intent from
        // the queue.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    @Test
    public void purposePickIsStoredAndShown() {
        Activity picker = Robolectric.buildActivity(FahrtzweckActivity.class).setup().get();
        MainActivity main = pick(picker, R.id.fahrzweckList, 7, 2, "Arbeit", R.drawable.arbeit);

        assertEquals("Arbeit", prefs().getString("currentFahrtzweck", null));
        assertEquals("Arbeit", text(main, R.id.buttonWegzweck));
    }

    @Test
    public void vehiclePickIsStoredAndShown() {
        Activity picker = Robolectric.buildActivity(VerkehrsMittelActivity.class).setup().get();
        MainActivity main = pick(picker, R.id.verkehrsmittelList, 15, 8, "Motorisiertes Zweirad", R.drawable.motorrad);

        assertEquals("Motorisiertes Zweirad", prefs().getString("currentVerkehrsmittel", null));
        // The vehicle is also stored by its list index, 8 here, which the main screen uses for the
        // slider.
        assertEquals(8, prefs().getInt("mfi", -1));
        assertEquals("Motorisiertes Zweirad", text(main, R.id.buttonVM));
        // Index 8 allows at most one passenger.
        assertEquals(1, main.seekBarMitfahrer.getMax());
    }

    @Test
    public void sliderFollowsTheVehicleRule() {
        // mfi, enabled, max, lowest passenger count
        int[][] rules = {{0, 0, 5, 0}, {3, 1, 5, 0}, {7, 1, 5, 0}, {4, 1, 5, 1}, {8, 1, 1, 0}, {9, 0, 5, 0}};
        // Each rule runs twice: once with the index sent as an "MFI" string extra, and once with
        // an empty intent, so only the stored "mfi" counts.
        for (int[] rule : rules) {
            prefs().edit().putInt("mfi", rule[0]).commit();
            Intent picked = new Intent().putExtra("MFI", String.valueOf(rule[0]));
            for (Intent intent : new Intent[] {picked, new Intent()}) {
                SeekBar slider = open(intent).seekBarMitfahrer;
                String name = "mfi " + rule[0] + (intent == picked ? " picked" : " stored");
                assertEquals(name, rule[1] == 1, slider.isEnabled());
                assertEquals(name, rule[2], slider.getMax());
                // Going to 3 and back to 0 shows the lowest value the slider keeps. Index 4 stays
                // at 1, while index 8 goes to its max of 1 and then back to 0.
                slider.setProgress(3);
                slider.setProgress(0);
                assertEquals(name, rule[3], slider.getProgress());
            }
        }
    }

    @Test
    public void passengerCountGoesIntoTheRows() throws Exception {
        prefs().edit().putString("UserID", "anna").putBoolean("TranferState", false).commit();
        MainActivity main = open(new Intent());
        main.seekBarMitfahrer.setProgress(3);
        assertEquals("Anzahl Mitfahrer: 3", text(main, R.id.textViewSlider));

        click(main, R.id.buttonStart);
        // No Interval is stored, so the service is started with 1 second.
        startedService(1);
        fix(48.0, 11.0, 5f);
        // The first two lines hold the header, so index 2 is the first fix.
        String row = lines(csvFiles()[0]).get(2);
        // The row ends with purpose, vehicle and the slider's 3; with nothing stored, these are
        // "Zur Arbeit" and "PKW".
        assertTrue(row, row.endsWith(";Zur Arbeit;PKW;3;"));
    }
}
