/*
 * Binds a mixed list of news items and ads into a RecyclerView. getItemViewType gives 0 for news
 * and 1 for ads by class, onCreateViewHolder inflates the matching row and holder, and
 * onBindViewHolder casts by the holder's type and fills it. News rows get a title, a Volley-loaded
 * image, a relative time from getDateTime and a region name. Ad rows decode a Base64 image,
 * stretch it to the screen width and a stored ad height, and place it in the row's layout.
 * dateTime, day, month, year, time and monthName are shared fields overwritten on each bind.
 */
package com.pridero.epaper.android2.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridero.epaper.android2.R;
import com.pridero.epaper.android2.application.VolleyAppController;
import com.pridero.epaper.android2.dto.AdsGetSet;
import com.pridero.epaper.android2.dto.NewsByRegionGetSet;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Positions in this list are adapter positions one to one; it is held by reference, not
     * copied.
     */
    List<Object> recyclerViewItems;
    Context context;
    ImageLoader imageLoader= VolleyAppController.getInstance().getImageLoader();
    String dateTime,day,month,year,time,monthName;
    SharedPreferences prefs;

    public RecyclerViewAdapter(Context context, List<Object> recyclerViewItems) {
        this.context = context;
        this.recyclerViewItems = recyclerViewItems;
    }

    /**
     * BitmapFactory.decodeByteArray returns null when the bytes are not an image, and
     * getResizedBitmap then catches the failure and returns null.
     */
    public static Bitmap decodeBase64ToBitmap(String base64) {
        byte[] decodedByte = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Returns only the display width in pixels, as text; a 1080-pixel-wide screen gives "1080",
     * which the ad binder parses back to an int.
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        return "" + width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // The cases match getItemViewType; any other type, such as -1, leaves viewHolder null.
        switch (viewType) {
            case 0:
                View newsRow = layoutInflater.inflate(R.layout.fragments_listview_row, viewGroup, false);
                viewHolder = new NewsViewHolder(newsRow);
                break;
            case 1:
                View adRow = layoutInflater.inflate(R.layout.ad_view_layout, viewGroup, false);
                viewHolder = new AdViewHolder(adRow);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A holder's type is the one it was created with, so each cast below matches the holder
        // class built in onCreateViewHolder.
        switch (viewHolder.getItemViewType()) {
            case 0:
                NewsViewHolder newsViewHolder = (NewsViewHolder) viewHolder;
                configureNewsViewHolder(newsViewHolder, position);
                break;
            case 1:
                AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
                configureAdViewHolder(adViewHolder, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A NewsByRegionGetSet item gives 0, an AdsGetSet gives 1, and anything else, null
        // included, gives -1.
        return recyclerViewItems.get(position) instanceof NewsByRegionGetSet ? 0 :
                (recyclerViewItems.get(position) instanceof AdsGetSet ? 1 : -1);
    }

    @Override
    public int getItemCount() {
        return recyclerViewItems.size();
    }

    private void configureNewsViewHolder(NewsViewHolder newsViewHolder, int position) {
        // Only type 0 items reach here, and those are always NewsByRegionGetSet, so the cast
        // holds.
        NewsByRegionGetSet newsByRegionGetSet = (NewsByRegionGetSet) recyclerViewItems.get(position);
        if (newsByRegionGetSet != null) {
            newsViewHolder.getTitleTextView().setText(newsByRegionGetSet.getNewsTitle());
            // The default image is set before the URL so the placeholder shows while Volley loads
            // or if no image arrives.
            newsViewHolder.getNetworkImageView().setDefaultImageResId(R.drawable.ic_unknown_user);
            newsViewHolder.getNetworkImageView().setImageUrl(newsByRegionGetSet.getNewsImageUrl(), imageLoader);

            try {
                // newsCreated is read as seconds since the epoch; a value that is not a number is
                // caught, and the date text is left as it was.
                dateTime = getDateTime(Long.parseLong(newsByRegionGetSet.getNewsCreated()));
                newsViewHolder.getDateTimeTextView().setText(dateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            newsViewHolder.getRegionNameTextView().setText(newsByRegionGetSet.getNewsRegionName());
        } else {
            newsViewHolder.getTitleTextView().setText("");
            newsViewHolder.getNetworkImageView().setDefaultImageResId(R.drawable.ic_unknown_user);
        }
    }

    private void configureAdViewHolder(AdViewHolder adViewHolder, int position) {

        // Read on every bind; adHeight falls back to 0 when it was never stored.
        prefs = context.getSharedPreferences("PatrikaPreferences", Context.MODE_PRIVATE);

        if (recyclerViewItems.get(position) != null && !recyclerViewItems.get(position).equals("")) {
            // Only type 1 items, which are AdsGetSet, are routed here.
            AdsGetSet adsGetSet = (AdsGetSet) recyclerViewItems.get(position);
            String imageString = adsGetSet.getImageUrl();
            String screenResolution = getScreenResolution(context);
            // A fresh ImageView is built on each bind and becomes the container's only child.
            ImageView imageView = new ImageView(context);
            Bitmap resizedBitmap;
            if (imageString != null && !imageString.isEmpty()) {
                Bitmap bitmap = decodeBase64ToBitmap(imageString);
                // For a 600x200 image, a 1080-pixel screen and an adHeight of 300, the scales are
                // 1.8 and 1.5, giving 1080x300; the aspect ratio is not kept.
                resizedBitmap = getResizedBitmap(bitmap, Integer.parseInt(screenResolution), prefs.getInt("adHeight", 0));
                imageView.setImageBitmap(resizedBitmap);
                // A recycled holder still holds the ad bound before, which this one replaces.
                adViewHolder.getAdImageViewRelativeLayout().removeAllViews();
                adViewHolder.getAdImageViewRelativeLayout().addView(imageView);
            }
        } else {
            new ImageView(context).setBackgroundResource(R.drawable.ic_background);
        }
    }

    /**
     * Stretches bm to exactly newWidth by newHeight, scaling each axis on its own. Any exception
     * is printed and null is returned.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap resizedBitmap = null;
        try {
            int width = bm.getWidth();
            int height = bm.getHeight();
            // The float cast keeps the fraction: 1080 over 600 gives 1.8, where int division would
            // give 1.
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, width, height, matrix, false);
            // The source bitmap is recycled after the copy and must not be used by the caller
            // afterwards; when no scaling is needed the copy is the source itself, which is kept.
            if (resizedBitmap != bm) {
                bm.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resizedBitmap;
    }

    /**
     * Looks up its row views once at creation, so binding only sets values.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView, dateTimeTextView, regionNameTextView;
        NetworkImageView networkImageView;
        CardView cardView;
        public NewsViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cardView);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            networkImageView = (NetworkImageView) v.findViewById(R.id.networkImageView);
            dateTimeTextView = (TextView) v.findViewById(R.id.dateTimeTextView);
            regionNameTextView = (TextView) v.findViewById(R.id.regionNameTextView);
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public NetworkImageView getNetworkImageView() {
            return networkImageView;
        }

        public TextView getDateTimeTextView() {
            return dateTimeTextView;
        }

        public TextView getRegionNameTextView() {
            return regionNameTextView;
        }
    }

    /**
     * Wraps only the container that ad images are placed into.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout adImageViewRelativeLayout;

        public AdViewHolder(View v) {
            super(v);
            adImageViewRelativeLayout = (RelativeLayout) v.findViewById(R.id.adImageViewRelativeLayout);
        }

        //Getters
        public RelativeLayout getAdImageViewRelativeLayout() {
            return adImageViewRelativeLayout;
        }
    }

    //This function will return date & time in required format
    public String getDateTime(long timestamp) throws ParseException {
        String dateTime;
        long curTime = System.currentTimeMillis();
        // The clock is in milliseconds, so it is divided by 1000 to match; a timestamp ahead of
        // the clock gives a negative difference, which lands in the seconds branch.
        long diffTime = ((curTime / 1000) - timestamp);
        // 604800 seconds is seven days; the branches test 7 days, then 2 days (172800) and 1 day
        // (86400).
        if (diffTime > 604800) {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(timestamp * 1000);
            day = android.text.format.DateFormat.format("dd", calendar).toString();
            month = android.text.format.DateFormat.format("MM", calendar).toString();
            year = android.text.format.DateFormat.format("yyyy", calendar).toString();
            time = android.text.format.DateFormat.format("HH:mm:ss", calendar).toString();
            // Month number 1 to 12 indexes the zero-based month array; the first three letters
            // give the short name, or the whole name where it is shorter.
            monthName = getMonthName(Integer.parseInt(month));
            monthName = monthName.substring(0, Math.min(3, monthName.length()));
            dateTime = monthName + " " + day + " " + time;
        } else if (diffTime >= 172800 && diffTime <= 604800) {
            dateTime = (diffTime / 86400) + " day(s) ago";
        } else if (diffTime >= 86400 && diffTime < 172800) {
            dateTime = "Yesterday";
        } else if (diffTime < 60) {
            dateTime = diffTime + " sec(s) ago";
        } else if ((diffTime / 60) < 60) {
            dateTime = (diffTime / 60) + " min(s) ago";
        } else {
            dateTime = (diffTime / 3600) + " hour(s) ago";
        }
        return dateTime;
    }

    /**
     * Month names come from the default locale's DateFormatSymbols, while monthNumber runs from 1
     * to 12.
     */
    public String getMonthName(int monthNumber) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        return months[monthNumber - 1];
    }

}
