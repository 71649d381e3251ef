/*
 * Lets the user pick one of the alarm weather types listed by AppUtils.weatherLabels and sends the
 * choice to the server. onResume reads the stored type and highlights its row. A row tap saves the
 * row's position as the type through XuxuConfigStore. onPause compares the stored type with the
 * one read at resume and calls DiaperApi.updateSetting only when they differ. The activity field
 * selectedIndex is shared with the inner adapter, which draws the selected row in black with the
 * right-hand icon shown.
 */
package com.veltedor.diapersapp.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galridor.xuxucorelib.XuxuConfigStore;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.api.DiaperApi;

import java.util.ArrayList;
import java.util.List;

public class AlarmCorrectionActivity extends BleBaseActivity {
    private ListView weatherListView;
    private WeatherAdapter adapter;
    /**
     * Type read in onResume; onPause compares against it to detect a change made while the screen
     * was visible.
     */
    private int lastWeatherType = 0;
    /**
     * Position of the highlighted row. It is written both by the click listener and by
     * WeatherAdapter.setSelectedIndex.
     */
    private int selectedIndex = 0;
    /**
     * getView indexes this by row position, so it needs at least as many entries as
     * AppUtils.weatherLabels.
     */
    private int [] weatherIcons = {
            R.drawable.normal,
            R.drawable.damp,
            R.drawable.dry
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_alarm_correction);
        setTitle(R.string.alarm_correction);

        weatherListView = (ListView) findViewById(R.id.weather_listView);

        List<String> weatherNames = new ArrayList<>();

        for (int i = 0; i < AppUtils.weatherLabels.length; i++) {
            weatherNames.add(getString(AppUtils.weatherLabels[i]));
        }

        adapter = new WeatherAdapter(this, weatherNames);

        weatherListView.setAdapter(adapter);

        weatherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps one-to-one to weather type: tapping position 1 saves type 1.
                // Positions past 2 are highlighted but nothing is saved.
                selectedIndex = position;
                adapter.notifyDataSetChanged();

                if (position == 0) {
                    XuxuConfigStore.saveWeatherType(AlarmCorrectionActivity.this, 0);
                } else if (position == 1) {
                    XuxuConfigStore.saveWeatherType(AlarmCorrectionActivity.this, 1);
                } else if (position == 2){
                    XuxuConfigStore.saveWeatherType(AlarmCorrectionActivity.this, 2);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Example: if onResume read 0 and this reads 2, the setting is sent as the string "2". The
        // result callback ignores the response.
        int curWeatherType = XuxuConfigStore.readIntPref(this, "current_weather_type");
        if (curWeatherType != lastWeatherType) {
            DiaperApi.getInstance().updateSetting("AlarmWeatherType", "" + curWeatherType, new DiaperApi.ResultCallback() {
                @Override
                public void onResult(String status, String result) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastWeatherType = XuxuConfigStore.readIntPref(this, "current_weather_type");
        // A stored type outside 0 to 2 leaves the previous highlight in place.
        if (lastWeatherType == 0) {
            adapter.setSelectedIndex(0);
        } else if (lastWeatherType == 1) {
            adapter.setSelectedIndex(1);
        } else if (lastWeatherType == 2) {
            adapter.setSelectedIndex(2);
        }
    }

    static class WeatherViewHolder {
        ImageView iconLeft;
        TextView titleText;
        TextView subtitleText;
        ImageView iconRight;
    }

    /**
     * Non-static inner class, so it can read and write the activity's selectedIndex and
     * weatherIcons.
     */
    class WeatherAdapter extends BaseAdapter {
        private Context context;
        private List<String> weatherNames;

        public WeatherAdapter(Context context, List<String> weatherNames) {
            this.context = context;
            this.weatherNames = weatherNames;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return weatherNames.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row brings its holder in its tag, so findViewById runs only when a row is
            // first inflated.
            WeatherViewHolder holder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xuxu_list_item1, null);
                holder = new WeatherViewHolder();
                holder.iconLeft = (ImageView) convertView.findViewById(R.id.item_icon1);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_title1);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.item_title2);
                holder.iconRight = (ImageView) convertView.findViewById(R.id.item_icon2);

                convertView.setTag(holder);
            } else {
                holder = (WeatherViewHolder) convertView.getTag();
            }

            holder.iconLeft.setImageResource(weatherIcons[i]);
            // Every view is set on each call, because a recycled row may still carry another row's
            // icon, text or highlight.
            holder.subtitleText.setVisibility(View.GONE);
            holder.titleText.setText(weatherNames.get(i));

            if (i == selectedIndex) {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
                holder.iconRight.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.iconRight.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

}
