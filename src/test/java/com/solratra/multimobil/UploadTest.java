/*
 * Checks trip uploads over FTPS against a local FtpsServer. After a confirmed finish, the file is
 * sent and deleted. When the port refuses, the file stays and a toast says so. The transfer screen
 * sends only the checked files and removes their rows. recordAndFinish makes a two-fix trip with
 * Trip's helpers, and toastAfterUpload waits for the background upload to end in a toast.
 */
package com.solratra.multimobil;

import static com.solratra.multimobil.Trip.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** Records two fixes and confirms the end of the trip; returns the trip's file. */
    private File recordAndFinish() {
        // Unlike RecordingTest, no TranferState is stored here, and finishing still starts an
        // upload.
        prefs().edit().putString("UserID", "anna").commit();
        MainActivity main = open(new Intent());
        click(main, R.id.buttonStart);
        // No Interval is stored, so the service gets 1 second.
        startedService(1);
        fix(48.0, 11.0, 5f);
        fix(48.0, 11.001, 5f);
        // Taken before finishing, since a successful upload deletes the file.
        File file = csvFiles()[0];
        click(main, R.id.buttonEnd);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        return file;
    }

    @Test
    public void finishedTripIsUploadedAndDeleted() throws Exception {
        // The server is up before the trip, so its address and port are already in the
        // preferences.
        try (FtpsServer server = new FtpsServer()) {
            File file = recordAndFinish();
            assertEquals("Übertragung erfolgreich.", toastAfterUpload());
            List<String> uploaded = lines(new File(server.home, file.getName()));
            // Two header lines and two rows; the last row is the second fix.
            assertEquals(4, uploaded.size());
            assertTrue(uploaded.get(3).startsWith("anna;48.0;11.001;5.0;"));
            assertFalse(file.exists());
        }
    }

    @Test
    public void finishedTripStaysWhenTheServerIsUnreachable() throws Exception {
        // Binding port 0 finds a free port; once the try closes the socket, nothing from the test
        // listens there.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("FtpServer", "127.0.0.1").putInt("FtpPort", closed.getLocalPort()).commit();
        }
        File file = recordAndFinish();
        assertEquals("Übertagung momentan nicht möglich Datei wird gespeichert.", toastAfterUpload());
        // The file keeps all four lines.
        assertEquals(4, lines(file).size());
    }

    @Test
    public void transferScreenUploadsTheCheckedFiles() throws Exception {
        // Each name reads user_month_day_hour_minute_second; anna_3_5_14_7_9 is listed as 5.3.2017
        // 14:7, without seconds.
        String[] names = {"anna_3_5_14_7_9.csv", "anna_11_20_8_0_0.csv", "anna_12_1_23_59_30.csv"};
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), name))) {
                out.write(("UserID: anna\nDevice: Android\n" + name + "\n").getBytes());
            }
        }
        try (FtpsServer server = new FtpsServer()) {
            Activity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
            ListView list = (ListView) transfer.findViewById(R.id.liste_wege);
            assertEquals(3, list.getCount());
            List<String> shown = List.of("Aufz. vom 5.3.2017 14:7 Uhr", "Aufz. vom 20.11.2017 8:0 Uhr", "Aufz. vom 1.12.2017 23:59 Uhr");
            for (int i = 0; i < 3; i++) {
                // The list order is not assumed; each row is matched by its text.
                assertTrue(shown.contains(list.getItemAtPosition(i)));
                // Every row except the one from 20.11. is checked.
                list.setItemChecked(i, !shown.get(1).equals(list.getItemAtPosition(i)));
            }

            PausedExecutorService worker = new PausedExecutorService();
            // Background work waits on this executor until runAll, so the test chooses when the
            // upload runs.
            ShadowPausedAsyncTask.overrideExecutor(worker);
            click(byText(transfer, "Übertragen"));
            worker.runAll();
            // the upload is over, the UI thread has not run yet: the list, its data and checks still agree
            assertEquals(list.getCount(), list.getAdapter().getCount());
            assertTrue(list.getCheckedItemPositions().indexOfValue(true) >= 0);
            // Idling lets the main-thread end of the upload run, which removes the sent rows and
            // shows the toast.
            assertEquals("Entfernte einträge wurden vollständig übertragen.", toastAfterUpload());
            // Only the unchecked row is left.
            assertEquals(List.of(shown.get(1)), List.of(list.getItemAtPosition(0)));
            assertEquals(1, list.getCount());
            for (String name : names) {
                // Checked files are on the server and gone locally; the unchecked one is the other
                // way round.
                boolean checked = !name.equals(names[1]);
                assertEquals(name, checked, new File(server.home, name).exists());
                assertEquals(name, !checked, new File(app().getFilesDir(), name).exists());
            }
            // The file arrives with its content unchanged.
            assertEquals(List.of("UserID: anna", "Device: Android", names[0]), lines(new File(server.home, names[0])));
        }
    }
}
