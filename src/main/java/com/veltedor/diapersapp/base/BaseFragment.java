/*
 * Base fragment that wraps subclass content in a shared layout with a title bar, an optional back
 * arrow and theme coloring. Android calls onAttach before onCreate and onCreate before
 * onCreateView, so activity is set before any view code reads it. onCreate also registers a local
 * broadcast receiver that reapplies the theme, and onDestroy removes it. Subclasses fill the body
 * with setContentLayout and set the title once onCreateView has built the layout.
 */
package com.veltedor.diapersapp.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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

public class BaseFragment extends Fragment {

    /**
     * Null until onCreateView runs. The receiver registered in onCreate can call refreshTheme
     * before then, which is why setTopBackgroundColor checks it for null.
     */
    private RelativeLayout topLayout;
    private FrameLayout contentLayout;

    private TextView titleView;
    protected ImageView leftImage;
    protected ImageView rightImage;

    protected MainActivity activity;
    protected User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.comm_fragment_base, null);
        titleView = (TextView) view.findViewById(R.id.title);
        topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        leftImage = (ImageView) view.findViewById(R.id.leftImageView);
        rightImage = (ImageView) view.findViewById(R.id.rightImageView);
        contentLayout = (FrameLayout) view.findViewById(R.id.contentLayout);

        // isBackEnabled and refreshTheme both read activity, so they depend on activity having
        // been assigned in onAttach.
        if (isBackEnabled()) {
            leftImage.setImageResource(R.drawable.back);
            leftImage.setVisibility(View.VISIBLE);
            // Finishes the whole host activity rather than popping this fragment.
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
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
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("fragment", "onAttach");
        // The host must be a MainActivity; any other host makes this cast throw.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fragment", "onCreate");
        // The user is captured once, when the fragment is created. A later change in the
        // application's current user does not update this field.
        user = ((BaseApplication) getActivity().getApplication()).getCurrentUser();

        // register receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataUpdateReceiver,
                AppUtils.createFullIntentFilter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("fragment", "onViewCreated");
    }

    public void refreshTheme() {
        // Uses one color for both the status bar and the top bar so the two always match.
        int color = activity.themeStore.getTabbarColor();
        StatusBarUtils.setStatusBar(getActivity(), color, false);
        setTopBackgroundColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("fragment", "onHiddenChanged");
    }

    /**
     * The back arrow appears exactly when the host's isGalridorBuild returns true.
     */
    public boolean isBackEnabled() {
        return activity.isGalridorBuild();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("fragment", "onDetach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("fragment", "onStart");
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("fragment", "onActivityCreated");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("fragment", "onStop");
    }

    public void setTopBackgroundColor(int color) {
        if(null != topLayout) {
            topLayout.setBackgroundColor(color);
        }
    }

    /**
     * Replaces any previous content rather than stacking it. This needs onCreateView to have run,
     * since contentLayout is assigned there.
     */
    public void setContentLayout(int layoutId) {
        contentLayout.removeAllViews();

        //Inflate a new child view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(layoutId, null);

        //Add the new UI to the parent
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(contentView, lp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("fragment", "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("fragment", "onResume");
        // Reapplied on every resume so that a theme change made while this fragment was in the
        // background shows up.
        refreshTheme();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("fragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("fragment", "onDestroy");

        // Pairs with the registration in onCreate. Both calls use the same receiver object, so
        // the unregister matches it.
        if(null != dataUpdateReceiver) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataUpdateReceiver);
        }
    }

    private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter may deliver several actions; only this one refreshes the theme, and the
            // others are ignored.
            if(intent.getAction().equals("XUXUKOU.ACTION_COSTOM_DATA_UPDATE"))
            {
                refreshTheme();
            }
        }
    };
}
