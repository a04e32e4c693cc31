/*
 * Launch activity that stores itself in a static field and forwards each lifecycle step and each
 * activity result to JniHelper. getContext returns null until the first onCreate, because the
 * field is set only there.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 起動アクティビティ. ライフサイクルと結果をJniHelperへ渡す.
 */
public class AppActivity extends Activity {
    /**
     * Set in onCreate only; onDestroy does not clear it, so it keeps the last created activity.
     */
    private static AppActivity sContext;

    /**
     * 実行中のアクティビティを返す.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        JniHelper.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        JniHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JniHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JniHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // JniHelper is told before the base class tears down, the reverse order of the other
        // callbacks.
        JniHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs only when JniHelper reports that it did not consume the result.
        if (!JniHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
