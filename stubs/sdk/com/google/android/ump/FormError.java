// Stand-in for the User Messaging Platform, which is not served here (see README): only the
// members the app calls. Consent updates succeed with no form required, on the main looper.
package com.google.android.ump;

public class FormError {
    public FormError(String message) {
    }
}
