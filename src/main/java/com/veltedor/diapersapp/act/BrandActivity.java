/*
 * Opens a brand introduction page in a WebView. The page is chosen by the device locale, and a URL
 * stored for the device's brand code can override it.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.webkit.WebView;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.Locale;

public class BrandActivity extends BleBaseActivity {
    private String brandUrl, brandCode;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_brand);
        setTitle(R.string.brand);
        String sn = AppUtils.loadString(this, "SN");

        // Joins the language with the lower-cased country. For example, "zh" and "TW" give "zhtw",
        // which picks the Traditional Chinese page; Hong Kong maps there too.
        String curLang = Locale.getDefault().getLanguage() + Locale.getDefault().getCountry().toLowerCase();

        if (curLang.contains("zhtw") || curLang.contains("zhhk")) {
            brandUrl = "http://203.0.113.10:7777/BrandIntroduce/ExampleBrand/ExampleBrand_BrandIntroduce_zh-Hant.html";
        } else if (curLang.contains("zhcn")) {
            brandUrl = "http://203.0.113.10:7777/BrandIntroduce/ExampleBrand/ExampleBrand_BrandIntroduce_zh-Hans.html";
        } else {
            brandUrl = "http://203.0.113.10:7777/BrandIntroduce/ExampleBrand/ExampleBrand_BrandIntroduce_en.html";
        }

        if (!sn.equals("")) {
            // Same brand code slice as the About screen: characters 3 to 5 of the stored serial
            // number, which throws if the serial is shorter than six characters.
            brandCode = sn.substring(3, 6);
            String tempUrl = AppUtils.loadStringFromFile(this, brandCode, "brandIntroduceWeb");
            if (tempUrl.startsWith("http://")) {
                brandUrl = tempUrl;
            }
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);

        webView.loadUrl(brandUrl);
    }
}
