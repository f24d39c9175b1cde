/*
 * Integer resource ids for the SDK's layouts, views, drawables and window animation, grouped by
 * kind. They are passed to setContentView, findViewById, setBackgroundResource and
 * setWindowAnimations. Fields given their value in a static block are not compile-time constants,
 * so other classes read them at run time. Fields with an inline literal are constants, which the
 * compiler copies into the code that uses them.
 */
package net.alrozo.takephotoSdk;

public final class SdkResources {
    /**
     * Layouts for the loading dialog, the chooser dialog and the capture screen.
     */
    public static final class LayoutResources {
        public static final int sdk_photo_loading;
        public static final int sdk_photo_pick;
        public static final int sdk_take_photo;

        static {
            sdk_photo_loading = 2131361932;
            sdk_photo_pick = 2131361933;
            sdk_take_photo = 2131361934;
        }
    }

    /**
     * View ids looked up with findViewById and compared in PickPhotoDialog.onClick.
     */
    public static final class IdResources {
        public static final int iv_loading;
        public static final int surfaceView;
        public static final int tv_cancel;
        public static final int tv_close;
        public static final int tv_img_bg;
        public static final int tv_loading;
        public static final int tv_pick_photo;
        public static final int tv_take_photo;
        public static final int tv_tip_img;
        /**
         * The inline literal makes this a compile-time constant, unlike the other ids here.
         */
        public static final int view_bottom = 2131231435;

        static {
            iv_loading = 2131231069;
            surfaceView = 2131231301;
            tv_cancel = 2131231360;
            tv_close = 2131231362;
            tv_img_bg = 2131231379;
            tv_loading = 2131231383;
            tv_pick_photo = 2131231393;
            tv_take_photo = 2131231410;
            tv_tip_img = 2131231413;
        }
    }

    /**
     * Drawables set as backgrounds of the capture screen's overlay views. The numbered loading
     * frames are inline constants.
     */
    public static final class DrawableResources {

        public static final int sdk_dlg_loading_1 = 2131427419;
        public static final int sdk_dlg_loading_10 = 2131427420;
        public static final int sdk_dlg_loading_11 = 2131427421;
        public static final int sdk_dlg_loading_12 = 2131427422;
        public static final int sdk_dlg_loading_2 = 2131427423;
        public static final int sdk_dlg_loading_3 = 2131427424;
        public static final int sdk_dlg_loading_4 = 2131427425;
        public static final int sdk_dlg_loading_5 = 2131427426;
        public static final int sdk_dlg_loading_6 = 2131427427;
        public static final int sdk_dlg_loading_7 = 2131427428;
        public static final int sdk_dlg_loading_8 = 2131427429;
        public static final int sdk_dlg_loading_9 = 2131427430;
        public static final int sdk_idcard_back;
        public static final int sdk_idcard_btn = 2131427432;
        public static final int sdk_idcard_font;
        public static final int sdk_tip_back;
        public static final int sdk_tip_front;

        static {
            sdk_idcard_back = 2131427431;
            sdk_idcard_font = 2131427433;
            sdk_tip_back = 2131427434;
            sdk_tip_front = 2131427435;
        }
    }

    /**
     * Window animation applied to the chooser dialog.
     */
    public static final class AnimResources {
        public static final int photo_dialog_anim;

        static {
            photo_dialog_anim = 2131624326;
        }
    }
}
