/*
 * Records a location track into a per-trip CSV file in app-private storage and, when the trip
 * ends, can upload that file over FTPS. startRecording moves through three states: not started,
 * running and paused. These are kept in the default SharedPreferences under "currentTrackingState"
 * and "currentPausingState", and the LocationService and the local "location" receiver are started
 * or stopped to match. Each broadcast received while running appends one semicolon-separated row
 * and adds its distance to distanceTraveled. The distance, file name and state are persisted, so
 * loadSettings and onStart can restore the screen after the activity is recreated.
 * finalizeRecording clears that state, stops the service and, when AutoTransfert is set, runs
 * upLoadFTP on a background task.
 */
package com.solratra.multimobil;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Screen holding the trip controls; most of its state lives in fields that mirror
 * SharedPreferences keys, so the fields and the stored values must be changed together.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * In-memory copies of "currentTrackingState", "currentPausingState" and "trackfinished";
     * startRecording, finalizeRecording, loadSettings and onStart read or write both sides.
     */
    Boolean recordingStarted;
    Boolean recordingPaused;
    Boolean trackfinished;
    /**
     * Receiver for the local "location" broadcasts; it is registered only while a recording is
     * running and unpaused.
     */
    private BroadcastReceiver BReceiver;
    /**
     * Start time of the trip in seconds since the epoch, stored under "startTour".
     */
    Long startTour;
    Intent locationIntent;
    /**
     * Lower and upper bounds for the Mitfahrer slider; the listener in onCreate enforces the
     * minimum, and setMax enforces the maximum.
     */
    Integer minMitfahrer;
    Integer maxMitfahrer;
    Integer currentMitfahrer;
    /**
     * Last reported accuracy; updateDistance treats values of 200 or more as a poor signal.
     */
    Float currentAccuracy;
    /**
     * Running trip distance, shown in meters below 1000 and in kilometers above; it is persisted
     * under "distanceTraveled" on every update.
     */
    Float distanceTraveled;
    String currentWegezweck;
    String currentVerkehrsmittel;
    /**
     * Name of the CSV file in getFilesDir() that the receiver appends to and upLoadFTP sends.
     */
    String FileName;
    String UserID;
    /**
     * Passed unchanged to LocationService as the "interval" extra.
     */
    Integer TrackingInterval;
    Boolean AutoTransfert;
    List<String> trackedtime;
    List<String> lat;
    List<String> lon;
    List<String> mitfahrer;
    List<String> wegzweg;
    List<String> fahrzeug;
    List<String> acc;

    TextView Messstrecke;
    TextView sliderValueText;
    SeekBar seekBarMitfahrer;

    SharedPreferences preferences;

    ImageButton settingsButton;
    ImageButton transferButton;

    Button startRecordbutton;
    Button endRecordButton;
    Button wegzweckButton;
    Button verkehrButton;


    @Override
    protected void onCreate (Bundle savedInstanceState){
        Log.d("ONCREATE", "----------------------------------------------------------------");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        trackfinished=false;

        createReceiver();

        // Both location permissions are requested together with request code 2 if either one is
        // missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        }

        Log.d("OnCreate", "bishierhin");
        // Preferences must be set and the views looked up before loadSettings and loadData run at
        // the end of onCreate, because both read and update them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        settingsButton  = (ImageButton) findViewById(R.id.buttonSettings);
        transferButton  = (ImageButton) findViewById(R.id.buttonTransfer);
        wegzweckButton  = (Button) findViewById(R.id.buttonWegzweck);
        verkehrButton   = (Button) findViewById(R.id.buttonVM);
        startRecordbutton = (Button) findViewById(R.id.buttonStart);
        endRecordButton = (Button) findViewById(R.id.buttonEnd);

        Messstrecke = (TextView) findViewById(R.id.textViewMessung);
        sliderValueText = (TextView) findViewById(R.id.textViewSlider);
        seekBarMitfahrer = (SeekBar) findViewById(R.id.seekBarMItfahrer);

        minMitfahrer    = 0;
        maxMitfahrer    = 5;
        currentMitfahrer = 0;
        // Starting at 1000 makes the first updateDistance call show the poor-signal text until a
        // real accuracy arrives.
        currentAccuracy = 1000f;


        trackedtime = new ArrayList<String>();
        lat = new ArrayList<String>();
        lon = new ArrayList<String>();
        mitfahrer = new ArrayList<String>();
        wegzweg = new ArrayList<String>();
        fahrzeug = new ArrayList<String>();
        acc = new ArrayList<String>();

        seekBarMitfahrer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps to minMitfahrer, and setProgress re-enters this callback with the clamped
                // value. For example, with mfi 4 (minimum 1), dragging to 0 snaps back to 1, and
                // both the label and currentMitfahrer become 1.
                if(progress<minMitfahrer){
                    progress=minMitfahrer;
                    seekBarMitfahrer.setProgress(minMitfahrer);
                }
                sliderValueText.setText("Anzahl Mitfahrer: " +String.valueOf(progress));
                currentMitfahrer=progress;
            }
        });
        // loadSettings runs first so that intent extras read by loadData override the saved
        // Verkehrsmittel and Wegezweck.
        loadSettings();
        loadData();
    }

    public void createReceiver(){
        // Every location broadcast carries string extras; accuracy and distance are parsed as
        // floats, so a missing or non-numeric value throws inside onReceive.
        BReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("ONReceive", "------------------------------------------------------------");
                String lon_=intent.getStringExtra("longitude");
                String lat_=intent.getStringExtra("latitude");
                String acc_=intent.getStringExtra("accuracy");
                currentAccuracy=Float.valueOf(acc_);
                // The "distance" extra is added as an increment, so the total only grows until
                // finalizeRecording resets it to 0.
                distanceTraveled = distanceTraveled + Float.parseFloat(intent.getStringExtra("distance"));

                // Refreshes the label and also commits the new total, so a recreated activity
                // resumes from this distance.
                updateDistance();

                // The row timestamp is the time the broadcast was received, formatted in local
                // time.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String stime = sdf.format(new Date());

                // Append one CSV row per location update
                FileOutputStream fos = null;
                try {
                    // MODE_APPEND adds to the file that createTrackingFile created with its
                    // two-line header; FileName comes from preferences after a restart.
                    fos = openFileOutput(FileName, Context.MODE_APPEND);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Row layout is UserID;lat;lon;acc;time;Wegezweck;Verkehrsmittel;Mitfahrer; with a
                // trailing semicolon. For example, u7;52.5;13.4;8.0;05-03-2024 09:04:07;X;PKW;1;
                // uses whatever the current selections are at the moment of receipt.
                String row = UserID + ";" + lat_+";"+lon_+";"+acc_ +";"+ stime + ";"
                        +currentWegezweck + ";" + currentVerkehrsmittel + ";" +currentMitfahrer+";\n";
                try {
                    fos.write(row.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }};
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d("onStart", "oooooooooooooooooooooooooooooooooooooooo");

        // State is re-read from preferences every time the screen becomes visible, so the button
        // label matches a recording that continued while another activity was in front.
        recordingStarted = preferences.getBoolean("currentTrackingState",false);
        recordingPaused = preferences.getBoolean("currentPausingState",false);
        Log.d("recordingStarted", recordingStarted.toString());
        Log.d("recordingPaused", recordingPaused.toString());
        if (recordingStarted) {
            if(recordingPaused) {
                startRecordbutton.setText("Aufnahme forsetzen");
                startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Green));
                endRecordButton.setEnabled(true);
                Log.d("Creating", "Aufnahme ist pausiert");
            } else {
                startRecordbutton.setText("Aufnahme pausieren");
                startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Yellow));
                endRecordButton.setEnabled(true);
                Log.d("Creating", "Aufnahme läuft noch");
            }
        } else {
            Log.d("Creating", "Sollte jetzt anders ein...");
            startRecordbutton.setText("Aufnahme starten");
            startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Green));
            Log.d("Creating", "Aufnahme wurde nicht gestartet");
        }
        if(BReceiver==null){createReceiver();}
        // Unregistering before registering prevents a second registration, which would deliver
        // every broadcast twice and double both the rows and the distance.
        if(recordingStarted&&!recordingPaused){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(BReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(BReceiver,new IntentFilter("location"));}
    }

    @Override
    protected void onDestroy(){
        // A destroyed activity stops listening; a new instance re-registers in onStart if the
        // saved state says it is running and not paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(BReceiver);
        super.onDestroy();
    }

    private void updateDistance(){
        Log.d("Creating", "UPdating Distance");
        // Example: 850.4 with accuracy 12 shows "ca.850 Meter (Gen. 12.0)". 1534.2 takes the
        // kilometer branch and formats 1.5342 with "#.00" as 1.53, using the locale's decimal
        // separator.
        if(distanceTraveled<1000) {
            if(currentAccuracy<200) {
            Messstrecke.setText("Wegstrecke: ca." + String.valueOf(Math.round(distanceTraveled)) + " Meter (Gen. " + currentAccuracy + ")");
            }else{
                Messstrecke.setText("Wegstrecke: ca." + String.valueOf(Math.round(distanceTraveled)) + " Meter (Signal sehr ungenau)");
            }
        }
        else {
            DecimalFormat df = new DecimalFormat("#.00");
            String s = df.format( distanceTraveled/1000.0 );
            if(currentAccuracy<200) {
                Messstrecke.setText("Wegstrecke: ca." + s + " km (Gen. " + currentAccuracy + ")");
            }else{
                Messstrecke.setText("Wegstrecke: ca." + s+ " km (Signal sehr ungenau)");
            }
        }
        // commit writes synchronously, so the stored distance is current before the next broadcast
        // or a possible process death.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("distanceTraveled",distanceTraveled);
        editor.commit();
    }

    public void loadSettings(){
        // Defaults apply when the settings screen has never saved a value. "Default" is also the
        // UserID that startRecording refuses.
        UserID              = preferences.getString("UserID", "Default");
        TrackingInterval    = preferences.getInt("Interval", 1);
        AutoTransfert       = preferences.getBoolean("TranferState",true);
        currentWegezweck    = preferences.getString("currentFahrtzweck","Zur Arbeit");
        wegzweckButton.setText(currentWegezweck);
        currentVerkehrsmittel    = preferences.getString("currentVerkehrsmittel", "PKW");
        verkehrButton.setText(currentVerkehrsmittel);
        // trackfinished defaults to true, so settings and transfer are only locked while a trip is
        // in progress.
        trackfinished = preferences.getBoolean("trackfinished",true);
        if (trackfinished){
            settingsButton.setEnabled(true);
            transferButton.setEnabled(true);
        } else {
            settingsButton.setEnabled(false);
            transferButton.setEnabled(false);
        }
        recordingStarted    = preferences.getBoolean("currentTrackingState", false);
        recordingPaused    = preferences.getBoolean("currentPausingState", false);
        if (recordingStarted) {
            if(recordingPaused) {
                startRecordbutton.setText("Aufnahme forsetzen");
                startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Green));
                endRecordButton.setEnabled(true);
                Log.d("Creating", "Aufnahme ist pausiert");
            } else {
                startRecordbutton.setText("Aufnahme pausieren");
                startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Yellow));
                endRecordButton.setEnabled(true);
                Log.d("Creating", "Aufnahme läuft noch");
            }
        } else {
            Log.d("Creating", "Sollte jetzt anders ein...");
            startRecordbutton.setText("Aufnahme starten");
            startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Green));
            Log.d("Creating", "Aufnahme wurde nicht gestartet");
        }
        startTour=preferences.getLong("startTour",0);
        distanceTraveled=preferences.getFloat("distanceTraveled",0.0f);
        // Restores the active file name so rows after a restart continue the same file; "test" is
        // used only if no trip has created one yet.
        FileName = preferences.getString("currentFilename", "test");
        updateDistance();
        // Reset to 0 regardless of the slider position; it changes only when the slider reports a
        // change.
        currentMitfahrer = 0;
    }
    public void loadData() {
        // Extras come from whichever activity started this one; when one is absent, the value from
        // loadSettings stays.
        if (getIntent().getSerializableExtra("VM") != null) {
            String loadedVM = getIntent().getSerializableExtra("VM").toString();
            currentVerkehrsmittel = loadedVM;
            verkehrButton.setText(currentVerkehrsmittel);
        }
        if (getIntent().getSerializableExtra("MFI") != null) {
            // The extra is parsed from its string form, so a non-numeric value throws
            // NumberFormatException here.
            Integer mfi = Integer.parseInt(getIntent().getSerializableExtra("MFI").toString());
            Log.d("Fahrtzweck", mfi.toString());
            // Values 3 to 7 allow 0 to 5; any other value disables the slider and zeroes it. The
            // two later checks then override this. For example, mfi 8 is first disabled and then
            // re-enabled with a maximum of 1.
            if (mfi >= 3 && mfi <= 7) {
                seekBarMitfahrer.setEnabled(true);
                seekBarMitfahrer.setMax(5);
                minMitfahrer = 0;
                maxMitfahrer = 5;
            } else {
                seekBarMitfahrer.setEnabled(false);
                seekBarMitfahrer.setProgress(0);
                minMitfahrer = 0;
                maxMitfahrer = 5;
            }
            if (mfi == 4) {
                seekBarMitfahrer.setEnabled(true);
                seekBarMitfahrer.setProgress(1);
                seekBarMitfahrer.setMax(5);
                minMitfahrer = 1;
                maxMitfahrer = 5;
            }
            if (mfi == 8) {
                seekBarMitfahrer.setEnabled(true);
                seekBarMitfahrer.setProgress(0);
                seekBarMitfahrer.setMax(1);
                minMitfahrer = 0;
                maxMitfahrer = 1;
            }
        } else {
            // Without an extra, the last saved "mfi" (default 3) drives the same mapping as above,
            // and setSliderStatus repeats it, so the three copies need to stay identical.
            Integer mfi = preferences.getInt("mfi", 3);

            if (mfi >= 3 && mfi <= 7) {
                seekBarMitfahrer.setEnabled(true);
                seekBarMitfahrer.setMax(5);
                minMitfahrer = 0;
                maxMitfahrer = 5;
            } else {
                seekBarMitfahrer.setEnabled(false);
                seekBarMitfahrer.setProgress(0);
                minMitfahrer = 0;
                maxMitfahrer = 5;
            }
            if (mfi == 4) {
                seekBarMitfahrer.setEnabled(true);
                seekBarMitfahrer.setProgress(1);
                seekBarMitfahrer.setMax(5);
                minMitfahrer = 1;
                maxMitfahrer = 5;
            }
            if (mfi == 8) {
                seekBarMitfahrer.setEnabled(true);
                seekBarMitfahrer.setProgress(0);
                seekBarMitfahrer.setMax(1);
                minMitfahrer = 0;
                maxMitfahrer = 1;
            }
        }
        if (getIntent().getSerializableExtra("WZ") != null) {
        String loadedWZ = getIntent().getSerializableExtra("WZ").toString();
        currentWegezweck = loadedWZ;
        wegzweckButton.setText(currentWegezweck);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the four open methods only start their
     * activity and pass no extras.
     */
    public void openSettings(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
    public void openTransfer(View view) {
        Intent intent = new Intent(this, TransferActivity.class);
        startActivity(intent);
    }
    public void openVerkehrsmittel(View view) {
        Intent intent = new Intent(this, VerkehrsMittelActivity.class);
        startActivity(intent);
    }
    public void openWegezweck(View view) {
        Intent intent = new Intent(this, FahrtzweckActivity.class);
        startActivity(intent);
    }

    /**
     * Throws IOException to startRecording when the file cannot be created or written.
     */
    private String createTrackingFile() throws IOException {
        Long time_ = System.currentTimeMillis()/1000;
        Timestamp tsTemp = new Timestamp(time_);
        String ts = tsTemp.toString();

        // Calendar.MONTH is zero-based, hence the +1 below. Fields are not zero-padded, so UserID
        // "u7" at 5 March 09:04:07 gives "u7_3_5_9_4_7.csv".
        Calendar rightNow = Calendar.getInstance();
        int currentDOM = rightNow.get(Calendar.DAY_OF_MONTH);
        int currentMonth = rightNow.get(Calendar.MONTH);
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
        int currentMinute = rightNow.get(Calendar.MINUTE);
        int currentSecond = rightNow.get(Calendar.SECOND);

        String FILENAME_CREATED = UserID+"_"+String.valueOf(currentMonth+1)+"_"+String.valueOf(currentDOM)+"_"+String.valueOf(currentHour)+"_"+String.valueOf(currentMinute)+"_"+String.valueOf(currentSecond)+".csv";
        FileName=FILENAME_CREATED;
        // The name is committed before the file is written, so the receiver and upLoadFTP find it
        // through preferences even after a restart.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("currentFilename",FILENAME_CREATED);
        editor.putBoolean("trackfinished",false);
        editor.commit();
        Log.d("Creatign", ts);
        String header = "UserID: "  +UserID+ "\n" +"Device: " + "Android" + "\n";
        FileOutputStream fos;
        // MODE_PRIVATE truncates any existing file of the same name, so two starts within the same
        // second share one file and the second start overwrites the first.
        fos = openFileOutput(FILENAME_CREATED,Context.MODE_PRIVATE);
        fos.write(header.getBytes());
        fos.close();


        return FILENAME_CREATED;
    }

    /**
     * Applies the saved "mfi" to the slider when a recording is paused, using the same mapping as
     * loadData.
     */
    public void setSliderStatus(){
        Integer mfi = preferences.getInt("mfi", 3);

        if (mfi >= 3 && mfi <= 7) {
            seekBarMitfahrer.setEnabled(true);
            seekBarMitfahrer.setMax(5);
            minMitfahrer = 0;
            maxMitfahrer = 5;
        } else {
            seekBarMitfahrer.setEnabled(false);
            seekBarMitfahrer.setProgress(0);
            minMitfahrer = 0;
            maxMitfahrer = 5;
        }
        if (mfi == 4) {
            seekBarMitfahrer.setEnabled(true);
            seekBarMitfahrer.setProgress(1);
            seekBarMitfahrer.setMax(5);
            minMitfahrer = 1;
            maxMitfahrer = 5;
        }
        if (mfi == 8) {
            seekBarMitfahrer.setEnabled(true);
            seekBarMitfahrer.setProgress(0);
            seekBarMitfahrer.setMax(1);
            minMitfahrer = 0;
            maxMitfahrer = 1;
        }
    }

    /**
     * Runs only after the confirmation in finishRecording. It clears the saved state first, then
     * unlocks the controls, stops listening and the service, and resets the distance.
     */
    public void finalizeRecording(){
        endRecordButton.setEnabled(false);
        recordingStarted = false;
        recordingPaused = false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("currentTrackingState",recordingStarted);
        editor.putBoolean("currentPausingState",recordingPaused);
        editor.putBoolean("trackfinished",true);
        editor.commit();
        wegzweckButton.setEnabled(true);
        verkehrButton.setEnabled(true);
        settingsButton.setEnabled(true);
        transferButton.setEnabled(true);
        seekBarMitfahrer.setEnabled(true);
        startRecordbutton.setText("Aufnahme starten");
        startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Green));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(BReceiver);
        stopService(new Intent(MainActivity.this, LocationService.class));
        // updateDistance commits the zero, but FileName is kept so the upload below still refers
        // to the finished trip's file.
        distanceTraveled=0f;
        updateDistance();
        if(AutoTransfert) {
            // The upload runs off the main thread, and onPostExecute hands the result back to the
            // main thread for the toast.
            new AsyncTask<Integer, Void, Boolean >(){
                boolean success;
                @Override
                protected Boolean doInBackground(Integer... params) {
                    try {
                        // The server address comes from the "FtpServer" preference, with a fixed
                        // default.
                        success=upLoadFTP(preferences.getString("FtpServer", "203.0.113.10"),"FTP_USER","FTP_PASSWORD");
                    } catch (Exception e) {e.printStackTrace();}

                    // success stays false if any exception escapes the upload, so the failure
                    // message is shown.
                    return success;
                }
                @Override
                protected void onPostExecute(final Boolean result) {
                    UploadMessage(result);
                    }
            }.execute(1);
        }
    }
    /**
     * Reports the outcome; on failure the file stays in getFilesDir(), because upLoadFTP deletes
     * it only after a successful store.
     */
    public void UploadMessage(Boolean success){
        Log.e("Size", String.valueOf(success));
        if (success){
            Toast.makeText(getApplicationContext(),
                    "Übertragung erfolgreich.",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Übertagung momentan nicht möglich Datei wird gespeichert.",
                    Toast.LENGTH_LONG).show();
        }
    }

    public boolean upLoadFTP(String ip, String userName, String pass){
        // The false argument selects explicit FTPS, which connects in plain text and then
        // negotiates TLS on the control connection; the port comes from "FtpPort" and defaults to
        // 21.
        FTPSClient ftpClient = new FTPSClient(false);
        ftpClient.setDefaultPort(preferences.getInt("FtpPort", 21));
        Boolean success = false;

        Log.e("Size", "0");
        // Each step catches and logs its own IOException and continues, so only the storeFile
        // result below sets success.
        try {

            ftpClient.connect(ip);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("Size", "1");
        // Passive mode makes the client open the data connections, so the upload does not depend
        // on the server connecting back to the device.
        ftpClient.enterLocalPassiveMode();
        try {
            ftpClient.login(userName, pass);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("Size", "2");

        try {
            // PBSZ 0 followed by PROT P requests an encrypted data channel; FTPS requires PBSZ to
            // be sent before PROT.
            ftpClient.execPBSZ(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("Size", "3");

        try {
            ftpClient.execPROT("P");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("Size", "4");

        try {
            // Binary type transfers the CSV bytes without line-ending conversion.
            ftpClient.type(FTPSClient.BINARY_FILE_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try{
                    String Filepath = getFilesDir() + "/" + FileName;
                    Log.e("Uploading", FileName);
                    ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));
                    try (BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(Filepath))) {
                    // The remote name equals the local file name. On success, the local copy is
                    // deleted so it is not sent again; on failure, it stays for a later transfer.
                    if (ftpClient.storeFile(FileName, buffIn)){
                        Log.e("Upload", "Succesfull");
                        File file = new File(Filepath);
                        file.delete();
                        success = true;
                    }else{
                        Log.e("Error", "storefile");
                        success = false;
                    }
                    }

            Log.e("Error", "unten2");
        } catch (IOException e) { e.printStackTrace(); Log.e("Error", "ganzunten");}

        try {
            // A disconnect is attempted whatever happened before, so the socket is released after
            // a failed login or store.
            ftpClient.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    public void finishRecording (View view) throws IOException {
                    // finalizeRecording runs only on the positive button; cancel just closes the
                    // dialog and leaves the recording running.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Möchten Sie die Aufnahme wirklich beenden?");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finalizeRecording();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Cancels the ongoing notification with id 1, posted by startRecording, as
                    // soon as the dialog is shown, independent of the answer.
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    int mNotificationId = 1;
                    mNotifyMgr.cancel(mNotificationId);

    }

    public void startRecording (View view) throws IOException {
        // Refuses to record with the loadSettings default, an empty ID, or the placeholder text;
        // each CSV row and the file name start with UserID.
        if(!"Default".equals(UserID)&&!"".equals(UserID)&&!"BenutzerID hier eintragen".equals(UserID)) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setContentTitle("Multimobil is running")
                            .setContentText("Multimobil is running");
            // An ongoing notification cannot be swiped away; id 1 is the same id that
            // finishRecording cancels.
            mBuilder.setOngoing(true);
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            int mNotificationId = 1;
            mNotifyMgr.notify(mNotificationId, mBuilder.build());

            endRecordButton.setEnabled(true);
            // First start. The state is committed, then createTrackingFile writes the header
            // before the service starts, so the first broadcast appends to an existing file.
            if (!recordingStarted && !recordingPaused) {
                Log.d("Und lost gehts", "Inital Start");
                recordingStarted = true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("currentTrackingState", recordingStarted);
                startRecordbutton.setText("Aufnahme paussieren");
                startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Yellow));
                startTour = System.currentTimeMillis() / 1000;
                editor.putLong("startTour", startTour);
                editor.putBoolean("trackfinished", false);
                editor.commit();
                // Trip attributes and settings are locked while running, so every row until the
                // next pause carries the same Wegezweck, Verkehrsmittel and Mitfahrer.
                wegzweckButton.setEnabled(false);
                verkehrButton.setEnabled(false);
                settingsButton.setEnabled(false);
                transferButton.setEnabled(false);
                seekBarMitfahrer.setEnabled(false);
                createTrackingFile();
                locationIntent = new Intent(this, LocationService.class);
                locationIntent.putExtra("interval", TrackingInterval);
                startService(locationIntent);
                LocalBroadcastManager.getInstance(this).registerReceiver(BReceiver, new IntentFilter("location"));
            } else if (!recordingPaused) {
                Log.d("Und lost gehts", "Pausiert");
                recordingPaused = true;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("currentPausingState", recordingPaused);
                editor.putFloat("distanceTraveled", distanceTraveled);
                editor.commit();
                startRecordbutton.setText("Aufnahme forsetzen");
                startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Green));
                settingsButton.setEnabled(false);
                transferButton.setEnabled(false);
                wegzweckButton.setEnabled(true);
                verkehrButton.setEnabled(true);
                // Re-enables the slider according to the saved "mfi" instead of unconditionally.
                setSliderStatus();
                LocalBroadcastManager.getInstance(this).unregisterReceiver(BReceiver);
                stopService(new Intent(MainActivity.this, LocationService.class));
            } else {
                Log.d("Und lost gehts", "Resume");
                recordingPaused = false;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("currentPausingState", recordingPaused);
                editor.commit();
                startRecordbutton.setText("Aufnahme paussieren");
                startRecordbutton.getBackground().setTint(getResources().getColor(R.color.Yellow));
                settingsButton.setEnabled(false);
                transferButton.setEnabled(false);
                wegzweckButton.setEnabled(false);
                verkehrButton.setEnabled(false);
                seekBarMitfahrer.setEnabled(false);
                locationIntent = new Intent(this, LocationService.class);
                locationIntent.putExtra("interval", TrackingInterval);
                startService(locationIntent);
                LocalBroadcastManager.getInstance(this).registerReceiver(BReceiver, new IntentFilter("location"));
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Bitte die BenutzerID eintragen.");
            // The dialog only informs; it changes no state.
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    String[] verkehrsmittel = {"Zu Fuß","Fahrrad","Bikesharing","PKW (Fahrer)","PKW (Beifahrer)","Carsharing stationsbasiert","Carsharing JOECAR","Taxi","Motorisiertes Zweirad","Zug","S-Bahn","U-Bahn","Tram","Bus","Sonstige"};
}
