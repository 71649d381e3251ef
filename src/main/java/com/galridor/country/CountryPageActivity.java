/*
 * Shows the entries of R.array.countries in a plain list. A tap splits the entry at its last " +"
 * into name and dialling code. The two are returned as a two-element String array under "country",
 * and the screen closes.
 */
package com.galridor.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltedor.diapersapp.R;

/**
 * Country list. A tap returns result code 1 with the extra "country" = {name, dialling code}.
 */
public class CountryPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CountryResources.Layout.country_list_page);
        // each entry reads "name +code", e.g. "Japan +81"
        final String[] countries = getResources().getStringArray(R.array.countries);
        ListView countryList = (ListView) findViewById(CountryResources.Id.clCountry);
        countryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countries));
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String entry = countries[position];
                // Every entry must contain " +"; otherwise lastIndexOf gives -1 and substring
                // throws. "Japan +81" splits at 5 into "Japan" and "81".
                int split = entry.lastIndexOf(" +");
                Intent data = new Intent();
                data.putExtra("country", new String[]{entry.substring(0, split), entry.substring(split + 2)});
                // Result code 1 is not RESULT_OK (-1), so a caller must test for 1 itself.
                setResult(1, data);
                finish();
            }
        });
    }
}
