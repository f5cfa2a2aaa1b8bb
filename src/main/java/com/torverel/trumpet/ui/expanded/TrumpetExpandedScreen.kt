/*
 * Shows one promo full-screen inside a dialog fragment, looking it up by the id stored in its
 * arguments. If the promo is not cached and this instance may download, it fetches promos on a
 * background thread and returns to the main thread before showing anything. onPromoReady stamps
 * the open time, then bind fills the header, texts, CTA area and either a web view or an HTML
 * message, records impressions and loads a banner after ads consent. The open time and the scroll
 * position feed the duration and depth sent on CTA click and on close. onStart makes the window
 * full-screen and refreshes the tagged native banner.
 */
package com.torverel.trumpet.ui.expanded

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torverel.mm_trumpet.R
import com.torverel.mm_trumpet.databinding.TrumpetExpandedScreenBinding
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.data.PromosDataProvider
import com.torverel.trumpet.data.UrlsProvider
import com.torverel.trumpet.model.CTAAction
import com.torverel.trumpet.model.CTAButton
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.ui.LayoutType
import com.torverel.trumpet.ui.cta.CtaUtils
import com.torverel.trumpet.ui.expanded.webview.TrumpetWebChromeClient
import com.torverel.trumpet.ui.expanded.webview.TrumpetWebViewClient
import com.torverel.trumpet.util.AppExecutors
import com.torverel.trumpet.util.prepare

import io.torverel.commons.android.MM_UiUtils

import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

class TrumpetExpandedScreen : DialogFragment() {
    /**
     * Set in onCreateView; every use goes through safe calls, so code that runs when no view
     * exists does nothing instead of crashing.
     */
    private var binding: TrumpetExpandedScreenBinding? = null
    /**
     * Assigned only by bind. While null, refreshAd and close tracking skip their work.
     */
    private var promo: Promo? = null
    /**
     * Millisecond timestamp set in onPromoReady; calculateSecondsUntilNow measures from it.
     */
    private var openedAt: Long = 0

    /**
     * Read from arguments on every access; null when there are no arguments or the key is absent.
     */
    private val messageId: String?
        get() = arguments?.getString("messageId", null)

    /**
     * The id-only instance stores no layoutType, so null is passed to getByValue; bind treats a
     * null result as a deep-link impression.
     */
    private val layoutType: LayoutType?
        get() = LayoutType.getByValue(arguments?.getString("layoutType"))

    private val placement: String
        get() = arguments?.getString("placement", "") ?: ""

    /**
     * True only for instances built by newInstance(promoId); the other factory leaves it unset.
     */
    private val canDownloadPromo: Boolean
        get() = arguments?.getBoolean("canDownloadPromo", false) ?: false

    companion object {
        /**
         * Only the promo id is stored, not the promo, so onViewCreated looks it up again in
         * PromosDataProvider; download stays disabled for these instances.
         */
        fun newInstance(promo: Promo, layoutType: LayoutType?, placement: String): TrumpetExpandedScreen {
            return TrumpetExpandedScreen().apply {
                arguments = bundleOf(
                    "messageId" to promo.id,
                    "layoutType" to layoutType?.value,
                    "placement" to placement
                )
            }
        }

        /**
         * Special method to create TrumpetExpandedScreen when we don't have promo cached
         * and need to retrieve it from server.
         */
        fun newInstance(promoId: String?): TrumpetExpandedScreen {
            return TrumpetExpandedScreen().apply {
                arguments = bundleOf("messageId" to promoId, "canDownloadPromo" to true)
            }
        }

        /**
         * Does nothing if the activity is finishing. commitAllowingStateLoss lets the add go
         * through even after state was saved, but the transaction can then be lost on restore.
         */
        fun show(fragmentActivity: FragmentActivity, promo: Promo, layoutType: LayoutType?, placement: String) {
            if (fragmentActivity.isFinishing) {
                return
            }
            fragmentActivity.supportFragmentManager.beginTransaction()
                .add(newInstance(promo, layoutType, placement), "TrumpetExpandedScreen")
                .commitAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TrumpetExpandedScreenBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows right away when the promo is cached, when downloading is not allowed, or when the
        // id is null or empty; in the last two cases promo is null and onPromoReady dismisses.
        // Example: id "a" not cached and canDownloadPromo true → spinner plus download.
        val promoId = messageId
        val promo = PromosDataProvider.promoById(promoId)
        if (promo != null || !canDownloadPromo || promoId.isNullOrEmpty()) {
            onPromoReady(promo)
            return
        }

        // Download promos if promo is not found and canDownload is true
        binding?.loadingView?.visibility = View.VISIBLE
        downloadPromo(promoId)
    }

    private fun downloadPromo(promoId: String) {
        // The application context is captured up front so the background task does not need the
        // fragment. The isAdded check is needed because the fragment may be removed during the
        // blocking download.
        val appContext = requireContext().applicationContext
        AppExecutors.ioExecutor.execute {
            val trumpet = MM_Trumpet.getInstance(appContext)
            trumpet.downloadPromosBlocking()
            val promo = PromosDataProvider.promoById(promoId)
            AppExecutors.mainThreadExecutor.execute {
                if (isAdded) {
                    onPromoReady(promo)
                }
            }
        }
    }

    private fun onPromoReady(promo: Promo?) {
        // Stamped before the null check, so it is set even when the screen closes at once.
        openedAt = System.currentTimeMillis()
        if (promo == null) {
            dismissAllowingStateLoss()
            return
        }
        // Hides the spinner that the download path showed.
        binding?.loadingView?.visibility = View.GONE
        setupButtons()
        bind(promo)
        // Notify listeners that the screen is displayed
        MM_Trumpet.getInstance(requireContext()).emitEvent {
            it.onExpandedScreenDisplayed()
        }
    }

    private fun bind(promo: Promo) {
        this.promo = promo

        // The expanded background wins over the general one. The `?: return` leaves bind entirely
        // if the view is gone.
        Glide.with(this)
            .load(promo.expanded.backgroundImage ?: promo.backgroundImage)
            .fitCenter()
            .into(binding?.headerImage ?: return)
        val trumpet = MM_Trumpet.getInstance(requireContext())
        val defaultExpandedConfig = trumpet.globalConfig.expanded
        // Each colour uses the promo's expanded override first, then the global expanded config.
        val titleTextColor = promo.expanded.title?.textColor ?: defaultExpandedConfig.title.textColor
        binding?.title?.text = (promo.expanded.title ?: promo.title).text
        binding?.title?.setTextColor(titleTextColor.colorInt)

        val subtitleTextColor = promo.expanded.subtitle?.textColor ?: defaultExpandedConfig.subtitle.textColor
        (promo.expanded.subtitle ?: promo.subtitle)?.let {
            binding?.subtitle?.text = it.text
            binding?.subtitle?.setTextColor(subtitleTextColor.colorInt)
        }

        // Hide CTA for template 2 promos and promos without a target app
        if (promo.templateId == Template.TEMPLATE_2 || promo.targetAppAndroid == null) {
            // With the CTA area hidden, the message gets a 12dp top margin in its place.
            binding?.ctaContainer?.visibility = View.GONE
            binding?.message?.apply {
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = MM_UiUtils.dpToPx(requireContext(), 12f)
                this.layoutParams = layoutParams
            }
        } else {
            (promo.expanded.icon ?: promo.icon)?.let {
                // The `?: return` inside let is a non-local return, so a missing icon view ends
                // all of bind, not just this block.
                Glide.with(this)
                    .load(it)
                    .fitCenter()
                    .transform(
                        RoundedCorners(
                            MM_UiUtils.dpToPx(requireContext(), 6f)
                        )
                    )
                    .into(binding?.icon ?: return)
            }
            binding?.appName?.text = promo.targetAppAndroid?.name
            binding?.tagline?.text = promo.targetAppAndroid?.tagline

            val ctaTextTextColor = promo.expanded.ctaButton?.textColor
                    ?: defaultExpandedConfig.ctaButton.textColor
            val ctaTextBackgroundColor = promo.expanded.ctaButton?.backgroundColor
                    ?: defaultExpandedConfig.ctaButton.backgroundColor

            // The click target uses the expanded CTA if present, otherwise the promo's own;
            // colours fall back to global config separately.
            val ctaButton = promo.expanded.ctaButton ?: promo.ctaButton
            if (CtaUtils.useGooglePlayCtaFormat(requireContext(), promo)) {
                binding?.googlePlayCta?.visibility = View.VISIBLE
                // INVISIBLE rather than GONE, so the plain button keeps taking up layout space
                // under the Google Play style button.
                binding?.cta?.visibility = View.INVISIBLE
                binding?.googlePlayCtaText?.text = CtaUtils.getCtaLabelExpanded(requireContext(), promo)
                binding?.googlePlayCtaText?.setTextColor(ctaTextTextColor.colorInt)
                binding?.googlePlayCta?.backgroundTintList =
                    ColorStateList.valueOf(ctaTextBackgroundColor.colorInt)
                binding?.googlePlayCta?.setOnClickListener {
                    onCtaClicked(promo, ctaButton)
                }
            } else {
                binding?.cta?.visibility = View.VISIBLE
                binding?.googlePlayCta?.visibility = View.GONE
                binding?.cta?.text = CtaUtils.getCtaLabelExpanded(requireContext(), promo)
                binding?.cta?.setTextColor(ctaTextTextColor.colorInt)
                binding?.cta?.backgroundTintList =
                    ColorStateList.valueOf(ctaTextBackgroundColor.colorInt)
                binding?.cta?.setOnClickListener {
                    onCtaClicked(promo, ctaButton)
                }
            }

            // Both CTA buttons are hidden only when the audience matches and this app's package is
            // listed. Example: freeUser true, user not a subscriber, apps contains this package →
            // both hidden. ctaContainer itself stays visible.
            promo.expanded.ctaButton?.hide?.let {
                val app = MM_Trumpet.getInstance(requireContext()).app
                val isSubscriber = app.isSubscriber
                val cond1 = it.freeUser && !isSubscriber || it.subscriber && isSubscriber
                val cond2 =
                    it.apps?.contains(MM_Trumpet.getInstance(requireContext()).app.packageName) == true
                if (cond1 && cond2) {
                    binding?.cta?.visibility = View.GONE
                    binding?.googlePlayCta?.visibility = View.GONE
                }
            }
        }

        // A non-empty URL shows the web view and hides the text message; otherwise the expanded
        // message is rendered as HTML.
        val webViewUrl = UrlsProvider.expandedMessageUrl(promo)
        if (!webViewUrl.isNullOrEmpty()) {
            binding?.webview?.apply {
                prepare(TrumpetWebViewClient(), TrumpetWebChromeClient())
                loadUrl(webViewUrl)
                visibility = View.VISIBLE
            }
            binding?.message?.visibility = View.GONE
        } else {
            val messageTextColor = promo.expanded.message.textColor
                ?: defaultExpandedConfig.message.textColor
            binding?.message?.text = promo.expanded.message.text.toHtml()
            binding?.message?.setTextColor(messageTextColor.colorInt)
            binding?.message?.visibility = View.VISIBLE
            binding?.webview?.visibility = View.GONE
        }

        val wrapper = MM_Trumpet.getInstance(requireContext()).analyticsWrapper
        // Layout-specific impressions; a null layoutType counts as a deep link. Other types are
        // only covered by trackExpandedImpressionAll.
        when (layoutType) {
            LayoutType.CAROUSEL -> wrapper.trackExpandedImpressionCarousel(promo)
            LayoutType.NEWSFEED -> wrapper.trackExpandedImpressionNewsfeed(promo)
            null -> wrapper.trackExpandedImpressionDeepLink(promo)
            else -> {}
        }
        wrapper.trackExpandedImpressionAll(promo, layoutType, placement)

        // Load banner (ad)
        loadBannerForPromo(promo)
    }

    /**
     * Without an Android action nothing is handled or tracked. If the context is gone after the
     * action, the `?: return` skips tracking. Both events report seconds since openedAt.
     */
    private fun onCtaClicked(promo: Promo, cta: CTAButton?) {
        val action = cta?.androidAction ?: return
        handleAction(action)
        MM_Trumpet.getInstance(context ?: return).analyticsWrapper
            .trackExpandedCTA(promo, calculateSecondsUntilNow(), calculateScrollDepth())
        MM_Trumpet.getInstance(context ?: return).analyticsWrapper
            .trackCTAAll(promo, layoutType, placement, calculateSecondsUntilNow())
    }

    private fun setupButtons() {
        binding?.toolbar?.navigationIcon =
                ContextCompat.getDrawable(requireContext(), R.drawable.trumpet_ic_back)
        binding?.toolbar?.setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun loadBannerForPromo(promo: Promo) {
        // Subscribers get no banner and no consent request.
        if (MM_Trumpet.getInstance(requireContext()).app.isSubscriber) {
            binding?.bannerLayoutContainer?.visibility = View.GONE
            binding?.bannerLayoutDivider?.visibility = View.GONE
            binding?.bannerWebView?.visibility = View.GONE
        } else {
            // The consent callback may run later, which is why it checks isAdded.
            MM_Trumpet.getInstance(requireContext()).adsProvider.ensureAdsConsent {
                // The fragment may no longer be added when the consent callback runs.
                if (!isAdded) {
                    return@ensureAdsConsent
                }
                // A footer ad URL selects the web banner; otherwise the native banner is used.
                val url = promo.expanded.footerAdUrl
                if (url.isNullOrEmpty()) {
                    setupNativeBanner()
                } else {
                    setupWebViewBanner(url)
                }
            }
        }
    }

    private fun setupWebViewBanner(bannerUrl: String) {
        binding?.bannerWebView?.apply {
            prepare(TrumpetWebViewClient(), TrumpetWebChromeClient())
            loadUrl(bannerUrl)
            visibility = View.VISIBLE
            binding?.bannerLayoutDivider?.visibility = View.VISIBLE
        }
    }

    private fun setupNativeBanner() {
        val adsProvider = MM_Trumpet.getInstance(requireContext()).adsProvider

        // Despite the name, this is the fragment's context.
        val activity = requireContext()
        if (!adsProvider.isAdsEnabled || !adsProvider.showAdsInExpandedScreen) {
            binding?.bannerLayoutContainer?.visibility = View.GONE
            binding?.bannerLayoutDivider?.visibility = View.GONE

        } else {
            val adContainer = binding?.bannerLayoutContainer
            adContainer?.let {
                // The "banner" tag is how refreshAd finds this view later. The view is detached
                // from any earlier parent first because Android refuses to add a view that already
                // has one.
                val ad = adsProvider.provideBannerAd(activity, adContainer)
                ad.tag = "banner"

                (ad.parent as? ViewGroup)?.removeView(ad)
                binding?.bannerLayoutContainer?.removeAllViews()
                binding?.bannerLayoutContainer?.addView(ad)
                binding?.bannerLayoutContainer?.visibility = View.VISIBLE
                binding?.bannerLayoutDivider?.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            // requestFeature must run before content is set, which is why it sits here and not in
            // onStart.
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
            @Suppress("DEPRECATION")
            it.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onStart() {
        super.onStart()
        // Fills the screen with a white window background in place of the default dialog size and
        // background.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.WHITE))
        // Runs on every start; on the first start promo is usually not bound yet, so nothing
        // happens.
        refreshAd()
    }

    private fun refreshAd() {
        // Stops when no promo is bound, when a web footer ad is used, or when no tagged banner
        // view exists.
        val promo = promo ?: return
        // Do not refresh if footer ad exists.
        if (!promo.expanded.footerAdUrl.isNullOrEmpty()) {
            return
        }

        val adsProvider = MM_Trumpet.getInstance(requireContext()).adsProvider

        if (!adsProvider.isAdsEnabled || !adsProvider.showAdsInExpandedScreen) {
            binding?.bannerLayoutContainer?.visibility = View.GONE
            binding?.bannerLayoutDivider?.visibility = View.GONE

        } else {
            (binding?.bannerLayoutContainer?.findViewWithTag<View>("banner") ?: return)
                .run { adsProvider.refreshAd(this) }
        }
    }

    private fun handleAction(action: CTAAction) {
        CtaUtils.handleAction(requireContext(), action)
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24+ and the deprecated single-argument form below that.
     */
    private fun String.toHtml(): Spanned {
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each `?: return` ends the method, so if no promo was bound, neither adsProvider.cleanUp
        // nor the dismissed event runs.
        MM_Trumpet.getInstance(context ?: return)
            .analyticsWrapper
            .trackExpandedClose(promo ?: return, calculateSecondsUntilNow(), calculateScrollDepth())
        MM_Trumpet.getInstance(context ?: return).adsProvider.cleanUp()
        MM_Trumpet.getInstance(context ?: return).emitEvent {
            it.onExpandedScreenDismissed()
        }
    }

    private fun calculateSecondsUntilNow(): Int {
        val now = System.currentTimeMillis()
        // Truncates toward zero: opened 12,900 ms ago gives 12.
        return TimeUnit.MILLISECONDS.toSeconds(now - openedAt).toInt()
    }

    /**
     * Percent of the scrollable range reached. Example: scrollY 300, view height 1000, child
     * bottom 1600 → 300 / 600 × 100 = 50. Content that fits without scrolling gives 0, which also
     * avoids dividing by zero.
     */
    private fun calculateScrollDepth(): Int {
        val scrollY = (binding?.scrollView ?: return 0).scrollY
        val scrollViewHeight = binding?.scrollView?.height ?: return 0
        val scrollChildHeight = (binding?.scrollView ?: return 0).getChildAt(0).bottom
        if (scrollChildHeight <= scrollViewHeight) return 0
        return (scrollY.toDouble() / (scrollChildHeight - scrollViewHeight).toDouble() * 100.0).roundToInt()
    }
}
