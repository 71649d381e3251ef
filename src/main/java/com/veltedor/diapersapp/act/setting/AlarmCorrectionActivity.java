/*
 * Lets the user pick one of three weather settings that correct the alarm, shown as a list with an
 * icon per row and a check mark on the chosen row. A tap saves the row's position as the weather
 * type through XuxuConfigStore. onResume reads the int pref "current_weather_type" and marks the
 * matching row. selectedIndex is shared by the activity and its adapter, so each change to it is
 * followed by notifyDataSetChanged to redraw the marks.
 */
package com.veltedor.diapersapp.act.setting;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 报警纠正
 *
 */
public class AlarmCorrectionActivity extends BleBaseActivity {

    private ListView weatherListView;
    private WeatherAdapter adapter;
    /**
     * 天气类型
     */
    private int weatherType = 0;
    /**
     * The row drawn as chosen, with a black title and the second icon shown.
     * WeatherAdapter.getView reads it, and taps and selectItem write it. It starts at 0, so row 0
     * is marked until onResume finds another stored value.
     */
    private int selectedIndex = 0;
    /**
     * Indexed by list position in getView, in the same order as AppUtils.weatherLabels. It needs
     * at least as many entries as there are labels, or binding a later row throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] iconIds = {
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
        // Label resource ids become strings here, so row order equals the order in weatherLabels.
        for (int i = 0; i < AppUtils.weatherLabels.length; i++) {
            weatherNames.add(getString(AppUtils.weatherLabels[i]));
        }
        adapter = new WeatherAdapter(this, weatherNames);
        weatherListView.setAdapter(adapter);
        weatherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;

                adapter.notifyDataSetChanged();
                // The position maps one-to-one to the saved type, for example row 2 saves 2. A
                // position past 2 moves the mark but saves nothing.
                if (position == 0) {
                    XuxuConfigStore.saveWeatherType(AlarmCorrectionActivity.this,0);
                } else if (position == 1) {
                    XuxuConfigStore.saveWeatherType(AlarmCorrectionActivity.this,1);
                } else if (position == 2) {
                    XuxuConfigStore.saveWeatherType(AlarmCorrectionActivity.this,2);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        XuxuConfigStore.readIntPref(this,"current_weather_type");
    }

    @Override
    protected void onResume() {
        super.onResume();
        weatherType = XuxuConfigStore.readIntPref(this,"current_weather_type");
        // A stored value outside 0 to 2 leaves selectedIndex as it was.
        if (weatherType == 0) {
            adapter.selectItem(0);
        } else if (weatherType == 1) {
            adapter.selectItem(1);
        } else if (weatherType == 2) {
            adapter.selectItem(2);
        }
    }

    static class ViewHolder {
        ImageView icon1;
        TextView title1;
        TextView title2;
        ImageView icon2;
    }

    /**
     * Declared as an inner class so that getView can read the activity's selectedIndex and iconIds
     * directly.
     */
    class WeatherAdapter extends BaseAdapter {
        private List<String> weatherNames;
        private Context context;

        public WeatherAdapter(Context context, List<String> weathers) {
            this.context = context;
            this.weatherNames = weathers;
        }

        /**
         * Used when restoring the stored type. It has the same effect as a tap, without the save.
         */
        public void selectItem(int position) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return weatherNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xuxu_list_item1, null);
                holder = new ViewHolder();
                holder.icon1 = (ImageView) convertView.findViewById(R.id.item_icon1);
                holder.title1 = (TextView) convertView.findViewById(R.id.item_title1);
                holder.title2 = (TextView) convertView.findViewById(R.id.item_title2);
                holder.icon2 = (ImageView) convertView.findViewById(R.id.item_icon2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bound view is set on each call, because a recycled row still carries the
            // previous row's icon, color and check visibility.
            holder.icon1.setImageResource(iconIds[position]);
            holder.title2.setVisibility(View.GONE);
            holder.title1.setText(weatherNames.get(position));
            if (position == selectedIndex) {
                holder.title1.setTextColor(context.getResources().getColor(R.color.black));
                holder.icon2.setVisibility(View.VISIBLE);
            } else {
                holder.title1.setTextColor(context.getResources().getColor(R.color.gray));
                holder.icon2.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
