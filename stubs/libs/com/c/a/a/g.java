// Stands in for the install-channel reader the app calls as com.c.a.a.g.a(context) (a renamed packer
// library that no registry serves); the call site's name is kept.
package com.c.a.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the channel the installed package carries: the application meta-data "CHANNEL", else an
 * entry of the installed APK named META-INF/channel_NAME (NAME is the channel) or META-INF/channel
 * (its first line is the channel). Null when the package carries none.
 */
public final class g {

    private static final String PREFIX = "META-INF/channel";

    public static String a(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get("CHANNEL");
            if (value != null && value.toString().trim().length() > 0) return value.toString().trim();
            return fromApk(info.sourceDir);
        } catch (Exception e) {
            return null;
        }
    }

    private static String fromApk(String apkPath) throws Exception {
        if (apkPath == null || !new java.io.File(apkPath).isFile()) return null;
        ZipFile apk = new ZipFile(apkPath);
        try {
            for (Enumeration<? extends ZipEntry> e = apk.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName();
                if (name.startsWith(PREFIX + "_") && name.length() > PREFIX.length() + 1) {
                    return name.substring(PREFIX.length() + 1);
                }
                if (name.equals(PREFIX)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(apk.getInputStream(entry), "UTF-8"));
                    String line = reader.readLine();
                    reader.close();
                    return line == null || line.trim().isEmpty() ? null : line.trim();
                }
            }
            return null;
        } finally {
            apk.close();
        }
    }
}
