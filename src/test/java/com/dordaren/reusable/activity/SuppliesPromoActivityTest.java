package com.dordaren.reusable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StandInStore;
import com.dordaren.picstitch.CollageActivity;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.layoutmanagement.CollageTexture;
import com.dordaren.picstitch.ui.TextureLayoutAdapter;
import com.dordaren.reusable.billing.BillingManagerTest;
import com.dordaren.reusable.ui.FilterLayoutAdapter;
import com.dordaren.reusable.utils.AppUtils;
import com.dordaren.reusable.video.filters.FilterParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The add-on shop with its pack lists and bundles served on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SuppliesPromoActivityTest {
    /**
     * Texture list for the wood bundle: a group title entry, then texture 1 whose image is
     * plank.png. The gold bundle reuses it.
     */
    private static final String WOOD_JSON = "{\"textures\":["
            + "{\"textureId\":\"GroupTitle\",\"packIdentifier\":\"wood\",\"textureName\":\"Wood\",\"groupColorCode\":\"8B5A2B\","
            + "\"textColorCode\":\"FFFFFF\",\"iconImage\":\"wood.png\",\"groupExpanded\":\"YES\"},"
            + "{\"textureId\":\"1\",\"packIdentifier\":\"wood\",\"textureThumbnail\":\"plank.png\",\"textureImage\":\"plank.png\",\"textureGroup\":\"Wood\"}]}";
    /**
     * Filter pack description whose filters list names retro_warm.json. After install, the test
     * looks for the filter under the id retro.warm.
     */
    private static final String RETRO_JSON = "{\"filterName\":\"Retro\",\"filterId\":\"retro\",\"iconImage\":\"retro.png\",\"groupColor\":\"#884422\","
            + "\"textColor\":\"#FFFFFF\",\"groupExpanded\":\"yes\",\"path\":\"filters/retro/\",\"filters\":[{\"filename\":\"retro_warm.json\"}]}";
    /**
     * A single adjustments processor with warmth 40 and every other parameter neutral.
     */
    private static final String WARM_JSON = "{\"identifier\":\"warm\",\"displayName\":\"Warm\",\"processors\":[{\"name\":\"adjustments\","
            + "\"parameters\":{\"alpha\":1.0,\"blendMode\":\"normal\",\"brightness\":0,\"contrast\":0,\"saturation\":0,\"warmth\":40}}]}";

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base. pack() builds
        // bundle URLs from base, so it must run after this line.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Wood is free and Gold costs $0.99. The tests expect Install on the free row and the
        // price on the unpaid row's button.
        serve("/backgroundpacks.json", ("{\"packs\":[" + pack("Wood", "wood", "Free") + "," + pack("Gold", "gold", "$0.99") + "]}").getBytes("UTF-8"));
        serve("/filterpacks.json", ("{\"packs\":[" + pack("Retro", "retro", "Free") + "]}").getBytes("UTF-8"));
        Bitmap plank = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        plank.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve("/wood.zip", zip("wood.json", WOOD_JSON.getBytes("UTF-8"), "plank.png", png.toByteArray(), "icons/plank@3x.png", png.toByteArray()));
        serve("/gold.zip", zip("gold.json", WOOD_JSON.getBytes("UTF-8"), "plank.png", png.toByteArray()));
        // The filter file comes first: the install still reads the pack from the pack file.
        serve("/retro.zip", zip("retro_warm.json", WARM_JSON.getBytes("UTF-8"), "retro.json", RETRO_JSON.getBytes("UTF-8")));
        // Started only after every context is registered.
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Pairs with setProducts in the paid-pack test.
        StandInStore.reset();
    }

    @Test
    public void freeBackgroundPack_isListedInstalledAndUsedInACollage() throws Exception {
        SuppliesPromoActivity shop = openShop("/backgroundpacks.json", SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_BACKGROUND);
        ListView list = shop.findViewById(R.id.supplies_list);
        // Two rows in list order: wood at 0, gold at 1.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Wood", ((TextView) row(list, 0).findViewById(R.id.supplies_pack_title)).getText().toString());
        assertEquals("Install", button(list, 0).getText().toString());
        assertEquals("$0.99", button(list, 1).getText().toString());

        button(list, 0).performClick();
        // The install runs in the background. The button then reads Installed and is disabled.
        waitFor(() -> "Installed".contentEquals(button(list, 0).getText()));
        assertFalse(button(list, 0).isEnabled());

        // The collage's texture button (a premium tool) opens the bar, which now holds the pack's group and texture.
        AppUtils.setLayoutPurchase(shop, true);
        Intent collage = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class).putExtra("layoutId", 1);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, collage).setup().get();
        idle();
        // The texture button is found by its view tag "texture".
        activity.getWindow().getDecorView().findViewWithTag("texture").performClick();
        idle();
        CollageTexture bar = (CollageTexture) ShadowDialog.getLatestDialog();
        RecyclerView textures = bar.findViewById(R.id.textureList);
        TextureLayoutAdapter adapter = (TextureLayoutAdapter) textures.getAdapter();
        // Keeps the last matching index. The assert needs an index above 0, so a match only at
        // position 0 also fails.
        int woodTexture = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if ("wood".equals(adapter.getTexture(i).get("packIdentifier")) && "1".equals(adapter.getTexture(i).get("textureId"))) {
                woodTexture = i;
            }
        }
        assertTrue(woodTexture > 0);
        // RecyclerView binds view holders only once it has been measured and laid out. A 2000x200
        // box gives the row room.
        textures.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        textures.layout(0, 0, 2000, 200);
        ((TextureLayoutAdapter.ItemViewHolder) textures.findViewHolderForAdapterPosition(woodTexture)).texture.performClick();
        ViewGroup collageRoot = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.editArea)).getChildAt(0);
        // Tapping the texture must set a bitmap background on the first child of editArea.
        assertTrue(collageRoot.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void freeFilterPack_addsItsFilterToTheFilterList() throws Exception {
        SuppliesPromoActivity shop = openShop("/filterpacks.json", SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_FILTER);
        ListView list = shop.findViewById(R.id.supplies_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        button(list, 0).performClick();
        waitFor(() -> "Installed".contentEquals(button(list, 0).getText()));

        // FilterActivity.setupFilters reads the installed packs into AppUtils.filtersList, its bar's list.
        AppUtils.filtersList = new ArrayList<>();
        FilterParser.loadInstalledFilters(RuntimeEnvironment.getApplication(), null);
        List<String> filterIds = new ArrayList<>();
        for (ArrayList<?> group : AppUtils.filtersList) {
            for (Object filter : group) filterIds.add((String) ((FilterLayoutAdapter.FilterDictionary) filter).get("filterId"));
        }
        // The collected ids serve as the failure message, showing what was loaded instead.
        assertTrue(filterIds.toString(), filterIds.contains("retro.warm"));
    }

    @Test
    public void filterBarMore_opensTheFilterShop() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppUtils.filtersList = null; // as at the app's start
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("EXTRA_PHOTOVIDEO_PATH", photo.getAbsolutePath());
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, editor).setup().get();
        RecyclerView bar = filters.findViewById(com.dordaren.reusable.R.id.filterBarView);
        // Waits for the bar to fill, since filtersList starts as null.
        waitFor(() -> bar.getAdapter() != null && bar.getAdapter().getItemCount() > 0);
        bar.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 2000, 200);
        // Position 0 must be the More entry, a plain TextView.
        TextView more = (TextView) bar.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("More", more.getText().toString());

        more.performClick();
        Intent shop = shadowOf(filters).getNextStartedActivity();
        assertEquals(SuppliesPromoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_FILTER, shop.getSerializableExtra("SUPPLIES_TYPE"));
        // The intent to the shop carries the filter pack list URL, the type and the title.
        assertEquals("http://localhost:8080/picstitch/filterpacks.json", shop.getStringExtra("SUPPLIES_URL"));
        assertEquals("Filters shop", shop.getStringExtra("SUPPLIES_TITLE"));
    }

    @Test
    public void paidPack_goesToTheStoreAndStaysLockedWhileUnpaid() throws Exception {
        // Offers gold as an in-app product, yet the purchase still ends as BILLING_UNAVAILABLE, as
        // the log check below confirms.
        StandInStore.setProducts(Arrays.asList(new ProductDetails("{\"productId\":\"gold\",\"type\":\"inapp\"}")));
        SuppliesPromoActivity shop = openShop("/backgroundpacks.json", SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_BACKGROUND);
        ListView list = shop.findViewById(R.id.supplies_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        idle();

        button(list, 1).performClick();
        idle();
        // The store's purchase flow ran and ended unpaid.
        assertTrue(ShadowLog.getLogsForTag("BillingManager").stream()
                .anyMatch(log -> log.msg.equals("Purchase failed: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)));
        assertEquals(shop.getString(R.string.pack_install_fail), ShadowToast.getTextOfLatestToast());
        // Nothing is recorded: installedPacks in the BBCAddonPacks preferences stays empty.
        assertEquals("", shop.getSharedPreferences("BBCAddonPacks", 0).getString("installedPacks", ""));
        assertEquals("$0.99", button(list, 1).getText().toString());
    }

    @Test
    public void boughtPack_isInstalledAndLeavesPremiumAsItWas() throws Exception {
        // Billing is started with this key pair's public key. The gold purchase later delivered is
        // made with the same keys.
        KeyPair keys = BillingManagerTest.newKeys();
        BillingManagerTest.startBilling(RuntimeEnvironment.getApplication(), BillingManagerTest.publicKey(keys));
        SuppliesPromoActivity shop = openShop("/backgroundpacks.json", SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_BACKGROUND);
        ListView list = shop.findViewById(R.id.supplies_list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // The store delivers a gold purchase without any button tap. The shop then installs the
        // pack and labels its row Installed.
        BillingManagerTest.storeDelivers(RuntimeEnvironment.getApplication(), BillingManagerTest.purchase(keys, "gold"));
        waitFor(() -> "Installed".contentEquals(button(list, 1).getText()));
        // Buying one pack leaves the layout purchase flag off.
        assertFalse(AppUtils.getLayoutPurchase(shop));
    }

    @Test
    public void failedListDownload_showsNoConnection() throws Exception {
        // No context is registered for /missing.json, so HttpServer answers 404 and the list
        // download fails.
        SuppliesPromoActivity shop = openShop("/missing.json", SuppliesPromoActivity.SuppliesType.SUPPLIES_TYPE_BACKGROUND);
        TextView status = shop.findViewById(R.id.supplies_status);
        waitFor(() -> status.getText().length() > 0);
        assertEquals(shop.getString(R.string.no_internet_connection), status.getText().toString());
        // The list stays empty after the failure.
        assertEquals(0, ((ListView) shop.findViewById(R.id.supplies_list)).getAdapter().getCount());
    }

    /**
     * Every test uses the fixed title Shop. SUPPLIES_TYPE is passed as a Serializable enum.
     */
    private SuppliesPromoActivity openShop(String path, SuppliesPromoActivity.SuppliesType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuppliesPromoActivity.class)
                .putExtra("SUPPLIES_TITLE", "Shop").putExtra("SUPPLIES_URL", base + path).putExtra("SUPPLIES_TYPE", type);
        return Robolectric.buildActivity(SuppliesPromoActivity.class, intent).setup().get();
    }

    /**
     * Builds one pack entry whose BundlePath points at the zip served under /id.zip.
     */
    private String pack(String title, String id, String price) {
        return "{\"Title\":\"" + title + "\",\"Subtitle\":\"" + title + " pack\",\"PackIdentifier\":\"" + id + "\",\"Price\":\"" + price
                + "\",\"BundlePath\":\"" + base + "/" + id + ".zip\"}";
    }

    private static View row(ListView list, int position) {
        // Inflates a fresh row from the adapter on each call instead of reading a laid-out child,
        // so button() shows the adapter's current state.
        return list.getAdapter().getView(position, null, list);
    }

    private static Button button(ListView list, int position) {
        return row(list, position).findViewById(R.id.supplies_pack_button);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the shop's downloads (worker threads) finish and their results reach the main thread. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows up to 500 rounds of idle plus a 20 ms sleep, about 10 s, then fails with timed
        // out.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private void serve(String path, byte[] body) {
        // Every response is status 200 with the exact body length, and the body is fixed when the
        // context is registered.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Arguments alternate between an entry name and its bytes. The order given becomes the entry
     * order in the zip, which the retro bundle relies on.
     */
    private static byte[] zip(Object... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                zip.write((byte[]) namesAndContents[i + 1]);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
