/*
 * Feedback screen whose "more" text opens HtmlActivity with the FAQ title and a fixed web page
 * address, passed as the "title" and "html" extras that HtmlActivity reads.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class FeedbackActivity extends BleBaseActivity {
	private TextView moreText;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_feedback);
		setTitle(R.string.question_feedback);
		moreText = (TextView) findViewById(R.id.more_tv);
		moreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this,
						HtmlActivity.class);
				intent.putExtra("title",
						getResources().getString(R.string.faq));
				intent.putExtra(
						"html",
						"http://mp.weixin.qq.com/s?__biz=MzI2MTAwNTI0NA==&mid=2647546655&idx=1&sn=3ae719426b0df0241d33c3c5518537bb&scene=0#wechat_redirect");
				startActivity(intent);
			}
		});
	}

}
