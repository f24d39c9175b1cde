/*
 * Keeps its settings in static fields set by init, so init has to run before handleResult, which
 * builds paths from imageDir and reads maxSize. pickPhoto only starts one of two activities, each
 * with its own request code. All saving happens later in handleResult, which picks its branch by
 * that code. It reports success only through the TextListener, either from the PhotoUtils callback
 * or directly for an uncompressed pick.
 */
package net.alrozo.takephotoSdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one photo for an activity. pickPhoto offers, through PickPhotoDialog, to take a photo
 * (SDKTakePhotoActivity, whose bytes come back through PhotoHolder) or to pick one from the
 * gallery. The activity passes its onActivityResult to handleResult, which saves the photo as a
 * file in the directory given to init and hands the file's path to the TextListener.
 */
public class TakePhotoHelper {

    /**
     * These codes are how handleResult tells a camera result from a gallery result; any other code
     * falls through both branches and nothing happens.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x5101;
    private static final int REQUEST_PICK_PHOTO = 0x5102;

    private static String imageDir;
    private static int maxSize;

    /**
     * imageDir receives the photos. maxSize > 0 scales a picked photo down to about that many
     * pixels on its shorter side; 0 keeps it as picked. Taken photos are always scaled to about
     * 1080.
     */
    public static void init(Activity activity, String imageDir, int maxSize) {
        TakePhotoHelper.imageDir = imageDir;
        TakePhotoHelper.maxSize = maxSize;
    }

    public static void pickPhoto(final Activity activity) {
        new PickPhotoDialog(activity).showWithCallback(new ChoiceCallback() {
            @Override
            public void onChoice(boolean takePhoto) {
                if (takePhoto) {
                    // HAND_CARD draws no ID-card frame and keeps the shot upright.
                    Intent intent = new Intent(activity, SDKTakePhotoActivity.class);
                    intent.putExtra("photoType", PhotoType.HAND_CARD);
                    activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
                }
            }
        });
    }

    /**
     * Ignores results of other requests, cancelled ones and photos that could not be saved.
     */
    public static void handleResult(int requestCode, int resultCode, Activity activity, Intent data,
                                    final TextListener listener) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Computed before the branch: it is the camera photo's destination, or for a picked photo
        // the copy target and then both the source and the destination of compression.
        String path = new File(imageDir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        PhotoUtils.PhotoResultCallback callback = new PhotoUtils.PhotoResultCallback() {
            @Override
            public void onPhotoResult(boolean result, String savedPath) {
                if (result) {
                    listener.onText(savedPath);
                }
            }
        };
        if (requestCode == REQUEST_TAKE_PHOTO) {
            byte[] bytes = PhotoHolder.getInstance().getData();
            if (bytes != null) {
                // Cleared before saving, so a later result without a new shot finds null and saves
                // nothing rather than the same bytes again.
                PhotoHolder.getInstance().setData(null);
                PhotoUtils.compressBytesAndSave(bytes, path, callback);
            }
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null
                && copy(activity, data.getData(), path)) {
            // A max of 0 keeps the picked file as it is.
            if (maxSize > 0) {
                // Source and destination are the same path, so the copied file is replaced by its
                // compressed version.
                PhotoUtils.compressAndSave(path, path, callback, maxSize);
            } else {
                listener.onText(path);
            }
        }
    }

    private static boolean copy(Context context, Uri uri, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            // A null stream counts as a failed copy, and handleResult then reports nothing.
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the count of bytes actually read.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
