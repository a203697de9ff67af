/*
 * Runs the app end to end under Robolectric. It builds MainActivity, runs the registration service
 * that MainActivity queued, and waits until some activity is started. It then builds
 * FragmentsActivity from that intent and waits until the list and drawer hold data. Next it prints
 * the toolbar title, every drawer group and child, and each list row. It finally draws the window
 * into a PNG after a short pause for thumbnails.
 */
package com.pridero.epaper.android2;

import static com.pridero.epaper.android2.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pridero.epaper.android2.activity.FragmentsActivity;
import com.pridero.epaper.android2.activity.MainActivity;
import com.pridero.epaper.android2.gcm.RegistrationIntentService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app as Android would, from the manifest's launcher
 * activity, against the stub news server, follows it to the news list, prints what that screen
 * shows and draws it into target/news-list.png. Robolectric is the device here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device's part: run the registration service that MainActivity starts
        Intent service = shadowOf(main).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        // Polling keeps the main looper running, so the registration reply can reach MainActivity
        // and let it start the next screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        // Building from the recorded intent passes along whatever extras MainActivity put on it.
        final FragmentsActivity activity = Robolectric.buildActivity(FragmentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragmentRecyclerView);
        final ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // Printing before this holds would show an empty list; the condition waits for view type 1
        // at row 0 and at least one child in the drawer's first group.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemViewType(0) == 1
                && drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getChildrenCount(0) > 0);

        System.out.println("== " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        ExpandableListAdapter groups = drawer.getExpandableListAdapter();
        for (int group = 0; group < groups.getGroupCount(); group++) {
            System.out.println("drawer: " + groups.getGroup(group));
            for (int child = 0; child < groups.getChildrenCount(group); child++) {
                System.out.println("drawer:   " + groups.getChild(group, child));
            }
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Each row is created and bound fresh for its position instead of taken from the
            // screen, so rows scrolled out of view are printed too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            View row = holder.itemView;
            // Any row layout without a title view is printed as an ad.
            if (row.findViewById(R.id.titleTextView) == null) {
                System.out.println(position + ": [ad]");
            } else {
                System.out.println(position + ": " + ((TextView) row.findViewById(R.id.titleTextView)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.dateTimeTextView)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.regionNameTextView)).getText());
            }
        }

        // give Volley a moment to bring the thumbnails
        final long drawAt = System.currentTimeMillis() + 2000;
        // waitFor keeps the main looper turning for these two seconds, so Volley's responses are
        // delivered; a plain sleep would block them.
        waitFor(() -> System.currentTimeMillis() > drawAt);
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        FileOutputStream png = new FileOutputStream("target/news-list.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("screen drawn into target/news-list.png");
    }
}
