/*
 * Drives FilterActivity, opened from the photo hub and from the video hub, to check that a chosen
 * filter is saved to a new file of the input's size or length. find and warm read the shared
 * AppUtils.filtersList while holding FilterParser's lock, and the filter activity fills that list.
 * warm polls until the original.warm entry exists and its lookup bitmap is loaded. The tests hand
 * a filter dictionary straight to onFilterSelected instead of tapping the bar.
 */
package com.dordaren.reusable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dordaren.reusable.R;
import com.dordaren.reusable.model.FilterItem;
import com.dordaren.reusable.ui.FilterLayoutAdapter;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.video.VideoEditor;
import com.dordaren.reusable.video.filters.FilterParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter tool lists the packs of the assets, renders the chosen filter and returns a new file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds FilterParser's lock while it walks a copy of the outer list. It releases the lock in
     * finally, so an exception or early return still lets it go. Returns null when the list is not
     * built yet or no entry has that filterId.
     */
    private static FilterLayoutAdapter.FilterDictionary find(String filterId) {
        FilterParser.getLock();
        try {
            if (AppUtils.filtersList == null) {
                return null;
            }
            for (ArrayList group : new ArrayList<>(AppUtils.filtersList)) {
                for (Object entry : group) {
                    FilterLayoutAdapter.FilterDictionary filter = (FilterLayoutAdapter.FilterDictionary) entry;
                    if (filterId.equals(filter.get("filterId"))) {
                        return filter;
                    }
                }
            }
            return null;
        } finally {
            FilterParser.releaseLock();
        }
    }

    @SuppressWarnings("unchecked")
    private static FilterItem.LookupFilter lookup(FilterLayoutAdapter.FilterDictionary filter) {
        // Takes the first entry of filterConfigs and casts it to LookupFilter. The tests only call
        // this on the warm filter.
        return (FilterItem.LookupFilter) ((List<FilterItem.FilterConfig>) filter.get("filterConfigs")).get(0);
    }

    /** Waits (bounded) until the packs are parsed and the warm filter's lookup table is read. */
    private static FilterLayoutAdapter.FilterDictionary warm() throws Exception {
        FilterLayoutAdapter.FilterDictionary warm = null;
        // Allows up to 300 rounds of 50 ms looper time and 10 ms sleep. find runs again each round
        // because the entry may not exist yet.
        for (int i = 0; i < 300 && (warm == null || lookup(warm).imageLookupBitmap == null); i++) {
            EditorToolsTest.idle(50);
            Thread.sleep(10);
            warm = find("original.warm");
        }
        assertNotNull(warm);
        assertNotNull(lookup(warm).imageLookupBitmap);
        return warm;
    }

    @Test
    public void chosenLookupFilterIsSavedToANewFile() throws Exception {
        String input = EditorToolsTest.png(folder.getRoot(), Color.rgb(200, 80, 60), 64, 48);
        // The photo hub as the collage opens it, with the photo's file:// URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", "file://" + input);
        PreviewActivity hub = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        FilterActivity filters = EditorToolsTest.startTool(hub, R.id.filterToolButton, FilterActivity.class);

        filters.onFilterSelected(warm());
        // isSelected takes a filter id and a group name: here, the warm filter in the Original
        // group.
        assertTrue(filters.isSelected("original.warm", "Original"));
        filters.findViewById(R.id.btFilterSave).performClick();
        String output = EditorToolsTest.resultOf(filters).getStringExtra("DESTURL");
        assertNotEquals(input, output);
        Bitmap saved = EditorToolsTest.decode(output);
        // The saved file keeps the input's 64x48 size.
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }

    @Test
    public void chosenFilterRendersTheClipToANewClip() throws Exception {
        String clip = VideoToolsTest.silentClip(folder.getRoot());
        VideoPreviewActivity hub = VideoToolsTest.hub(clip);
        FilterActivity filters = EditorToolsTest.startTool(hub, R.id.filterToolButton, FilterActivity.class);
        // The preview starts from the clip's first frame, so an adjustment registers on it.
        for (int i = 0; i < 200 && !filters.isSelected("None", "Custom"); i++) {
            EditorToolsTest.idle(50);
            Thread.sleep(10);
        }
        // Warm is selected first and then the custom brightness filter. The next assert checks
        // that the last one is the selection.
        filters.onFilterSelected(warm());
        filters.onFilterSelected(find("custom.custom_brightness"));
        assertTrue(filters.isSelected("custom.custom_brightness", "Custom"));
        filters.findViewById(R.id.btFilterSave).performClick();
        String output = EditorToolsTest.resultOf(filters).getStringExtra("DESTURL");
        assertNotEquals("file://" + clip, output);
        // VideoEditor.getDuration on the output must fall between 1850 and 2150 ms.
        assertEquals(2000, VideoEditor.getInstance(RuntimeEnvironment.getApplication()).getDuration(output), 150);
    }
}
