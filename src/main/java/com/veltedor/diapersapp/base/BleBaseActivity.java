/*
 * Activity base that puts subclass content under a title bar with a back button colored from the
 * theme store. The content view is set to the shared frame, and later setContentView calls insert
 * the child layout into its body instead of replacing the window.
 */
package com.veltedor.diapersapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.R;

public class BleBaseActivity extends BleParentActivity {

    private TextView titleView;
    private ImageView rightImage;

    private TextView rightText;

    private RelativeLayout topLayout;
    private ImageView backImage;

    public void setTopBackgroundColor(int color) {
        topLayout.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the parent's setContentView directly because this class overrides it to insert
        // into the frame.
        super.setContentView(R.layout.comm_activity_base);

        titleView = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightTextView);
        rightImage = (ImageView) findViewById(R.id.rightImageView);
        topLayout = (RelativeLayout) findViewById(R.id.top_rl);
        backImage = (ImageView) findViewById(R.id.backImageView);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after super.onCreate because themeStore is assigned there.
        applyThemeColor();
    }

    public void applyThemeColor() {
        setTopBackgroundColor(themeStore.getTabbarColor());
    }

    @Override
    public void setContentView(int layoutID) {
        // The child is inflated without a parent and then added with MATCH_PARENT in both
        // directions. Each call appends another child rather than replacing the previous one.
        View childView = LayoutInflater.from(this).inflate(layoutID, null);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        contentLayout.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setTitle(int title)
    {
        titleView.setText(title);
    }

    public void setTitleText(String title)
    {
        titleView.setText(title);
    }
}
