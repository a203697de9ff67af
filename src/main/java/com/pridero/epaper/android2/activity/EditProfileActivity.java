/*
 * Pre-fills the form from the profile cached in SessionManagement, then on Save sends the four
 * field values with the login parameters to the update endpoint. The click handler passes the
 * values as task arguments in a fixed order: first name, last name, mobile, gender. doInBackground
 * reads them back by index. The reply is kept in the task's field and handled on the main thread
 * in onPostExecute. On success the session cache is overwritten before My Profile is started.
 */
package com.pridero.epaper.android2.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Edits the cached profile and sends it to the server; a reply with "profile" is saved to the
 * session and shown on My Profile, a reply with a "message" is shown and the screen stays.
 */
public class EditProfileActivity extends ToolbarActivity {

    SessionManagement sessionManagement;
    JsonParser jsonParser;

    EditText firstNameEditText, lastNameEditText, mobileNumberEditText;
    RadioButton maleRadioButton, femaleRadioButton;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        sessionManagement = new SessionManagement(EditProfileActivity.this);
        jsonParser = new JsonParser();

        setToolbar("Edit Profile");

        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        mobileNumberEditText = (EditText) findViewById(R.id.mobileNumberEditText);
        maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
        femaleRadioButton = (RadioButton) findViewById(R.id.femaleRadioButton);
        saveButton = (Button) findViewById(R.id.saveButton);

        // A key missing from the cached map gives null, which leaves that field empty rather than
        // failing.
        HashMap<String, String> myProfileHashMap = sessionManagement.getMyProfileData();
        firstNameEditText.setText(myProfileHashMap.get(SessionManagement.KEY_USER_FIRST_NAME));
        lastNameEditText.setText(myProfileHashMap.get(SessionManagement.KEY_USER_LAST_NAME));
        mobileNumberEditText.setText(myProfileHashMap.get(SessionManagement.KEY_USER_MOBILE));
        // gender "1" is Male, anything else Female, as My Profile shows it
        if ("1".equals(myProfileHashMap.get(SessionManagement.KEY_USER_GENDER))) {
            maleRadioButton.setChecked(true);
        } else {
            femaleRadioButton.setChecked(true);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnected()) {
                    // Argument order must match the indexes read in doInBackground; gender is sent
                    // as "1" when Male is checked, otherwise "0", the same coding onCreate reads
                    // back.
                    new UpdateProfileTask().execute(firstNameEditText.getText().toString(),
                            lastNameEditText.getText().toString(), mobileNumberEditText.getText().toString(),
                            maleRadioButton.isChecked() ? "1" : "0");
                } else {
                    Toast.makeText(EditProfileActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    class UpdateProfileTask extends AsyncTask<String, String, String> {

        JSONObject jsonObject;

        @Override
        protected String doInBackground(String... args) {
            // loginParams builds a new list on each call, so the fields appended here do not reach
            // any other request.
            List<NameValuePair> params = loginParams(sessionManagement);
            params.add(new BasicNameValuePair("first_name", args[0]));
            params.add(new BasicNameValuePair("last_name", args[1]));
            params.add(new BasicNameValuePair("mobile_number", args[2]));
            params.add(new BasicNameValuePair("gender", args[3]));

            jsonObject = jsonParser.makeHttpRequest(UrlUtils.UrlUpdateProfile, "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (jsonObject != null) {
                    // Only a "profile" key selects the success path; its absence means the server
                    // refused the change.
                    if (jsonObject.has("profile")) {
                        JSONObject profileJSONObject = jsonObject.getJSONObject("profile");
                        // the cached image stays unless the reply brings one
                        String image = sessionManagement.getMyProfileData().get(SessionManagement.KEY_USER_IMAGE);
                        if (profileJSONObject.has("image")) {
                            image = profileJSONObject.getString("image");
                        }
                        // All four getString calls run before saveMyProfileData does, so a reply
                        // missing any of them throws first and the cache is left untouched.
                        sessionManagement.saveMyProfileData(profileJSONObject.getString("first_name"),
                                profileJSONObject.getString("last_name"), profileJSONObject.getString("mobile_number"),
                                profileJSONObject.getString("gender"), image);

                        Intent intent = new Intent(EditProfileActivity.this, MyProfileActivity.class);
                        // If My Profile is already in the back stack, CLEAR_TOP finishes the
                        // activities above it, this form among them, so Back does not return to
                        // the edited form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(EditProfileActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any parse failure is only logged; no navigation happens and the form keeps the
                // user's input.
                e.printStackTrace();
            }
        }
    }
}
