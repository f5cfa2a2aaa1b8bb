/*
 * Robolectric tests for the carousel in a settings preference layout, which loads three promos
 * from the test server and whose titles and call-to-action buttons lead to the newsfeed, an
 * outside URL or the expanded promo. setUp starts the server, hooks it into the activity's
 * application, inflates the layout and inits the carousel with "settings". It then waits until the
 * adapter holds three items and at least two rows are laid out, so every test can read cells 0 and
 * 1 at once.
 */
package com.torverel.trumpet.ui.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torverel.mm_trumpet.R;
import com.torverel.trumpet.TrumpetTestServer;
import com.torverel.trumpet.ui.cell.MessageSmallCellView;
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreen;
import com.torverel.trumpet.ui.newsfeed.TrumpetNewsfeedScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TrumpetCarouselViewTest {
    private TrumpetTestServer server;
    private AppCompatActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = new TrumpetTestServer();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        server.initTrumpet(activity.getApplication());
        View root = LayoutInflater.from(activity).inflate(com.dordaren.picstitch.R.layout.preference_trumpet_carousel, null);
        activity.setContentView(root);
        TrumpetCarouselView carousel = root.findViewById(com.dordaren.picstitch.R.id.trumpet_carousel_view);
        carousel.init("settings");
        list = carousel.findViewById(R.id.recyclerView);
        // At least two children must be laid out, because cell() reads the view holders at
        // positions 0 and 1, and findViewHolderForAdapterPosition gives null for a row that is not
        // bound.
        TrumpetTestServer.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 2);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Throws a NullPointerException if the row at position has no bound view holder; the wait in
     * setUp rules this out for positions 0 and 1.
     */
    private MessageSmallCellView cell(RecyclerView recyclerView, int position) {
        return (MessageSmallCellView) recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsThePromosAndItsTitleOpensTheNewsFeed() {
        assertEquals("Five collage tips", cell(list, 0).getTitle().getText().toString());
        assertEquals("Try Photo Editor", cell(list, 1).getTitle().getText().toString());

        activity.findViewById(R.id.titleContainer).performClick();
        TrumpetTestServer.waitFor(() -> find(TrumpetNewsfeedScreen.class) != null);
        TrumpetNewsfeedScreen feed = find(TrumpetNewsfeedScreen.class);
        RecyclerView feedList = feed.getBinding().listView.findViewById(R.id.recyclerView);
        TrumpetTestServer.waitFor(() -> feedList.getAdapter().getItemCount() == 3);
        assertEquals("Tips and deals", ((TextView) feed.getBinding().toolbarTitle).getText().toString());

        // A second refresh puts the promos in place of the rows shown, not beside them.
        AtomicBoolean notified = new AtomicBoolean();
        // Both callbacks set the flag, because the adapter may report the refresh either as a
        // whole change or as an inserted range.
        feedList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.set(true);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified.set(true);
            }
        });
        feed.getBinding().listView.refresh();
        TrumpetTestServer.waitFor(notified::get);
        // Waits for the pending layout as well, so the layout manager's item count reflects the
        // refreshed data. A count of 3 rather than 6 shows that the three rows were replaced.
        TrumpetTestServer.waitFor(() -> !feedList.isLayoutRequested());
        assertEquals(3, feedList.getLayoutManager().getItemCount());
    }

    @Test
    public void crossPromoCtaOpensItsUrl() {
        cell(list, 1).getCta().performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Cell 1 links to a page on the test server itself, so the expected string is built from
        // server.url().
        assertEquals(server.url() + "/photoeditor.html", opened.getData().toString());
    }

    @Test
    public void inAppCtaOpensTheExpandedPromo() {
        cell(list, 0).getCta().performClick();

        TrumpetTestServer.waitFor(() -> find(TrumpetExpandedScreen.class) != null
                && find(TrumpetExpandedScreen.class).getView() != null);
        TextView title = find(TrumpetExpandedScreen.class).getView().findViewById(R.id.title);
        assertEquals("Five collage tips", title.getText().toString());
        assertNotNull(find(TrumpetExpandedScreen.class).getView().findViewById(R.id.message));
    }

    /**
     * Returns the first fragment of the given class in the activity's fragment manager, or null
     * when there is none, so it can serve inside a waitFor condition.
     */
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
