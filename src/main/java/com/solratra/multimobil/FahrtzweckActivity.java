/*
 * Shows a list of trip purposes, each with an icon. On a tap it stores the chosen label in the
 * default shared preferences under currentFahrtzweck and opens MainActivity with the same label as
 * the extra WZ. The row position is the one index into both the label array and the icon array.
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

public class FahrtzweckActivity extends AppCompatActivity {

    ListView fahrtzweckListe;
    /**
     * Labels in display order. Entry n pairs with imgid[n], so both arrays must keep the same
     * length and order.
     */
    String[] fahrtzweck = {
            "Nach Hause",
            "Ausbildung",
            "Arbeit",
            "Dienstlich",
            "Einkauf/Erledigung",
            "Bringen/Holen von Personen",
            "Freizeit"
    };
    Integer[] imgid = {
            R.drawable.haus,
            R.drawable.ausbildung,
            R.drawable.arbeit,
            R.drawable.business,
            R.drawable.einkauf,
            R.drawable.family,
            R.drawable.freitzeit
    };
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fahrtzweck_activtiy);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        AdapterWithImages adapter = new
                AdapterWithImages(this, fahrtzweck, imgid) ;

        fahrtzweckListe = (ListView)findViewById(R.id.fahrzweckList);
        fahrtzweckListe.setAdapter(adapter);
        fahrtzweckListe.setClickable(true);
        fahrtzweckListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // commit writes synchronously, so the value is stored before MainActivity is
                // started below.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("currentFahrtzweck", fahrtzweck[position]);
                editor.commit();


                Context context = getApplicationContext();
                Intent intent = new Intent(context, MainActivity.class);
                // Example: tapping row 2 stores and sends "Arbeit".
                intent.putExtra("WZ", fahrtzweck[position]);
                startActivity(intent);

            }
        });

    }
}
