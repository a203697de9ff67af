/*
 * Starts RegistrationIntentService and expects it to save the same token that InstanceID hands
 * out. It then expects logout() to drop that instance id. InstanceID keeps one token in
 * SharedPreferences, and deleteInstanceID removes it, so the next getToken makes a new UUID.
 */
package com.pridero.epaper.android2.gcm;

import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void savesTheInstanceTokenAndLogoutDeletesTheInstanceId() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final SessionManagement session = new SessionManagement(app);
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().startCommand(0, 1);
        // The token may be saved after startCommand returns, so the test polls for it.
        waitFor(() -> session.getGcmRegistrationToken() != null);
        final String saved = session.getGcmRegistrationToken();
        assertEquals(saved, token(app));

        Robolectric.buildService(RegistrationIntentService.class).create().get().logout();
        // Each poll calls getToken, which stores a fresh UUID once the old token is gone.
        waitFor(() -> !saved.equals(token(app)));
    }

    /**
     * InstanceID.getToken ignores these arguments and returns the single per-app token, creating
     * one if none is stored.
     */
    static String token(Application app) throws Exception {
        return InstanceID.getInstance(app).getToken(app.getString(R.string.sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }
}
