/*
 * Shows a full-screen promotional dialog built from a promo JSON string and turns its buttons into
 * restore, purchase and close events sent through MM_MarketingPromo. The companion show() adds the
 * fragment with the JSON and a restore-hiding flag as arguments, onCreate parses them into promo
 * or dismisses, and onViewCreated creates an MM_BillingManager and fills every view from promo.
 * When billing setup finishes, product details for the promo product id are queried as both
 * subscription and in-app types, and a matching result is stored in promoProductDetails before the
 * price text and promo button are rendered again. The views are reachable only through binding
 * between onCreateView and onDestroyView, and promo must be initialized before any setup method
 * runs.
 */
package io.torverel.marketing.promo.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torverel.billing.MM_BillingManager
import com.torverel.billing.basePrice
import com.torverel.billing.basePriceMicros
import com.torverel.billing.currencyCode
import com.torverel.billing.discountPrice
import com.torverel.billing.freeTrialPeriodDays
import com.torverel.billing.isBasePlanRenewsMonthly
import com.torverel.billing.isBasePlanRenewsWeekly
import com.torverel.billing.isBasePlanRenewsYearly
import io.torverel.commons.android.MM_UiUtils
import io.torverel.marketing.promo.MM_MarketingPromo
import io.torverel.marketing.promo.R
import io.torverel.marketing.promo.analytics.AnalyticsWrapper
import io.torverel.marketing.promo.databinding.MmMarketingPromoDialogFragmentBinding
import io.torverel.marketing.promo.databinding.MmMarketingPromoFeatureBinding
import io.torverel.marketing.promo.model.Button
import io.torverel.marketing.promo.model.Promo
import io.torverel.marketing.promo.util.openInBrowser
import io.torverel.marketing.promo.util.setupMinHeightForImage
import io.torverel.marketing.promo.util.toColor
import java.text.NumberFormat
import java.util.Currency
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Acts as its own billing listener, so the MM_BillingManager created in onViewCreated reports
 * setup completion back to onBillingClientSetupFinished.
 */
internal class MarketingPromoDialogFragment : DialogFragment(), MM_BillingManager.BillingUpdatesListener {
  // region createInstance

  companion object {
    /**
     * Used both as the fragment tag when adding the dialog and to detect an instance that is
     * already shown.
     */
    private const val TAG = "MarketingPromoDialogFragment"
    private const val ARG_PROMO_JSON = "ARG_PROMO_JSON"
    private const val ARG_HIDE_RESTORE_BUTTON = "ARG_HIDE_RESTORE_BUTTON"

    @JvmOverloads
    fun show(
        activity: FragmentActivity,
        promoJson: String,
        hideRestoreButton: Boolean = false
    ): DialogFragment? {
      // Fail fast if the activity is too far gone.
      if (activity.isFinishing || activity.isDestroyed) return null

      // Don't show another instance of the dialog if one is already visible.
      if (activity.supportFragmentManager.findFragmentByTag(TAG) != null) return null

      // Create dialog.
      val dialog = MarketingPromoDialogFragment()
      // The arguments bundle survives fragment recreation, so onCreate parses promo again from the
      // same JSON after a configuration change.
      dialog.arguments = bundleOf(
          ARG_PROMO_JSON to promoJson,
          ARG_HIDE_RESTORE_BUTTON to hideRestoreButton,
      )
      // The commit runs synchronously, so the findFragmentByTag check above already sees this
      // fragment on a second quick call, and allowing state loss lets it run after the activity
      // state was saved.
      activity.supportFragmentManager
          .beginTransaction()
          .add(dialog, TAG)
          .commitNowAllowingStateLoss()

      return dialog
    }
  }

  // endregion

  // region Fragment overrides

  private val promoJson: String? get() = arguments?.getString(ARG_PROMO_JSON, null)
  /**
   * Defaults to false both when the key is absent and when there are no arguments at all.
   */
  private val hideRestoreButton: Boolean get() = arguments?.getBoolean(ARG_HIDE_RESTORE_BUTTON, false) ?: false
  /**
   * Lazy, so MM_MarketingPromo.analyticsWrapper is read only on first tracking call.
   */
  private val analyticsWrapper: AnalyticsWrapper by lazy { MM_MarketingPromo.analyticsWrapper }

  override fun getTheme(): Int = R.style.mm_marketing_promo_dialog_fragment

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val json = promoJson
    // Missing or blank JSON leaves promo uninitialized; onViewCreated and onDismiss check
    // isInitialized before touching it.
    if(json.isNullOrBlank()) {
      dismissAllowingStateLoss()
      return
    }
    // A null result means the JSON could not be turned into a Promo, which is treated the same as
    // blank input.
    val maybePromo = Promo.fromJson(json)
    if(maybePromo != null) {
      promo = maybePromo
    } else {
      dismissAllowingStateLoss()
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // Removing the title must happen before the dialog's content is set, which is why it is done
    // right after the dialog is created.
    dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    return dialog
  }

  override fun onStart() {
    super.onStart()

    // Configure window.
    dialog?.window?.let { window ->
      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
      // The window is sized to the whole screen in onStart, when the dialog window exists, and
      // gets a white background behind the content.
      window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }
  }

  /**
   * Set only in onCreate after a successful parse; reading it while uninitialized throws, hence
   * the isInitialized guards.
   */
  private lateinit var promo: Promo

  private var _binding: MmMarketingPromoDialogFragmentBinding? = null
  /**
   * Throws if read before onCreateView or after onDestroyView, so every setup method must run
   * while the view exists.
   */
  private val binding get() = _binding!!

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
    _binding = MmMarketingPromoDialogFragmentBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Blank or invalid JSON: the dismissal queued in onCreate closes it; nothing to show.
    if (!this::promo.isInitialized) return
    // The billing manager is tied to the view lifecycle and destroyed in onDestroyView.
    billingManager = MM_BillingManager(requireContext(), "", this)

    // On this first pass promoProductDetails is still null, so the price text stays empty and the
    // button's free-days placeholder becomes "0".
    afterViews()

    // savedInstanceState is null only on first creation, so the display event and the
    // prepare-purchase event are not repeated after recreation.
    if (savedInstanceState == null) {
      analyticsWrapper.trackPromoDisplayed(promo.id, promo.campaignName)
      getPromoProductId()?.let { productId ->
          MM_MarketingPromo.emitEvent { onPreparePurchase(productId) }
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    billingManager?.destroy()
    _binding = null
  }

  override fun onDismiss(dialog: DialogInterface) {
    // A dismissal caused by a configuration change emits no close event, and nothing is emitted
    // when promo never parsed.
    if (activity?.isChangingConfigurations == false && this::promo.isInitialized) {
        promo.onCloseIvoryEvent?.let { ivoryEvent ->
            MM_MarketingPromo.emitEvent { emitIvoryEvent(ivoryEvent) }
        }
    }
    super.onDismiss(dialog)
  }

  // endregion

  // region Billing

  private var billingManager: MM_BillingManager? = null
  /**
   * Both product types are queried for the same id because the promo does not state which one it
   * is; each response is handled on its own, and when both match, the later one rendered wins.
   */
  override fun onBillingClientSetupFinished() {
      getPromoProductId()?.let { promoProductId ->
          billingManager?.queryProductDetails(
              BillingClient.ProductType.SUBS,
              listOf(promoProductId),
              this::handleQueryResponse
          )
          billingManager?.queryProductDetails(
              BillingClient.ProductType.INAPP,
              listOf(promoProductId),
              this::handleQueryResponse
          )
      }
  }
  /**
   * The listener callbacks below do nothing here; purchases are started by emitting onPurchase
   * rather than through this billing manager.
   */
  fun onConsumeFinished(token: String?, result: Int) { }
  override fun onPurchasesUpdated(purchases: List<Purchase>, isFreshPurchase: Boolean) { }
  override fun onErrorDuringPurchase(errorCode: Int) { }
  override fun onNetworkErrorDuringPurchase() { }

  /**
   * Lazy handler on the main looper, used to move billing responses onto the UI thread.
   */
  private val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }
  private fun handleQueryResponse(billingResult: BillingResult, productDetails: MutableList<ProductDetails>) {
      // A non-OK response is dropped silently, leaving the price area as first rendered.
      if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return

      // Fetch promo product and display its price.
      mainThread.post {
          // Only details whose product id equals the trimmed promo id are used; the other query
          // type normally returns no match and changes nothing.
          val promoProductId = getPromoProductId()
          productDetails.firstOrNull { it.productId == promoProductId }?.let { productDetails ->
              promoProductDetails = productDetails
              setupPromoPrice()
              // Price and button are rendered again because both depend on promoProductDetails,
              // which was null during afterViews.
              setupPromoButton()
          }
      }
  }

  private var promoProductDetails: ProductDetails? = null

  // endregion

  // region Setup views

  private fun afterViews() {
    // Each step reads promo and writes into binding; setupPromoPrice and setupPromoButton are
    // repeated later once product details arrive.
    setupBackground()
    setupRestoreButton()
    setupCloseButton()
    setupHeaderImage()
    setupBottomContentBackground()
    setupTitle()
    setupSubtitle()
    setupFeatures()
    setupPromoTitle()
    setupPromoPrice()
    setupPromoButton()
    setupLegalInfo()
    setupTermsAndPrivacy()
  }

  private fun setupBackground() {
    // No gradient in the promo keeps the layout's own background.
    val gradient = promo.backgroundGradient ?: return
    val topColor = gradient.topColor
    val bottomColor = gradient.bottomColor
    // With only one colour set, that colour becomes a solid background; with neither set, the
    // background is left unchanged.
    if (topColor.isNullOrBlank() || bottomColor.isNullOrBlank()) {
      if (!topColor.isNullOrBlank()) {
        // Only top color is defined -> Set it as solid background.
        binding.contentContainer.setBackgroundColor(topColor.toColor())
      } else if (!bottomColor.isNullOrBlank()) {
        // Only bottom color is defined -> Set it as solid background.
        binding.contentContainer.setBackgroundColor(bottomColor.toColor())
      }
    } else {
      // Identical colour strings give a solid colour instead of a gradient.
      if (topColor == bottomColor) {
        // Both top color and bottom color are the same -> Set it as solid background.
        binding.contentContainer.setBackgroundColor(topColor.toColor())
      } else {
        // Both colors defined and they are different -> Set a gradient background.
        binding.contentContainer.background =
            GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(topColor.toColor(), bottomColor.toColor())
        )
      }
    }
  }

  private fun setupRestoreButton() {
    val restore = promo.restore
    // Hidden when the caller asked to hide it, when the promo has no restore button, or when its
    // text is blank.
    if (hideRestoreButton || restore == null || restore.text.isNullOrBlank()) {
      binding.restoreButton.visibility = View.GONE
      return
    }

    binding.restoreButton.visibility = View.VISIBLE

    // Set text.
    val textColor = restore.textColor?.toColor() ?: Color.BLACK
    binding.restoreButtonText.setTextColor(textColor)
    binding.restoreButtonText.text = restore.text

    // Set background.
    val backgroundColor = restore.backgroundColor?.toColor() ?: Color.WHITE
    // Corner radius is given in dp; zero, negative or absent means a plain colour fill without
    // rounding.
    val cornerRadiusDp = restore.cornerRadius ?: 0
    if (cornerRadiusDp <= 0) {
      binding.restoreButton.setBackgroundColor(backgroundColor)
    } else {
      // A GradientDrawable with the same colour at both ends acts as a solid rounded rectangle,
      // converted from dp to px, e.g. 8 dp becomes 24 px at density 3.
      binding.restoreButton.background = GradientDrawable(
          GradientDrawable.Orientation.TOP_BOTTOM,
          intArrayOf(backgroundColor, backgroundColor)
      ).apply {
        val cornerRadius = MM_UiUtils.dpToPx(requireContext(), cornerRadiusDp.toFloat()).toFloat()
        setCornerRadius(cornerRadius)
      }
    }

    // Restoring emits the event and then closes the dialog immediately.
    binding.restoreButton.setOnClickListener {
        MM_MarketingPromo.emitEvent { onRestorePurchase() }
        close()
    }
  }

  private fun setupCloseButton() {
    // Without a close definition the close button is hidden and the dialog can only be left
    // through the other buttons.
    val close = promo.close
    if (close == null) {
      binding.closeButton.visibility = View.GONE
      return
    }

    // The button's text colour is used as the icon tint.
    close.textColor?.let { color ->
      binding.closeButton.imageTintList = ColorStateList.valueOf(color.toColor())
    }

    binding.closeButton.setOnClickListener {
      // When the button carries an action that was handled, no close analytics are tracked; an
      // OPEN_URL action closes the dialog itself, while PURCHASE_PRODUCT leaves it open.
      if (!maybeHandleButtonAction(close)) {
        analyticsWrapper.trackPromoClosed(promo.id, promo.campaignName)
        close()
      }
    }
  }

  private fun setupHeaderImage() {
    val header = promo.header ?: return

    binding.headerImage.setupMinHeightForImage(header.image)
    Glide.with(this)
      .load(header.image.url)
      .fitCenter()
      .transition(DrawableTransitionOptions.withCrossFade())
      .into(binding.headerImage)
  }

  private fun setupBottomContentBackground() {
    val bottomContainer = promo.bottomContainer ?: return
    binding.bottomContentContainer.setBackgroundColor(bottomContainer.color.toColor())
  }

  private fun setupTitle() {
    binding.titleText.setTextColor(promo.title.color?.toColor() ?: Color.BLACK)
    binding.titleText.text = promo.title.text
  }

  private fun setupSubtitle() {
    val subtitle = promo.subtitle
    if (subtitle == null) {
      binding.subtitleText.visibility = View.GONE
      return
    }

    binding.subtitleText.setTextColor(subtitle.color?.toColor() ?: Color.BLACK)
    binding.subtitleText.text = subtitle.text
  }

  private fun setupFeatures() {
    val features = promo.features
    // Null or empty features hide the whole container.
    if (features.isNullOrEmpty()) {
      binding.featuresContainer.visibility = View.GONE
      return
    }

    // Add features to the container.
    binding.featuresContainer.visibility = View.VISIBLE
    // Items after the first get a 25 dp top margin, so there is spacing between features but none
    // above the first.
    val verticalSpacing = MM_UiUtils.dpToPx(requireContext(), 25f)
    // Feature titles and subtitles reuse the promo title and subtitle colours, black when unset.
    val titleColor = promo.title.color?.toColor() ?: Color.BLACK
    val subtitleColor = promo.subtitle?.color?.toColor() ?: Color.BLACK
    features.forEachIndexed { index, feature ->
      val itemBinding = MmMarketingPromoFeatureBinding.inflate(
          layoutInflater,
          binding.featuresContainer,
          false
      )
      // The parent passed to inflate gives the root LinearLayout.LayoutParams, which the cast
      // below relies on.
      binding.featuresContainer.addView(itemBinding.root)

      if (index > 0) {
        val layoutParams = itemBinding.root.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = verticalSpacing
      }

      Glide.with(this)
          .load(feature.image.url)
          .fitCenter()
          .into(itemBinding.imageView)

      itemBinding.titleText.setTextColor(titleColor)
      itemBinding.titleText.text = feature.title

      itemBinding.subtitleText.setTextColor(subtitleColor)
      itemBinding.subtitleText.text = feature.subtitle
    }
  }

  private fun setupPromoTitle() {
    val promoTitle = promo.promoTitle
    val text = promoTitle?.text
    if (promoTitle == null || text.isNullOrBlank()) {
      binding.promoTitleText.visibility = View.GONE
      return
    }

    // Set text and color.
    binding.promoTitleText.setTextColor(promoTitle.color?.toColor() ?: Color.WHITE)
    val product = promo.promoProduct
    // Replaces the placeholder with the discount number, e.g. "Save {PROMO_SAVINGS}%" with 30
    // becomes "Save 30%"; without a discount it becomes "Save %".
    val savings = product?.discountPercentage?.toString() ?: ""
    // Only the first occurrence is replaced, matched without regard to case.
    binding.promoTitleText.text = text.replaceFirst("{PROMO_SAVINGS}", savings, ignoreCase = true)

    // Set background color.
    val backgroundColorInt = promoTitle.backgroundColor?.toColor() ?: Color.BLACK
    val backgroundDrawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(backgroundColorInt, backgroundColorInt)
    )
    // The promo title badge always uses a fixed 16 dp radius, unlike the buttons.
    val cornerRadius = MM_UiUtils.dpToPx(requireContext(), 16f).toFloat()
    backgroundDrawable.cornerRadius = cornerRadius
    binding.promoTitleText.background = backgroundDrawable
  }

  private fun setupPromoPrice() {
    // Returns until a product query has matched, so the call from afterViews does nothing.
    val details = promoProductDetails ?: return

    // Use the subtitle as product period.
    val productPeriodString = promo.promoSubtitle?.text

    // Set the subtitle color, black by default.
    binding.promoPriceText.setTextColor(promo.promoSubtitle?.color?.toColor() ?: Color.BLACK)

    // In-app products show their base price followed by the promo subtitle, e.g. "$4.99" and
    // "once" become "$4.99 once".
    if(details.productType == BillingClient.ProductType.INAPP) {
        // In-app/Consumable products
        var priceString = details.basePrice
        if (!productPeriodString.isNullOrBlank()) {
          priceString = "$priceString $productPeriodString"
        }
        binding.promoPriceText.text = priceString
    } else {
        // Billing subscription
        // If there is intro pricing available, then we show that price.
        // If intro pricing isn't available, then we show the regular price with discount applied.
        val hasIntroPrice = details.discountPrice.isNotEmpty()

        if (hasIntroPrice) {
            // Display offer available.
            setupIntroPriceOffer(details)
        } else {
            // No offers available.
            setupStandardPrice(details)
        }
    }
  }

  /**
   * Shows the base price struck through, the offer price in bold, and a second line with the
   * renewal terms built from the base price and its billing period.
   */
  private fun setupIntroPriceOffer(details: ProductDetails) {
    var release = details.basePrice
    // The first matching period wins, checked yearly, then monthly, then weekly; a product with
    // none keeps the bare price.
    release = when {
      details.isBasePlanRenewsYearly -> getString(R.string.mm_marketing_promo_price_yearly, release)
      details.isBasePlanRenewsMonthly -> getString(R.string.mm_marketing_promo_price_monthly, release)
      details.isBasePlanRenewsWeekly -> getString(R.string.mm_marketing_promo_price_weekly, release)
      else -> release
    }
    val renewalTerms = getString(R.string.mm_marketing_promo_renews_at, release)
    setupPromoPriceWithOffer(
        fullPriceText = details.basePrice,
        offerPriceText = details.discountPrice,
        renewalTerms = renewalTerms
    )
  }

  /**
   * Used for subscriptions without an introductory offer; it shows a computed higher price struck
   * through next to the real base price.
   */
  private fun setupStandardPrice(details: ProductDetails) {
    val productPeriodString = promo.promoSubtitle?.text

    // The term is appended for both cases - with and without offer.
    var fullPrice = details.basePrice
    fullPrice = when {
      details.isBasePlanRenewsYearly -> getString(R.string.mm_marketing_promo_price_yearly, fullPrice)
      details.isBasePlanRenewsMonthly -> getString(R.string.mm_marketing_promo_price_monthly, fullPrice)
      details.isBasePlanRenewsWeekly -> getString(R.string.mm_marketing_promo_price_weekly, fullPrice)
      else -> fullPrice
    }

  // No intro pricing is available. We artificially inflate prices based on our discount percentage.
  val basePriceMicros = details.basePriceMicros
  // Base price in micros and its currency code are the inputs for the computed higher price.
  val currencyCode = details.currencyCode

  val product = promo.promoProduct
  val promoPrice = calculateFullPriceForOffer(
    basePriceMicros,
    currencyCode,
    product?.discountPercentage
  )

  // A null result from the calculation means no usable discount and selects the plain-price branch
  // below.
  var promoPrice2: String = promoPrice ?: ""
  if (promoPrice2.isNotBlank()) {
    promoPrice2 = when {
      details.isBasePlanRenewsYearly -> getString(R.string.mm_marketing_promo_price_yearly, promoPrice2)
      details.isBasePlanRenewsMonthly -> getString(R.string.mm_marketing_promo_price_monthly, promoPrice2)
      details.isBasePlanRenewsWeekly -> getString(R.string.mm_marketing_promo_price_weekly, promoPrice2)
      else -> promoPrice2
    }

    // The computed higher price fills the struck-through slot, and the real base price with its
    // period fills the bold offer slot.
    setupPromoPriceWithOffer(
      fullPriceText = promoPrice2,
      offerPriceText = fullPrice
    )
  } else {
    // No discount percentage available. Display regular price with period.
    var priceString = fullPrice
    if (!productPeriodString.isNullOrBlank()) {
      priceString = "$priceString $productPeriodString"
    }
    binding.promoPriceText.text = priceString
  }
  }

  private fun calculateFullPriceForOffer(
      offerPriceMicros: Long,
      currencyCode: String,
      offerDiscountPercentage: Int?
  ): String? {
    // A missing or non-positive discount yields null so the caller falls back to the plain price.
    if (offerDiscountPercentage == null || offerDiscountPercentage <= 0) return null

    // Calculate the "full price" of which the "offer price" is n% off.
    // I.e., offerPrice = 30% off of fullPrice.
    val fullPriceTotal = offerPriceMicros / (1 - offerDiscountPercentage / 100.0) / 1_000_000

    // Price nice-ification.
    val ceil = ceil(fullPriceTotal)
    val floor = floor(fullPriceTotal)
    var nicePrice0 = ceil - 0.01
    val nicePrice0Diff = abs(nicePrice0 - fullPriceTotal)
    val nicePrice1 = floor - 0.01
    val nicePrice1Diff = abs(nicePrice1 - fullPriceTotal)
    val nicePrice2 = ceil - 0.51
    val nicePrice2Diff = abs(nicePrice2 - fullPriceTotal)
    // Keeps ceil − 0.01 unless ceil − 0.51 is closer, then picks the closer of floor − 0.01 and
    // ceil − 0.51; e.g. 9.3 gives distances 0.69, 0.31 and 0.19, so 9.49 is returned, while 9.9857
    // keeps 9.99.
    if (nicePrice0Diff > nicePrice2Diff) {
      nicePrice0 = if (nicePrice1Diff < nicePrice2Diff) nicePrice1 else nicePrice2
    }

    // Return price formatted based on currency.
    val currencyFormatter = NumberFormat.getCurrencyInstance()
    try {
      currencyFormatter.currency = Currency.getInstance(currencyCode)
    } catch (ignored: Exception) { }
    return currencyFormatter.format(nicePrice0)
  }

  private fun setupPromoPriceWithOffer(
    fullPriceText: String,
    offerPriceText: String,
    renewalTerms: String? = null
  ) {
    // Builds one styled string: struck-through full price, a space, the bold offer price, an
    // optional smaller period and an optional renewal line.
    val formattedText = SpannableStringBuilder()

    // Initial/regular/full price.
    var styleSpan = StyleSpan(Typeface.NORMAL)
    val fullPriceColor = promo.promoSubtitleRegularPrice?.color?.toColor() ?: Color.BLACK
    var colorSpan = ForegroundColorSpan(fullPriceColor)
    var strikeThroughSpan = StrikethroughSpan()
    // Span bounds are taken from the length before appending, so each span covers exactly the text
    // appended next.
    var spanStart = formattedText.length
    var spanEnd = spanStart + fullPriceText.length
    // The style span is attached by append itself, while the colour and strikethrough spans are
    // set separately over the same range.
    formattedText.append(fullPriceText, styleSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    formattedText.setSpan(colorSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    formattedText.setSpan(strikeThroughSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    // Append separator.
    formattedText.append(" ")

    // Special price.
    styleSpan = StyleSpan(Typeface.BOLD)
    val promoPriceColor = promo.promoSubtitlePromoPrice?.color?.toColor() ?: Color.BLACK
    colorSpan = ForegroundColorSpan(promoPriceColor)
    spanStart = formattedText.length
    spanEnd = spanStart + offerPriceText.length
    formattedText.append(offerPriceText, styleSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    formattedText.setSpan(colorSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    // Product period.
    val productPeriod = promo.promoSubtitle?.text
    if (!productPeriod.isNullOrBlank()) {
      formattedText.append(" ")
      styleSpan = StyleSpan(Typeface.BOLD)
      // The period text is bold and drawn at 70% of the normal size.
      var sizeSpan: RelativeSizeSpan = RelativeSizeSpan(0.7f)
      spanStart = formattedText.length
      spanEnd = spanStart + productPeriod.length
      formattedText.append(productPeriod, styleSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      formattedText.setSpan(sizeSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // Renewal terms, passed only for introductory offers, go on their own line at 70% size.
    if (!renewalTerms.isNullOrBlank()) {
        formattedText.append("\n")
        styleSpan = StyleSpan(Typeface.NORMAL)
        val sizeSpan: RelativeSizeSpan = RelativeSizeSpan(0.7f)
        spanStart = formattedText.length
        spanEnd = spanStart + renewalTerms.length
        formattedText.append(renewalTerms, styleSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        formattedText.setSpan(sizeSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // The text is set from the view's message queue, and the lambda keeps the finished builder
    // until then.
    binding.promoPriceText.post {
        binding.promoPriceText.setText(formattedText, TextView.BufferType.SPANNABLE)
    }
  }

  private fun setupPromoButton() {
    val promoButton = promo.promoButton
    if (promoButton == null) {
      binding.promoButton.visibility = View.GONE
      return
    }

    // Set text.
    val textColor = promoButton.textColor?.toColor() ?: Color.WHITE
    binding.promoButtonText.setTextColor(textColor)
    // Before product details arrive, or when a product has no trial, the placeholder becomes "0";
    // a 7-day trial turns "Try {PROMO_DAYS_FREE} days free" into "Try 7 days free".
    val freeDays = promoProductDetails?.freeTrialPeriodDays?.toString() ?: "0"
    binding.promoButtonText.text = promoButton.text?.replaceFirst("{PROMO_DAYS_FREE}", freeDays, ignoreCase = true)

    // Set background.
    val backgroundColor = promoButton.backgroundColor?.toColor() ?: Color.BLACK
    val cornerRadiusDp = promoButton.cornerRadius ?: 0
    // Same dp-based rounding rule as the restore button: zero or less gives a plain colour fill.
    if (cornerRadiusDp <= 0) {
      binding.promoButton.setBackgroundColor(backgroundColor)
    } else {
      binding.promoButton.background = GradientDrawable(
          GradientDrawable.Orientation.TOP_BOTTOM,
          intArrayOf(backgroundColor, backgroundColor)
      ).apply {
        val cornerRadius = MM_UiUtils.dpToPx(requireContext(), cornerRadiusDp.toFloat()).toFloat()
        setCornerRadius(cornerRadius)
      }
    }

    binding.promoButton.setOnClickListener {
      // A configured action takes precedence; otherwise the click starts the purchase of the promo
      // product.
      if (!maybeHandleButtonAction(promoButton)) {
        launchPurchaseFlow()
      }
    }
  }

  private fun setupLegalInfo() {
    val legalInfo = promo.legalInfo
    if (legalInfo == null) {
      binding.legalInfoText.visibility = View.GONE
      return
    }

    binding.legalInfoText.setTextColor(legalInfo.color?.toColor() ?: Color.BLACK)
    binding.legalInfoText.text = legalInfo.text
  }

  private fun setupTermsAndPrivacy() {
    // Divider and both links share one colour, black when no link colour is set.
    val linkColor = promo.legalInfoLinks?.color?.toColor() ?: Color.BLACK
    binding.termsAndPrivacyDivider.setTextColor(linkColor)

    val termsOfService = promo.termsOfService
    // The divider is hidden when either link is missing, so it only shows between two visible
    // links.
    if (termsOfService == null) {
      binding.termsOfServiceText.visibility = View.GONE
      binding.termsAndPrivacyDivider.visibility = View.GONE
    } else {
      binding.termsOfServiceText.setTextColor(linkColor)
      binding.termsOfServiceText.paintFlags = binding.termsOfServiceText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
      binding.termsOfServiceText.text = termsOfService.text
      binding.termsOfServiceText.setOnClickListener {
        // A link without a URL still shows its text, but clicking it does nothing.
        it.context.openInBrowser(termsOfService.url ?: return@setOnClickListener)
      }
    }

    val privacyPolicy = promo.privacyPolicy
    if (privacyPolicy == null) {
      binding.privacyPolicyText.visibility = View.GONE
      binding.termsAndPrivacyDivider.visibility = View.GONE
    } else {
      binding.privacyPolicyText.setTextColor(linkColor)
      binding.privacyPolicyText.paintFlags = binding.privacyPolicyText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
      binding.privacyPolicyText.text = privacyPolicy.text
      binding.privacyPolicyText.setOnClickListener {
        it.context.openInBrowser(privacyPolicy.url ?: return@setOnClickListener)
      }
    }
  }

  // endregion

  // region Actions

  private fun getPromoProductId(): String? {
    // The trimmed id is used for queries, matching and events; null disables all three.
    return promo.promoProduct?.productId?.trim()
  }

  /**
   * Returns true only when an action was carried out, telling the caller to skip its own default
   * behaviour.
   */
  private fun maybeHandleButtonAction(button: Button): Boolean {
    if (button.action.isNullOrBlank()) return false
    when (button.action) {
      // OPEN_URL counts as handled only with a non-blank URL, which is opened before the dialog
      // closes; otherwise the caller's default applies.
      Button.Companion.Action.OPEN_URL.value -> {
        button.actionUrl?.let { url ->
          if (url.isNotBlank()) {
            requireContext().openInBrowser(url)
            close()
            return true
          }
        }
        return false
      }
      Button.Companion.Action.PURCHASE_PRODUCT.value -> {
        launchPurchaseFlow()
        return true
      }
    }
    // Any other action value is treated as unhandled.
    return false
  }

  private fun launchPurchaseFlow() {
    // Without a product id nothing happens; otherwise the product, promo id and campaign name are
    // added to the pending list before the purchase event is emitted.
    getPromoProductId()?.let { productId ->
        MM_MarketingPromo.analyticsPendingConfirmationPromoPurchase.add(
            MM_MarketingPromo.PendingConfirmationPromoPurchase(productId, promo.id, promo.campaignName)
        )
        MM_MarketingPromo.emitEvent { onPurchase(productId) }
    }
  }

  private fun close() {
    // Allowing state loss lets the dialog close even after the activity state has been saved.
    dismissAllowingStateLoss()
  }

  // endregion
}
