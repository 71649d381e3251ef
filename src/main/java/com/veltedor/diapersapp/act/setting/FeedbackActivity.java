/*
 * Shows the feedback screen. Tapping the "more" text opens HtmlActivity, passing the FAQ title and
 * faqUrl as the "title" and "url" extras. faqUrl has a default page and is replaced in onCreate
 * when ModelChecker matches. The email text is only set when email is non-empty.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.config.ModelChecker;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

/**
 * [功能] 常见问题
 */
public class FeedbackActivity extends BleBaseActivity {

    private TextView emailText;
    private TextView moreText;
    /**
     * The click listener reads this field when the tap happens, so the model-specific value set in
     * onCreate is the one passed on.
     */
    String faqUrl = "http://mp.weixin.qq.com/s?__biz=MzI2MTAwNTI0NA==&mid=2647546655&idx=1&sn=3ae719426b0df0241d33c3c5518537bb&scene=0#wechat_redirect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_feedback);
        setTitle(R.string.question_feedback);
        moreText = (TextView) findViewById(R.id.more_tv);
        emailText = (TextView) findViewById(R.id.email_text2);
        if(ModelChecker.matches("galridor","littleone")){
            faqUrl = "http://www.partner.example/smart/spp_faq.html";
        }
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FeedbackActivity.this, HtmlActivity.class);
                i.putExtra("title",getResources().getString(R.string.faq));
                i.putExtra("url",faqUrl);
                startActivity(i);
            }
        });
        String email = "";
        if(!TextUtils.isEmpty(email)){
            emailText.setText(email);
        }
    }
}
