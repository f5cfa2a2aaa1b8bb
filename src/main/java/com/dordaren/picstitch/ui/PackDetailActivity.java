/*
 * Shows one add-on pack, passed in as a serializable map under the "TexturePack" extra: a pager of
 * large sample images, a horizontal thumbnail strip over the same "SampleImages" list, and a
 * description with two buy buttons. Either button starts installation through AddonPackManager and
 * puts both buttons into an installing state. The installed state itself comes from the
 * "installedPacks" preference string, which setupDescription rereads whenever an
 * "addonPackInstalled" local broadcast arrives. Tapping a thumbnail moves the pager to the same
 * index, and scrolling the pager moves the strip along.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordaren.picstitch.R;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.utils.AddonPackManager;
import com.dordaren.picstitch.utils.AppUtils;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.widget.TwoWayView;

public class PackDetailActivity extends Activity {

    /**
     * Keys read from this map: Title, Subtitle, Price, Description, PackIdentifier, BundlePath,
     * and SampleImages, a list of maps holding LargeImageURL for each page.
     */
    public HashMap<String, Object> mTexturePack;
    private TwoWayView texturesView;
    private ViewPager splashViewPager;
    protected Button closeButton;
    /**
     * Opened in onCreate before setupDescription, which reads it.
     */
    private SharedPreferences prefs;
    private BroadcastReceiver mAddonBroadcastReceiver;

    /**
     * Can run repeatedly: each call resets the text, colour, enabled state and click listeners of
     * both buttons from the current preference string.
     */
    private void setupDescription() {
        String title = (String)mTexturePack.get("Title");
        String subtitle = (String)mTexturePack.get("Subtitle");
        String price = (String)mTexturePack.get("Price");
        String desc = (String)mTexturePack.get("Description");

        TextView titleView;
        titleView = (TextView)findViewById(R.id.pack_listing_desctitle);
        titleView.setText(title);

        TextView subtitleView;
        subtitleView = (TextView)findViewById(R.id.pack_listing_descsubtitle);
        subtitleView.setText(subtitle);

        TextView descView;
        descView = (TextView)findViewById(R.id.pack_listing_descbody);
        descView.setText(desc);

        final Button priceView;
        priceView = (Button)findViewById(R.id.pack_listing_descbuy);
        final Button titlePriceView;
        titlePriceView = (Button)findViewById(R.id.pack_listing_buy);

        // The installed check is a String.contains test of the pack id against this stored string,
        // which defaults to empty when nothing is stored.
        String installedPacksStr = prefs.getString("installedPacks", "");
        String packId = (String)mTexturePack.get("PackIdentifier");
        if (installedPacksStr.contains(packId)) {
            priceView.setText("Installed");
            priceView.setBackgroundColor(getResources().getColor(R.color.gray));
            priceView.setEnabled(false);
        } else {
            priceView.setEnabled(true);
            priceView.setText(price);
            priceView.setBackgroundColor(getResources().getColor(R.color.blue));

            // Both handlers have the same body, so a tap on either disables both buttons; they
            // stay disabled until a later setupDescription call resets them.
            priceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClicked();
                    priceView.setText(R.string.installing);
                    priceView.setBackgroundColor(getResources().getColor(R.color.gray));
                    priceView.setEnabled(false);
                    titlePriceView.setText(R.string.installing);
                    titlePriceView.setTextColor(getResources().getColor(R.color.gray));
                    titlePriceView.setEnabled(false);
                }
            });
        }

        if (installedPacksStr.contains(packId)) {
            titlePriceView.setText("Installed");
            titlePriceView.setTextColor(getResources().getColor(R.color.gray));
            titlePriceView.setEnabled(false);
        } else {
            titlePriceView.setEnabled(true);

            titlePriceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClicked();
                    priceView.setText(R.string.installing);
                    priceView.setBackgroundColor(getResources().getColor(R.color.gray));
                    priceView.setEnabled(false);
                    titlePriceView.setText(R.string.installing);
                    titlePriceView.setTextColor(getResources().getColor(R.color.gray));
                    titlePriceView.setEnabled(false);
                }
            });

            // For a paid pack the title button keeps the text it already has; only a price of
            // "Free" (in any case) switches it to the install string.
            titlePriceView.setTextColor(getResources().getColor(R.color.blue));
            if (price.equalsIgnoreCase("Free")) {
                titlePriceView.setText(R.string.install);
            }
        }
    }

    /**
     * Starts the install and logs the buy event at once, before the install result is known.
     */
    void onBuyClicked() {
        Log.v("PackDetail","Buy clicked");
        String bundleURL = (String)mTexturePack.get("BundlePath");
        String packId = (String)mTexturePack.get("PackIdentifier");

        AddonPackManager.installPackBundle(getApplicationContext(), packId, bundleURL,
                new AddonPackManager.AddonPackInstallCallback() {
                    @Override
                    public void completeCallback() {
                        // runOnUiThread puts the toast on the UI thread whatever thread the
                        // callback runs on.
                        PackDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.pack_install_success, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void errorCallback() {
                        PackDetailActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.pack_install_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                });

        AnalyticsLogger.logEvent(AnalyticsEvent.Category.BUY.toString(), AnalyticsEvent.Action.ADDONPACK.toString(), packId);
    }

    private void setupThumbnails() {
        texturesView = (TwoWayView)findViewById(R.id.textureThumbList);

        // Declaring a fixed size lets RecyclerView skip relayout of the strip when the adapter
        // contents change.
        texturesView.setHasFixedSize(true);

        texturesView.setLongClickable(false);

        ItemClickSupport itemClick = ItemClickSupport.addTo(texturesView);
        itemClick.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View child, int position, long id) {
                Log.v("Texturebar", "Item clicked: " + position);
                // Strip positions match pager pages because both adapters are built from the same
                // SampleImages list.
                splashViewPager.setCurrentItem(position);
            }
        });

        ArrayList<HashMap<String, Object>> packImages = (ArrayList<HashMap<String, Object>>)mTexturePack.get("SampleImages");
        SampleTexturesAdapter adapter = new SampleTexturesAdapter(getApplicationContext(), texturesView, packImages);
        texturesView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.pack_detail_layout);
        // The preference file whose "installedPacks" entry setupDescription checks.
        prefs = getSharedPreferences("BBCAddonPacks", 0);

        // Precondition: the intent carries "TexturePack"; every later setup step reads this map.
        mTexturePack = (HashMap<String, Object>) getIntent().getSerializableExtra("TexturePack");
        ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)mTexturePack.get("SampleImages");

        splashViewPager = (ViewPager)findViewById(R.id.pack_listing_splashpager);

        // The pager is assigned before setupThumbnails, whose click handler calls splashViewPager.
        splashViewPager.setAdapter(new PackDetailPagerAdapter(this, splashViewPager, mTexturePack));
        splashViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                return;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keep the thumbnail list two items behind the current page
                int scrollPos = Math.max(0,position-2);

                // For example, page 5 scrolls the strip to 3 and pages 0 to 2 scroll it to 0; this
                // runs on every scroll callback, not only when a page settles.
                texturesView.smoothScrollToPosition(scrollPos);
            }

            @Override
            public void onPageSelected(int position) {
                return;
            }
        });

        // On large tablets make the splash ViewPager taller
        if (AppUtils.isTablet(this) && AppUtils.tabletSize(getApplicationContext()) >= 8.0) {
            // Doubles the height value in the layout params, e.g. 300 pixels becomes 600.
            ViewGroup.LayoutParams params = splashViewPager.getLayoutParams();
            params.height *= 2;
            splashViewPager.setLayoutParams(params);
        }

        setupDescription();
        setupThumbnails();
        // Registered after the first setupDescription, so each broadcast only refreshes what is
        // already bound.
        registerAddonNotifications();

        closeButton = (Button)findViewById(R.id.pack_listing_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver no longer calls
        // setupDescription on this activity once it is destroyed.
        unregisterAddonNotifications();
        super.onDestroy();
    }

    private void registerAddonNotifications() {
        // The receiver is created once and reused; each broadcast reruns setupDescription so both
        // buttons reflect the updated installed list.
        if (mAddonBroadcastReceiver == null) {
            mAddonBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setupDescription();     // Refresh button views
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mAddonBroadcastReceiver, new IntentFilter("addonPackInstalled"));
    }

    private void unregisterAddonNotifications() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAddonBroadcastReceiver);
    }

    public class PackDetailPagerAdapter extends PagerAdapter
    {
        private Context mContext;
        private ViewPager mPager;
        private HashMap<String, Object> mTexturePack;
        /**
         * Taken from the same pack map as the outer activity's list; a null list gives zero pages.
         */
        private ArrayList<HashMap<String, Object>> mPackImages;


        public PackDetailPagerAdapter(Context context, ViewPager viewPager, HashMap<String, Object> texturePack)
        {
            mContext = context;
            mPager = viewPager;
            mTexturePack = texturePack;
            mPackImages = (ArrayList<HashMap<String, Object>>) mTexturePack.get("SampleImages");
        }

        @Override
        public Object instantiateItem(ViewGroup collection, final int position)
        {
            ImageView imgView;
            // With no list nothing is added and null is returned, but getCount is then zero, so
            // the pager asks for no pages.
            if (mPackImages == null || (mPackImages != null && mPackImages.size() < position)) {
                imgView = null;
            }
            else {
                imgView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.splashimage_layout, collection, false);

                // The image view has no size until it is laid out, so loading waits for a global
                // layout pass; width and height are checked because a pass can report zero.
                ViewTreeObserver viewTreeObserver = imgView.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    final ImageView view = imgView;
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // The URL is looked up at layout time from the captured position.
                            String packImageURL = (String) mPackImages.get(position).get("LargeImageURL");

                            int width = view.getWidth();
                            int height = view.getHeight();

                            if (width > 0 && height > 0) {
                                // Picasso resizes the image to the view's size and center-crops it
                                // to fill the view, showing no_thumbnail if the load fails.
                                Picasso.with(mContext)
                                        .load(packImageURL)
                                        .error(R.drawable.no_thumbnail)
                                        .resize(width, height)
                                        .centerCrop()
                                        .into(view);
                            }
                        }
                    });
                }
                // The view is added to the pager's container and also returned as the page key,
                // which isViewFromObject compares by identity.
                collection.addView(imgView);
            }
            return imgView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView((View)view);
        }

        @Override
        public int getCount() {
            return (mPackImages == null ? 0 : mPackImages.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

    }

}
