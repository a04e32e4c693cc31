// Stand-in for the Twitter Kit's TwitterAuthConfig (not served here).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
