/*
 * Lists the recordings stored as .csv files in the app's private files directory and uploads the
 * ones the user ticks to an FTP server over explicit TLS. onCreate fills two parallel lists:
 * display labels in tobeListed and the matching File objects in uploadFiles. transferFiles runs
 * uploadCheckedFiles on an AsyncTask thread. Each file the server accepts is deleted locally and
 * removed from both lists, with the label removed on the UI thread. Server address and port come
 * from the default shared preferences.
 */
package com.solratra.multimobil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;

public class TransferActivity extends AppCompatActivity {

    ListView ListeWege;
    /**
     * The same index in tobeListed and uploadFiles names the same recording, so every add and
     * remove must keep the two aligned.
     */
    List<String> tobeListed;
    List<File> uploadFiles;
    private ArrayAdapter<String> listAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transfer);

        tobeListed = new ArrayList<>();
        uploadFiles = new ArrayList<>();

        ListeWege = (ListView) findViewById(R.id.liste_wege);


        String path = this.getFilesDir().toString();

        File f = new File(path);
        File file[] = f.listFiles();

        if(file != null){

            for (int i=0; i < file.length; i++){

                if(file[i].getName().endsWith(".csv")) {

                    // File name parts separated by "_" hold month, day, hour and minute
                    String ts[] =  file[i].getName().split("_");
                    // Expects at least five underscore-separated parts. For a name like
                    // r_03_15_09_30_x.csv the label is "Aufz. vom 15.03.2017 09:30 Uhr", with the
                    // year fixed.
                    String name_ = "Aufz. vom " + ts[2] + "." + ts[1] + ".2017" + " " + ts[3] + ":" + ts[4] + " Uhr";

                    tobeListed.add(name_);
                    uploadFiles.add(file[i]);

                }

            }

        }

        // The multiple-choice row layout gives each entry a checkbox, whose state
        // uploadCheckedFiles reads by position.
        listAdapter =  new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,
                tobeListed);

        ListeWege.setAdapter(listAdapter);

    }


    public void openMainActivity(View view){
        Intent intent = new Intent(TransferActivity.this,MainActivity.class);
        startActivity(intent);
    }

    public void transferFiles(View view){

        new AsyncTask<Integer, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Integer... params) {

                try {
                    // Runs off the UI thread because the FTP calls block. Any exception is only
                    // printed and the task still returns TRUE, so the toast below appears either
                    // way.
                    uploadCheckedFiles(PreferenceManager.getDefaultSharedPreferences(TransferActivity.this)
                            .getString("FtpServer", "203.0.113.10"), "FTP_USER", "FTP_PASSWORD");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                Log.e("Size", String.valueOf(result));

                listAdapter.notifyDataSetChanged();

                Toast toast = Toast.makeText(getApplicationContext(),
                        "Entfernte einträge wurden vollständig übertragen.", Toast.LENGTH_LONG);
                toast.show();

            }

        }.execute(1);


    }

    public void uploadCheckedFiles(String ip, String userName, String pass) {

        Log.e("Size", "0");

        // false selects explicit mode, where TLS is negotiated after a plain connect. The default
        // port must be set before connect(ip), which uses it. Without a stored FtpPort the port is
        // 21.
        FTPSClient ftpClient = new FTPSClient(false);
        ftpClient.setDefaultPort(PreferenceManager.getDefaultSharedPreferences(this).getInt("FtpPort", 21));

        try {
            ftpClient.connect(ip);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Log.e("Size", "1");

        ftpClient.enterLocalPassiveMode();


        try {
            if (!ftpClient.login(userName, pass)) {
                Log.e("Login", "Failed");
                closeConnection(ftpClient);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            closeConnection(ftpClient);
            return;
        }

        Log.e("Size", "2");

        try {
            // PBSZ 0 followed by PROT P asks the server to protect the data channel as well. A
            // failure at either step ends the upload with the connection closed.
            ftpClient.execPBSZ(0);
        } catch (IOException e) {
            e.printStackTrace();
            closeConnection(ftpClient);
            return;
        }

        Log.e("Size", "3");

        try {
            ftpClient.execPROT("P");
        } catch (IOException e) {
            e.printStackTrace();
            closeConnection(ftpClient);
            return;
        }

        Log.e("Size", "4");

        try {
            // A failure here is only printed and the upload continues.
            ftpClient.type(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {

            Log.e("Files to Upload", String.valueOf(uploadFiles.size()));

            int max = uploadFiles.size();

            SparseBooleanArray checkedItemPositions = ListeWege.getCheckedItemPositions();

            // Iterate backwards so removing uploaded entries keeps the remaining indices valid
            for(int i = max - 1; i >= 0;i--){

                // The checked state is read by position, which matches the uploadFiles index
                // because both follow the order of tobeListed.
                if (ListeWege.isItemChecked(i)) {

                    Log.e("Uploading", uploadFiles.get(i).getName());

                    ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));

                    // If storeFile throws, the stream is closed and the loop stops for the
                    // remaining files.
                    try (BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(uploadFiles.get(i).toString()))) {

                    // The remote name is the bare local file name; only on true is the local copy
                    // deleted and the entry dropped, on the UI thread that shows the list.
                    if (ftpClient.storeFile(uploadFiles.get(i).getName(), buffIn)) {

                        Log.e("Upload", "Succesfull");
                        // The File leaves uploadFiles at once, while the label removal is queued
                        // to the UI thread. Example: with rows 1 and 3 ticked, row 3 is queued
                        // first, then row 1, so each queued index still points at its own label.
                        uploadFiles.get(i).delete();
                        uploadFiles.remove(i);
                        // The loop variable changes, so the anonymous Runnable needs this final
                        // copy of it.
                        final int row = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tobeListed.remove(row);
                                listAdapter.notifyDataSetChanged();
                            }
                        });


                    }

                    }

                }

            }

            // Clears every checkbox state after the pass, including ticks on files that failed to
            // upload and are still listed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkedItemPositions.clear();
                }
            });



        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after the loop or after an IOException that stopped it, so the connection is
        // closed in both cases.
        closeConnection(ftpClient);

    }

    private void closeConnection(FTPSClient ftpClient) {
        try {
            ftpClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
