package com.dordaren.reusable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dordaren.reusable.R;
import com.dordaren.reusable.model.FilterItem;
import com.dordaren.reusable.ui.FilterLayoutAdapter;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.video.filters.FilterParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter tool lists the packs of the assets, renders the chosen filter (the GL renderer is a
 * stand-in, so the saved pixels are the source's) and returns a new file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
        return (FilterItem.LookupFilter) ((List<FilterItem.FilterConfig>) filter.get("filterConfigs")).get(0);
    }

    @Test
    public void chosenLookupFilterIsSavedToANewFile() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 80, 60));
        File input = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class);
        intent.putExtra("EXTRA_PHOTOVIDEO_PATH", input.getAbsolutePath());
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();

        // The packs are parsed off the UI thread, then their lookup tables are read from the assets.
        FilterLayoutAdapter.FilterDictionary warm = null;
        for (int i = 0; i < 300 && (warm == null || lookup(warm).imageLookupBitmap == null); i++) {
            EditorToolsTest.idle(50);
            Thread.sleep(10);
            warm = find("original.warm");
        }
        assertNotNull(warm);
        assertNotNull(lookup(warm).imageLookupBitmap);

        filters.onFilterSelected(warm);
        assertTrue(filters.isSelected("original.warm", "Original"));
        filters.findViewById(R.id.btFilterSave).performClick();
        Intent result = EditorToolsTest.resultOf(filters);
        String output = result.getStringExtra("DESTURL");
        assertNotEquals(input.getAbsolutePath(), output);
        assertTrue(new File(output).length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
    }
}
