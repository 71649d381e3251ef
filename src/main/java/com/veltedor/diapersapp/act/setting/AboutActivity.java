/*
 * Shows the app version, plus the ROM version and serial number saved under the "ROM_VER" and "SN"
 * keys. It also decides whether to show the website row, which starts hidden. The row becomes
 * visible when the brand code from themeStore is "000", "001" or "007", or when the build flag
 * SHOW_OFFICIAL_SITE is set.
 */
package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.BuildConfig;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

/**
 * 关于
 *
 */
public class AboutActivity extends BleBaseActivity {

    private TextView webText;
    private TextView romVerText;
    private TextView softVerText;
    private TextView serialNumberText;
    private LinearLayout webLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_about);
        setTitle(R.string.about);
        serialNumberText = (TextView) findViewById(R.id.serial_number);
        romVerText = (TextView) findViewById(R.id.rom_ver_tv);
        webText = (TextView) findViewById(R.id.tv_web);
        softVerText = (TextView) findViewById(R.id.soft_ver_tv);
        webLayout = (LinearLayout) findViewById(R.id.web_layout);
        webLayout.setVisibility(View.GONE);//默认隐藏网址
        String softVer = AppUtils.getAppVersionName(this);
        softVerText.setText(softVer);
        String romVer = AppUtils.loadString(this,"ROM_VER");
        romVerText.setText(romVer);
        String sn = AppUtils.loadString(this,"SN");
        serialNumberText.setText(sn);
        // The brand code is compared without a null check; BrandManager keeps it "" until an SN is
        // known.
        final String channel = themeStore.getBrandCode();
        // The two checks are independent. A matching brand code shows the row with the layout's
        // own text, and only the build flag also sets the address text.
        if(channel.equals("000") || channel.equals("001") || channel.equals("007")){
            webLayout.setVisibility(View.VISIBLE);
        }
        if(BuildConfig.SHOW_OFFICIAL_SITE){
            webLayout.setVisibility(View.VISIBLE);
            webText.setText("www.vendor.example");
        }
    }
}
