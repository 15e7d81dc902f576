/*
 * Shows the privacy link in a full-screen WebView built in code, with no layout file.
 */
package tools.soft.lockscreenhd.aaaaaaa.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.token.AppConfig;

/**
 * Shows the privacy policy at AppConfig.privacyLink.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Pages and their redirects stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Reads the static link once at creation; a later change by AdLoader does not reach an
        // open page.
        webView.loadUrl(AppConfig.privacyLink);
    }
}
