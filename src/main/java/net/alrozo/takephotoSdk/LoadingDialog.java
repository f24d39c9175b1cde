/*
 * Full-screen modal loading dialog that plays a frame animation from its image view and can show a
 * message. The window is made transparent and sized to the display, and touches outside do not
 * cancel it. showLoading starts the animation before showing the dialog. dismiss stops that same
 * animation before closing, so the animation field links the two calls.
 */
package net.alrozo.takephotoSdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private ImageView imageView;
    private TextView messageView;
    private AnimationDrawable animation;
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(SdkResources.LayoutResources.sdk_photo_loading);
        imageView = findViewById(SdkResources.IdResources.iv_loading);
        messageView = findViewById(SdkResources.IdResources.tv_loading);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
            window.setAttributes(layoutParams);
        }
    }

    public void showLoading() {
        try {
            // The drawable is read at show time, not in initViews. If it is not an
            // AnimationDrawable, the cast throws, the exception is logged and the dialog is not
            // shown.
            animation = (AnimationDrawable) imageView.getDrawable();
            if (null != animation) {
                animation.start();
            }
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWithMessage(String message) {
        // A null or empty message leaves whatever text the view already holds, whether from the
        // layout or from an earlier call.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        showLoading();
    }

    @Override
    public void dismiss() {
        try {
            if (null != animation) {
                animation.stop();
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
