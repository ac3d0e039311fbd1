// Stand-in for the User Messaging Platform, which is not served here (see README): only the
// members the app calls. Consent updates succeed with no form required, on the main looper.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
