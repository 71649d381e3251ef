package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.AppPrefs;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class AboutActivity extends BleBaseActivity {
    private TextView serialNumberText, romVersionText, softVersionText;
    private LinearLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle(R.string.about);
        serialNumberText = (TextView) findViewById(R.id.serial_number);
        romVersionText = (TextView) findViewById(R.id.rom_ver_tv);
        softVersionText = (TextView) findViewById(R.id.soft_ver_tv);
        webLayout = (LinearLayout) findViewById(R.id.web_layout);
        webLayout.setVisibility(View.GONE);

        String softVer = AppPrefs.getAppVersion(this);
        softVersionText.setText(softVer);
        String romVer = AppPrefs.getValue(this, "ROM_VER");

        if (romVer.length() > 0) {
            char[] romver = romVer.toCharArray();
            romVersionText.setText(romver[0] + "." + romver[1] + "." + romver[2]);
        }
        String sn = AppPrefs.getValue(this, "SN");

        if (!sn.equals("")) {
            serialNumberText.setText(sn);
            String brandCode = sn.substring(3, 6);
            if (brandCode.equals("000") || brandCode.equals("001") || brandCode.equals("007")) {
                webLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
