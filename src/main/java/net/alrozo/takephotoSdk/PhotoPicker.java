package net.alrozo.takephotoSdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The same photo flow as TakePhotoHelper, under the names the student verification screen uses.
 */
public class PhotoPicker {

    public static void setup(Activity activity, String imageDir, int maxSize) {
        TakePhotoHelper.init(activity, imageDir, maxSize);
    }

    public static void pickPhoto(Activity activity) {
        TakePhotoHelper.pickPhoto(activity);
    }

    public static void handleResult(int requestCode, int resultCode, Activity activity, Intent data,
                                    TextListener listener) {
        TakePhotoHelper.handleResult(requestCode, resultCode, activity, data, listener);
    }
}
