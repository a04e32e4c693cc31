// Stand-in for the Facebook SDK's CallbackManager (not served here).
package com.facebook;

import android.content.Intent;

import java.util.function.BiConsumer;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    // Passes the login result (result code, data) to the handler LoginManager set.
    final class Impl implements CallbackManager {
        public BiConsumer<Integer, Intent> loginHandler;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (loginHandler == null || !FacebookSdk.isFacebookRequestCode(requestCode)) {
                return false;
            }
            loginHandler.accept(resultCode, data);
            return true;
        }
    }
}
