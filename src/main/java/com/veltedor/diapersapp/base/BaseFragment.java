package com.veltedor.diapersapp.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.c;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.util.StatusBarUtils;
import cn.galridor.model.User;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.MainActivity;

/**
 * Host activity must be a MainActivity. Subclasses put their own layout inside contentLayout
 * through setContentLayout, below a title bar whose color follows the theme.
 */
public class BaseFragment extends Fragment {

    private RelativeLayout topLayout;
    private FrameLayout contentLayout;

    private TextView titleView;
    protected ImageView leftImage;
    protected ImageView rightImage;

    protected MainActivity activity;
    protected User user;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar views are only found after this inflate. setTitle and setContentLayout
        // dereference them, so they fail if called before this method runs.
        View view = inflater.inflate(R.layout.comm_fragment_base, null);
        titleView = (TextView) view.findViewById(R.id.title);
        topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        leftImage = (ImageView) view.findViewById(R.id.leftImageView);
        rightImage = (ImageView) view.findViewById(R.id.rightImageView);
        contentLayout = (FrameLayout) view.findViewById(R.id.contentLayout);

        // isBackEnabled and refreshTheme both read activity, so they depend on activity having
        // been assigned in a(Context).
        if (isBackEnabled()) {
            leftImage.setImageResource(R.drawable.back);
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    k().finish();
                }
            });
        } else {
            leftImage.setVisibility(View.GONE);
        }
        rightImage.setVisibility(View.GONE);
        refreshTheme();
        return view;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        Log.d("fragment", "onAttach");
        // Throws ClassCastException if the context is any other activity.
        activity = (MainActivity) context;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Log.d("fragment", "onCreate");
        user = ((BaseApplication) k().getApplication()).b();

        // register receiver
        c.a(k()).a(dataUpdateReceiver,
                AppUtils.createFullIntentFilter());
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        Log.d("fragment", "onViewCreated");
    }

    public void refreshTheme() {
        int color = activity.themeStore.getTabbarColor();
        StatusBarUtils.setStatusBar(k(), color, false);
        setTopBackgroundColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void b(boolean hidden) {
        super.b(hidden);
        Log.d("fragment", "onHiddenChanged");
    }

    public boolean isBackEnabled() {
        return activity.isAppReady();
    }

    @Override
    public void c() {
        super.c();
        Log.d("fragment", "onDetach");
    }

    @Override
    public void d() {
        super.d();
        Log.d("fragment", "onStart");
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        Log.d("fragment", "onActivityCreated");
    }

    @Override
    public void e() {
        super.e();
        Log.d("fragment", "onStop");
    }

    public void setTopBackgroundColor(int colorID) {
        // Ignores calls made before the view exists, such as a theme broadcast that arrives before
        // inflation.
        if(null != topLayout) {
            topLayout.setBackgroundColor(colorID);
        }
    }

    public void setContentLayout(int layoutId) {
        // Clears the previous child first, so repeated calls replace the content instead of
        // stacking it.
        contentLayout.removeAllViews();

        //Inflate a new child view
        LayoutInflater inflater = LayoutInflater.from(k());
        View contentView = inflater.inflate(layoutId, null);

        //Add the new UI to the parent
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(contentView, lp);
    }

    @Override
    public void f() {
        super.f();
        Log.d("fragment", "onDestroyView");
    }

    @Override
    public void r() {
        super.r();
        Log.d("fragment", "onResume");
        // Re-applies the theme each time this runs, so a color changed elsewhere takes effect
        // here.
        refreshTheme();
    }

    @Override
    public void s() {
        super.s();
        Log.d("fragment", "onPause");
    }

    @Override
    public void t() {
        super.t();
        Log.d("fragment", "onDestroy");

        // Pairs with the registration in a(Bundle). Both calls use the same receiver object, so
        // the unregister matches it.
        if(null != dataUpdateReceiver) {
            c.a(k()).a(dataUpdateReceiver);
        }
    }

    private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The shared intent filter may deliver other actions, and only this one refreshes the
            // theme.
            if(intent.getAction().equals("XUXUKOU.ACTION_COSTOM_DATA_UPDATE"))
            {
                refreshTheme();
            }
        }
    };
}
