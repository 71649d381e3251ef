/*
 * Shows the usage-instruction web page in a WebView with a progress bar. The page is chosen by
 * language: one for any language code containing "zh", another for the rest. It is replaced by a
 * model-specific page when ModelChecker matches. Links followed inside the page load in the same
 * WebView, and onDestroy destroys the WebView before calling super.
 */
package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.galridor.common.config.ModelChecker;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.Locale;

public class Directionsforuse2Activity extends BleBaseActivity {

    private WebView webView;
    private String url = "";
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_brand);
        setTitle(R.string.use_instruction);
        String local = Locale.getDefault().getLanguage();
        // Only the language code is checked, so Simplified and Traditional Chinese get the same
        // page.
        if (local.contains("zh")) {
            url = "http://mp.weixin.qq.com/s?__biz=MzI2MTAwNTI0NA==&mid=2647546615&idx=1&sn=97cffb0004ececfee6ccb9dfeaaeb95f#rd";
        } else {
            url = "http://mp.weixin.qq.com/s?__biz=MzAwMDI1MTYzMg==&mid=402584854&idx=1&sn=1ceb9466c74014c758fcfb12e216f7dc#rd";
        }
        if(ModelChecker.matches("galridor", "littleone")){
            url = "http://www.partner.example/smart/spp_manual.html";
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        // Loading the link here and returning true keeps navigation inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });
        // 设置onProgressChangeListenner
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. At 100 the bar is hidden, and nothing shows it
                // again for later pages, since only onCreate makes it visible.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy(){
        // The WebView is destroyed before super.onDestroy, and then the field is cleared.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
