/*
 * Bottom-anchored chooser dialog with take-photo, pick-photo and cancel buttons. showWithCallback
 * stores a ChoiceCallback and shows the dialog. A take or pick click reports true or false to that
 * callback and dismisses the dialog. The cancel button or a tap outside closes it without calling
 * the callback.
 */
package net.alrozo.takephotoSdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class PickPhotoDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ChoiceCallback choiceCallback;

    private TextView takePhotoButton;
    private TextView pickPhotoButton;
    private TextView cancelButton;

    public PickPhotoDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        setContentView(SdkResources.LayoutResources.sdk_photo_pick);
        initViews();
    }

    public void initViews() {
        takePhotoButton = findViewById(SdkResources.IdResources.tv_take_photo);
        pickPhotoButton = findViewById(SdkResources.IdResources.tv_pick_photo);
        cancelButton = findViewById(SdkResources.IdResources.tv_cancel);

        takePhotoButton.setOnClickListener(this);
        pickPhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // The width is the display width less 20 pixels; the height keeps its layout value.
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - 20;
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(SdkResources.AnimResources.photo_dialog_anim);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Use this instead of show() so choiceCallback is set before any button can be clicked. Each
     * call replaces the previous callback.
     */
    public void showWithCallback(ChoiceCallback choiceCallback) {
        this.choiceCallback = choiceCallback;
        show();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Ids are compared with if/else. The SdkResources ids are assigned in static blocks, so
        // they are not compile-time constants and cannot be switch case labels.
        if (vId == SdkResources.IdResources.tv_take_photo) {
            choiceCallback.onChoice(true);
            dismiss();
        } else if (vId == SdkResources.IdResources.tv_pick_photo) {
            choiceCallback.onChoice(false);
            dismiss();
        } else if (vId == SdkResources.IdResources.tv_cancel) {
            cancel();
        }
    }
}
