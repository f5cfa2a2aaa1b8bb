/*
 * Runs the plan tray of a paywall through a fixed call order. initialize stores the config and
 * listener, wires the clicks, preselects the first plan, schedules the close control and finally
 * asks the listener for product details. The host answers through onProductsLoaded, which caches
 * matching details, binds the option views and refreshes the price line. selectedProductId and
 * productDetails are shared by select, the binders and updatePriceBelowCta, and the purchase
 * button sends whatever is selected.
 */
package com.torverel.billing.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.android.billingclient.api.ProductDetails
import com.torverel.billing.MM_BillingHelper
import com.torverel.billing.MM_MoneyHelper
import com.torverel.billing.R
import com.torverel.billing.config.MM_BillingConfigData
import com.torverel.billing.config.MM_CloseButtonType
import com.torverel.billing.config.MM_ProductBadgeType
import com.torverel.billing.databinding.MmBillingSubscriptionTrayViewBinding
import com.torverel.billing.period.SubscriptionPeriod
import com.torverel.billing.period.getSubscriptionPeriod
import com.torverel.billing.util.AnimationUtils

/**
 * The plan tray of a paywall: one or two plan options, the call to action, "not now", restore and
 * the terms and privacy links. The host hands in the config, then the store's product details.
 */
class SubscriptionTrayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * loadProductDetails is a request whose answer must come back through onProductsLoaded; the
     * other callbacks report taps and bindings.
     */
    interface Listener {
        fun onCloseTopButtonVisibilityChanged(visible: Boolean)
        fun onNotNotClicked()
        fun loadProductDetails(productIds: List<String>)
        fun onProductDetailsBind(view: SubscriptionOptionView, details: ProductDetails)
        fun onProductSelected(productId: String)
        fun onPurchaseClicked(productId: String)
        fun onRestoreClicked()
    }

    /**
     * Inflated with this view as parent when constructed, so every child exists before initialize
     * and setStyle can restyle them at any time.
     */
    val binding: MmBillingSubscriptionTrayViewBinding =
        MmBillingSubscriptionTrayViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Set only in initialize; onProductsLoaded checks it, and the private helpers assume it is set
     * because they run only from initialize or later.
     */
    private lateinit var config: MM_BillingConfigData
    private var listener: Listener? = null
    private var selectedProductId: String? = null
    /**
     * Keyed by product id and holding only ids from productIds(); entries build up across
     * deliveries, and a later delivery for the same id replaces the earlier one.
     */
    private val productDetails = mutableMapOf<String, ProductDetails>()

    fun initialize(
        config: MM_BillingConfigData,
        termsOfServiceUrl: String,
        privacyPolicyUrl: String,
        hideRestoreButton: Boolean,
        listener: Listener
    ) {
        this.config = config
        this.listener = listener

        val secondProductId = config.secondProductId
        // The same rule as productIds(), so the visible options and the requested ids agree.
        val showSecond = config.showSecondButton && !secondProductId.isNullOrBlank()
        binding.optionViewSecond.visibility = if (showSecond) View.VISIBLE else View.GONE
        binding.optionViewFirst.setOnClickListener { select(config.firstProductId) }
        if (showSecond) {
            // showSecond being true implies secondProductId is non-null, so the `!!` cannot throw
            // here.
            binding.optionViewSecond.setOnClickListener { select(secondProductId!!) }
        }
        // Preselecting the first plan gives the call to action an id before any tap.
        selectedProductId = config.firstProductId
        binding.optionViewFirst.isChecked = true
        binding.optionViewSecond.isChecked = false

        // Runs after config is stored, because it reads the close settings from it.
        setupClose()

        binding.textRestore.visibility = if (hideRestoreButton) View.GONE else View.VISIBLE
        binding.textRestore.setOnClickListener { listener.onRestoreClicked() }
        binding.buttonCta.setOnClickListener { selectedProductId?.let { listener.onPurchaseClicked(it) } }
        binding.textTermsOfService.setOnClickListener { openUrl(termsOfServiceUrl) }
        binding.textPrivacyPolicy.setOnClickListener { openUrl(privacyPolicyUrl) }
        // Stays hidden until details arrive; updatePriceBelowCta decides later.
        binding.textPriceBelowCta.visibility = View.GONE

        // Called last, so a reply that comes back synchronously finds config and listener already
        // set.
        listener.loadProductDetails(productIds())
    }

    fun setStyle(applyStyle: (MmBillingSubscriptionTrayViewBinding) -> Unit) {
        applyStyle(binding)
    }

    /**
     * Binds the details of the configured products; products of other ids, and products that arrive
     * before initialize, are ignored.
     */
    fun onProductsLoaded(products: List<ProductDetails>) {
        if (!this::config.isInitialized) return
        val ids = productIds()
        products.filter { it.productId in ids }.forEach { productDetails[it.productId] = it }

        // The first option is rebound from the cache on every delivery, so its discount badge
        // updates once the second plan's details also arrive. The second is bound only if cached,
        // and the cache holds it only when it is shown.
        productDetails[config.firstProductId]?.let { bindOption(binding.optionViewFirst, it, true) }
        config.secondProductId?.let { id -> productDetails[id]?.let { bindOption(binding.optionViewSecond, it, false) } }
        updatePriceBelowCta()
    }

    private fun productIds(): List<String> {
        val ids = mutableListOf(config.firstProductId)
        val second = config.secondProductId
        // For example, with showSecondButton false the list is just [firstProductId], even when a
        // second id is configured.
        if (config.showSecondButton && !second.isNullOrBlank()) ids.add(second)
        return ids
    }

    private fun select(productId: String) {
        selectedProductId = productId
        binding.optionViewFirst.isChecked = productId == config.firstProductId
        // select only receives the first or the second id, so any id other than the first checks
        // the second view.
        binding.optionViewSecond.isChecked = productId != config.firstProductId
        updatePriceBelowCta()
        listener?.onProductSelected(productId)
    }

    private fun setupClose() {
        // For example, 3 seconds becomes 3000 ms.
        val delayMillis = config.closeButtonSecondsToAppear * 1000L
        binding.textNotNow.setOnClickListener { listener?.onNotNotClicked() }
        // The host's top button starts hidden in both modes.
        listener?.onCloseTopButtonVisibilityChanged(false)
        if (config.closeButtonType == MM_CloseButtonType.TOP_BUTTON) {
            binding.textNotNow.visibility = View.GONE
            postDelayed({ listener?.onCloseTopButtonVisibilityChanged(true) }, delayMillis)
        } else {
            // INVISIBLE keeps its layout space, and alpha 0 makes the later fade start from fully
            // transparent.
            binding.textNotNow.alpha = 0f
            binding.textNotNow.visibility = View.INVISIBLE
            postDelayed({ AnimationUtils.fadeInView(binding.textNotNow) }, delayMillis)
        }
    }

    private fun bindOption(view: SubscriptionOptionView, details: ProductDetails, isFirst: Boolean) {
        val period = details.getSubscriptionPeriod()
        view.setTitle(periodTitle(period))
        // Maps by enum name; valueOf throws IllegalArgumentException if SubscriptionPeriod has no
        // constant of that name.
        val breakdown = config.priceBreakdown?.let { SubscriptionPeriod.valueOf(it.name) }
        with(MM_BillingHelper) {
            // For example, with breakdown MONTHLY and a yearly plan, the main price is the yearly
            // price spread per month, and the yearly price is shown as the original. When the
            // periods match or one is unknown, it shows the plain base price.
            if (breakdown != null && period != null && breakdown != period) {
                // Price per breakdown period, the plan's own price below it.
                val perPeriod = details.getPriceValueAdjustedForSubscriptionPeriod(breakdown)
                view.setPrice(pricePerPeriod(MM_MoneyHelper.formatPrice(perPeriod, details.getCurrencyCode()), breakdown))
                view.setOriginalPrice(pricePerPeriod(details.getBasePrice(), period))
            } else {
                view.setPrice(pricePerPeriod(details.getBasePrice(), period))
            }
            // Runs after the block above, so a discount replaces whichever price was set there and
            // crosses out the base price.
            if (config.showCrossedOutPrice && details.getDiscountPrice().isNotEmpty()) {
                view.setCrossedOutPrice(details.getBasePrice())
                view.setPrice(pricePerPeriod(details.getDiscountPrice(), period))
            }
        }
        if (isFirst) bindBadge(view, details) else view.hideBadge()
        listener?.onProductDetailsBind(view, details)
    }

    /**
     * DISCOUNT_PERCENTAGE compares the first plan with the second over a year; no badge when the
     * first plan saves nothing or the second plan is not loaded.
     */
    private fun bindBadge(view: SubscriptionOptionView, details: ProductDetails) {
        when (config.firstProductBadgeType) {
            MM_ProductBadgeType.MOST_POPULAR -> view.setBadgeText(context.getString(R.string.mm_billing_badge_most_popular))
            MM_ProductBadgeType.DISCOUNT_PERCENTAGE -> {
                val other = config.secondProductId?.let { productDetails[it] }
                val percentage = other?.let {
                    with(MM_BillingHelper) {
                        val first = details.getPriceValueAdjustedForSubscriptionPeriod(SubscriptionPeriod.ANNUAL)
                        val second = it.getPriceValueAdjustedForSubscriptionPeriod(SubscriptionPeriod.ANNUAL)
                        // Compares the plans' yearly-adjusted prices through
                        // calculatePercentage(second, first); a non-positive price gives 0, which
                        // hides the badge.
                        if (first > 0 && second > 0) MM_MoneyHelper.calculatePercentage(second, first) else 0
                    }
                } ?: 0
                if (percentage > 0) {
                    view.setBadgeText(context.getString(R.string.mm_billing_badge_discount, percentage))
                } else {
                    view.hideBadge()
                }
            }
            null -> view.hideBadge()
        }
    }

    private fun updatePriceBelowCta() {
        val details = selectedProductId?.let { productDetails[it] }
        // Hidden when the flag is off or the selected plan's details have not arrived yet.
        if (!config.showPriceBelowCta || details == null) {
            binding.textPriceBelowCta.visibility = View.GONE
            return
        }
        with(MM_BillingHelper) {
            val price = pricePerPeriod(details.getBasePrice(), details.getSubscriptionPeriod())
            // With a free trial, the line combines the trial length in days and the per-period
            // price.
            binding.textPriceBelowCta.text = if (details.getHasFreeTrial()) {
                context.getString(R.string.mm_billing_free_trial_then, details.getFreeTrialPeriodDays(), price)
            } else {
                price
            }
        }
        binding.textPriceBelowCta.visibility = View.VISIBLE
    }

    private fun periodTitle(period: SubscriptionPeriod?): String = when (period) {
        SubscriptionPeriod.ANNUAL -> context.getString(R.string.mm_billing_title_annual)
        SubscriptionPeriod.MONTHLY -> context.getString(R.string.mm_billing_title_monthly)
        SubscriptionPeriod.WEEKLY -> context.getString(R.string.mm_billing_title_weekly)
        // An unknown period gives an empty title.
        null -> ""
    }

    private fun pricePerPeriod(price: String, period: SubscriptionPeriod?): String = when (period) {
        SubscriptionPeriod.ANNUAL -> context.getString(R.string.mm_billing_price_per_year, price)
        SubscriptionPeriod.MONTHLY -> context.getString(R.string.mm_billing_price_per_month, price)
        SubscriptionPeriod.WEEKLY -> context.getString(R.string.mm_billing_price_per_week, price)
        // An unknown period leaves the price without a per-period wording.
        null -> price
    }

    private fun openUrl(url: String) {
        try {
            // NEW_TASK lets the view start the activity from a context that may not be an
            // Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // No browser: nothing to open the link in.
        }
    }
}
