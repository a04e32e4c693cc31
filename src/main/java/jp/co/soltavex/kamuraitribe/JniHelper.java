/*
 * Connects native code with Android services. init must run first: it stores the activity and
 * creates the device, keyboard, store, file and login helpers in static fields that the other
 * methods share. It also registers the Crashlytics and Twitter kits with Fabric and, on API 26 or
 * later, creates the notification channel. The lifecycle hooks switch scheduled notifications on
 * and off and give native code this class's name. onActivityResult routes results by request code
 * to the Facebook, Twitter, store or Google helper. Private static methods wrap mail,
 * notification, device, keyboard, store, push, dialog, login, crash-log and external-storage calls
 * for the native side, and results go back through the native methods declared near the end. Calls
 * that touch views or the window are moved onto the UI thread.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;
import com.twitter.sdk.android.Twitter;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Javaとネイティブ側の橋渡しクラス.
 */
class JniHelper {
    /**
     * Holds the last value given to setKeepScreenEnabled; the UI-thread runnable reads this field
     * rather than a captured value, so after two quick calls both runnables apply the newer value.
     */
    static boolean sIsEnabled;
    /**
     * Filled from native code in init; it chooses the GrowthPush development or production
     * environment.
     */
    static boolean sDebugMode;

    /**
     * Set in init; the methods below dereference it, so a call made before init throws
     * NullPointerException.
     */
    private static Activity sActivity;
    private static Device sDevice;
    private static Store sStore;

    private static Keyboard sKeyboard;
    private static GoogleOAuthHelper sGoogleAuthHelper;
    private static FacebookHelper sFacebookHelper;
    private static TwitterHelper sTwitterHelper;
    private static FileUtil sFileUtil;

    static void init(Activity activity) {
        sDebugMode = getDebugFlag();
        sActivity = activity;

        sDevice = Device.create(activity);
        sKeyboard = Keyboard.create(activity);
        sStore = Store.create(activity);
        sFileUtil = new FileUtil(activity);

        // One receiver is shared by all three login helpers and passes the type's VALUE and the
        // token array to native code.
        TokenRecievable tr = new TokenRecievable() {
            @Override
            public void onGotToken(Type type, String[] params) {
                // 各ログインヘルパーから呼ばれる
                nativeOnGotToken(type.VALUE, params);
            }
        };

        sGoogleAuthHelper = GoogleOAuthHelper.create(sActivity, tr);
        sFacebookHelper = FacebookHelper.create(sActivity, tr);

        // TwitterHelper is created only after Fabric has registered the Twitter kit, whose auth
        // config comes from TwitterHelper.getAuthConfig.
        Fabric.with(activity, new Kit[] {
                new Crashlytics(),
                new CrashlyticsNdk(),
                new Twitter(TwitterHelper.getAuthConfig(sActivity))
        });
        sTwitterHelper = TwitterHelper.create(sActivity, tr);

        // Notification Channelを作成
        if (Build.VERSION.SDK_INT >= 26) {
            // NotificationChannel exists only from API 26, which is why this block is guarded.
            String channelId = activity.getResources().getString(R.string.notification_channel_id);
            String channelName = activity.getResources().getString(R.string.notification_channel_name);
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // Looks up the manager through AppActivity.getContext() rather than through the
            // activity argument.
            NotificationManager manager = AppActivity.getContext().getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    static void onResume() {
        // アプリ内にいる時はスケジューラが自動で通知をしないようにする
        NotificationListener.setNeedNotifyFlag(false);
    }

    static void onPause() {
        // アプリ内にいない時はスケジューラが自動で通知をするようにする
        NotificationListener.setNeedNotifyFlag(true);
    }

    static void onStart() {
        // Gives native code this class's fully qualified name.
        nativeAppInit(JniHelper.class.getName());
    }

    static void onDestroy() {
        sStore.onDestroy();
    }

    /**
     * アクティビティ実行結果の受け渡し.
     *
     * @param requestCode リクエストコード
     * @param resultCode  結果コード
     * @param data        結果時のintent obj.
     * @return 購入時はStoreの処理結果, それ以外はfalse.
     */
    static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // request_codeでさばく
        if (FacebookHelper.isFacebookRequestcode(requestCode)) {
            // Facebook and Twitter codes are checked first, so they never reach the RequestCode
            // lookup below.
            sFacebookHelper.onActivityResult(requestCode, resultCode, data);
            return false;
        }

        if (sTwitterHelper.isTwitterRequestcode(requestCode)) {
            sTwitterHelper.onActivityResult(requestCode, resultCode, data);
            return false;
        }

        RequestCode rc = RequestCode.get(requestCode);
        switch (rc) {
            case PURCHASE:
                // Only a purchase returns the store's result; every other path returns false.
                return sStore.onActivityResult(requestCode, resultCode, data);

            case GOOGLE_ACCOUNT_CHOSEN:
                // Hands the sign-in result to GoogleOAuthHelper, which may trigger a delayed
                // retry.
                sGoogleAuthHelper.handle(rc, data);
                break;
        }
        return false;
    }


    /**
     * ネイティブ側から呼ばれるメソッド.
     *
     * @param addressTo mailto
     * @param title     題名
     * @param body      本文
     */
    private static void postMail(String addressTo, String title, String body) {
        // addressTo is put into the mailto URI as given.
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addressTo));
        mailto.putExtra(Intent.EXTRA_SUBJECT, title);
        mailto.putExtra(Intent.EXTRA_TEXT, body);
        sActivity.startActivity(mailto);
    }

    // 通知設定
    private static void addSchedule(String message, int second, int intentRequestId, int addDay) {
        // Arguments are passed through unchanged; NotificationListener decides what they mean.
        NotificationListener.addSchedule(sActivity, message, second, intentRequestId, addDay);
    }

    private static void cancelSchedule(int intentRequestId, int addDay) {
        NotificationListener.cancelSchedule(sActivity, intentRequestId, addDay);
    }

    private static void cancelAllSchedule() {
        NotificationListener.cancelAllSchedule(sActivity);
    }

    // デバイス情報取得

    private static String getAppVersion() {
        return sDevice.getAppVersion();
    }

    private static int getAppVersionCode() {
        return sDevice.getAppVersionCode();
    }

    private static String getDeviceName() {
        return sDevice.getDeviceName();
    }

    private static String getOsVersion() {
        return sDevice.getOsVersion();
    }

    private static long getFreeDiskSpace() {
        return sDevice.getFreeDiskSpace();
    }

    private static void openSetting() {
        Intent intent = new Intent();
        // Opens the system app-details screen for this package.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + sActivity.getPackageName()));
        sActivity.startActivity(intent);
    }

    private static void copyText(final String text) {
        sActivity.runOnUiThread(new Runnable() {
            public void run() {
                sDevice.copyText(text);
            }
        });
    }

    private static void clearWebCache() {
        sActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A throwaway WebView exists only to clear the cache; clearCache(true) also
                // removes files on disk, and the view is then destroyed.
                WebView wv = new WebView(sActivity.getApplicationContext());
                wv.clearCache(true);
                wv.destroy();
            }
        });
    }

    private static void setKeepScreenEnabled(boolean isEnabled) {
        // ウィンドウのフラグ操作はUIスレッドで行う必要がある.
        // runOnUiThreadでメインスレッドに遷移

        sIsEnabled = isEnabled;
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sIsEnabled) {
                    // 付与
                    sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    // 解除
                    sActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    // キーボード
    private static void openKeyboard(final String placeholder, final int inputMode, final int returnMode, final int category,
                                     final int maxLength) {
        // The keyboard is opened on the UI thread because it works on views.
        sActivity.runOnUiThread(new Runnable() {
            public void run() {
                sKeyboard.openKeyboard(placeholder, inputMode, returnMode, category, maxLength);
            }
        });
    }

    private static void closeKeyboard() {
        sActivity.runOnUiThread(new Runnable() {
            public void run() {
                sKeyboard.closeKeyboard();
            }
        });
    }

    // ストアでの購入
    private static void purchaseProduct(String productId) {
        // The purchase result comes back through onActivityResult with the PURCHASE code.
        sStore.purchase(productId);
    }

    private static void consumeProduct(String receipt, String signature) {
        sStore.consume(receipt, signature);
    }

    private static void checkUnfinishedPurchase() {
        sStore.checkUnfinishedPurchase();
    }

    // プッシュ通知の許可されているかの確認
    private static boolean isPushEnabled() {
        NotificationManagerCompat m = NotificationManagerCompat.from(sActivity.getApplicationContext());
        // False when the user has switched off notifications for this app.
        return m.areNotificationsEnabled();
    }

    // GrowthPush==========================
    private static void gpInitialize(String applicationId, String secret) {
        // Uses sDebugMode, so this depends on init having already run.
        GrowthPush.getInstance().initialize(sActivity,
                applicationId,
                secret,
                sDebugMode ? Environment.development : Environment.production);
    }

    private static void gpRequestDeviceToken(String googleProjectNumber) {
        GrowthPush.getInstance().requestRegistrationId(googleProjectNumber);
    }

    private static void gpSetTag(String tag, String value) {
        // A NumberFormatException from GrowthPush is printed and swallowed so it does not reach
        // native code.
        try {
            GrowthPush.getInstance().setTag(tag, value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static void gpTrackEvent(String eventId) {
        try {
            GrowthPush.getInstance().trackEvent(eventId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    // GrowthPush==========================

    // ダイアログ===========================
    private static void showDialog(String title, String description) {
        new SystemDialogFragment.Builder(sActivity).setTitle(title).setDescription(description).show();
    }

    static void onDialogButtonTouched(int which) {
        nativeOnDialogButtonTouched(which);
    }

    // ダイアログ===========================

    // 指定された種類のアカウントでログインする
    public static void login(int typeValue) {
        // Turns the native int into a login type; each type goes to its own helper.
        TokenRecievable.Type type = TokenRecievable.Type.get(typeValue);

        switch (type) {
            case GOOGLE:
                chooseGoogleAccount();
                break;
            case FACEBOOK:
                sFacebookHelper.login();
                break;
            case TWITTER:
                sTwitterHelper.login();
        }
    }

    private static void chooseGoogleAccount() {
        try {
            // If chooseAccount throws IllegalMonitorStateException, a short toast is shown on the
            // UI thread instead.
            sGoogleAuthHelper.chooseAccount();
        } catch (IllegalMonitorStateException e) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sActivity.getApplicationContext(), "통신 상태를 확인해 주세요", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private static native void nativeAppInit(String name);

    // ダイアログ===========================
    private native static void nativeOnDialogButtonTouched(int which);

    private native static boolean getDebugFlag();

    // 認証===========================
    private native static void nativeOnGotToken(int type, String[] tokens);

    // 認証===========================

    private static void appFinish() {
        // Ends the process at once, so onDestroy and other lifecycle hooks may not run.
        System.exit(0);
    }

    // ログ追跡用
    private static void userLogUserId(String userId) {
        // Tags later crash reports with the given user ID.
        Crashlytics.setUserIdentifier(userId);
    }

    // 広告ID
    private static boolean isAdvertisingIdEnable() {
        return sDevice.isAdvertisingIdEnable();
    }

    private static String getAdvertisingId() {
        return sDevice.getAdvertisingId();
    }

    private static boolean existsExternalStorage() {
        return sFileUtil.exists();
    }

    private static void setStringForKeyExternalStorage(String key, String value) {
        // The boolean result is dropped, so native code is not told when a save fails.
        sFileUtil.saveToExternal(key, value);
    }

    private static void setDataForKeyExternalStorage(String key, byte[] value) {
        sFileUtil.saveByteToExternal(key, value);
    }

    private static String getStringForKeyExternalStorage(String key, String defaultValue) {
        // A missing or unreadable file gives null, which becomes defaultValue.
        String ret = sFileUtil.loadFromExternal(key);
        if (ret == null) {
            return defaultValue;
        }
        return ret;
    }

    private static byte[] getDataForKeyExternalStorage(String key, byte[] defaultValue) {
        // Same fallback as the string variant, without decryption.
        byte[] ret = sFileUtil.loadByteFromExternal(key);
        if (ret == null) {
            return defaultValue;
        }
        return ret;
    }

    private static void deleteForKeyExternalStorage(String key) {
        // The deletion result is ignored.
        sFileUtil.deleteFromExternal(key);
    }

    private static void clearExternalStorage() {
        // Removes the stored files and then the directory; afterwards existsExternalStorage
        // reports false.
        sFileUtil.clearExternal();
    }

    private static void setCrashlyticsLog(final String log) {
        // Adds a line to the log that is sent with the next crash report.
        Crashlytics.log(log);
    }

    private static void setCrashlyticsKeyValue(final String key, final String value) {
        Crashlytics.setString(key, value);
    }

    private static void crashlyticsForceCrash() {
        // 強制的にクラッシュさせる
        Crashlytics.getInstance().crash();
    }

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
}
