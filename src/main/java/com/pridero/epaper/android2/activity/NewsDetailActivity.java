/*
 * Shows one news article fetched from a server, with up to three ad images around it. onCreate
 * wires the views and click handlers, then starts GetNewsDetailTask for the article named by the
 * "NEWS_NID" intent extra. It also schedules a timer that posts to the main thread to start
 * GetAdsTask and then cancels itself. GetNewsDetailTask copies the session username and token into
 * activity fields, and the ads request sends those same fields. Ads are downloaded, kept as Base64
 * JPEG text in adsArrayListForNews, then decoded, stretched to screen width and shown; ad clicks
 * only respond once progressNewsDetail2 is hidden. Back, home and region taps all restart
 * FragmentsActivity in a cleared task.
 */
package com.pridero.epaper.android2.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.SessionManagement;
import com.pridero.epaper.android2.application.VolleyAppController;
import com.pridero.epaper.android2.database.DatabaseHelper;
import com.pridero.epaper.android2.dto.AdsGetSet;
import com.pridero.epaper.android2.parser.JsonParser;
import com.pridero.epaper.android2.utility.UrlUtils;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends AppCompatActivity {

    /**
     * tv holds only the last region label created by the multi-region loop in GetNewsDetailTask.
     */
    TextView titleTextView,dateTimeTextView,regionNameTextView,tv;
    ProgressBar progressNewsDetail2,progressNewsDetail3;
    /**
     * jsonObject here is written by GetAdsTask; GetNewsDetailTask keeps its response in its own
     * field of the same name, so the two requests don't overwrite each other's result.
     */
    JsonParser jsonParser;
    JSONObject jsonObject;
    SessionManagement sessionManagement;
    DatabaseHelper databaseHelper;
    SharedPreferences prefWizard;
    NetworkImageView networkImageView;
    LinearLayout rlRegionName;
    /**
     * Initialised with the field, before onCreate runs, from the application-wide Volley
     * controller; the article's NetworkImageView loads through it.
     */
    ImageLoader imageLoader = VolleyAppController.getInstance().getImageLoader();
    Toolbar toolbar;
    Handler handler;
    TimerTask timerTask;
    Timer timer;
    /**
     * username and userToken are filled only in GetNewsDetailTask.doInBackground. tid ends up
     * holding the last region parsed. The ad* strings hold the fields of the ad currently being
     * parsed in GetAdsTask's loop.
     */
    String newsNid,username,userToken,newsImageUrl,adNid,adTitle,adImage,adLink,adLinkOpen,adLinkTitle,adImageimg,tid;
    AdsGetSet adsGetSet;
    Bitmap bitmapimg;
    /**
     * Reverses encodeTobase64: the text is decoded with Base64.DEFAULT into bytes, and
     * BitmapFactory builds a bitmap from them, which is null if the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBase64ToBitmap(String decodeBase64) {
        byte[] decodedBytes = Base64.decode(decodeBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Holds the result of the latest encodeTobase64 call, so that result stays readable as a field
     * after the method returns.
     */
    String imageEncoded = null;

    /* Returns the encoded image into base64 format */
    public String encodeTobase64(Bitmap image)
    {
        // Compresses the bitmap to JPEG at quality 100 in memory and Base64-encodes the bytes;
        // DEFAULT flags insert line breaks, which decodeBase64ToBitmap accepts with the same
        // flags.
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        }
        catch(Exception e)
        {
            // Any exception, such as a null bitmap from a failed download decode, falls back to
            // this fixed Base64 string, so the method returns a string rather than throwing.
            imageEncoded = "/9j/4AAQSkZJRgABAQEAAQABAAD/2wBDAAoHBwgHBgoICAgLCgoLDhgQDg0NDh0VFhEYIx8lJCIfIiEmKzcvJik0KSEiMEExNDk7Pj4+JS5ESUM8SDc9Pjv/wAALCAABAAEBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/APGa/9k=";
        }
        return imageEncoded;
    }

    /**
     * Set only by GetBitmapfromUrl.
     */
    Bitmap imageBitmap;

    /**
     * i is also the loop counter of the multi-region loop in GetNewsDetailTask.
     */
    int i =0,j=0;
    /**
     * Appended to on GetAdsTask's background thread; read by its onPostExecute and by the ad click
     * listeners. Index 0 feeds the first ad slot; index 1, or index 0 when there is only one ad,
     * feeds the second and third slots.
     */
    ArrayList<AdsGetSet> adsArrayListForNews = new ArrayList<AdsGetSet>();

    /**
     * Slots two and three always receive the same image; GetAdsTask.onPostExecute may hide slot
     * two and show slot three instead, depending on content height.
     */
    ImageView adImageViewLinearLayout,adImageViewLinearLayout2,adImageViewLinearLayout3;

    /**
     * Only the display width in pixels is returned, as a decimal string (1080 gives "1080");
     * callers turn it back into an int with Integer.parseInt.
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        return  width + "";
    }
    /* Resize a Bitmap.
 *
 * bitmap Bitmap to resize.
 * newWidth Width we want to resize to.
 * newHeight Height we want to resize to.
 * Resized bitmap.
 */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        // Each axis is scaled on its own, so aspect ratio is not kept: a 540x200 bitmap resized to
        // 1080x300 uses factors 2.0 and 1.5.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);
        // with no scaling to do the copy is the bitmap itself, which must stay usable
        if (resizedBitmap != bitmap) {
            // The source is recycled when a new bitmap was made, so callers must not draw the
            // bitmap they passed in after this call.
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    // ui components
    ProgressBar progressNewsDetail;
    /**
     * Renders the article body as HTML.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // Session, database and JSON helpers are created before either task can start, since both
        // tasks use sessionManagement and jsonParser.
        databaseHelper = new DatabaseHelper(this);
        sessionManagement = new SessionManagement(this);
        jsonParser = new JsonParser();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rlRegionName= (LinearLayout)findViewById(R.id.rlRegionName);

        // Shared by every region label built in GetNewsDetailTask; each label's view id is its
        // region tid, so v.getId() gives the region to save as the last viewed one.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = v.getId();
                sessionManagement.saveLastViewedRegionId(checkedId);
                Intent intent = new Intent(NewsDetailActivity.this,FragmentsActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity and everything under it, leaving
                // FragmentsActivity as the only screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };

        progressNewsDetail2 = (ProgressBar)findViewById(R.id.progressNewsDetail2);
        // Stays visible until GetAdsTask finishes or the detail parse fails; while visible, ad
        // clicks are ignored.
        progressNewsDetail2.setVisibility(View.VISIBLE);
        progressNewsDetail2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DB7024"), PorterDuff.Mode.SRC_IN);


        // The Handler is created on the main thread, so its posts run there; TimerTask.run itself
        // runs on the Timer's own thread, where views and AsyncTask.execute must not be used.
        handler = new Handler();
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if(isConnected()) {
                                new GetAdsTask().execute();
                            }else {
                                Toast.makeText(NewsDetailActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                            }

                            // Cancelling after the first run means the 5000 ms repeat is in effect
                            // dropped, so the ads are requested once per onCreate.
                            timer.cancel();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        // First run with no delay, then a 5000 ms period that the cancel above cuts short.
        timer.schedule(timerTask, 0, 5000);

        titleTextView = (TextView)findViewById(R.id.titleTextView);
        dateTimeTextView = (TextView)findViewById(R.id.dateTimeTextView);
        regionNameTextView = (TextView)findViewById(R.id.regionNameTextView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Retrieve the drawable and set color filter, actionBar back arrow will change
        Drawable drawable= getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the support library's back-arrow drawable with the app colour before it is
        // installed as the up indicator.
        drawable.setColorFilter(getResources().getColor(R.color.color_DB7024), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        Intent intent = getIntent();
        if (intent!=null){
            // newsNid goes into the detail request; a null or empty newsImageUrl hides the article
            // image later.
            newsNid = intent.getStringExtra("NEWS_NID");
            newsImageUrl = intent.getStringExtra("NEWS_IMAGE_URL");
        }

        // image views for the ads
        adImageViewLinearLayout = (ImageView)findViewById(R.id.adImageViewLinearLayout);
        adImageViewLinearLayout2 = (ImageView)findViewById(R.id.adImageViewLinearLayout2);
        adImageViewLinearLayout3 = (ImageView)findViewById(R.id.adImageViewLinearLayout3);

        networkImageView = (NetworkImageView)findViewById(R.id.networkImageView);
        webView = (WebView)findViewById(R.id.webView);

        regionNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the tid saved by GetNewsDetailTask when the article has exactly one region.
                sessionManagement.saveLastViewedRegionId(Integer.parseInt(tid));
                Intent intent = new Intent(NewsDetailActivity.this,FragmentsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        try {
            adImageViewLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires at least one ad and a hidden progress bar; ad 0 belongs to this
                    // slot.
                    if (progressNewsDetail2.getVisibility() == View.GONE && adsArrayListForNews.size() > 0) {
                        //creating an intent on ImageView click for opening the url of respective ad when clicked
                        openLink(adsArrayListForNews.get(0).getAdLink(),adsArrayListForNews.get(0).getTitle());
                    }
                }
            });

            adImageViewLinearLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefers ad 1 and falls back to ad 0, matching how GetAdsTask.onPostExecute
                    // chose this slot's image.
                    if (progressNewsDetail2.getVisibility() == View.GONE) {// checking if the progressbar is hidden, to execute onClick
                        if (adsArrayListForNews.size() > 1) {
                            if (adsArrayListForNews.get(1).getAdLink() != null) {
                                openLink(adsArrayListForNews.get(1).getAdLink(),adsArrayListForNews.get(1).getTitle());
                            }
                        } else if (adsArrayListForNews.size() > 0) {
                            openLink(adsArrayListForNews.get(0).getAdLink(),adsArrayListForNews.get(0).getTitle());
                        }
                    }
                }
            });

            // Same rules as slot two, since both slots show the same image.
            adImageViewLinearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressNewsDetail2.getVisibility() == View.GONE) {// checking if the progressbar is hidden, to execute onClick
                        if (adsArrayListForNews.size() > 1) {
                            if (adsArrayListForNews.get(1).getAdLink() != null) {
                                openLink(adsArrayListForNews.get(1).getAdLink(),adsArrayListForNews.get(1).getTitle());
                            }
                        } else if (adsArrayListForNews.size() > 0) {
                            openLink(adsArrayListForNews.get(0).getAdLink(),adsArrayListForNews.get(0).getTitle());
                        }
                    }

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

        // Without a connection only a toast appears; titles, body and regions stay empty.
        if(isConnected()) {
            new GetNewsDetailTask().execute();
        }else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    } //OnCreate ends here

    @Override
    public void onBackPressed() {
        // super finishes this activity first; FragmentsActivity is then started in a cleared task
        // instead of returning to whatever was below.
        super.onBackPressed();
        Intent intent = new Intent(NewsDetailActivity.this,FragmentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; any other item goes to the superclass,
        // whose answer is returned.
        boolean isHandled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(NewsDetailActivity.this,FragmentsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                isHandled = true;
                break;
        }

        if (isHandled == false) {
            isHandled = super.onOptionsItemSelected(item);
        }
        // default case.
        return isHandled;
    }

    /**
     * Takes no parameters: it reads newsNid and the session directly and fills the views in
     * onPostExecute.
     */
    public class GetNewsDetailTask extends AsyncTask<String, String, String> {

        /**
         * This jsonObject shadows the activity's field, keeping the detail response apart from the
         * one GetAdsTask writes.
         */
        String body;
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String regionName,newsCreated,title;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built here so onPostExecute can dismiss it if it is showing; it is made
            // non-cancelable.
            progressDialog = new ProgressDialog(NewsDetailActivity.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs on the background thread and stores the credentials in activity fields, where
            // GetAdsTask picks them up for its own request.
            HashMap<String, String> userDetailsHashMap = sessionManagement.getLoggedInUserDetails();
            username = userDetailsHashMap.get("username");
            userToken = userDetailsHashMap.get("userToken");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("token", userToken));
            nameValuePairs.add(new BasicNameValuePair("nid", newsNid));

            // POST with username, token and nid; a null result leaves the screen untouched in
            // onPostExecute.
            jsonObject = jsonParser.makeHttpRequest(UrlUtils.UrlGetNewsDetail, "POST", nameValuePairs);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            try {
                // Expected shape: a "data" object with body, title, created and regions, where
                // regions is a string holding a JSON array. A missing key throws JSONException and
                // lands in the catch below.
                if (jsonObject != null) {
                    JSONObject nestedJSONObject = jsonObject.getJSONObject("data");
                    body = nestedJSONObject.getString("body");
                    title = nestedJSONObject.getString("title");
                    newsCreated = nestedJSONObject.getString("created");
                    String regionNameString = nestedJSONObject.getString("regions");

                    if (newsImageUrl != null && !newsImageUrl.equals("")) {
                        networkImageView.setImageUrl(newsImageUrl, imageLoader);
                        networkImageView.setVisibility(View.VISIBLE);
                    } else {
                        networkImageView.setVisibility(View.GONE);
                    }

                    // "created" is read as Unix seconds and formatted by getDateTime; non-numeric
                    // text throws NumberFormatException.
                    String newsDateTime = getDateTime(Long.parseLong(newsCreated));
                    titleTextView.setText(title);
                    dateTimeTextView.setText(newsDateTime);

                    // One region shows a single clickable label; several build one label per
                    // region in rlRegionName; an empty array leaves both views as the layout set
                    // them.
                    JSONArray jsonArray = new JSONArray(regionNameString);
                    if (jsonArray.length() != 0) {
                        if (jsonArray.length() == 1) {
                            JSONObject nestedJSONObject2 = jsonArray.getJSONObject(0);
                            tid = nestedJSONObject2.getString("tid");
                            regionName = nestedJSONObject2.getString("name");
                            regionNameTextView.setText(regionName);
                            regionNameTextView.setVisibility(View.VISIBLE);
                            rlRegionName.setVisibility(View.GONE);
                        } else {
                            regionNameTextView.setVisibility(View.GONE);
                            rlRegionName.setVisibility(View.VISIBLE);

                            // Uses the activity field i as the counter, leaving it at the region
                            // count afterwards.
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject nestedJSONObject2 = jsonArray.getJSONObject(i);
                                tid = nestedJSONObject2.getString("tid");
                                regionName = nestedJSONObject2.getString("name");

                                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);

                                tv = new TextView(NewsDetailActivity.this);
                                tv.setLayoutParams(lparams);
                                // The tid becomes the view id so the shared listener can recover
                                // the region; a non-numeric tid throws and jumps to the catch.
                                tv.setId(Integer.parseInt(tid));
                                tv.setText(regionName + "  ");
                                rlRegionName.addView(tv);
                                tv.setOnClickListener(listener);
                            }
                        }
                    }


                    // The body is loaded only after region handling, so any failure above leaves
                    // the WebView blank; the charset goes in the MIME type because the encoding
                    // argument is null.
                    webView.loadData(body,"text/html; charset=UTF-8", null);

                }

            } catch (Exception e) {
                // Hiding the bar here lets ad clicks work even though the detail failed.
                progressNewsDetail2.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Assigned in onCreate before GetNewsDetailTask starts, so region labels always receive a
     * listener object.
     */
    View.OnClickListener listener;

    /**
     * Raw AsyncTask: downloads every ad in doInBackground, then places and sizes the images on the
     * main thread.
     */
    public class GetAdsTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                // Connectivity is checked again because time may have passed since the timer
                // fired.
                if (isConnected()) {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("token", userToken));
                    nameValuePairs.add(new BasicNameValuePair("username", username));

                    // Sends the token and username that GetNewsDetailTask stored; the response
                    // goes into the activity's jsonObject field.
                    jsonObject = jsonParser.makeHttpRequest(UrlUtils.UrlGetAds, "POST", nameValuePairs);
                    Log.v("NewsDetailAds", "" + jsonObject);
                    if (jsonObject != null) {

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray.length() == 0) {
                            // showToast is used because this code runs off the main thread.
                            showToast("Ads not found", Toast.LENGTH_LONG);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject nestedJSONObject = jsonArray.getJSONObject(i);
                                adNid = nestedJSONObject.getString("nid");
                                adTitle = nestedJSONObject.getString("title");
                                adImage = nestedJSONObject.getString("image_url");
                                adLink = nestedJSONObject.getString("link_url");

                                // Each ad image is fetched synchronously on this thread; an
                                // exception here leaves the loop, keeping the ads already added
                                // and skipping the rest.
                                InputStream adImageStream = (InputStream) new URL(adImage).getContent();
                                bitmapimg = BitmapFactory.decodeStream(adImageStream);
                                adImageStream.close();

                                // The image is stored as Base64 JPEG text, not as a URL, so
                                // setImageUrl below receives encoded image data.
                                adImageimg = encodeTobase64(bitmapimg);
                                if (adImageimg != null) {

                                    adsGetSet = new AdsGetSet(adNid, adTitle,adImageimg,adLink);
                                    adsGetSet.setNid(adNid);
                                    // A null title is replaced by a fixed title, so the web view
                                    // screen opened by openLink gets a title string.
                                    if (adTitle == null) {
                                        adsGetSet.setTitle("Morning Herald");
                                    } else {
                                        adsGetSet.setTitle(adTitle);
                                    }
                                    adsGetSet.setImageUrl(adImageimg);
                                    adsGetSet.setAdLink(adLink);

                                    adsArrayListForNews.add(adsGetSet);
                                }
                            }
                        }
                    }
                }else {
                    showToast("No Internet Connection", Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(jsonObject);
            try {
                if (isConnected()) {

                    // First slot: ad 0, decoded and stretched to screen width by the session's ad
                    // height.
                    if (adsArrayListForNews.size() > 0 && adsArrayListForNews.get(0).getImageUrl() != null) {
                        String imageString = adsArrayListForNews.get(0).getImageUrl();
                        String screenWidth = getScreenResolution(NewsDetailActivity.this);
                        Bitmap image = decodeBase64ToBitmap(imageString);
                        if(imageString != null && imageString != "") {
                            image = getResizedBitmap(image, Integer.parseInt(screenWidth), sessionManagement.getAdHeight());
                            adImageViewLinearLayout.setImageBitmap(image);
                        }
                    }
                    // Second and third slots: ad 1 if it exists, otherwise ad 0. With a single ad,
                    // all three slots show ad 0, each branch decoding its own copy because
                    // getResizedBitmap recycles its input.
                    if (adsArrayListForNews.size() > 1) {
                        String imageString = adsArrayListForNews.get(1).getImageUrl();
                        String screenWidth = getScreenResolution(NewsDetailActivity.this);
                        Bitmap image = decodeBase64ToBitmap(imageString);
                        if(imageString != null && imageString != "") {
                            image = getResizedBitmap(image, Integer.parseInt(screenWidth), sessionManagement.getAdHeight());
                            adImageViewLinearLayout2.setImageBitmap(image);
                            adImageViewLinearLayout3.setImageBitmap(image);
                        }
                    } else if (adsArrayListForNews.size() > 0) {
                        String imageString = adsArrayListForNews.get(0).getImageUrl();
                        String screenWidth = getScreenResolution(NewsDetailActivity.this);
                        Bitmap image = decodeBase64ToBitmap(imageString);
                        if(imageString != null && imageString != "") {
                            image = getResizedBitmap(image, Integer.parseInt(screenWidth), sessionManagement.getAdHeight());
                            adImageViewLinearLayout2.setImageBitmap(image);
                            adImageViewLinearLayout3.setImageBitmap(image);
                        }
                    }
                }else {
                    Toast.makeText(NewsDetailActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }

                // Hidden even without a connection, which enables the ad click listeners.
                progressNewsDetail2.setVisibility(View.GONE);
                ScrollView sv = (ScrollView) findViewById(R.id.sv_news_detail);
                // Measured heights from the last layout pass are compared with the screen height.
                // Example: a 1920 px screen and a 300 px first ad give a 1320 px threshold, so
                // content measuring 1200 px moves the ad to slot three and hides slot two.
                int svh = sv.getMeasuredHeight();
                int adimageH = adImageViewLinearLayout.getMeasuredHeight();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int deviceHeight = dm.heightPixels;

                // short content: show the ad at the bottom instead of the inline one
                if (svh <= (deviceHeight - (adimageH*2))) {
                    adImageViewLinearLayout3.setVisibility(View.VISIBLE);
                    adImageViewLinearLayout2.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                progressNewsDetail2.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds text such as "dd Mon yyyy hh:mm AM" from a timestamp in seconds.
     */
    public String getDateTime(long timeStamp) throws ParseException {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        //to convert seconds to milliseconds
        cal.setTimeInMillis(timeStamp*1000);
        // DateFormat.format uses the device's default time zone for every field.
        String date = DateFormat.format("dd", cal).toString();
        String month = DateFormat.format("MM", cal).toString();
        String year = DateFormat.format("yyyy", cal).toString();
        String time = DateFormat.format("hh:mm a", cal).toString();
        // The 12-hour marker is upper-cased, so "09:05 pm" becomes "09:05 PM".
        String dateTime = time.replace("am","AM").replace("pm","PM");

        // The month number "03" becomes 3, getMonthName gives the full name, and its first three
        // letters are kept; Math.min stops substring from failing on names shorter than three
        // characters.
        String monthNew = getMonthName(Integer.parseInt(month));
        monthNew = monthNew.substring(0, Math.min(3, monthNew.length()));
        return (date + " " + monthNew + " " + year + " " + dateTime);
    }

    public String getMonthName(int monthNumber) {
        // The names array starts at index 0, so the month number is lowered by one; valid input is
        // 1 to 12. Names come from the default locale, not from the Locale.ENGLISH used for the
        // Calendar.
        return new DateFormatSymbols().getMonths()[monthNumber - 1];
    }

    /**
     * Reads the stream synchronously, so it must run off the main thread; it also stores the
     * result in imageBitmap and returns null on any exception.
     */
    public Bitmap GetBitmapfromUrl(URL scr) {

        Bitmap bitmap = null;
        try {
            Log.v("scr",""+scr);
            imageBitmap = BitmapFactory.decodeStream(scr.openConnection().getInputStream());
            Log.v("imageBitmap",""+imageBitmap);
            return imageBitmap;
        }
        catch (Exception e) {}
        return bitmap;
    }

    /**
     * ShowWebViewActivity receives the link under "adLinkOpen" and the title under "adLinkTitle".
     */
    public void openLink(String link,String title){
        Intent intent = new Intent();
        intent.setClass(NewsDetailActivity.this, ShowWebViewActivity.class);
        intent.putExtra("adLinkOpen",link);
        intent.putExtra("adLinkTitle",title);
        startActivity(intent);
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as not connected.
        return networkInfo != null && networkInfo.isConnected(); //will return true or false depending on network connection.
    }

    // a task's background work can't show a toast itself, so it is shown on the main thread
    void showToast(final String text, final int duration) {
        // Can be called from any thread, including AsyncTask background work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewsDetailActivity.this, text, duration).show();
            }
        });
    }


}
