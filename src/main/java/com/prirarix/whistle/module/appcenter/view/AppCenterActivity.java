/*
 * Hosts AppCenterFragment and sets up the title bar and status bar around it. Reload events from
 * the loading view, the search icon and the back key are all passed on to the fragment. Back
 * closes an open search layout before it leaves the screen. Every destroy sends the same edit
 * broadcast that SaveCallback sends after a save.
 */
package com.prirarix.whistle.module.appcenter.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.prirarix.baselib.listener.ContinuousClickListener;
import com.prirarix.baselib.util.BroadcastUtils;
import com.prirarix.baselib.widget.IphoneTitleBar;
import com.prirarix.baselib.widget.StatusBarUtils;
import com.prirarix.baselib.widget.WhistleIconFont;
import com.prirarix.baselib.widget.WhistleLoadingView;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.app.SwipeBackActivity;
import com.prirarix.whistle.common.utils.DisplayUtils;
import com.prirarix.whistle.common.utils.WhistleUtils;

public class AppCenterActivity extends SwipeBackActivity {
    private AppCenterFragment appFragment;

    private WhistleLoadingView.OnReloadListener loadingListener = new WhistleLoadingView.OnReloadListener() {
        @Override
        public final void onReloadClick(View view) {
            // Both a reload click and an automatic reload call loadData on the fragment.
            AppCenterActivity.this.appFragment.loadData();
        }

        @Override
        public final void onReload() {
            AppCenterActivity.this.appFragment.loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideTitleDivider();
        setIphoneTitle(R.string.app_hall);
        setHideIMEWithoutEt(true);
        DisplayUtils.getContentView(this).setFitsSystemWindows(true);

        setContentView(R.layout.activity_service_center);

        if (23 <= Build.VERSION.SDK_INT) {
            getWindow().getDecorView().setSystemUiVisibility(8448);
        } else {
            StatusBarUtils.setColor(
                    this, getResources().getColor(R.color.app_statusbar_bg_color),178);
        }
        // The lookup must come after setContentView, because the container exists only once the
        // layout is inflated.
        this.appFragment = (AppCenterFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Set after appFragment is assigned, so a reload always has a fragment to call.
        setLoadingViewListener(loadingListener);
    }

    @Override
    protected void setStatusBar() {

    }

    @Override
    protected View createLeftView() {
        View v = generateDefaultLeftView();

        v.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public final void onContinuousClick(View v) {
                AppCenterActivity.this.finish();
            }
        });

        return v;
    }

    @Override
    protected View createRightView() {
        View container = IphoneTitleBar.createIconView(this, WhistleIconFont.Icon.ico_icon_search);
        // Converts 16dp to pixels for equal left and right padding.
        int padding = DisplayUtils.dp2px(16.0F, this);

        container.setPadding(padding, 0, padding, 0);
        container.setOnClickListener(new ContinuousClickListener(500) {
            @Override
            public final void onContinuousClick(View v) {
                    // Search opens only when the network check passes; otherwise the click does
                    // nothing.
                    if (WhistleUtils.checkNetwork(AppCenterActivity.this)) {
                        AppCenterActivity.this.appFragment.showSearchLayout(true);
                    }
            }
        });

        return container;
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // An open search layout takes the back press and is hidden, so the activity stays open.
        if (appFragment.searchLayout.getVisibility() == View.VISIBLE) {
            appFragment.showSearchLayout(false);
            handled = true;
        }

        if (!handled) // 未处理委托给super处理
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every exit, whether or not anything was saved.
        BroadcastUtils.sendBroadcast("com.prirarix.whistle.action_receive_service_manager_edit");
    }
}
