/*
 * Gives its subclasses one toolbar setup, Up handling, a connectivity test and the login
 * parameters that their server calls start from. Subclasses must call setToolbar only after
 * setContentView, because it looks up the toolbar and its title view in the inflated layout.
 * loginParams hands each caller a fresh list that the caller then extends with its own fields.
 */
package com.pridero.epaper.android2.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * What the ad page, About Us and Edit Profile screens share: their own Toolbar with a title and
 * the Up arrow tinted as on My Profile, Up closing the screen, the network check, and the login
 * session's username and token that their server calls send.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    Toolbar toolbar;

    public void setToolbar(String title) {
        // The layout must contain both the toolbar and the toolbar_title view, or the lookups
        // return null and the calls below throw.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);

        // This only works after setSupportActionBar above; before it, getSupportActionBar returns
        // null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.color_DB7024), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow's id; finish returns to whatever screen is underneath
        // rather than launching a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the "username" and "userToken" session entries; a missing entry becomes a null value,
     * which JsonParser sends as an empty field.
     */
    public List<NameValuePair> loginParams(SessionManagement sessionManagement) {
        HashMap<String, String> userDetailsHashMap = sessionManagement.getLoggedInUserDetails();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", userDetailsHashMap.get("username")));
        params.add(new BasicNameValuePair("token", userDetailsHashMap.get("userToken")));
        return params;
    }

    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
