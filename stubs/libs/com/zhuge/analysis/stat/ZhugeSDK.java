// Stands in for com.zhuge.analysis.stat.ZhugeSDK (Zhuge analytics; not served by any registry): logs only, sends nothing.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

public final class ZhugeSDK {

    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    /** The real SDK uploads its queued events here; this stand-in has none. */
    public void flush(Context context) {
        Log.d("ZhugeSDK", "flush");
    }
}
