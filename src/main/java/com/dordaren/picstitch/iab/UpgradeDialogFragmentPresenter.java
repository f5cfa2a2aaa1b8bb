/*
 * Drives the upgrade dialog and listens for purchase events from the shared BillingManager. The
 * constructor takes the fragment's context and paywall flag and builds the feature lists in one
 * order. onCreate registers the listener, requests products, parses the paywall or subscription
 * remote-config JSON, and, on the upgrade screen, may put the subscription engine's discount
 * product in place of the first product before handing the config to the view. Billing callbacks
 * pass subscription product details and successful purchases back to the view. onDestroy
 * unregisters the listener and drops the view, context and manager references.
 */
package com.dordaren.picstitch.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetails;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.emailcollection.EmailCollectionHelper;
import com.dordaren.picstitch.promo.MarketingPromoHelper;
import com.dordaren.picstitch.watermark.WatermarkManager;
import com.dordaren.reusable.billing.BillingManager;
import com.dordaren.reusable.billing.PurchaseListener;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.torverel.billing.MM_BillingConfigParser;
import com.torverel.billing.config.MM_BillingConfigData;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;
import com.torverel.subscriptionsengine.PlanCategory;
import com.torverel.subscriptionsengine.UpgradePlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class UpgradeDialogFragmentPresenter implements PurchaseListener {

    public static class PremiumFeature {
        /**
         * Ordinals of this enum go through fragment arguments, so the order of these constants is
         * part of the page preselection.
         */
        public enum ID {FRAMES, BORDERS, NO_WATERMARK, LAYOUTS, NO_ADS}

        public ID id;
        @StringRes
        public int title;
        @DrawableRes
        public int image;

        public PremiumFeature(@NonNull ID id, @StringRes int title, @DrawableRes int image) {
            this.id = id;
            this.title = title;
            this.image = image;
        }
    }


    @Override
    public void onLayoutsUpdated() {
        //not used
    }

    @Override
    public void onProductsDetailsLoaded(List<ProductDetails> productDetails) {
        // Only the first item's type is checked, so a list that starts with a non-subscription
        // product, or an empty list, is not shown.
        if (!productDetails.isEmpty() && productDetails.get(0).getProductType().equalsIgnoreCase("subs")) {
            view.displayProducts(productDetails);
        }
    }

    @Override
    public void onPurchaseFailed(String productId) {
    }

    @Override
    public void onPurchaseLost() {

    }

    @Override
    public void onPurchaseSuccessful(String productId) {
        // The view closes before the promo helper is told about the purchase id that billing
        // reported.
        view.purchaseCompleted();
        MarketingPromoHelper.productPurchased(productId);
    }

    @Override
    public void onPurchaseRestored() {

    }

    @Override
    public void onPurchasesLoaded() {

    }

    private BillingManager billingManager;

    private UpgradeDialogFragment view;
    private Context context;
    private final boolean isPaywall; // the data that is fetched renders a different paywall

    private List<PremiumFeature> premiumFeatures;
    private List<Integer> premiumFeaturesTitlesResList;

    /**
     * view.getContext() must be non-null here, so the presenter is built only once the fragment is
     * attached; loadPremiumFeatures also relies on that context.
     */
    public UpgradeDialogFragmentPresenter(@NonNull UpgradeDialogFragment view) {
        this.view = view;
        context = view.getContext();
        billingManager = BillingManager.getInstance(context);
        isPaywall = view.isPaywall();
        loadPremiumFeatures();
    }

    public void onCreate() {
        billingManager.addListener(this);
        billingManager.loadProducts();
        // The paywall flag decides which remote config feeds the tray.
        final String remoteConfig = isPaywall ? RemoteConfig.paywallNewConfig() : RemoteConfig.subscriptionConfig();
        try {
            final MM_BillingConfigData data = withEnginePlan(MM_BillingConfigParser.INSTANCE.parse(remoteConfig));
            view.displaySubscriptionData(data);
        } catch (JSONException e) {
            // When parsing fails, the view never gets displaySubscriptionData, so the tray stays
            // uninitialized and no display analytics are sent.
            Log.e("UpgradeDialogFragment", "Malformed JSON? ", e);
        }
    }

    /**
     * A discount that the subscriptions engine offers takes the first product's place on the
     * upgrade screen, with the pre-discount email popup over it; the paywall keeps its own products.
     */
    private MM_BillingConfigData withEnginePlan(MM_BillingConfigData data) {
        final UpgradePlan plan = MM_SubscriptionsEngine.getInstance(context).upgradePlan();
        if (isPaywall || !plan.isDiscount()) {
            return data;
        }
        // Posted: the upgrade screen is still being added when this runs.
        final FragmentActivity activity = view.requireActivity();
        view.requireView().post(() -> EmailCollectionHelper.showPreDiscountPopup(activity));
        // Only the first product id is replaced; every other config field is copied unchanged.
        return new MM_BillingConfigData(plan.getProductId(), data.getSecondProductId(), data.getShowSecondButton(),
                data.getCloseButtonType(), data.getCloseButtonSecondsToAppear(), data.getShowPriceBelowCta(),
                data.getPriceBreakdown(), data.getShowCrossedOutPrice(), data.getFirstProductBadgeType());
    }

    /**
     * The engine's plan when the product is the one it offers, else the product as a standard plan.
     */
    public UpgradePlan planFor(String productId) {
        final UpgradePlan plan = MM_SubscriptionsEngine.getInstance(view.requireContext()).upgradePlan();
        // Example: if the engine offers product A, planFor(A) returns the engine's plan, while
        // planFor(B) returns a new STANDARD plan for B.
        return plan.getProductId().equals(productId) ? plan : new UpgradePlan(productId, PlanCategory.STANDARD);
    }

    public void onPurchaseClicked(Activity activity, String sku) {
        billingManager.purchaseItem(activity, sku);
    }

    /**
     * Reads the store's purchases again; premium follows them.
     */
    public void onRestoreClicked() {
        billingManager.restorePurchases();
    }

    public void onDestroy() {
        // Removing the listener first stops billing callbacks from reaching the view after it is
        // nulled.
        billingManager.removeListener(this);
        billingManager = null;
        view = null;
        context = null;
    }


    public List<PremiumFeature> getPremiumFeatures() {
        return premiumFeatures;
    }

    public List<Integer> getPremiumFeaturesTitlesResList() {
        return premiumFeaturesTitlesResList;
    }

    public void showTermsOfService() {
        openWebsite("https://publisher.example/terms-of-service/");
    }

    public void showPrivacyPolicy() {
        Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
    }

    private void openWebsite(@NonNull String url) {
        // Opens the URL with the context captured at construction, adding FLAG_ACTIVITY_NEW_TASK
        // to the intent.
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Fills two lists in the same order, one for pager pages and one for list rows. The watermark
     * entry is added only when WatermarkManager allows a watermark, so there are four or five
     * features.
     */
    private void loadPremiumFeatures() {
        premiumFeatures = new ArrayList<>();
        premiumFeaturesTitlesResList = new ArrayList<>();

        premiumFeatures.add(new PremiumFeature(PremiumFeature.ID.FRAMES, R.string.upgrade_screen_feature_page_frames, R.drawable.upgrade_screen_feature_page_frames));
        premiumFeaturesTitlesResList.add(R.string.upgrade_screen_features_list_frames);

        premiumFeatures.add(new PremiumFeature(PremiumFeature.ID.BORDERS, R.string.upgrade_screen_feature_page_borders_and_backgrounds, R.drawable.upgrade_screen_feature_page_borders_and_backgrounds));
        premiumFeaturesTitlesResList.add(R.string.upgrade_screen_features_list_borders);

        if (WatermarkManager.canShowWatermark(context, true)) {
            premiumFeatures.add(new PremiumFeature(PremiumFeature.ID.NO_WATERMARK, R.string.upgrade_screen_feature_page_watermark, R.drawable.upgrade_screen_feature_page_watermark));
            premiumFeaturesTitlesResList.add(R.string.upgrade_screen_features_list_remove_watermark);
        }

        premiumFeatures.add(new PremiumFeature(PremiumFeature.ID.LAYOUTS, R.string.upgrade_screen_feature_page_layouts, R.drawable.upgrade_screen_feature_page_layouts));
        premiumFeaturesTitlesResList.add(R.string.upgrade_screen_features_list_layouts);

        premiumFeatures.add(new PremiumFeature(PremiumFeature.ID.NO_ADS, R.string.upgrade_screen_feature_page_no_ads, R.drawable.upgrade_screen_feature_page_no_ads));
        premiumFeaturesTitlesResList.add(R.string.upgrade_screen_features_list_no_ads);
    }
}
