/*
 * Shows a list of transport modes, each with an icon. On a tap it stores the chosen label under
 * currentVerkehrsmittel and its row index under mfi in the default shared preferences. It then
 * opens MainActivity with the label as the extra VM and the index as the extra MFI. The row
 * position indexes both the label and the icon arrays.
 */
package com.solratra.multimobil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class VerkehrsMittelActivity extends AppCompatActivity {

    ListView VerkehrsmittelListe;
    /**
     * Fifteen labels, where entry n pairs with imgid[n]. The stored index mfi refers to this
     * order, so reordering changes what earlier stored indices mean.
     */
    String[] verkehrsmittel = {
            "Zu Fuß",
            "Fahrrad",
            "Bikesharing",
            "PKW (Fahrer)",
            "PKW (Beifahrer)",
            "Carsharing stationsbasiert",
            "Carsharing JOECAR",
            "Taxi",
            "Motorisiertes Zweirad",
            "Zug",
            "S-Bahn",
            "U-Bahn",
            "Tram",
            "Bus",
            "Sonstige"
    };
    /**
     * The two car entries at positions 3 and 4 share one drawable.
     */
    Integer[] imgid = {
            R.drawable.zufuss,
            R.drawable.fahrrad,
            R.drawable.bikesharing,
            R.drawable.auto,
            R.drawable.auto,
            R.drawable.carsharingstation,
            R.drawable.joecar,
            R.drawable.taxi,
            R.drawable.motorrad,
            R.drawable.zug,
            R.drawable.sbahn,
            R.drawable.ubahn,
            R.drawable.tram,
            R.drawable.bus,
            R.drawable.sonstige
    };
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verkehrs_mittel);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AdapterWithImages adapter = new
                AdapterWithImages(this, verkehrsmittel, imgid) ;

        VerkehrsmittelListe = (ListView)findViewById(R.id.verkehrsmittelList);
        VerkehrsmittelListe.setAdapter(adapter);
        VerkehrsmittelListe.setClickable(true);
        VerkehrsmittelListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("currentVerkehrsmittel", verkehrsmittel[position]);
                // Example: tapping "Zug" stores mfi 9 as an int here, but sends MFI as the string
                // "9" below, so readers must use the matching type.
                editor.putInt("mfi", position);
                editor.commit();

                Context context = getApplicationContext();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("VM", verkehrsmittel[position]);
                intent.putExtra("MFI", String.valueOf(position));
                startActivity(intent);

            }
        });


    }
}
