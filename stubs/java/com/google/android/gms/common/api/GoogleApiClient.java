// Stand-in for Play services' GoogleApiClient (not served here); it holds no connection.
package com.google.android.gms.common.api;

import android.content.Context;

public final class GoogleApiClient {
    public static final class Builder {
        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /**
     * Empty here; Play services disconnects.
     */
    public void disconnect() {
    }
}
