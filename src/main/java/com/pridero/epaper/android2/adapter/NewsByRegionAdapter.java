/*
 * Adapts a mixed list of news objects and ad objects for a list view. Count, item and id come
 * straight from the list, and the id is just the position. getItemViewType sorts entries into
 * content or banner rows by their class, and VIEW_TYPE_COUNT reports those two kinds, so recycled
 * row views are only reused for the same kind. The inflater and the Volley image loader are
 * obtained once, when the adapter is built.
 */
package com.pridero.epaper.android2.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.pridero.epaper.android2.application.VolleyAppController;
import com.pridero.epaper.android2.dto.AdsGetSet;
import com.pridero.epaper.android2.dto.NewsByRegionGetSet;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class NewsByRegionAdapter extends ArrayAdapter<Object> {

    int Resource;
    ArrayList<Object> arrayListOfObjects;
    LayoutInflater layoutInflater;
    Context context;
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int TYPE_CONTENT = 0,TYPE_BANNER=1;
    /**
     * Taken from the VolleyAppController singleton when the adapter is created, so that controller
     * must already exist by then.
     */
    ImageLoader imageLoader = VolleyAppController.getInstance().getImageLoader();

    SparseArray<View> sparseArray = new SparseArray<>();

    public NewsByRegionAdapter(Context context, int resource, ArrayList<Object> arrayListOfObjects) {
        super(context, resource, arrayListOfObjects);
        // The same list is passed to the ArrayAdapter and kept here, so changes made through
        // either show in both.
        this.arrayListOfObjects = arrayListOfObjects;
        this.Resource=resource;
        this.context=context;
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayListOfObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayListOfObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so they change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // A NewsByRegionGetSet gives 0 and an AdsGetSet gives 1; any other class falls back to the
        // ArrayAdapter default, which is 0, so it shares the content slot.
        return arrayListOfObjects.get(position) instanceof NewsByRegionGetSet ? TYPE_CONTENT :
                (arrayListOfObjects.get(position) instanceof AdsGetSet ? TYPE_BANNER :
                        super.getItemViewType(position));
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        View v=convertView;
        if (arrayListOfObjects.get(position) instanceof NewsByRegionGetSet){
        }else if(arrayListOfObjects.get(position) instanceof AdsGetSet){
        }
        return v;
    }


    /**
     * Holds the row views a content or banner row would look up, so they need not be found again.
     */
    static class ViewHolder{
        TextView titleTextView,dateTimeTextView;
        NetworkImageView networkImageView;
        HorizontalScrollView horizontalScrollView;
    }
}
