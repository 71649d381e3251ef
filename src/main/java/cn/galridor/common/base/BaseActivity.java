package cn.galridor.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.R;

/**
 * A screen of the common library: a title bar with a back button above the content. Layouts
 * passed to setContentView go into its content area. Open screens are listed with the
 * application, so a logout can close them.
 */
public class BaseActivity extends ParentActivity {

    private TextView titleView;
    private View topLayout;

    public void setTopBackgroundColor(int color) {
        topLayout.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.comm_activity_base);
        titleView = (TextView) findViewById(R.id.title);
        topLayout = findViewById(R.id.top_rl);
        findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        activityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.removeActivity(this);
    }

    @Override
    public void setContentView(int layoutID) {
        View childView = LayoutInflater.from(this).inflate(layoutID, null);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        contentLayout.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setTitle(int title) {
        titleView.setText(title);
    }
}
