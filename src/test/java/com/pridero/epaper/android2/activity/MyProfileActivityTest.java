/*
 * Tests the profile screens against the server at UrlUtils' addresses. MyProfileActivity shows the
 * profile cached in SessionManagement and then the server's copy. EditProfileActivity posts edits
 * and opens MyProfileActivity with the result. Each test first logs in through
 * AppTestSupport.login, whose username and token the requests carry. An offline run is made by
 * clearing the shadow ConnectivityManager's active network, and replies are awaited through
 * waitFor on a view's text or the latest toast.
 */
package com.pridero.epaper.android2.activity;

import static com.pridero.epaper.android2.AppTestSupport.login;
import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Test
    public void myProfileShowsTheCachedProfileThenTheServers() throws Exception {
        SessionManagement sessionManagement = login(RuntimeEnvironment.getApplication());
        HashMap<String, String> user = sessionManagement.getLoggedInUserDetails();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The server copy is written directly with the update-profile request under the logged-in
        // user's credentials, so the screen has known values to fetch.
        params.add(new BasicNameValuePair("username", user.get("username")));
        params.add(new BasicNameValuePair("token", user.get("userToken")));
        params.add(new BasicNameValuePair("first_name", "Asha"));
        params.add(new BasicNameValuePair("last_name", "Rai"));
        params.add(new BasicNameValuePair("mobile_number", "9800000001"));
        params.add(new BasicNameValuePair("gender", "1"));
        new JsonParser().makeHttpRequest(UrlUtils.UrlUpdateProfile, "POST", params);
        // The local cache is then set to different values so the test can tell which copy a screen
        // shows; here gender "0" is shown as Female and "1" as Male.
        sessionManagement.saveMyProfileData("Old", "Name", "111", "0", null);

        // offline, the cached profile is shown and nothing is asked
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivityManager);
        network.setActiveNetworkInfo(null);
        MyProfileActivity offline = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        assertEquals("Old Name", offline.fullNameTextView.getText().toString());
        assertEquals("Female", offline.genderValueTextView.getText().toString());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // The network is restored before the second build so that this activity can reach the
        // server.
        network.setActiveNetworkInfo(online);

        final MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();

        // The cached name is on screen first, so the wait ends only once the server's reply has
        // replaced it.
        waitFor(() -> activity.fullNameTextView.getText().toString().equals("Asha Rai"));
        assertEquals("9800000001", activity.contactNumberTextView.getText().toString());
        assertEquals("Male", activity.genderValueTextView.getText().toString());
        // Loading the server's profile also overwrites the cached first name.
        assertEquals("Asha", sessionManagement.getMyProfileData().get(SessionManagement.KEY_USER_FIRST_NAME));
    }

    @Test
    public void aUserWithoutAProfileSeesTheServersMessage() throws Exception {
        login(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MyProfileActivity.class).setup();
        // The expected text comes from the server's reply for a user with no stored profile.
        waitFor(() -> "No profile yet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editProfileSendsTheEditedFieldsAndMyProfileShowsThem() throws Exception {
        SessionManagement sessionManagement = login(RuntimeEnvironment.getApplication());
        sessionManagement.saveMyProfileData("Old", "Name", "111", "0", null);
        MyProfileActivity myProfile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // The edit item starts EditProfileActivity, and the recorded intent is reused to build it,
        // so any extras MyProfileActivity adds reach it.
        shadowOf(myProfile).clickMenuItem(com.pridero.epaper.android2.R.id.action_edit);
        Intent intent = shadowOf(myProfile).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), intent.getComponent().getClassName());

        final EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // The edit form starts from the cached profile values.
        assertEquals("Old", activity.firstNameEditText.getText().toString());
        // an empty first name is refused by the server, and the screen stays
        activity.firstNameEditText.setText("");
        activity.saveButton.performClick();
        waitFor(() -> "First name is required".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.firstNameEditText.setText("Bina");
        activity.mobileNumberEditText.setText("9800000002");
        activity.maleRadioButton.setChecked(true);
        activity.saveButton.performClick();
        // A successful save starts MyProfileActivity, which shows up once the reply has arrived.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), intent.getComponent().getClassName());

        MyProfileActivity shown = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        // The last name was not edited, so the full name joins the new first name with the cached
        // last name.
        assertEquals("Bina Name", shown.fullNameTextView.getText().toString());
        assertEquals("9800000002", shown.contactNumberTextView.getText().toString());
        assertEquals("Male", shown.genderValueTextView.getText().toString());
    }
}
