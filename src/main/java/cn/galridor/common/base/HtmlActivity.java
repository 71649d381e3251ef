/*
 * Opens a web page inside the app: a title bar with a back button that finishes the screen sits
 * above a WebView that runs scripts, keeps followed links in place and loads the page once at
 * creation.
 */
package cn.galridor.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltedor.diapersapp.R;

/**
 * Shows the URL passed in the "url" extra under the title from the "title" extra.
 */
public class HtmlActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_html);
        ((TextView) findViewById(R.id.html_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.html_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // The wide view port lets pages lay out at their own viewport width, and zoom support lets
        // the user scale them.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
