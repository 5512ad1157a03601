/*
 * Opens the main screen with stored choices and checks three things: its buttons show those
 * choices, the start button offers a new recording, and fine and coarse location permissions are
 * requested on opening.
 */
package com.solratra.multimobil;

import static com.solratra.multimobil.Trip.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensWithStoredPurposeAndVehicleAndAsksForLocation() {
        // Stored before open, since the screen reads both choices while it is set up.
        prefs().edit().putString("currentFahrtzweck", "Freizeit").putString("currentVerkehrsmittel", "Tram").commit();
        MainActivity main = open(new Intent());

        assertEquals("Freizeit", text(main, R.id.buttonWegzweck));
        assertEquals("Tram", text(main, R.id.buttonVM));
        assertEquals("Aufnahme starten", text(main, R.id.buttonStart));
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }
}
