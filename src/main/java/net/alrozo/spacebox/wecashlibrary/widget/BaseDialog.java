/*
 * Builds and shows a card-style dialog from one inflated layout, configured through a fluent
 * Builder. Setters only record values in Builder fields. build() inflates the layout, hides or
 * fills the title, message and up to three buttons, then picks divider and button backgrounds from
 * which buttons ended up visible. create() calls build(), then applyWindowStyle() to make the
 * window transparent and full screen, then shows the dialog, returning null when the context is
 * not a live Activity. Each button handler calls its listener with the dialog before dismissing
 * it.
 */
package net.alrozo.spacebox.wecashlibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import net.alrozo.spacebox.wecashlibrary.R;

/**
* description: 对话框
 */
public class BaseDialog extends Dialog {

    private Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Dismissing only while showing makes a second dismiss, such as a listener closing the
        // dialog before the button handler does, a no-op here.
        if(true == isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Fields hold settings until build() reads them. Numeric settings use -1 or 0 to mean "keep
     * what the layout XML defines", so zero cannot be used as an explicit colour, size or resource
     * in the fields checked against 0.
     */
    public static class Builder {
        private Context context;
        private boolean systemAlert;
        private String title;
        private float titleSize;
        private int titleHeight;
        private int titleColor;
        private int titleIcon;
        private String message;

        private String rightText;
        private String leftText;
        private String centerText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnCancelListener cancelListener;
        private View customView;
        /**
         * A RelativeLayout rule verb added to the inner top layout. -1 skips it, which is safe as
         * a sentinel because RelativeLayout rule constants are all non-negative.
         */
        private int topLayoutRule;
        private View contentView;
        /**
         * Left and right margin in pixels for the outer card. -1 keeps the XML margins, while 0
         * removes them.
         */
        private int horizontalMargin;
        private int paddingLeft;  //用于自由设置对话框内边距
        /**
         * Like paddingLeft, each padding side is in pixels and -1 keeps that side's padding from
         * the XML.
         */
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;
        private int leftTextColor;
        private int rightTextColor;
        private int centerTextColor;
        private boolean rightTextBold;
        private int rightButtonBackground;
        private int leftButtonBackground;
        private int centerButtonBackground;
        private int titleBackground;
        /**
         * Both default to true, and the root-tap cancel handler in build() is attached only while
         * both stay true.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        /**
         * Puts the -1 "not set" sentinels in place and seeds the three button backgrounds with
         * their default selectors, so build() has a drawable even when none is chosen.
         */
        public Builder(Context context) {
            horizontalMargin = -1;
            paddingLeft = -1;
            paddingTop = -1;
            paddingRight = -1;
            paddingBottom = -1;
            topLayoutRule = -1;
            rightButtonBackground = R.drawable.base_dialog_right_bt_selector;
            leftButtonBackground = R.drawable.base_dialog_left_bt_selector;
            centerButtonBackground = R.drawable.base_dialog_center_bt_selector;
            systemAlert = false;
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleSize(float titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setRightButton(String text, DialogInterface.OnClickListener listener) {
            this.rightText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setRightTextColor(int color) {
            this.rightTextColor = color;
            return this;
        }

        public Builder setLeftButton(String text, DialogInterface.OnClickListener listener) {
            this.leftText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setLeftTextColor(int color) {
            this.leftTextColor = color;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BaseDialog create() {
            BaseDialog dialog = null;
            // A finishing Activity, or a non-Activity context, cannot host this window, so nothing
            // is built and the caller gets null and must check for it.
            if (this.context instanceof Activity && !((Activity) this.context).isFinishing()) {
                dialog = build();
                applyWindowStyle(dialog);
                dialog.show();
            }
            return dialog;
        }

        /**
         * 创建Dialog
         * @return dialog
         */
        public BaseDialog build() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);  //绑定布局
            // Inflating with a null parent means the root's own layout_ attributes from the XML
            // are not applied at this point. setContentView supplies the root's params later.
            View layout = inflater.inflate(R.layout.dialog_base, null);
            final BaseDialog dialog = new BaseDialog(this.context);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            // A window feature can only be requested before content is set, so this must stay
            // ahead of both setContentView calls further down.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if(horizontalMargin >= 0){
                LinearLayout baseDialogLayout = layout.findViewById(R.id.base_dialog);
                LinearLayout.LayoutParams baseDialogLayoutParams = (LinearLayout.LayoutParams)baseDialogLayout.getLayoutParams();
                baseDialogLayoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
                baseDialogLayout.setLayoutParams(baseDialogLayoutParams);
            }
            //用于自由设置对话框内边距
            RelativeLayout topLayout = layout.findViewById(R.id.top_layout);
            int pl = topLayout.getPaddingLeft();
            int pt = topLayout.getPaddingTop();
            int pr = topLayout.getPaddingRight();
            int pb = topLayout.getPaddingBottom();
            // Each side falls back to the XML value independently. For example, paddingTop = 0
            // with the others at -1 removes only the top padding.
            topLayout.setPadding(paddingLeft >= 0 ? paddingLeft : pl, paddingTop >= 0 ? paddingTop : pt,
                    paddingRight >= 0 ? paddingRight : pr, paddingBottom >= 0 ? paddingBottom : pb);
            LinearLayout topLinearLayout = layout.findViewById(R.id.ll_top_layout);
            if(topLayoutRule >= 0){
                RelativeLayout.LayoutParams topLinearLayoutParams = (RelativeLayout.LayoutParams) topLinearLayout.getLayoutParams();
                topLinearLayoutParams.addRule(topLayoutRule);
                topLinearLayout.setLayoutParams(topLinearLayoutParams);
            }
            LinearLayout title_layout = layout.findViewById(R.id.dialog_title_layout);
            // isEmpty treats both null and "" as no title, so an empty string hides the whole
            // title bar. The buttons below use a plain null check instead.
            if (!TextUtils.isEmpty(this.title)) {
                title_layout.setVisibility(View.VISIBLE);
                TextView title = layout.findViewById(R.id.dialog_title);
                title.setText(this.title);
                // The size is read in sp. For example, setTitleSize(18f) gives 18sp, and the
                // default 0.0f leaves the XML size.
                if(0.0f != this.titleSize) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleSize);
                }
                if(0 != this.titleColor){
                    title.setTextColor(this.titleColor);
                }
                // The icon view is only made visible here, so with no icon resource it keeps
                // whatever visibility the layout gives it.
                if(0 != this.titleIcon){
                    ImageView titleIcon = layout.findViewById(R.id.title_icon);
                    titleIcon.setVisibility(View.VISIBLE);
                    titleIcon.setImageResource(this.titleIcon);
                }
                // The height is written straight into layout params, so it is in pixels, not dp.
                if(0 != this.titleHeight){
                    LinearLayout.LayoutParams lp;
                    lp = (LinearLayout.LayoutParams)title_layout.getLayoutParams();
                    lp.height = this.titleHeight;
                    title_layout.setLayoutParams(lp);
                }
                if(0 != this.titleBackground){
                    title_layout.setBackgroundResource(this.titleBackground);
                }
            } else {
                title_layout.setVisibility(View.GONE);
            }
            if(this.customView != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The custom view goes inside the top layout with full width and its own height. A
                // View that already has a parent makes addView throw IllegalStateException, so one
                // view instance can be used in only one built dialog.
                topLinearLayout.addView(customView, params);
            }
            TextView dialogMessage = layout.findViewById(R.id.dialog_message);
            if(!TextUtils.isEmpty(message)) {
                dialogMessage.setText(message);
                dialogMessage.setVisibility(View.VISIBLE);
            } else {
                dialogMessage.setVisibility(View.GONE);
            }

            final TextView rightBt = layout.findViewById(R.id.right_bt);
            // Only null hides the button, so "" still produces a visible, blank right button.
            if (this.rightText != null) {
                rightBt.setText(this.rightText);
                if(0 != this.rightTextColor) {
                    rightBt.setTextColor(this.rightTextColor);
                }
                // Restores the default selector if the field was zeroed. The field is only read
                // again in the two-button background branches below.
                if(0 == this.rightButtonBackground) {
                    this.rightButtonBackground = R.drawable.base_dialog_right_bt_selector;
                }
                if(this.rightTextBold) {
                    rightBt.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                }
                // Without a listener no click handler is attached, so tapping the button neither
                // notifies anyone nor closes the dialog.
                if (this.positiveListener != null)
                rightBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // BUTTON1, BUTTON2 and BUTTON3 are the older names of BUTTON_POSITIVE,
                        // BUTTON_NEGATIVE and BUTTON_NEUTRAL. The listener runs first and dismiss
                        // follows, so a listener that dismisses itself is handled by the isShowing
                        // guard.
                        Builder.this.positiveListener.onClick(dialog, DialogInterface.BUTTON1);
                        dialog.dismiss();
                    }
                });
            } else {
                rightBt.setVisibility(View.GONE);
            }

            final TextView leftBt = layout.findViewById(R.id.left_bt);
            if (this.leftText != null) {
                leftBt.setText(this.leftText);
                if(0 != this.leftTextColor) {
                    leftBt.setTextColor(this.leftTextColor);
                }
                if(0 == this.leftButtonBackground) {
                    this.leftButtonBackground = R.drawable.base_dialog_left_bt_selector;
                }
                if (this.negativeListener != null)
                    leftBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Builder.this.negativeListener.onClick(dialog, DialogInterface.BUTTON2);
                            dialog.dismiss();
                        }
                    });

            } else {
                leftBt.setVisibility(View.GONE);
            }
            final TextView centerBt = layout.findViewById(R.id.center_bt);
            if (this.centerText != null) {
                centerBt.setText(this.centerText);
                if(0 != this.centerTextColor){
                    centerBt.setTextColor(this.centerTextColor);
                }
                if(0 == this.centerButtonBackground){
                    this.centerButtonBackground = R.drawable.base_dialog_center_bt_selector;
                }
                if(neutralListener != null)
                    centerBt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Builder.this.neutralListener.onClick(dialog, DialogInterface.BUTTON3);
                            dialog.dismiss();
                        }
                    });
            } else {
                centerBt.setVisibility(View.GONE);
            }
            //设置分隔线
            View partline1 = layout.findViewById(R.id.partline1);
            View partline2 = layout.findViewById(R.id.partline2);
            // Traced cases: with all three buttons visible, both dividers show. With left and
            // right only, partline1 shows and partline2 is hidden because partline1 already shows.
            // With center and right only, partline1 is hidden and partline2 shows. With left and
            // center only, partline1 shows. With one button or none, both dividers are hidden.
            if ((leftBt.getVisibility() == View.VISIBLE)
                    && (centerBt.getVisibility() == View.VISIBLE)
                    && (rightBt.getVisibility() == View.VISIBLE)) {
                partline1.setVisibility(View.VISIBLE);
                partline2.setVisibility(View.VISIBLE);
            } else {
                if ((leftBt.getVisibility() == View.VISIBLE)
                        && ((centerBt.getVisibility() == View.VISIBLE) || (rightBt.getVisibility() == View.VISIBLE))) {
                    partline1.setVisibility(View.VISIBLE);
                } else {
                    partline1.setVisibility(View.GONE);
                }

                if ((rightBt.getVisibility() == View.VISIBLE)
                        && ((leftBt.getVisibility() == View.VISIBLE) || (centerBt.getVisibility() == View.VISIBLE))) {
                    if (partline1.getVisibility() != View.VISIBLE) {
                        partline2.setVisibility(View.VISIBLE);
                    } else {
                        partline2.setVisibility(View.GONE);
                    }
                } else {
                    partline2.setVisibility(View.GONE);
                }
            }
            // Three buttons always get the fixed left, center and right selectors, ignoring the
            // background fields. A single visible button gets the fully rounded selector. If no
            // button is visible, no branch matches and backgrounds stay as in the XML.
            if((centerBt.getVisibility() == View.VISIBLE)
                    && (leftBt.getVisibility() == View.VISIBLE)
                    && (rightBt.getVisibility() == View.VISIBLE)) {
                leftBt.setBackgroundResource(R.drawable.base_dialog_left_bt_selector);
                centerBt.setBackgroundResource(R.drawable.base_dialog_center_bt_selector);
                rightBt.setBackgroundResource(R.drawable.base_dialog_right_bt_selector);
            } else if(((centerBt.getVisibility() == View.VISIBLE)
                    && (leftBt.getVisibility() == View.GONE)
                    && (rightBt.getVisibility() == View.GONE))
                    || ((centerBt.getVisibility() == View.GONE)
                    && (leftBt.getVisibility() == View.VISIBLE)
                    && (rightBt.getVisibility() == View.GONE))
                    || ((centerBt.getVisibility() == View.GONE)
                    && (leftBt.getVisibility() == View.GONE)
                    && (rightBt.getVisibility() == View.VISIBLE))) {
                centerBt.setBackgroundResource(R.drawable.base_dialog_center_radius_bt_selector);
                leftBt.setBackgroundResource(R.drawable.base_dialog_center_radius_bt_selector);
                rightBt.setBackgroundResource(R.drawable.base_dialog_center_radius_bt_selector);
            } else if((centerBt.getVisibility() == View.VISIBLE)
                    && (leftBt.getVisibility() == View.VISIBLE)
                    && (rightBt.getVisibility() == View.GONE)) {
                // With the right button gone, center sits at the right edge, so it takes the
                // right-button background.
                leftBt.setBackgroundResource(leftButtonBackground);
                centerBt.setBackgroundResource(rightButtonBackground);
            } else if((centerBt.getVisibility() == View.VISIBLE)
                    && (leftBt.getVisibility() == View.GONE)
                    && (rightBt.getVisibility() == View.VISIBLE)) {
                // With the left button gone, center sits at the left edge and takes the
                // left-button background.
                centerBt.setBackgroundResource(leftButtonBackground);
                rightBt.setBackgroundResource(rightButtonBackground);
            } else if((centerBt.getVisibility() == View.GONE)
                    && (leftBt.getVisibility() == View.VISIBLE)
                    && (rightBt.getVisibility() == View.VISIBLE)) {
                // GINGERBREAD_MR1 is API level 10. On that level or below, the left and right
                // backgrounds are applied swapped.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    leftBt.setBackgroundResource(leftButtonBackground);
                    rightBt.setBackgroundResource(rightButtonBackground);
                } else {
                    leftBt.setBackgroundResource(rightButtonBackground);
                    rightBt.setBackgroundResource(leftButtonBackground);
                }
            }
            // The cancel listener fires on cancel(), from the back key, an outside touch or the
            // root tap below. It does not fire on the dismiss() done by the button handlers.
            if (null != this.cancelListener) {
                dialog.setOnCancelListener(this.cancelListener);
            }
            // A contentView replaces the whole inflated layout, so the title, message, button and
            // divider setup above is not shown, and the root-tap cancel handler is not attached.
            if (null != this.contentView) {
                dialog.setContentView(this.contentView);
            } else {//布局落地
                // The styled window fills the screen with a transparent background, so taps beside
                // the card land on this root rather than outside the window. The root therefore
                // cancels a cancelable dialog on click.
                if (canceledOnTouchOutside && cancelable) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    // A clickable card consumes taps inside it, so they do not reach the root's
                    // cancel handler. An empty handler is enough for that.
                    topLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //do nothing
                        }
                    });
                }
                // Must follow the requestFeature call made earlier in build().
                dialog.setContentView(layout);
            }
            return dialog;
        }
        /**
         * 设置对话框样式
         * @param dialog dialog
         */
        private void applyWindowStyle(Dialog dialog) {
            Window window = dialog.getWindow();
            // A transparent background lets only the card's own drawables show, so the rest of the
            // full-screen window is see-through.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();

            // systemAlert is false from the constructor, so by default the window keeps its normal
            // application type.
            if (this.systemAlert) {
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            lp.gravity = Gravity.CENTER;
            // Zero offsets with CENTER gravity keep the window unshifted. Since it also fills the
            // screen, the layout itself decides where the card sits.
            lp.x = 0;
            lp.y = 0;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }
}
