/*
 * Checks that DrawerAdapter puts one header row before its titles, so two titles give three rows
 * and position 2 shows the second title.
 */
package com.pridero.epaper.android2.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridero.epaper.android2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {

    @Test
    public void rowsAfterTheHeaderShowTheTitles() {
        Context context = RuntimeEnvironment.getApplication();
        DrawerAdapter adapter = new DrawerAdapter(new String[] {"Hillside", "Riverside"}, new String[] {"1", "2"}, context);
        FrameLayout parent = new FrameLayout(context);

        assertEquals(3, adapter.getItemCount());
        // The view type is asked for position 2 so that the holder is built as a title row, and
        // then it is bound the way RecyclerView would bind it.
        DrawerAdapter.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        assertEquals("Riverside", ((TextView) row.itemView.findViewById(R.id.titleTextView)).getText().toString());
    }
}
