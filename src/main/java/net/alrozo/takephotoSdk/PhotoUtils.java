/*
 * Static helpers that downscale an image from a file path or a byte array and save it as a JPEG,
 * plus main-thread wrappers for the loading dialog. Each save runs on an AsyncTask. doInBackground
 * decodes with a power-of-two sample size, deletes any file at targetPath, compresses into a new
 * stream and recycles the bitmap. onPostExecute then passes the boolean outcome and targetPath to
 * the callback on the main thread. Both decoders share calculateSampleSize, which reads the bounds
 * that a first decode pass wrote into the options.
 */
package net.alrozo.takephotoSdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoUtils {

    @SuppressLint("StaticFieldLeak")
    public static void compressAndSave(final String path, final String targetPath, final PhotoResultCallback callback, final int max) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (max > 0) {
                    // An undecodable file gives a null bitmap. compress then throws inside the
                    // try, and the result is false.
                    Bitmap bitmap = decodeSampledFile(path, max);

                    // Any existing file is deleted first. A false result from delete, when nothing
                    // is there, is ignored, and the stream below creates the file anew.
                    File targetFile = toFile(targetPath);
                    targetFile.delete();
                    targetFile = toFile(targetPath);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(targetFile);
                        // true only when compress succeeds.
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                            out.flush();
                            out.close();
                            // This early return still runs the finally block, which recycles the
                            // bitmap and passes the already closed stream to closeQuietly.
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        recycleBitmap(bitmap);
                        closeQuietly(out);
                    }
                    // Reached when compress reports false or anything in the try threw. The
                    // callback still gets targetPath, with result false.
                    return false;
                } else {
                    // With max 0 or less, calculateSampleSize returns 1, so this branch decodes
                    // the image at full resolution.
                    Bitmap bitmap = decodeSampledFile(path, max);

                    File targetFile = toFile(targetPath);
                    targetFile.delete();
                    targetFile = toFile(targetPath);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(targetFile);
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                            out.flush();
                            out.close();
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        recycleBitmap(bitmap);
                        closeQuietly(out);
                    }
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, so the callback may touch views directly.
                publishResult(result);
            }

            protected void publishResult(Boolean result) {
                if (null != callback) {
                    callback.onPhotoResult(result, targetPath);
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public static void compressBytesAndSave(final byte[] bytes, final String targetPath, final PhotoResultCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Bitmap bitmap = decodeSampledBytes(bytes, 1080);

                File targetFile = toFile(targetPath);
                targetFile.delete();
                targetFile = toFile(targetPath);

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(targetFile);
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                        out.flush();
                        out.close();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    recycleBitmap(bitmap);
                    closeQuietly(out);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                publishResult(result);
            }

            protected void publishResult(Boolean result) {
                if (null != callback) {
                    callback.onPhotoResult(result, targetPath);
                }
            }
        }.execute();
    }

    /**
     * Decodes in two passes over the same options. The first pass, with inJustDecodeBounds, only
     * fills outWidth and outHeight and allocates no pixels. The second decodes at the computed
     * sample size and returns null if the file is missing or is not an image.
     */
    private static Bitmap decodeSampledFile(String path, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A 16 KB scratch buffer for decoding, used by both passes.
        options.inTempStorage = new byte[16 * 1024];

        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(max, options);

        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeSampledBytes(byte[] bytes, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inTempStorage = new byte[16 * 1024];

        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(max, options);

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Returns a power of two for inSampleSize; 1 means no downscaling.
     */
    private static int calculateSampleSize(int reqSize, BitmapFactory.Options options) {
        int sampleSize = 1;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Halving stops before either side would drop below reqSize. For 4000x3000 and 1080:
        // 2000x1500 passes, giving 2; then 1000 < 1080 stops, so the sample size is 2.
        // A reqSize of 0 or less keeps the full size.
        while (reqSize > 0 && outWidth / 2 >= reqSize && outHeight / 2 >= reqSize) {
            outWidth /= 2;
            outHeight /= 2;
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Called from finally, so the stream is released on the failure paths too. A null stream, left
     * when the FileOutputStream constructor threw, is skipped, and an IOException is only logged.
     */
    private static void closeQuietly(OutputStream out) {
        try {
            if (null != out) {
                out.flush();
                out.close();
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Accepts a null bitmap from a failed decode, and the isRecycled check keeps a bitmap from
     * being recycled twice.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * loading弹窗显示
     */
    public static void showLoadingOnUiThread(Activity activity, final LoadingDialog loadingDialog, final String message) {
        // Dialog calls must run on the main thread, so this posts the show. When called on the
        // main thread, runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.showWithMessage(message);
            }
        });
    }

    /**
     * loading弹窗消失
     */
    public static void dismissOnUiThread(Activity activity, final LoadingDialog loadingDialog) {
        // Posts dismiss to the main thread for the same reason; LoadingDialog.dismiss also stops
        // the loading animation.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 字符串转file
     */
    public static File toFile(String filePath) {
        // TextUtils.isEmpty treats null and zero length alike, so new File is never given null.
        if (!TextUtils.isEmpty(filePath)) {
            return new File(filePath);
        }
        return new File("");
    }

    /**
     * Package-private, so only code in this package can implement it. result is false whenever
     * decoding, compressing or writing failed.
     */
    interface PhotoResultCallback {
        void onPhotoResult(boolean result, String path);
    }

}
