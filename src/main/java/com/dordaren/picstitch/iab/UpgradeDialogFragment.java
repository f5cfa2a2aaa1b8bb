/*
 * Shows a full-screen subscription upgrade dialog that the user cannot cancel with back or an
 * outside tap. The static show methods store an optional preselected feature ordinal, an
 * upgrade-prompt flag and a paywall flag in the arguments, then add the fragment with
 * commitAllowingStateLoss. The order of setup matters: onCreate builds the presenter, and
 * onViewCreated binds the views and fills the feature pager and list before it calls
 * presenter.onCreate, because that call calls back into displaySubscriptionData, which needs the
 * binding. SubscriptionTrayView callbacks record the selected product and pass purchase and
 * restore requests to the presenter. On success the presenter calls purchaseCompleted, which logs
 * analytics and closes the dialog.
 */
package com.dordaren.picstitch.iab;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.ProductDetails;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.databinding.FragmentUpgradeBinding;
import com.dordaren.picstitch.databinding.UpgradePremiumFeaturesListItemBinding;
import com.dordaren.picstitch.databinding.UpgradeScreenFeaturePageBinding;
import com.dordaren.picstitch.iab.UpgradeDialogFragmentPresenter.PremiumFeature;
import com.dordaren.picstitch.utils.PSAppUtils;
import com.dordaren.picstitch.utils.PrefsUtils;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.torverel.billing.config.MM_BillingConfigData;
import com.torverel.billing.view.SubscriptionOptionView;
import com.torverel.billing.view.SubscriptionTrayView;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.subscriptionsengine.Events;
import com.torverel.subscriptionsengine.MM_SubscriptionsEngine;
import com.torverel.subscriptionsengine.UpgradePlan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeDialogFragment extends DialogFragment implements SubscriptionTrayView.Listener {
    /**
     * Argument key for the ordinal of a PremiumFeature.ID; when it is absent, setupViewPager reads
     * -1 and the pager starts at page 0.
     */
    private static final String ARG_PRESELECTED_FEATURE_ID = "ARG_PRESELECTED_FEATURE_ID";
    private static final String FROM_UPGRADE_PROMPT = "FROM_UPGRADE_PROMPT";
    private static final String IS_PAYWALL = "IS_PAYWALL";

    /**
     * Called at most once for each listener set, from whichever of onDismiss or onCancel runs
     * first, after which the listener is cleared.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Opens with no page preselected and the paywall flag off.
     */
    public static UpgradeDialogFragment show(@NonNull FragmentActivity activity, boolean upgradePrompt) {
        return show(activity, null, upgradePrompt, false);
    }

    public static UpgradeDialogFragment show(@NonNull FragmentActivity activity, boolean upgradePrompt, boolean isPaywall) {
        return show(activity, null, upgradePrompt, isPaywall);
    }

    /**
     * Set in onViewCreated and nulled in onDestroyView; every method that uses it expects the view
     * to exist.
     */
    private FragmentUpgradeBinding binding;

    /**
     * Taken in onCreate and shared by the pager adapter and the features list.
     */
    private LayoutInflater inflater;

    /**
     * Each of these shortcuts opens on one feature's page, with the upgrade-prompt and paywall
     * flags off.
     */
    public static UpgradeDialogFragment showFrames(@NonNull FragmentActivity activity) {
        return show(activity, UpgradeDialogFragmentPresenter.PremiumFeature.ID.FRAMES);
    }

    public static UpgradeDialogFragment showBordersAndBackgrounds(@NonNull FragmentActivity activity) {
        return show(activity, UpgradeDialogFragmentPresenter.PremiumFeature.ID.BORDERS);
    }

    public static UpgradeDialogFragment showRemoveWatermark(@NonNull FragmentActivity activity) {
        return show(activity, UpgradeDialogFragmentPresenter.PremiumFeature.ID.NO_WATERMARK);
    }

    public static UpgradeDialogFragment showLayouts(@NonNull FragmentActivity activity) {
        return show(activity, UpgradeDialogFragmentPresenter.PremiumFeature.ID.LAYOUTS);
    }

    public static UpgradeDialogFragment showRemoveAds(@NonNull FragmentActivity activity) {
        return show(activity, UpgradeDialogFragmentPresenter.PremiumFeature.ID.NO_ADS);
    }

    private static UpgradeDialogFragment show(@NonNull FragmentActivity activity, @Nullable UpgradeDialogFragmentPresenter.PremiumFeature.ID preselectedFeatureId) {
        return show(activity, preselectedFeatureId, false, false);
    }

    /**
     * The returned fragment is not attached yet, so a caller can still set a close listener on it
     * before its lifecycle starts.
     */
    private static UpgradeDialogFragment show(@NonNull FragmentActivity activity,
                                              @Nullable UpgradeDialogFragmentPresenter.PremiumFeature.ID preselectedFeatureId,
                                              boolean upgradePrompt,
                                              boolean isPaywall) {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        final Bundle args = new Bundle();
        if (preselectedFeatureId != null) {
            // The ordinal is stored instead of the enum, so setupViewPager matches on ordinal()
            // and reordering the enum changes which page a stored value selects.
            args.putInt(ARG_PRESELECTED_FEATURE_ID, preselectedFeatureId.ordinal());
        }
        args.putBoolean(FROM_UPGRADE_PROMPT, upgradePrompt);
        args.putBoolean(IS_PAYWALL, isPaywall);
        fragment.setArguments(args);
        // Back and outside taps cannot dismiss the dialog; it ends through close(),
        // onNotNotClicked or a completed purchase.
        fragment.setCancelable(false);
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws once
        // the activity has saved its state, at the cost that the dialog may not be restored.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "upgrade_dialog").commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Runs once for each displaySubscriptionData call, after selectedProduct has been set to the
     * config's first product, so the plan logged here is for that product.
     */
    private void trackEvents() {
        AnalyticsLogger.logEvent(AnalyticsEvent.Action.UPGRADE_SCREEN_DISPLAYED.toString());
        UpgradePlan plan = presenter.planFor(getSelectedProductId());
        MM_SubscriptionsEngine.getInstance(requireContext()).addEvent(Events.sawUpgrade(plan));
        // A fragment without arguments is treated as not coming from an upgrade prompt.
        PSAppUtils.trackSubscriptionEngineAnalytics(plan, getArguments() != null ? getArguments().getBoolean(FROM_UPGRADE_PROMPT) : false);
        if (isPaywall()) {
            AnalyticsLogger.logEvent(AnalyticsEvent.Action.PAYWALL.toString());
        }
    }

    @SuppressLint("RestrictedApi")
    public void displaySubscriptionData(MM_BillingConfigData data) {
        // This becomes the default selection until the tray reports another choice through
        // onProductSelected.
        selectedProduct = data.getFirstProductId();
        binding.subscriptionTrayView.initialize(data, "https://publisher.example/terms-of-service/", Ivory_Java.ConsentHelper.GetPrivacyPolicyURL(), false, this);
        binding.subscriptionTrayView.setStyle(trayView -> {
            // Radio button tint: -1 is the colour int of opaque white for the unchecked state, and
            // the accent colour is used when the button is checked.
            ColorStateList tint = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked} // selected
                    },
                    new int[]{
                            -1,
                            ContextCompat.getColor(getContext(), R.color.colorAccent)
                    });
            trayView.mainContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.iab_gray));
            trayView.optionViewFirst.setBackgroundResource(R.drawable.premium_plan_option_background);
            // Only the first option gets the badge background; the second option is styled the
            // same way otherwise.
            trayView.optionViewFirst.setStyle(optionView -> {
                optionView.textBadge.setBackgroundResource(R.drawable.ic_premium_plan_option_tag);
                optionView.textTitle.setTextColor(-1);
                optionView.textPrice.setTextColor(-1);
                optionView.textOriginalPrice.setTextColor(-1);
                optionView.textCrossedOutPrice.setTextColor(-1);
                optionView.radioButton.setSupportButtonTintList(tint);
                return null;
            });
            trayView.optionViewSecond.setBackgroundResource(R.drawable.premium_plan_option_background);
            trayView.optionViewSecond.setStyle(option -> {
                option.textTitle.setTextColor(-1);
                option.textPrice.setTextColor(-1);
                option.textOriginalPrice.setTextColor(-1);
                option.textCrossedOutPrice.setTextColor(-1);
                option.radioButton.setSupportButtonTintList(tint);
                return null;
            });
            trayView.buttonCta.setBackgroundResource(R.drawable.ic_upgrade_subscribe_btn_background);
            trayView.textPriceBelowCta.setTextColor(-1);
            // The tray's own billing, terms and privacy texts are hidden; the fragment's layout
            // has its own termsOfService and privacyPolicy views, which afterViews wires up.
            trayView.textRecurringBilling.setVisibility(View.GONE);
            trayView.textTermsOfService.setVisibility(View.GONE);
            trayView.textPrivacyPolicy.setVisibility(View.GONE);
            trayView.termsAndPrivacyDivider.setVisibility(View.GONE);

            return null;
        });
        trackEvents();
    }

    /**
     * The presenter calls this only with a non-empty list whose first item is a subscription.
     */
    public void displayProducts(List<ProductDetails> details) {
        binding.subscriptionTrayView.onProductsLoaded(details);
    }

    /**
     * Builds one page per premium feature, inflating a new view each time; the page's root view
     * also serves as the page key, so isViewFromObject compares the two by identity.
     */
    public static class PremiumFeaturesAdapter extends PagerAdapter {

        private final LayoutInflater inflater;
        private final List<PremiumFeature> features;

        public PremiumFeaturesAdapter(@NonNull LayoutInflater inflater, @NonNull List<PremiumFeature> premiumFeatures) {
            this.inflater = inflater;
            features = premiumFeatures;
        }

        @Override
        public int getCount() {
            return features.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final PremiumFeature feature = features.get(position);
            // Inflated without a parent, then added to the container by hand on the next steps.
            final UpgradeScreenFeaturePageBinding binding = UpgradeScreenFeaturePageBinding.inflate(inflater);
            binding.title.setText(feature.title);
            binding.image.setImageResource(feature.image);
            container.addView(binding.getRoot(), 0);
            return binding.getRoot();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
    /**
     * Created in onCreate, and told to release itself in onDestroyView.
     */
    private UpgradeDialogFragmentPresenter presenter;

    private @Nullable
    OnCloseListener onCloseListener;

    public void setOnCloseListener(@Nullable OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Passing the layout lets DialogFragment inflate fragment_upgrade itself; onViewCreated only
     * binds the result.
     */
    public UpgradeDialogFragment() {
        super(R.layout.fragment_upgrade);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        presenter = new UpgradeDialogFragmentPresenter(this);
        // A paywall clears the dismissed flag when it is shown, and close() sets it again.
        if (isPaywall()) {
            PSAppUtils.setHasDismissedPaywall(requireContext(), false);
        } else {
            // The display count grows only on a first creation, not when the fragment is recreated
            // from saved state, and paywall displays are never counted.
            if (savedInstanceState == null) {
                PrefsUtils.increaseUpgradeScreenDisplayCount(getContext());
            }
        }
    }

    /**
     * Stays null if the presenter fails to parse the remote config, because
     * displaySubscriptionData is then never called.
     */
    private String selectedProduct;

    private String getSelectedProductId() {
        return selectedProduct;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features have to be requested before the dialog gets its content, so the no-title
        // request is made here.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCancelable(false);
        return dialog;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = FragmentUpgradeBinding.bind(view);
        // afterViews runs before presenter.onCreate because the presenter needs the binding and
        // requireView() to be ready when it calls back into this fragment.
        afterViews();
        presenter.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // The window is sized after super.onStart so that it fills the screen, and its background
        // matches the gray tray container.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(requireContext(),R.color.iab_gray)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the presenter from billing so that later callbacks do not reach a fragment
        // whose binding is null.
        presenter.onDestroy();
        binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (onCloseListener != null) {
            onCloseListener.onClose();
            // Clearing the listener makes sure it fires only once, even if both dismiss and cancel
            // are delivered.
            onCloseListener = null;
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (onCloseListener != null) {
            onCloseListener.onClose();
            onCloseListener = null;
        }
    }

    /**
     * Called by the presenter on a successful purchase. The product logged is the one last
     * selected in the tray, not the product id that billing reported.
     */
    public void purchaseCompleted() {
        boolean upgradePrompt = getArguments() != null ? getArguments().getBoolean(FROM_UPGRADE_PROMPT, false) : false;
        PSAppUtils.trackSubscriptionEngineAnalytics(presenter.planFor(getSelectedProductId()), upgradePrompt);
        if (isPaywall()) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("product", getSelectedProductId());
            AnalyticsLogger.logEventWithParams(AnalyticsEvent.Action.PAYWALL_PURCHASE.toString(), paramsMap);
        }
        // Closing here means a paywall purchase also logs PAYWALL_CLOSED and marks the paywall as
        // dismissed.
        close();
    }

    private void afterViews() {

        binding.buttonClose.setOnClickListener(v -> {
            close();
        });

        setupViewPager();
        setupFeaturesList();

        binding.termsOfService.setOnClickListener(v -> {
            presenter.showTermsOfService();
        });
        binding.privacyPolicy.setOnClickListener(v -> {
            presenter.showPrivacyPolicy();
        });

    }

    /**
     * Finds the start page by matching ordinals against the current feature list. Example: with no
     * watermark page the list is FRAMES, BORDERS, LAYOUTS, NO_ADS, so LAYOUTS (ordinal 3) starts
     * at position 2. A preselected NO_WATERMARK that is missing from the list matches nothing and
     * starts at position 0.
     */
    private void setupViewPager() {
        final int presetFeatureId;
        if (getArguments() != null) {
            presetFeatureId = getArguments().getInt(ARG_PRESELECTED_FEATURE_ID, -1);
        } else {
            presetFeatureId = -1;
        }
        final List<PremiumFeature> premiumFeatures = presenter.getPremiumFeatures();
        int startPosition = 0;
        if (presetFeatureId != -1) {
            int position = 0;
            for (PremiumFeature premiumFeature : premiumFeatures) {
                if (premiumFeature.id.ordinal() == presetFeatureId) {
                    startPosition = position;
                    break;
                }
                position++;
            }
        }
        final PremiumFeaturesAdapter adapter = new PremiumFeaturesAdapter(inflater, premiumFeatures);
        binding.viewPager.setAdapter(adapter);
        // The dots and the pager stay in sync both ways: tapping a dot moves the pager, and a
        // selected page moves the dot.
        binding.viewPagerDotsIndicator.setDotsCount(adapter.getCount());
        binding.viewPagerDotsIndicator.selectPosition(startPosition);
        binding.viewPagerDotsIndicator.setSelectionListener(position -> {
            binding.viewPager.setCurrentItem(position);
        });
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                binding.viewPagerDotsIndicator.selectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Set after the listener is attached; the dot is already on startPosition from the earlier
        // selectPosition call.
        binding.viewPager.setCurrentItem(startPosition);
    }

    private void setupFeaturesList() {
        // The values are string resource ids for the row text. Inflating with attachToRoot true
        // adds each row to featuresList2 in list order.
        for (int iconRes : presenter.getPremiumFeaturesTitlesResList()) {
            final UpgradePremiumFeaturesListItemBinding featuresListItemBinding =
                    UpgradePremiumFeaturesListItemBinding.inflate(inflater, binding.featuresList2, true);
            featuresListItemBinding.text.setText(iconRes);
        }
    }

    /**
     * On a paywall this logs the close and records the dismissal before dismissing, which is
     * allowed even after the state has been saved.
     */
    private void close() {
        if (isPaywall()) {
            AnalyticsLogger.logEvent(AnalyticsEvent.Action.PAYWALL_CLOSED.toString());
            PSAppUtils.setHasDismissedPaywall(requireContext(), true);
        }
        dismissAllowingStateLoss();
    }

    /**
     * The presenter also reads this flag in its constructor to choose which remote config to use.
     */
    public boolean isPaywall() {
        if (getArguments() == null) return false;
        return getArguments().getBoolean(IS_PAYWALL);
    }

    @Override
    public void onCloseTopButtonVisibilityChanged(boolean visible) {
        // The tray decides when the fragment's own close button is visible.
        binding.buttonClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNotNotClicked() {
        // Dismisses directly without going through close(), so no PAYWALL_CLOSED event is logged
        // and the dismissed flag is left unchanged.
        dismissAllowingStateLoss();
    }

    /**
     * Left empty because products are requested by presenter.onCreate through BillingManager and
     * reach the tray through displayProducts.
     */
    @Override
    public void loadProductDetails(List<String> ids) {

    }

    @Override
    public void onProductDetailsBind(SubscriptionOptionView view, ProductDetails details) {

    }

    @Override
    public void onProductSelected(String s) {
        // Keeps the tray's choice for the analytics in purchaseCompleted and trackEvents.
        selectedProduct = s;
    }

    @Override
    public void onPurchaseClicked(String s) {
        presenter.onPurchaseClicked(getActivity(), s);
    }

    @Override
    public void onRestoreClicked() {
        presenter.onRestoreClicked();
    }
}
