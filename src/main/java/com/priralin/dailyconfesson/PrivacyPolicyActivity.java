/*
 * Fills the screen with a WebView created in code, without a layout file, and loads
 * PRIVACY_POLICY_URL, whose host follows SERVER_URL in Constants.
 */
package com.priralin.dailyconfesson;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.priralin.dailyconfesson.util.Constants;

/** Shows the privacy policy page that the app's server publishes. */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Constants.PRIVACY_POLICY_URL);
    }
}
