package com.pridero.epaper.android2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pridero.epaper.android2.R;

/**
 * Shows a tapped ad's page: the "adLinkOpen" extra is loaded in the WebView under the
 * "adLinkTitle" extra.
 */
public class ShowWebViewActivity extends ToolbarActivity {

    WebView webView;
    String adLinkOpen, adLinkTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_view);

        Intent intent = getIntent();
        adLinkOpen = intent.getStringExtra("adLinkOpen");
        adLinkTitle = intent.getStringExtra("adLinkTitle");

        // If the title extra is missing, null is passed on and the toolbar title shows empty.
        setToolbar(adLinkTitle);

        webView = (WebView) findViewById(R.id.webView);
        // links on the ad's page open in this WebView too
        webView.setWebViewClient(new WebViewClient());
        // Offline, only a toast is shown; the page is not loaded later when the connection
        // returns.
        if (isConnected()) {
            webView.loadUrl(adLinkOpen);
        } else {
            Toast.makeText(ShowWebViewActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }
}
