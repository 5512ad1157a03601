/*
 * Edits three stored settings in the default shared preferences: a user ID, a recording interval
 * in seconds and an automatic-transfer flag. onCreate binds the views, and loadSettings fills them
 * from the preferences before any change listener is attached. saveSettings writes the view state
 * back under the same keys. saveSettingsExit saves before returning to MainActivity, while
 * openMainActivity returns without saving.
 */
package com.solratra.multimobil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity {

    EditText userID;
    SeekBar seekBarInterval;
    Switch autoTransSwitch;
    TextView textInterval;
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        userID = (EditText)findViewById(R.id.editTextUserID);
        seekBarInterval = (SeekBar)findViewById(R.id.seekBarInterval);
        autoTransSwitch = (Switch)findViewById(R.id.switchAutoTransfer);
        textInterval = (TextView)findViewById(R.id.textViewInterval);

        // Must run after the findViewById calls, since it writes into those views. It must also
        // run before saveSettings, since it is where preferences is assigned.
        loadSettings();

        autoTransSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    autoTransSwitch.setText("Autom. übertragen ist aktiv");
                } else {
                    autoTransSwitch.setText("Autom. übertragen ist nicht aktiv");
                }
            }
        });

        // The bar is zero-based while the stored interval starts at 1, so the label shows progress
        // + 1.
        seekBarInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textInterval.setText("Aufzeichnungsintervall: " + String.valueOf(progress + 1) + "Sekunden");
            }
        });


    }

    public void openMainActivity (View view) {
        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
        startActivity(intent);
    }

    public void loadSettings(){

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        userID.setText(preferences.getString("UserID","BenutzerID hier eintragen"));

        // Maps the stored interval back to a zero-based bar position: a stored 5 gives progress 4,
        // and with no stored value the default 1 gives 0.
        seekBarInterval.setProgress(preferences.getInt("Interval",1)-1);

        autoTransSwitch.setChecked(preferences.getBoolean("TranferState",true));

        // The label is set here by hand because the checked-change listener is attached only after
        // loadSettings returns, so setChecked above does not update it.
        if (autoTransSwitch.isChecked()){
            autoTransSwitch.setText("Autom. übertragen ist aktiv");
        } else {
            autoTransSwitch.setText("Autom. übertragen ist nicht aktiv");
        }

        // The seek bar listener is also not attached yet, so the interval text must be filled here
        // from the restored position.
        textInterval.setText("Aufzeichnungsintervall: " + String.valueOf(seekBarInterval.getProgress() + 1) + "Sekunden");


    }

    public void saveSettings(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("UserID", userID.getText().toString());
        // Example: the bar at position 9 stores Interval 10, which loadSettings turns back into
        // position 9.
        editor.putInt("Interval", seekBarInterval.getProgress() + 1);
        editor.putBoolean("TranferState", autoTransSwitch.isChecked());
        editor.commit();

    }

    public void saveSettingsExit (View view) {
        saveSettings();
        Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
        startActivity(intent);
    }

}
