/*
 * Lazily created process-wide singleton, built with double-checked locking, that holds the last
 * JPEG bytes given to setData. SDKTakePhotoActivity stores a capture here, and getData returns
 * null until the first setData.
 */
package net.alrozo.takephotoSdk;

public class PhotoHolder {

    private static PhotoHolder instance = null;
    private static final Object LOCK = new Object();

    private byte[] data;

    private PhotoHolder() {
    }

    public static PhotoHolder getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new PhotoHolder();
                }
            }
        }
        return instance;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
