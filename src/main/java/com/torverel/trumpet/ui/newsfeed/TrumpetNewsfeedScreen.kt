/*
 * Shows the newsfeed for one placement as a full-screen dialog fragment, the placement kept in its
 * arguments. Once the view exists, it sets up the toolbar, the list and the banner, then logs two
 * impressions. A banner web view loads only for non-subscribers and only after ad consent is
 * settled. When the view is torn down outside a configuration change, it cleans up ads and emits a
 * newsfeed-dismissed event.
 */
package com.torverel.trumpet.ui.newsfeed

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torverel.mm_trumpet.R
import com.torverel.mm_trumpet.databinding.TrumpetNewsfeedScreenBinding
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.data.UrlsProvider
import com.torverel.trumpet.ui.LayoutType
import com.torverel.trumpet.ui.expanded.webview.TrumpetWebChromeClient
import com.torverel.trumpet.ui.expanded.webview.TrumpetWebViewClient
import com.torverel.trumpet.util.prepare

internal class TrumpetNewsfeedScreen  : DialogFragment() {

    companion object {
        /**
         * The placement goes into the arguments bundle, so it survives fragment recreation; it
         * defaults to "newsfeed".
         */
        fun newInstance(placement: String = "newsfeed"): TrumpetNewsfeedScreen {
            return TrumpetNewsfeedScreen().apply {
                arguments = bundleOf("placement" to placement)
            }
        }

        /**
         * If activity is finishing, this will silently do nothing.
         */
        fun show(fragmentActivity: FragmentActivity, placement: String) {
            // commitAllowingStateLoss lets this run after the activity has saved its state, in
            // which case the added fragment may not be restored.
            if (fragmentActivity.isFinishing) return
            fragmentActivity.supportFragmentManager
                .beginTransaction()
                .add(newInstance(placement), "TrumpetExpandedScreen")
                .commitAllowingStateLoss()
        }
    }

    var binding: TrumpetNewsfeedScreenBinding? = null

    private val placement: String
        get() {
            // Gives an empty string when there are no arguments or no "placement" key.
            return arguments?.getString("placement", "") ?: ""
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TrumpetNewsfeedScreenBinding.inflate(LayoutInflater.from(requireContext()), container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupListView()
        setupBannerAd()

        val analyticsWrapper = MM_Trumpet.getInstance(requireContext()).analyticsWrapper
        analyticsWrapper.trackNewsfeedImpression(placement)
        analyticsWrapper.trackImpression(
            placement = placement,
            layoutType = LayoutType.NEWSFEED
        )
    }


    private fun setupToolbar() {
        // When no newsfeed title is set, the global config's carousel title is used instead.
        val toolbarTitle = MM_Trumpet.getInstance(requireContext()).newsFeedTitle
            ?: MM_Trumpet.getInstance(requireContext()).globalConfig.carouselTitle.text
        binding?.toolbarTitle?.text = toolbarTitle

        binding?.toolbar?.navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.trumpet_ic_back)
        binding?.toolbar?.setNavigationOnClickListener {
            // Dismissing destroys this fragment; TrumpetNewsfeedActivity watches for that and
            // finishes itself.
            dismissAllowingStateLoss()
        }

    }
    private fun setupListView() {
        binding?.listView?.init(placement)
    }

    private fun setupBannerAd() {
        // Subscribers never see the banner or its divider, and no ad consent is requested for
        // them.
        if (MM_Trumpet.getInstance(requireContext()).app.isSubscriber) {
            binding?.bannerWebView?.visibility = View.GONE
            binding?.bannerLayoutDivider?.visibility = View.GONE
            return
        }

        MM_Trumpet.getInstance(requireContext()).adsProvider.ensureAdsConsent {
            // The consent callback can arrive after the fragment is detached, and then
            // requireContext in loadWebviewBanner would throw, so the load is skipped.
            if (!isAdded) return@ensureAdsConsent
            loadWebviewBanner()
        }
    }

   private fun loadWebviewBanner() {
       binding?.bannerWebView?.apply {
           prepare(TrumpetWebViewClient(), TrumpetWebChromeClient())
           loadUrl(UrlsProvider.newsfeedBannerUrl(MM_Trumpet.getInstance(requireContext()).environment))
           visibility = View.VISIBLE
           // The divider is shown only together with a loaded banner.
           binding?.bannerLayoutDivider?.visibility = View.VISIBLE
       }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
             // requestFeature must be called before any content is set, so it is done right after
             // the dialog is created.
             window?.requestFeature(Window.FEATURE_NO_TITLE)
             window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window is sized here, after the dialog exists, so that it fills the screen
        // with a white background.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A detached fragment has no context, and then cleanup and the dismiss event are skipped.
        val context = context ?: return
        // A configuration change rebuilds the view without dismissing the newsfeed.
        if (activity?.isChangingConfigurations == true) return
        MM_Trumpet.getInstance(context).apply {
            adsProvider.cleanUp()

            emitEvent {
                it.onNewsfeedDismissed()
            }
        }
    }
}
