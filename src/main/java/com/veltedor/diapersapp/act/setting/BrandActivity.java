package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;
import android.webkit.WebView;

import cn.galridor.common.util.LocaleHelper;

import com.veltedor.diapersapp.BuildConfig;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class BrandActivity extends BleBaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_brand);
        setTitle(R.string.brand);
        // Language and country are joined with no separator, and the match expects lower case. For
        // example "zh" plus "tw" gives "zhtw" and picks the Traditional Chinese page, while any
        // other locale gets the English page.
        String locale = LocaleHelper.getLanguage(BrandActivity.this) + LocaleHelper.getCountry(BrandActivity.this);
        if(locale.contains("zhtw")
                || locale.contains("zhhk")){
            url = "https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_zh-Hant.html";
        }else if(locale.contains("zhcn")){
            url = "https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_zh-Hans.html";
        }else{
            url = "https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_en.html";
        }
        String tempUrl = themeStore.getBrandIntroUrl();
        if(tempUrl.startsWith("https://")){
            url = tempUrl;
        }
        if(BuildConfig.SHOW_OFFICIAL_SITE){
            url = "http://www.vendor.example";
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.loadUrl(url);
    }
}
