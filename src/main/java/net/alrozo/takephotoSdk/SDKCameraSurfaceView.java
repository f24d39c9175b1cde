/*
 * Camera preview view built on the legacy android.hardware.Camera API and driven by the surface
 * callbacks it registers on its own holder. The display size is read once in the constructor and
 * feeds setCameraParams. That method picks matching picture and preview sizes, resizes this view
 * to the picture's aspect, and sets focus and orientation. It runs at each surface change and
 * again before every capture. takePhoto stores the portrait flag that setCameraParams reads, then
 * captures with only a JPEG callback.
 */
package net.alrozo.takephotoSdk;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * Preview surface that owns the Camera for the life of its surface. The camera is opened in
 * surfaceCreated and released in surfaceDestroyed, so getCamera returns null before creation and
 * after destruction.
 */
public class SDKCameraSurfaceView extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;

    //记录拍照的时候是否是竖屏
    private boolean isPortrait;

    //屏幕宽高
    private int screenWidth;
    private int screenHeight;

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            Log.i("CameraSurfaceView", "shutter");
        }
    };

    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            Log.i("CameraSurfaceView", "raw");
        }
    };

    private Context context;

    public SDKCameraSurfaceView(Context context) {
        this(context, null);
    }

    public SDKCameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDKCameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initScreenSize(context);
        setupHolder();
    }

    private void initScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    private void setupHolder() {
        holder = getHolder();
        holder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android releases, which set
        // it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("CameraSurfaceView", "surfaceCreated");
        // The null check keeps a repeated surfaceCreated from opening a second camera;
        // Camera.open() opens the first back-facing camera.
        if (null == camera) {
            camera = Camera.open();
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("CameraSurfaceView", "surfaceChanged");
        // Parameters are reapplied on every surface change before preview starts, which requires
        // surfaceCreated to have opened the camera.
        setCameraParams(camera, screenWidth, screenHeight);
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("CameraSurfaceView", "surfaceDestroyed");
        // Preview stops before release, and clearing the field lets the next surfaceCreated reopen
        // the camera.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success)//如果对焦成功
        {
            Log.i("CameraSurfaceView", "onAutoFocus success=" + success);
        }
    }

    /**
     * Requires the surface to exist, so that camera is non-null. Parameters are reapplied first so
     * the new isPortrait takes effect. The shutter and raw callbacks passed to takePicture are
     * null.
     */
    public void takePhoto(boolean isPortrait, Camera.PictureCallback jpegCallback) {
        this.isPortrait = isPortrait;
        setCameraParams(camera, screenWidth, screenHeight);
        camera.takePicture(null, null, jpegCallback);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * 设置摄像头参数
     */
    private void setCameraParams(Camera camera, int width, int height) {
        Log.i("CameraSurfaceView", "setCameraParams  width=" + width + "  height=" + height);
        Camera.Parameters parameters = camera.getParameters();

        // 屏幕高宽比
        float screenRatio = (float) height / (float) width;
        // 获取宽高比与屏幕相同的图片Size
        Camera.Size picSize = null;

        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();

        for (Camera.Size size : pictureSizeList) {
            Log.i("CameraSurfaceView", "pictureSizeList size.width=" + size.width + "  size.height=" + size.height);
        }
        picSize = findMatchingSize(pictureSizeList, screenRatio);
        if (null == picSize) {
            Log.i("CameraSurfaceView", "null == picSize");
            // With no match, the camera's current picture size is kept.
            picSize = parameters.getPictureSize();
        }
        Log.i("CameraSurfaceView", "picSize.width=" + picSize.width + "  picSize.height=" + picSize.height);
        // The view's width becomes screen height times this short-over-long ratio, keeping the
        // picture's aspect with its sides swapped. A 1920x1080 picture on a 1920-tall screen gives
        // a width of 1080. A 1600x1200 size gives 0.75 x 1920 = 1440, wider than a 1080 screen.
        float heightWidth = (float) picSize.height / (float) picSize.width;
        parameters.setPictureSize(picSize.width, picSize.height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (heightWidth * height), height);
        // 按图片宽高比设置控件大小
        setLayoutParams(layoutParams);// 宽高比需要设置为相反

        Camera.Size preSize = null;
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : previewSizeList) {
            Log.i("CameraSurfaceView", "previewSizeList size.width=" + size.width + "  size.height=" + size.height);
        }
        preSize = findMatchingSize(previewSizeList, screenRatio);
        // Without a matching preview size, the camera's current preview size stays.
        if (null != preSize) {
            Log.i("CameraSurfaceView", "preSize.width=" + preSize.width + "  preSize.height=" + preSize.height);
            parameters.setPreviewSize(preSize.width, preSize.height);
        }

        parameters.setJpegQuality(100);
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // 连续对焦
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.cancelAutoFocus();
        // 设置照片方向
        if (isPortrait) {
            // The orientation key is set as a raw parameter string. setRotation(90) asks for the
            // saved JPEG to be rotated 90 degrees, and only in portrait mode.
            parameters.set("orientation", "portrait");
            parameters.setRotation(90); // 镜头90度旋转
        }
        // The preview is always turned 90 degrees, whatever isPortrait is.
        camera.setDisplayOrientation(90); // 竖屏显示
        camera.setParameters(parameters);
    }

    /**
     * 找到和屏幕宽高比相同的Size，没有则取4:3的Size
     *
     * @param sizeList    Sizes列表
     * @param screenRatio 屏幕宽高比
     */
    private Camera.Size findMatchingSize(List<Camera.Size> sizeList, float screenRatio) {
        // Both tests use exact float equality, and the first hit in list order wins. A 1080x2340
        // screen matches only a size with the same quotient and otherwise falls back to 4:3.
        // Returns null when neither kind of size exists.
        Log.i("CameraSurfaceView", "screenRatio=" + screenRatio);
        Camera.Size resSize = null;
        for (Camera.Size size : sizeList) {
            if ((float) size.width / (float) size.height - screenRatio == 0) {//两个宽高比都以长除以宽
                resSize = size;
                break;
            }
        }
        if (null == resSize) {
            for (Camera.Size size : sizeList) {
                if ((float) size.width / (float) size.height == (4.0f / 3.0f)) {//比较给定宽高比与当前宽高比是否相等
                    resSize = size;
                    break;
                }
            }
        }
        return resSize;
    }

}
