/*
 * Wraps an activity to read app version, device model, OS release, free space and the advertising
 * id, and to put text on the clipboard. Each getter queries the system again on every call. Both
 * advertising-id lookups catch every exception and fall back to false or an empty string.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 端末情報の取得 (アプリのバージョン、機種、OS、空き容量、広告ID) とクリップボードへのコピー.
 */
final class Device {
    private Activity mActivity;

    private Device() {
    }

    static Device create(Activity activity) {
        Device device = new Device();
        device.mActivity = activity;
        return device;
    }

    private PackageInfo packageInfo() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty PackageInfo, so the version name is then null and
            // the version code 0.
            return new PackageInfo();
        }
    }

    String getAppVersion() {
        return packageInfo().versionName;
    }

    @SuppressWarnings("deprecation")
    int getAppVersionCode() {
        return packageInfo().versionCode;
    }

    String getDeviceName() {
        return Build.MODEL;
    }

    String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // アプリのデータ領域の空き容量 (バイト)
    @SuppressWarnings("deprecation")
    long getFreeDiskSpace() {
        StatFs stat = new StatFs(mActivity.getFilesDir().getPath());
        // The cast to long comes before the multiply so int block counts cannot overflow; e.g. 200
        // available blocks of 4096 bytes give 819200.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    void copyText(String text) {
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is "text"; the copied string replaces the current primary clip.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // 広告トラッキングを制限していなければ true
    boolean isAdvertisingIdEnable() {
        try {
            return !AdvertisingIdClient.getAdvertisingIdInfo(mActivity).isLimitAdTrackingEnabled();
        } catch (Exception e) {
            // Any failure of the lookup reports tracking as not allowed.
            return false;
        }
    }

    String getAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(mActivity).getId();
        } catch (Exception e) {
            // An empty string stands for a failed lookup, so callers must treat empty as no id.
            return "";
        }
    }
}
