// Stand-in for the User Messaging Platform, which is not served here (see README): only the
// members the app calls. Consent updates succeed with no form required, on the main looper.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
