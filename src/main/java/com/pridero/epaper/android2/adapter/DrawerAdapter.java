/*
 * Feeds a RecyclerView a drawer list made of one header row at position 0 followed by one row per
 * title. getItemViewType marks position 0 as the header, onCreateViewHolder inflates the header or
 * item layout for that type, and each ViewHolder records its kind in holderId. onBindViewHolder
 * fills text only for item rows, shifting the position down by one to index drawerTitles. The row
 * count comes from drawerTid, so drawerTitles must hold at least as many entries as drawerTid.
 */
package com.pridero.epaper.android2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridero.epaper.android2.R;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    /**
     * drawerTid only sets the row count here; drawerTitles supplies the text, in the same order.
     */
    private String[] drawerTitles,drawerTid;

    Context context;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public DrawerAdapter(String[] drawerTitles, String[] drawerTid, Context context) {
        this.drawerTitles = drawerTitles;
        this.drawerTid = drawerTid;
        this.context = context;
    }

    /**
     * Only position 0 is the header, so item rows start at position 1.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        Context context;

        /**
         * Holds TYPE_ITEM for item rows and TYPE_HEADER for the header; onBindViewHolder checks
         * it instead of the view type.
         */
        int holderId;

        public ViewHolder(View itemView, int viewType, Context context) {
            super(itemView);

            this.context = context;
            itemView.setClickable(true);

            // Header rows skip the lookup, so their titleTextView stays null and must not be
            // touched.
            if (viewType == TYPE_ITEM) {
                titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
                holderId = TYPE_ITEM;
            } else {
                holderId = TYPE_HEADER;
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;

        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item_layout, viewGroup, false);
            return new ViewHolder(view, viewType, context);
        } else if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_header_layout, viewGroup, false);
            return new ViewHolder(view, viewType, context);
        }
        // getItemViewType returns only TYPE_HEADER or TYPE_ITEM, so one of the branches above
        // handles every row it creates.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (viewHolder.holderId == TYPE_ITEM) {
            // Position 1 shows drawerTitles[0] and position 3 shows drawerTitles[2]; the header
            // slot takes position 0.
            viewHolder.titleTextView.setText(drawerTitles[position - 1]);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header
        return drawerTid.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)){
            return TYPE_HEADER;
        }else{
            return TYPE_ITEM;
        }
    }

}
