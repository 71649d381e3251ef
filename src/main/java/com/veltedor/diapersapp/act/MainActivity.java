/*
 * Main screen: a FragmentTabHost with four tabs whose titles, fragment classes and icon pairs are
 * matched by index 0 to 3. Icons start from bundled drawables and are handed to themeStore, and
 * each tab change repaints every tab with its selected or normal icon. The activity registers its
 * broadcastReceiver at creation and again after the BLE and cloud connections. Once the cloud is
 * up, it gives the receiver the cloud service, themeStore and a listener that reloads the icons.
 * The back key leaves at once in Galridor builds and asks for confirmation in others.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.BuildConfig;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleParentActivity;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.fragment.DataFragment;
import com.veltedor.diapersapp.fragment.ExpandFragment;
import com.veltedor.diapersapp.fragment.HomeFragment;
import com.veltedor.diapersapp.fragment.SettingFragment;

public class MainActivity extends BleParentActivity implements TabHost.OnTabChangeListener {
    private FragmentTabHost tabHost;
    /**
     * Both arrays are indexed like getTabTitles and getTabFragments and have four slots each, so
     * the tab count has to stay at four.
     */
    private final Drawable[] normalIcons = new Drawable[4];
    private final Drawable[] selectedIcons = new Drawable[4];

    private void refreshTabIcons() {
        TabWidget tabWidget = tabHost.getTabWidget();
        // A tab gets its selected icon only if its index is the current tab. For example, after
        // switching to tab 2, tab 2 shows selectedIcons[2] and tabs 0, 1 and 3 show their normal
        // icons. Both branches set the same white text colour.
        for (int i = 0; i < tabWidget.getChildCount(); ++i) {
            View tabView = tabWidget.getChildAt(i);
            ImageView tabImage = (ImageView) tabView.findViewById(R.id.ivImg);

            Drawable drawable;
            if (i == tabHost.getCurrentTab()) {
                ((TextView) tabView.findViewById(R.id.tvTab)).setTextColor(getResources().getColor(R.color.white));
                drawable = selectedIcons[i];
            } else {
                ((TextView) tabView.findViewById(R.id.tvTab)).setTextColor(getResources().getColor(R.color.white));
                drawable = normalIcons[i];
            }
            tabImage.setImageDrawable(drawable);
        }
    }


    private void showExitDialog(String title, String ok, String cancel) {
        LoadingDialog loadingDialog = new ProgressDialogView();
        // cancel and ok are passed in that order; the right-hand click finishes the activity and
        // the left-hand click does nothing here.
        loadingDialog.showConfirm(this, R.drawable.ask, title, cancel, ok);
        loadingDialog.setOnButtonClickListener(new LoadingDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onRightClick(View view) {
                finish();
            }
        });
    }


    private View createTabView(int i) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.xuxu_footer_tabs, null);
        TextView tvTab = (TextView) tabView.findViewById(R.id.tvTab);
        tvTab.setText(getTabTitles()[i]);
        ImageView tabImage;
        Drawable drawable;
        // Tab 0 is the current tab when the tabs are first added, so it starts with its selected
        // icon; refreshTabIcons takes over after the first change.
        if (0 == i) {
            tabImage = (ImageView) tabView.findViewById(R.id.ivImg);
            drawable = selectedIcons[i];
        } else {
            tabImage = (ImageView) tabView.findViewById(R.id.ivImg);
            drawable = normalIcons[i];
        }
        tabImage.setImageDrawable(drawable);

        return tabView;
    }

    private void initTabIcons() {
        selectedIcons[0] = getResources().getDrawable(R.drawable.home_f);
        selectedIcons[1] = getResources().getDrawable(R.drawable.helper_f);
        selectedIcons[2] = getResources().getDrawable(R.drawable.data_f);
        selectedIcons[3] = getResources().getDrawable(R.drawable.setting_f);

        normalIcons[0] = getResources().getDrawable(R.drawable.home);
        normalIcons[1] = getResources().getDrawable(R.drawable.helper);
        normalIcons[2] = getResources().getDrawable(R.drawable.data);
        normalIcons[3] = getResources().getDrawable(R.drawable.setting);

        tabHost.setBackgroundColor(getResources().getColor(R.color.mainColor));

        // This method runs again from the receiver's data listener, so each reload starts from the
        // bundled drawables before themeStore.loadDrawables sees the arrays.
        themeStore.loadDrawables(selectedIcons, normalIcons);
        // applyTheme replaces the mainColor background set just above with the theme's tabbar
        // colour.
        applyTheme();
    }

    private void startSync() {
        // Called from onCreate, onBleConnected and onCloudConnected; once a registration has
        // succeeded, registerReceiver only logs on later calls.
        broadcastReceiver.registerReceiver();
    }


    public static Class[] getTabFragments() {
        // The order must match getTabTitles and the icon arrays, since setupTabs and createTabView
        // pair them by index.
        return new Class[]{HomeFragment.class, ExpandFragment.class, DataFragment.class, SettingFragment.class};
    }

    private void setupTabs() {
        int[] tabTitles = getTabTitles();
        for (int i = 0; i < tabTitles.length; ++i) {
            // The tab id is the title's string resource id turned into text, not the title itself.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i] + "").setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, getTabFragments()[i], null);
            // Overwritten on every pass, so the host ends tagged with the last index, 3.
            tabHost.setTag(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_activity_main);

        tabHost = (FragmentTabHost) super.findViewById(android.R.id.tabhost);
        tabHost.setup(this, super.getSupportFragmentManager(), R.id.contentLayout);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);
        // This is set before any tab is built, and BabyInfoActivity reads it in onResume. It
        // mirrors the IS_GALRIDOR build flag.
        AppUtils.isGalridorBuild = isGalridorBuild();
        // Icons are loaded before setupTabs because createTabView reads them while it builds each
        // indicator.
        initTabIcons();
        setupTabs();
        startSync();
        // The BLE service starts in every build; BleParentActivity binds it and the cloud service.
        Intent intent = new Intent(this, BLEService.class);
        startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener, so a later custom-data broadcast no longer reloads icons on this
        // destroyed activity.
        broadcastReceiver.clearDataListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isGalridorBuild()) {
                finish();
            } else
                showExitDialog(getResources().getString(R.string.exittip),
                        getResources().getString(R.string.ok),
                        getResources().getString(R.string.cancel));
        }
        return false;
    }

    @Override
    public void onTabChanged(String tabId) {
        refreshTabIcons();
    }


    public int[] getTabTitles() {
        return new int[]{R.string.home, R.string.expand, R.string.data, R.string.setting};
    }


    public void applyTheme() {

        // Called when icons are first loaded and again when the data listener reloads them, so a
        // theme update also recolours the tab bar.
        int tabbarColor = themeStore.getTabbarColor();
        tabHost.setBackgroundColor(tabbarColor);
    }


    public boolean isGalridorBuild() {
        return BuildConfig.IS_GALRIDOR;
    }

    @Override
    public void onBleConnected() {
        super.onBleConnected();
        startSync();
    }

    @Override
    public void onCloudConnected() {
        super.onCloudConnected();
        startSync();
        // These three calls give the receiver what its SN and custom-data branches need; until
        // then cloudService is null and the receiver's SN branch does nothing.
        broadcastReceiver.setCloudService(cloudService);
        broadcastReceiver.setSnHandler(themeStore);
        broadcastReceiver.setDataListener(new MainBroadcastReceiver.DataListener() {
            @Override
            public void onCustomDataUpdate() {
                // Reloads both icon arrays, then repaints the existing tab views, which still hold
                // the old drawables.
                initTabIcons();
                refreshTabIcons();
            }
        });
    }

}
