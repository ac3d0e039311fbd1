// Stand-in for AppLovin's privacy settings, which are not served here (see README): it keeps the
// two flags the app gives it.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean sHasUserConsent;
    private static boolean sDoNotSell;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
    }
}
