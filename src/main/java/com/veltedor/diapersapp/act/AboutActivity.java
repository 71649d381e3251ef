/*
 * Shows the app version, plus the ROM version and serial number read back through
 * AppUtils.loadString. The web link section is revealed only for a few brand codes taken from the
 * serial number.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class AboutActivity extends BleBaseActivity {
    private TextView serialNumberText, romVersionText, softVersionText;
    private LinearLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_about);
        setTitle(R.string.about);
        serialNumberText = (TextView) findViewById(R.id.serial_number);
        romVersionText = (TextView) findViewById(R.id.rom_ver_tv);
        softVersionText = (TextView) findViewById(R.id.soft_ver_tv);
        webLayout = (LinearLayout) findViewById(R.id.web_layout);
        // Hidden by default; only a matching brand code below makes it visible.
        webLayout.setVisibility(View.GONE);

        String softVer = AppUtils.getAppVersionName(this);
        softVersionText.setText(softVer);
        String romVer = AppUtils.loadString(this, "ROM_VER");

        // With no stored ROM version, the text view keeps its layout default.
        if (romVer.length() > 0) {
            romVersionText.setText(romVer);
        }
        String sn = AppUtils.loadString(this, "SN");

        if (!sn.equals("")) {
            serialNumberText.setText(sn);
            // Characters at indexes 3 to 5 form the brand code. For example, "ABC001XY" gives
            // "001", which shows the web section. A serial shorter than six characters makes
            // substring throw.
            String brandCode = sn.substring(3, 6);
            if (brandCode.equals("000") || brandCode.equals("001") || brandCode.equals("007")) {
                webLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
