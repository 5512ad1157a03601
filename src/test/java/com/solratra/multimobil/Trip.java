/*
 * Static helpers shared by the tests. prefs is the default SharedPreferences of the Robolectric
 * application, and open builds a resumed MainActivity from an intent. click, fix and
 * toastAfterUpload each run the main looper afterwards, so posted work finishes before assertions.
 * startedService takes the app's last service start and runs LocationService with it. fix feeds a
 * location to the shadow LocationManager, which passes it to the registered listeners; together
 * these do the system's part between the screens and the service.
 */
package com.solratra.multimobil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: drives the app's screens and LocationService as the app joins them. */
final class Trip {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static MainActivity open(Intent intent) {
        // setup runs create, start and resume and makes the window visible, so views and listeners
        // exist when open returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        // Idling runs the tasks the click posted to the main thread before the test looks at the
        // result.
        idle();
    }

    /** The view of the activity that shows the given text. */
    static View byText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; with none, get(0) throws IndexOutOfBoundsException.
        return found.get(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the LocationService that the app last started, as the system would. */
    static ServiceController<LocationService> startedService(int interval) {
        // Taking the intent removes it from the queue, so a later call sees only a newer start.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        assertEquals(interval, intent.getIntExtra("interval", -1));
        // startCommand calls onStartCommand with flags 0 and start id 1, which registers the
        // service with the shadow LocationManager.
        return Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
    }

    /** Feeds one GPS fix, a minute after the previous one. */
    static void fix(double latitude, double longitude, float accuracy) {
        // Moving the clock first also runs any delayed main-thread work due within that minute;
        // the fix's time is then read from the moved clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to each registered listener, so every started
        // service not yet destroyed gets it.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static File[] csvFiles() {
        return app().getFilesDir().listFiles((dir, name) -> name.endsWith(".csv"));
    }

    static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath());
    }

    /** Waits for the background upload and returns the toast that it ends with. */
    static String toastAfterUpload() throws InterruptedException {
        // Waits at most 400 × 50 ms = 20 s; each pass idles the main looper so the upload's
        // result, posted there, can show its toast.
        for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
