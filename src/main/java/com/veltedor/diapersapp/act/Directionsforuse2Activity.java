/*
 * Shows the usage instructions as a web page in a WebView. It picks one of three page addresses by
 * device language (Chinese, Korean, or any other), and a progress bar stays visible until loading
 * reaches 100.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.Locale;

public class Directionsforuse2Activity extends BleBaseActivity {

    private  String pageUrl="";
    private WebView webView;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_brand);
        setTitle(R.string.use_instruction);
        String language = Locale.getDefault().getLanguage();
        if (language.contains("zh")) {
            pageUrl = "http://mp.weixin.qq.com/s?__biz=MzI2MTAwNTI0NA==&mid=2647546615&idx=1&sn=97cffb0004ececfee6ccb9dfeaaeb95f#rd";
        } else if (language.contains("ko")) {
            pageUrl = "http://www.guide-partner.example";
        } else {
            pageUrl = "http://mp.weixin.qq.com/s?__biz=MzAwMDI1MTYzMg==&mid=402584854&idx=1&sn=1ceb9466c74014c758fcfb12e216f7dc#rd";
        }
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, zoom and wide-viewport settings are applied before the first load.
        webSettings.setJavaScriptEnabled(true);

        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {

            // Links open inside this same WebView instead of going to another app; returning true
            // marks the URL as handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar follows load progress from 0 to 100 and is hidden on reaching 100. It is
                // made visible only once, before the initial load.
                progressBar.setProgress(newProgress);
                if(newProgress==100)
                    progressBar.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(pageUrl);


    }


    @Override
    protected void onDestroy() {
        // Clears the reference to the WebView before the activity is torn down.
        webView=null;
        super.onDestroy();
    }
}
