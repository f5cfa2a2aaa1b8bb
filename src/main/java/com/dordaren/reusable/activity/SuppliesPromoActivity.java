/*
 * Loads a JSON list of packs from the URL in SUPPLIES_URL on a background task and shows one row
 * per pack. Each row's button depends on whether the pack id is in the installed list kept in
 * shared preferences. Free packs install straight away; paid ones go through the billing manager,
 * and this activity installs a pack when a purchase of its id succeeds. It is registered as the
 * manager's listener from onCreate to onDestroy. After an install the list is redrawn so the row
 * reads as installed.
 */
package com.dordaren.reusable.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.utils.JSONParser;
import com.dordaren.reusable.billing.BillingManager;
import com.dordaren.reusable.billing.PurchaseListener;
import com.dordaren.reusable.utils.AddonPackManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shop of add-on packs (backgrounds or filters): the list at SUPPLIES_URL, one row a pack with its
 * button: installed, free (installs it), or its price (buys it in the store, then installs it).
 */
public class SuppliesPromoActivity extends Activity implements PurchaseListener {

    /**
     * Chooses which installed-pack list is read and which kind the install is given.
     */
    public enum SuppliesType {
        SUPPLIES_TYPE_BACKGROUND,
        SUPPLIES_TYPE_FILTER
    }

    /**
     * The adapter's backing list, filled when the load finishes, after which the adapter is told
     * to redraw.
     */
    private final List<JSONObject> packs = new ArrayList<>();
    private SuppliesType type;
    private ArrayAdapter<JSONObject> adapter;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplies_promo);
        type = (SuppliesType) getIntent().getSerializableExtra("SUPPLIES_TYPE");
        // Without the extra, packs are treated as backgrounds.
        if (type == null) {
            type = SuppliesType.SUPPLIES_TYPE_BACKGROUND;
        }
        ((TextView) findViewById(R.id.supplies_title)).setText(getIntent().getStringExtra("SUPPLIES_TITLE"));
        status = findViewById(R.id.supplies_status);
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.supplies_pack_item, packs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused, so the texts and the button's state are set again for each
                // position.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.supplies_pack_item, parent, false);
                final JSONObject pack = getItem(position);
                ((TextView) row.findViewById(R.id.supplies_pack_title)).setText(pack.optString("Title"));
                ((TextView) row.findViewById(R.id.supplies_pack_subtitle)).setText(pack.optString("Subtitle"));
                Button button = row.findViewById(R.id.supplies_pack_button);
                final String packId = pack.optString("PackIdentifier");
                final String price = pack.optString("Price");
                // An installed pack gets a disabled button reading Installed.
                if (isInstalled(packId)) {
                    button.setText(R.string.installed);
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                    // A free pack shows the install label; a paid one shows the price text exactly
                    // as the list gives it.
                    button.setText(isFree(price) ? getString(R.string.install) : price);
                    button.setOnClickListener(v -> {
                        if (isFree(price)) {
                            install(pack);
                        } else {
                            // The billing manager reports the outcome through onPurchaseSuccessful
                            // or onPurchaseFailed.
                            BillingManager.getInstance(SuppliesPromoActivity.this).purchaseItem(SuppliesPromoActivity.this, packId);
                        }
                    });
                }
                return row;
            }
        };
        ((ListView) findViewById(R.id.supplies_list)).setAdapter(adapter);
        // Registered before the load starts, so purchase results on this screen reach it.
        BillingManager.getInstance(this).addListener(this);
        new LoadPacksTask().execute(getIntent().getStringExtra("SUPPLIES_URL"));
    }

    @Override
    protected void onDestroy() {
        // Removed here, matching the add in onCreate, so the billing manager stops calling into a
        // finished activity.
        BillingManager.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    private static boolean isFree(String price) {
        // An empty price, or the text null or free in any letter case, counts as free. So "FREE"
        // installs, while "1.99" goes to purchase.
        return price.isEmpty() || price.equalsIgnoreCase("null") || price.equalsIgnoreCase("free");
    }

    private boolean isInstalled(String packId) {
        SharedPreferences prefs = getSharedPreferences(AddonPackManager.PREFS_NAME, MODE_PRIVATE);
        String key = type == SuppliesType.SUPPLIES_TYPE_FILTER ? AddonPackManager.INSTALLED_FILTER_PACKS : AddonPackManager.INSTALLED_PACKS;
        // The installed packs are a comma-separated list under a key chosen by type. A pack counts
        // as installed only when its id matches a whole entry, so "a,b" holds "b" but not "ab".
        return Arrays.asList(prefs.getString(key, "").split(",")).contains(packId);
    }

    private void install(JSONObject pack) {
        status.setText(R.string.installing);
        // The install finishes through a callback, and its UI work is posted to the main thread.
        AddonPackManager.installPackBundle(getApplicationContext(), pack.optString("PackIdentifier"), pack.optString("BundlePath"), type,
                new AddonPackManager.AddonPackInstallCallback() {
                    @Override
                    public void completeCallback() {
                        runOnUiThread(() -> {
                            status.setText(R.string.pack_install_success);
                            // Redrawing makes each row read the preferences again, so the new pack
                            // shows as installed.
                            adapter.notifyDataSetChanged();
                        });
                    }

                    @Override
                    public void errorCallback() {
                        runOnUiThread(() -> status.setText(R.string.pack_install_fail));
                    }
                });
    }

    private class LoadPacksTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... urls) {
            // Without a URL nothing is fetched, and the no-connection message follows.
            return urls[0] == null ? null : new JSONParser().getJSONFromUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A failed fetch, or JSON without a packs array, shows the no-connection message and
            // leaves the list empty.
            JSONArray items = json == null ? null : json.optJSONArray("packs");
            if (items == null) {
                status.setText(R.string.no_internet_connection);
                return;
            }
            status.setText(null);
            List<String> paid = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject pack = items.optJSONObject(i);
                packs.add(pack);
                if (!isFree(pack.optString("Price"))) {
                    paid.add(pack.optString("PackIdentifier"));
                }
            }
            // Product details are requested only for paid packs, by their pack identifiers.
            for (String packId : paid) {
                BillingManager.getInstance(SuppliesPromoActivity.this).loadPackProduct(packId);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPurchaseSuccessful(String productId) {
        // Pack identifiers serve as the store's product ids, and each pack whose id matches is
        // installed.
        for (JSONObject pack : packs) {
            if (productId.equals(pack.optString("PackIdentifier"))) {
                install(pack);
            }
        }
    }

    @Override
    public void onPurchaseFailed(String productId) {
        // Only a message is shown; the row keeps its price button, so the user can try again.
        Toast.makeText(this, R.string.pack_install_fail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLayoutsUpdated() {
    }

    @Override
    public void onProductsDetailsLoaded(List<ProductDetails> productDetails) {
    }

    @Override
    public void onPurchaseLost() {
    }

    @Override
    public void onPurchaseRestored() {
    }

    @Override
    public void onPurchasesLoaded() {
    }
}
