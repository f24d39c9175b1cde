/*
 * Full-screen capture screen for one PhotoType, read from the intent extra "photoType", which must
 * be present. The type picks the overlay drawables and handCardMode, which is passed to takePhoto
 * as its portrait flag. A shutter tap captures a JPEG, stores it in PhotoHolder, sets RESULT_OK
 * and finishes. The close button finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package net.alrozo.takephotoSdk;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class SDKTakePhotoActivity extends Activity {

    private SDKCameraSurfaceView cameraView;
    private boolean handCardMode = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature and the fullscreen flag must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(SdkResources.LayoutResources.sdk_take_photo);
        super.onCreate(savedInstanceState);

        PhotoType photoType = (PhotoType) getIntent().getSerializableExtra("photoType");

        cameraView = findViewById(SdkResources.IdResources.surfaceView);

        TextView tvImgBg = findViewById(SdkResources.IdResources.tv_img_bg);
        TextView tvTipImg = findViewById(SdkResources.IdResources.tv_tip_img);

        switch (photoType) {
            case CARD_FRONT:
                tvImgBg.setBackgroundResource(SdkResources.DrawableResources.sdk_idcard_font);
                tvTipImg.setBackgroundResource(SdkResources.DrawableResources.sdk_tip_front);
                handCardMode = false;
                break;
            case CARD_BACK:
                tvImgBg.setBackgroundResource(SdkResources.DrawableResources.sdk_idcard_back);
                tvTipImg.setBackgroundResource(SdkResources.DrawableResources.sdk_tip_back);
                handCardMode = false;
                break;
            case HAND_CARD:
            default:
                // Resource id 0 removes the background, so hand-card mode shows no overlay or tip.
                tvImgBg.setBackgroundResource(0);
                tvTipImg.setBackgroundResource(0);
                handCardMode = true;
                break;
        }

        findViewById(SdkResources.IdResources.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(SdkResources.IdResources.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once, so a second tap cannot call takePicture while a capture is
                // still in progress. It is never re-enabled, because the activity finishes on
                // success.
                v.setEnabled(false);
                Log.i("AAA", "" + System.currentTimeMillis());
                cameraView.takePhoto(handCardMode, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        // The preview is stopped before finishing; the camera itself is released
                        // later, in surfaceDestroyed, when the surface goes away.
                        cameraView.getCamera().stopPreview();
                        // The bytes pass through the singleton, not the result intent; they can be
                        // read with PhotoHolder.getInstance().getData().
                        PhotoHolder.getInstance().setData(bytes);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }
}
