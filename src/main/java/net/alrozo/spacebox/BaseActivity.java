/*
 * Shared screen base that keeps the page's title bar and drives one loading dialog from EventBus
 * LoadingEvents. The inner LoadingSubscriber is registered in onCreate and unregistered in
 * onDestroy. It builds the dialog on the first show event carrying this activity's tag, then
 * reuses it for later shows and hides. Subclasses must call through to onCreate and onDestroy, or
 * loading events go unheard or the subscriber stays on the bus.
 */
package net.alrozo.spacebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.congmingzufang.spacebox.R;

import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient;
import net.alrozo.spacebox.wecashlibrary.net.api.LoadingEvent;
import net.alrozo.spacebox.widget.TitlebarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen. It finds the page's title bar and shows a loading dialog while a request
 * started with this activity (RequestBuilder.subscribe(activity, ...)) is running.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * This activity.
     */
    protected Activity mContext;

    /**
     * The layout's TitlebarView (id titleBar), found by setContentView; null when the layout has
     * none.
     */
    protected TitlebarView titleBar;

    /**
     * Registered on the bus instead of the activity itself, so subclasses can still register
     * themselves for their own events.
     */
    private final LoadingSubscriber loadingSubscriber = new LoadingSubscriber();
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext stays null until this line runs.
        mContext = this;
        EventBus.getDefault().register(loadingSubscriber);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this overload fills titleBar; a screen that calls setContentView with a View keeps
        // it null.
        titleBar = findViewById(R.id.titleBar);
    }

    public Context getContext() {
        return this;
    }

    /**
     * true lets the content run under a transparent status bar; false puts it below a white one
     * (grey before API 23, where the status bar icons cannot be dark).
     */
    public void setFullScreen(boolean fullScreen) {
        // Window.setStatusBarColor needs API 21, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int lightStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
        Window window = getWindow();
        if (fullScreen) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | lightStatusBar);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.getDecorView().setSystemUiVisibility(lightStatusBar);
            window.setStatusBarColor(lightStatusBar != 0 ? Color.WHITE : Color.parseColor("#a9a9a9"));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate. Left registered, the inner subscriber, and through
        // it this activity, would stay reachable from the bus.
        EventBus.getDefault().unregister(loadingSubscriber);
        // A request whose activity is finishing never posts its hide event.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so it can reach loadingDialog and use the activity to build and show the
     * dialog.
     */
    public class LoadingSubscriber {

        /**
         * Only events tagged with this activity count; fragments and other screens use their own
         * tags.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLoadingEvent(LoadingEvent event) {
            if (!ApiClient.Companion.getActivityTag(BaseActivity.this).equals(event.getLoadingTag())) {
                return;
            }
            if (!event.getShowLoading()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                return;
            }
            if (loadingDialog == null) {
                // Built once per activity and kept: a transparent, untitled dialog holding only a
                // spinner. Touching outside does not close it, but the back key still can, because
                // Dialog stays cancelable by default.
                loadingDialog = new Dialog(BaseActivity.this);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setContentView(new ProgressBar(BaseActivity.this));
                loadingDialog.setCanceledOnTouchOutside(false);
                if (loadingDialog.getWindow() != null) {
                    loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
            }
            // A show event that arrives after finish() has been called is ignored, so no dialog
            // opens over a closing screen.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }
    }
}
