/*
 * Runs the home screen. onCreate wires the buttons and the pager, registers for push broadcasts
 * and billing events, and starts the age gate, which comes before every other start popup. The
 * pages are only built once the pager has been measured, because the shared collage manager sizes
 * the layouts from it. Changing a filter or premium state rebuilds every page from the manager,
 * and the manager also receives the pager's current page. A layout tap opens the editor or the
 * upgrade screen.
 */
package com.dordaren.picstitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.ProductDetails;
import com.dordaren.picstitch.ads.AdsManager;
import com.dordaren.picstitch.databinding.ActivityMainBinding;
import com.dordaren.picstitch.emailcollection.EmailCollectionHelper;
import com.dordaren.picstitch.iab.UpgradeDialogFragment;
import com.dordaren.picstitch.iab.UpgradeHelper;
import com.dordaren.picstitch.layoutmanagement.LayoutFilter;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.model.CollageLayoutContainer;
import com.dordaren.picstitch.trending.TrendingPopupHelper;
import com.dordaren.picstitch.trumpet.TrumpetHelper;
import com.dordaren.picstitch.utils.AppUtils;
import com.dordaren.picstitch.ui.ProjectsActivity;
import com.dordaren.picstitch.ui.TableLayoutFragment;
import com.dordaren.reusable.billing.BillingManager;
import com.dordaren.reusable.billing.PurchaseListener;
import com.torverel.agegate.android.AgeGateListener;
import com.torverel.agegate.android.MM_AgeGateHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;

import io.torverel.commons.android.MM_SupportHelper;

import java.util.List;

/**
 * The launcher: the layout catalogue in pages, its frame-count filters, the upgrade, projects,
 * settings and Trumpet buttons, and the bar that shows a push message. The locks follow premium.
 */
public class ListLayoutActivity extends FragmentActivity implements View.OnClickListener, PurchaseListener {
    private ActivityMainBinding binding;
    /**
     * A process-wide singleton that holds the collages, the filter and the current page; this
     * activity hands itself to it in onCreate.
     */
    private CollageContainerManager manager;

    /**
     * Push texts broadcast while this screen exists show in the message bar.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPushMessage(intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        manager = CollageContainerManager.getInstance();
        manager.setActivity(this);
        // The flag is true for premium users (canShowAds false), so the locks follow premium from
        // the first draw.
        manager.initCollages(this, !AdsManager.canShowAds(this));

        // Each of these views routes to onClick below, which tells them apart by identity.
        for (View v : new View[]{binding.filterAll, binding.filter14, binding.filter56, binding.filter78,
                binding.filter9, binding.upgradeButton, binding.settingsButton, binding.loadButton,
                binding.closeMessage}) {
            v.setOnClickListener(this);
        }
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The manager tracks the visible page, and the dots follow swipes.
                manager.setCurrentPage(position);
                binding.indicator.selectPosition(position);
            }
        });
        // Without the home-screen placement the button is removed from the layout with GONE.
        if (TrumpetHelper.showTrumpetIconOnHomeScreen(this)) {
            binding.openTrumpetButton.init(TrumpetHelper.PLACEMENT_HOME_SCREEN);
            binding.openTrumpetButton.setNotificationBadgeEnabled(true);
        } else {
            binding.openTrumpetButton.setVisibility(View.GONE);
        }
        // Tapping a dot moves the pager, which then fires onPageSelected above.
        binding.indicator.setSelectionListener(position -> binding.pager.setCurrentItem(position));
        // The grid is sized from the pager, so the pages are made once it is measured.
        binding.pager.post(this::showLayouts);

        // Unregistered in onDestroy; a receiver left registered would keep this activity alive.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("notificationReceived"));
        // A launch from a push carries its text in the intent; a normal launch has none and leaves
        // the bar hidden.
        showPushMessage(getIntent().getStringExtra("GCM_MESSAGE"));
        // The billing manager is shared; removing the listener in onDestroy drops its reference to
        // this activity.
        BillingManager.getInstance(this).addListener(this);
        showAgeGateOrStartPopups();
    }

    /**
     * The age gate comes before any other popup: shown until passed, and at every start to a user
     * found under age (locked); once passed, the start popups follow.
     */
    private void showAgeGateOrStartPopups() {
        // Setup must come before the lock and seen checks below.
        MM_AgeGateHelper.setup(this, getString(R.string.app_name), 13, MM_AgeGateHelper.DEFAULT_THEME,
                "https://publisher.example/terms-of-service/", Ivory_Java.ConsentHelper.GetPrivacyPolicyURL(),
                getString(R.string.support_email));
        // A locked user gets the locked layout each time, and the start popups are never reached
        // from here.
        if (MM_AgeGateHelper.isAgeLocked(this)) {
            MM_AgeGateHelper.showAgeGate(this, R.layout.fragment_age_gate_locked, ageGateListener);
        } else if (!MM_AgeGateHelper.hasSeenAgeGate(this)) {
            MM_AgeGateHelper.showAgeGate(this, R.layout.fragment_age_gate_custom, ageGateListener);
        } else {
            showStartPopups();
        }
    }

    /** The popups of a session's start, after the age gate; one at a time. */
    private void showStartPopups() {
        // When the email popup is shown, the rest wait for another session.
        if (EmailCollectionHelper.showSessionPopup(this)) {
            return;
        }
        // The trending popup and the upgrade prompt never both show in one start.
        if (TrendingPopupHelper.shouldDisplayTrendingPopup(this)) {
            TrendingPopupHelper.showTrendingPopup(this);
        } else {
            showUpgradePrompt();
        }
    }

    /**
     * The upgrade prompt at a session's start: a user without premium gets it when the
     * subscriptions engine, once ready, allows it.
     */
    private void showUpgradePrompt() {
        MM_SubscriptionsEngine engine = MM_SubscriptionsEngine.getInstance(this);
        // The check waits until the engine is initialized.
        engine.onInitialized(success -> {
            // Premium is read when the callback runs, not when it was registered.
            if (AdsManager.canShowAds(this) && engine.canDisplayUpgradePrompt()) {
                UpgradeDialogFragment.show(this, true);
            }
        });
    }

    /**
     * Passing the gate continues to the start popups.
     */
    private final AgeGateListener ageGateListener = new AgeGateListener() {
        @Override
        public void onAgeGatePassed(int year, int month, int day) {
            showStartPopups();
        }

        @Override
        public void onAppLocked(int year, int month, int day) {
        }

        @Override
        public void onContactSupportClicked() {
            MM_SupportHelper.contactSupport(ListLayoutActivity.this, getString(R.string.support_email),
                    new MM_SupportHelper.MM_SupportMetadata(getString(R.string.app_name), null, null, null));
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity brought back by a push gets its message here rather than in onCreate.
        showPushMessage(intent.getStringExtra("GCM_MESSAGE"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        BillingManager.getInstance(this).removeListener(this);
        super.onDestroy();
    }

    private void showLayouts() {
        // Reads the pager's measured size; before layout this would be zero, which is why onCreate
        // posts this call.
        manager.setLayoutSize(new Point(binding.pager.getWidth(), binding.pager.getHeight()));
        // Must follow setLayoutSize, since the layout is worked out from that size.
        manager.detectLayout();
        // A new adapter is set on every call, so filters and premium changes drop the old pages.
        binding.pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return manager.getCountOfFormersPages();
            }

            @Override
            public Fragment getItem(int position) {
                return TableLayoutFragment.newInstance(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Marks every page as gone whenever the adapter reports a change, so stale
                // fragments are not reused.
                return PagerAdapter.POSITION_NONE;
            }
        });
        // The dots are reset to the new page count and the first page, which a fresh adapter
        // shows.
        binding.indicator.setDotsCount(manager.getCountOfFormersPages());
        binding.indicator.selectPosition(0);
    }

    private void showPushMessage(String message) {
        // A null message leaves the bar as it was.
        if (message != null) {
            binding.messageTextview.setText(message);
            binding.pushMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void filter(LayoutFilter filter) {
        // The manager gets the filter first, because showLayouts reads it to build the pages.
        manager.setCurrentFilter(filter);
        showLayouts();
    }

    /** A free layout opens in the collage editor; a locked one opens the upgrade screen on its layouts page. */
    public void onLayoutClicked(CollageLayoutContainer container) {
        if (container.isPurchased()) {
            // Saved before the editor starts; the editor is opened with the root id, not the
            // container id.
            TableLayoutFragment.setLastCollageId(container.getId());
            startActivity(new Intent(this, CollageActivity.class).putExtra("layoutId", container.getRootId()));
        } else {
            UpgradeDialogFragment.showLayouts(this);
        }
    }

    /** Premium changed: the locks are decided again and the pages redrawn. */
    @Override
    public void onLayoutsUpdated() {
        // Same flag rule as in onCreate: true once canShowAds turns false.
        manager.initCollages(this, !AdsManager.canShowAds(this));
        // Posted so the rebuild runs on the main thread after any pending layout.
        binding.pager.post(this::showLayouts);
    }

    @Override
    public void onPurchaseSuccessful(String productId) {
    }

    @Override
    public void onProductsDetailsLoaded(List<ProductDetails> productDetails) {
    }

    @Override
    public void onPurchaseFailed(String productId) {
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

    @Override
    public void onClick(View v) {
        if (v == binding.filterAll) {
            filter(LayoutFilter.ALL);
        } else if (v == binding.filter14) {
            filter(LayoutFilter.FRAMES_1_4);
        } else if (v == binding.filter56) {
            filter(LayoutFilter.FRAMES_5_6);
        } else if (v == binding.filter78) {
            filter(LayoutFilter.FRAMES_7_8);
        } else if (v == binding.filter9) {
            filter(LayoutFilter.FRAMES_9);
        } else if (v == binding.upgradeButton) {
            UpgradeHelper.showUpgrade(this);
        } else if (v == binding.settingsButton) {
            // Tablets open the tablet settings screen, phones this package's PicStitchPreferences.
            startActivity(new Intent(this, AppUtils.isTablet(this) ? PicStitchPreferencesTab.class : PicStitchPreferences.class));
        } else if (v == binding.loadButton) {
            startActivity(new Intent(this, ProjectsActivity.class));
        } else if (v == binding.closeMessage) {
            binding.pushMessageLayout.setVisibility(View.GONE);
        }
    }
}
