/*
 * Shows the signed-in user's profile: picture, full name, mobile number and gender. Views are
 * first filled from the profile cached in SessionManagement. onCreate then refreshes from the
 * server through GetProfileDataTask when a network is up, while onRestart redraws from the cache
 * and fetches only when every cached value is empty. The task posts the stored username and token,
 * saves the returned profile back to SessionManagement and redraws the same views, so the cache
 * and the screen stay in step. Up and Back lead to FragmentsActivity, and the edit item leads to
 * EditProfileActivity.
 */
package com.pridero.epaper.android2.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity{

    SessionManagement sessionManagement;
    JsonParser jsonParser;

    /**
     * Profile values shared by the cache readers and GetProfileDataTask; the task overwrites them
     * and saves them back as one set.
     */
    String firstName, lastName, mobileNumber, gender, image;
    Bitmap bitmap;

    ImageView userImageView;
    TextView fullNameTextView, contactNumberTextView, genderValueTextView;
    Toolbar toolbar;

    /**
     * Turns the Base64 image text stored with the profile into a Bitmap. BitmapFactory returns
     * null when the bytes are not a decodable image, which leaves the ImageView with no picture.
     */
    public static Bitmap decodeBase64ToBitmap(String encodedBitmap){
        byte[] decoderByte = Base64.decode(encodedBitmap, Base64.DEFAULT);
        return  BitmapFactory.decodeByteArray(decoderByte, 0, decoderByte.length);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        sessionManagement = new SessionManagement(MyProfileActivity.this);
        jsonParser = new JsonParser();

        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("My Profile");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // override the default home action bar icon
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.color_DB7024), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // find all the references
        userImageView = (ImageView) findViewById(R.id.userImageView);
        fullNameTextView = (TextView) findViewById(R.id.fullNameTextView);
        contactNumberTextView = (TextView) findViewById(R.id.contactNumberTextView);
        genderValueTextView = (TextView) findViewById(R.id.genderValueTextView);

        // check the session manager for profile data
        HashMap<String, String> myProfileHashMap = sessionManagement.getMyProfileData();
        // The cache is used only when all five keys are present; if any key is missing, onCreate
        // neither draws nor fetches.
        if(myProfileHashMap.containsKey("image") && myProfileHashMap.containsKey("firstName") && myProfileHashMap.containsKey("lastName")
                && myProfileHashMap.containsKey("mobile") && myProfileHashMap.containsKey("gender")){

            // In the test below, && binds tighter than ||, so each pair reads as non-null and
            // non-empty, and a single such value, for example a mobile number alone, is enough to
            // draw from the cache.
            image = myProfileHashMap.get("image");
            firstName = myProfileHashMap.get("firstName");
            lastName = myProfileHashMap.get("lastName");
            mobileNumber = myProfileHashMap.get("mobile");
            gender = myProfileHashMap.get("gender");

            // check if any of the values is available
            if(image != null && !image.isEmpty() || firstName != null && !firstName.isEmpty() || lastName != null && !lastName.isEmpty()
                    || mobileNumber != null && !mobileNumber.isEmpty() || gender != null && !gender.isEmpty()){

                if(image != null && !image.isEmpty()){
                    bitmap = decodeBase64ToBitmap(image);
                    userImageView.setImageBitmap(bitmap);
                }else{
                    // An empty cached image shows ic_empty_user as the view's background rather
                    // than as its image.
                    userImageView.setBackgroundResource(R.drawable.ic_empty_user);
                }

                // String concatenation turns a null part into "null", so firstName "Sam" with a
                // null lastName shows "Sam null".
                fullNameTextView.setText(firstName + " " + lastName);
                contactNumberTextView.setText(mobileNumber);
                // Only the exact string "1" maps to Male; any other value, including "0" or "2",
                // shows Female.
                if(gender.equals("1")){
                    genderValueTextView.setText("Male");
                }else{
                    genderValueTextView.setText("Female");
                }

                // call the server only if there is connection
                if(isConnected()){
                    // Even with cached data shown, the server copy is fetched and the views are
                    // redrawn from it.
                    new GetProfileDataTask().execute();
                }else{
                    Toast.makeText(MyProfileActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }else{
                // Make an AsyncTask for feching data from the server
                if(isConnected()){
                    // With every cached value empty, the server is the only source, and offline
                    // the views keep their layout defaults.
                    new GetProfileDataTask().execute();
                }else{
                    Toast.makeText(MyProfileActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs when this stopped screen comes back to the front; it redraws from the cache and, unlike
     * onCreate, contacts the server only when every cached value is empty.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // check the session manager for profile data
        HashMap<String, String> myProfileHashMap = sessionManagement.getMyProfileData();
        if(myProfileHashMap.containsKey("image") && myProfileHashMap.containsKey("firstName") && myProfileHashMap.containsKey("lastName")
                && myProfileHashMap.containsKey("mobile") && myProfileHashMap.containsKey("gender")){

            image = myProfileHashMap.get("image");
            firstName = myProfileHashMap.get("firstName");
            lastName = myProfileHashMap.get("lastName");
            mobileNumber = myProfileHashMap.get("mobile");
            gender = myProfileHashMap.get("gender");

            // check if any of the values is available
            if(image != null && !image.isEmpty() || firstName != null && !firstName.isEmpty() || lastName != null && !lastName.isEmpty()
                    || mobileNumber != null && !mobileNumber.isEmpty() || gender != null && !gender.isEmpty()){

                if(image != null && !image.isEmpty()){
                    bitmap = decodeBase64ToBitmap(image);
                    userImageView.setImageBitmap(bitmap);
                }else{
                    userImageView.setBackgroundResource(R.drawable.ic_empty_user);
                }

                fullNameTextView.setText(firstName + " " + lastName);
                contactNumberTextView.setText(mobileNumber);
                if(gender.equals("1")){
                    genderValueTextView.setText("Male");
                }else{
                    genderValueTextView.setText("Female");
                }

            }else if(isConnected()){
                // Make an AsyncTask for feching data from the server
                new GetProfileDataTask().execute();
            }else{
                Toast.makeText(MyProfileActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_profile, menu);
        // Returning true makes the inflated menu, with its edit item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()){
            // when action bar back button is pressed
            case android.R.id.home:
                // CLEAR_TOP brings an existing FragmentsActivity to the front and removes the
                // activities above it in the task, including this one.
                Intent intentt = new Intent(MyProfileActivity.this, FragmentsActivity.class);
                intentt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentt);
                handled =  true;
                break;

            case R.id.action_edit:
                // Uses the same flags as the up action, so an EditProfileActivity already in the
                // task is brought forward with everything above it cleared.
                Intent intent = new Intent(MyProfileActivity.this, EditProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, and FragmentsActivity is then started with the same
        // flags as the up action.
        super.onBackPressed();
        Intent intent = new Intent(MyProfileActivity.this, FragmentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reports only whether an active network is connected; it does not show that the profile
     * server is reachable.
     */
    public boolean isConnected(){
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Fetches the profile with the logged-in username and token, saves it to SessionManagement and
     * redraws the views; the reply passes from doInBackground to onPostExecute through the
     * jsonObject field.
     */
    class GetProfileDataTask extends AsyncTask<String, String, String> {

        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String username, userToken;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyProfileActivity.this);
            progressDialog.setMessage("Getting profile data");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... args) {

            // Credentials are read on the background thread when the task runs, so a session
            // changed before execute is picked up.
            HashMap<String, String> userDetailsHashMap = sessionManagement.getLoggedInUserDetails();

            username = userDetailsHashMap.get("username");
            userToken = userDetailsHashMap.get("userToken");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // building parameters
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("token", userToken));

            String url = UrlUtils.UrlMyProfile;
            // Getting JSON from url
            jsonObject = jsonParser.makeHttpRequest(url, "POST", params);

            // The return value is unused; onPostExecute reads jsonObject instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            try {
                // A null reply changes nothing on screen and shows no message.
                if(jsonObject != null){
                    // "profile" marks success. Otherwise the reply is expected to carry a
                    // "message", which is shown as a toast after the picture is reset to
                    // ic_empty_user.
                    if(jsonObject.has("profile")){
                        JSONObject profileJSONObject = jsonObject.getJSONObject("profile");

                        firstName = profileJSONObject.getString("first_name");
                        lastName = profileJSONObject.getString("last_name");
                        mobileNumber = profileJSONObject.getString("mobile_number");
                        gender = profileJSONObject.getString("gender");
                        // The image key is optional; when it is absent, image keeps whatever the
                        // cache or an earlier reply set, and that value is saved again below.
                        if(profileJSONObject.has("image")){
                            image = profileJSONObject.getString("image");
                        }

                        // Saved before drawing, so onRestart's cache read shows this reply even if
                        // the drawing below throws.
                        sessionManagement.saveMyProfileData(firstName, lastName, mobileNumber, gender, image);

                        // An empty server image uses ic_unknown_user, while an empty cached image
                        // uses ic_empty_user.
                        if(image == null || image.isEmpty()){
                            userImageView.setBackgroundResource(R.drawable.ic_unknown_user);
                        }else{
                            bitmap = decodeBase64ToBitmap(image);
                            userImageView.setImageBitmap(bitmap);
                        }

                        fullNameTextView.setText(firstName + " " + lastName);
                        contactNumberTextView.setText(mobileNumber);
                        if(gender.equals("1")){
                            genderValueTextView.setText("Male");
                        }else{
                            genderValueTextView.setText("Female");
                        }

                    }else{
                        userImageView.setBackgroundResource(R.drawable.ic_empty_user);
                        String message = jsonObject.getString("message");
                        Toast.makeText(MyProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
