/*
 * Shows a web page in a WebView, with the address taken from the "html" intent extra and the title
 * from "title". JavaScript, wide viewport and zoom are turned on.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class HtmlActivity extends BleBaseActivity {
    private HtmlActivity activity;
    private WebView webView;
	
	private void setupWebView() 
	{
		String title = this.getIntent().getStringExtra("title");
		String html = this.getIntent().getStringExtra("html");
		
		this.setTitleText(title);
		
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setSupportZoom(true);
		this.webView.setWebViewClient(new WebViewClient(){
			 
	    	// Loading the link in the same view and returning true keeps navigation inside this
	    	// screen instead of handing it to another app.
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		view.loadUrl(url);
	            return true;
	        }
	    	
	    	@Override
	    	public void onPageFinished(WebView view, String url) { 
	        }
	    	
	    }); 
		this.webView.loadUrl(html);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		this.activity = this;
		this.webView = (WebView) this.findViewById(R.id.web);
		this.setupWebView();
	}
	 
}
