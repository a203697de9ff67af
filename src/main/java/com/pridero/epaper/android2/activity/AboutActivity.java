/*
 * Fetches the about page for the logged-in user and renders it as HTML in a WebView. onCreate
 * creates the session and parser, sets the toolbar, and starts GetAboutUsTask only when a network
 * is up. Without a network it shows a toast and leaves the WebView empty. The task posts the login
 * parameters from ToolbarActivity on a background thread and keeps the parsed reply in its own
 * field. onPostExecute then reads that field on the main thread.
 */
package com.pridero.epaper.android2.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Shows the server's about text; a reply with only a "message" is shown as a toast.
 */
public class AboutActivity extends ToolbarActivity {

    SessionManagement sessionManagement;
    JsonParser jsonParser;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Both objects must exist before the task starts, because doInBackground reads them off
        // the main thread.
        sessionManagement = new SessionManagement(AboutActivity.this);
        jsonParser = new JsonParser();

        setToolbar("About Us");

        webView = (WebView) findViewById(R.id.webView);

        if (isConnected()) {
            new GetAboutUsTask().execute();
        } else {
            Toast.makeText(AboutActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The reply is kept in jsonObject rather than returned; doInBackground returns null, so the
     * String passed to onPostExecute is unused.
     */
    class GetAboutUsTask extends AsyncTask<String, String, String> {

        JSONObject jsonObject;

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = loginParams(sessionManagement);

            jsonObject = jsonParser.makeHttpRequest(UrlUtils.UrlAbout, "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null reply means the request failed or the body was not a JSON object, and the
                // screen stays blank with no message.
                if (jsonObject != null) {
                    if (jsonObject.has("data")) {
                        // If "data" is present but lacks "body", getString throws, the catch below
                        // only logs it, and the WebView stays empty.
                        String body = jsonObject.getJSONObject("data").getString("body");
                        webView.loadData(body, "text/html; charset=UTF-8", null);
                    } else {
                        // A reply with neither "data" nor "message" throws here and is only
                        // logged.
                        Toast.makeText(AboutActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
