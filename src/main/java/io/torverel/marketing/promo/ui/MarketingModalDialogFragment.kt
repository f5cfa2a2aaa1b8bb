/*
 * Shows a non-cancelable marketing promo dialog built from a JSON string passed in the fragment
 * arguments. `show()` adds the fragment under a fixed tag. `onCreate` parses the JSON into a
 * `Modal` or dismisses right away. `onViewCreated` runs the setup chain that styles the
 * background, close button, header image, texts and buttons from that `Modal`, then logs a display
 * event. Click handlers first offer the tapped button to `maybeHandleButtonAction`, which may open
 * a URL and dismiss; otherwise they close the dialog themselves. `onDismiss` emits the modal's
 * close event for any real dismissal, so the lateinit `modal` is read by every stage after
 * `onCreate`.
 */
package io.torverel.marketing.promo.ui

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import io.torverel.commons.android.MM_UiUtils
import io.torverel.marketing.promo.MM_MarketingPromo
import io.torverel.marketing.promo.R
import io.torverel.marketing.promo.analytics.AnalyticsWrapper
import io.torverel.marketing.promo.databinding.MmMarketingPromoModalDialogFragmentBinding
import io.torverel.marketing.promo.model.Image
import io.torverel.marketing.promo.model.Modal
import io.torverel.marketing.promo.model.ModalButton
import io.torverel.marketing.promo.util.openInBrowser
import io.torverel.marketing.promo.util.setupMinHeightForImage
import io.torverel.marketing.promo.util.toColor

class MarketingModalDialogFragment : DialogFragment() {

    companion object {

        /**
         * Serves both as the fragment tag and as the key for the duplicate check in `show()`.
         */
        private const val TAG = "MarketingModalDialogFragment"

        private const val ARG_MODAL_JSON = "ARG_MODAL_JSON"

        /**
         * Silently does nothing when the activity is going away or a modal with this tag is
         * already attached, so at most one modal is shown per fragment manager.
         */
        fun show(activity: FragmentActivity, modalJson: String) {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            if (activity.supportFragmentManager.findFragmentByTag(TAG) != null) {
                return
            }

            val fragment = MarketingModalDialogFragment()
            fragment.arguments = bundleOf(ARG_MODAL_JSON to modalJson)
            // Committing now makes the fragment findable by tag as soon as this returns, so an
            // immediate second `show()` is rejected. Allowing state loss avoids an exception when
            // the activity state was already saved.
            activity.supportFragmentManager
                .beginTransaction()
                .add(fragment, TAG)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Non-null only between `onCreateView` and `onDestroyView`; reading `binding` outside that
     * window throws.
     */
    private var _binding: MmMarketingPromoModalDialogFragmentBinding? = null
    private val binding get() = _binding!!

    private val analyticsWrapper: AnalyticsWrapper by lazy { MM_MarketingPromo.analyticsWrapper }

    /**
     * Read from the arguments on every access. Arguments survive recreation, so the modal is
     * parsed again after a configuration change.
     */
    private val modalJson: String?
        get() = arguments?.getString(ARG_MODAL_JSON, null)

    /**
     * Set only in `onCreate` when parsing succeeds; `onViewCreated` and `onDismiss` check
     * `isInitialized` before using it.
     */
    private lateinit var modal: Modal

    override fun getTheme(): Int {
        return R.style.mm_marketing_promo_modal_dialog_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No outside touch
        isCancelable = false

        val modalJson = this.modalJson
        // A missing or blank string skips parsing; the fragment still goes through view creation,
        // which returns early because `modal` stays unset.
        if (modalJson.isNullOrBlank()) {
            dismissAllowingStateLoss()
            return
        }

        // `fromJson` yields null when it cannot build a `Modal`, which takes the same dismissal
        // path as blank input.
        val modal = Modal.fromJson(modalJson)
        if (modal != null) {
            this.modal = modal
        } else {
            dismissAllowingStateLoss()
            return
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MmMarketingPromoModalDialogFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Blank or invalid JSON: the dismissal queued in onCreate closes it; nothing to show.
        if (!this::modal.isInitialized) return
        afterViews()

        // A saved state means the dialog is being recreated, for example after rotation, so the
        // display is logged once per real showing.
        if (savedInstanceState == null) {
            analyticsWrapper.trackModalDisplayed(modal.id, modal.campaignName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // The window exists only once the dialog is started, so the fixed 356dp width is applied
        // here; the height follows the content.
        dialog?.window?.setLayout(
            MM_UiUtils.dpToPx(requireContext(), 356f),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        // `isChangingConfigurations == false` is false both during a configuration change and when
        // `activity` is null, so the close event is skipped in those cases. Every other dismissal
        // emits it, including closes caused by a button or an opened URL.
        if (activity?.isChangingConfigurations == false && this::modal.isInitialized) {
            modal.onCloseIvoryEvent?.let { ivoryEvent ->
                MM_MarketingPromo.emitEvent { emitIvoryEvent(ivoryEvent) }
            }
        }
        super.onDismiss(dialog)
    }

    /**
     * Called only after `modal` is known to be set, since each step reads it without checks.
     */
    private fun afterViews() {
        setupRoundedCorners()
        setupBackground()
        setupCloseButton()
        setupHeaderImage()
        setupHeaderTitle()
        setupTitle()
        setupSubtitle()
        setupButtons()
    }

    private fun setupRoundedCorners() {
        val parentView = binding.root
        parentView.clipToOutline = true
        // `clipToOutline` makes the root clip its children to the outline returned by the
        // provider.
        parentView.outlineProvider = RoundedCornersOutlineProvider(parentView)
    }

    /**
     * Both colors present and different gives a top-to-bottom gradient; equal colors give a solid
     * fill. When exactly one is present, that color is used alone, e.g. top "a" with bottom null
     * fills with "a". When both are blank, the layout's own background stays.
     */
    private fun setupBackground() {
        val background = modal.backgroundGradient ?: return
        val topColor = background.topColor
        val bottomColor = background.bottomColor

        if (topColor.isNullOrBlank() || bottomColor.isNullOrBlank()) {
            if (!topColor.isNullOrBlank()) {
                binding.root.setBackgroundColor(topColor.toColor())
            } else if (!bottomColor.isNullOrBlank()) {
                binding.root.setBackgroundColor(bottomColor.toColor())
            }
        } else if (topColor == bottomColor) {
            binding.root.setBackgroundColor(topColor.toColor())
        } else {
            binding.root.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(topColor.toColor(), bottomColor.toColor())
            )
        }
    }

    private fun setupCloseButton() {
        // A null `close` hides the button, so the modal can then be left only through a button
        // action.
        val close = modal.close ?: run {
            // No close button data, hide the close button
            binding.closeButton.visibility = View.GONE
            return
        }

        // The close icon is tinted with the close button's text color; without it the layout's
        // tint stays.
        close.textColor?.let { colorHex ->
            binding.closeButton.imageTintList = ColorStateList.valueOf(colorHex.toColor())
        }

        binding.closeButton.setOnClickListener {
            // If the close button action is not handled, track the close and close the modal.
            // Note: `modal.onCloseIvoryEvent` is handled in `onDismiss()`
            if (!maybeHandleButtonAction(modal.close)) {
                analyticsWrapper.trackModalClosed(campaignId = modal.id, campaignName = modal.campaignName)
                close()
            }
        }
    }

    private fun setupHeaderImage() {
        val headerImage = modal.image ?: return

        when (headerImage.type) {
            // `type` is matched against the enum's string values; any other value keeps the
            // padding from the layout.
            Image.Companion.Type.PADDING.value -> {
                binding.headerImage.setPaddingRelative(
                    resources.getDimensionPixelSize(
                        R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
                    resources.getDimensionPixelSize(
                        R.dimen.mm_marketing_promo_modal_image_padding_top),
                    resources.getDimensionPixelSize(
                        R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
                    0
                )
            }
            Image.Companion.Type.FULL_BLEED.value -> {
                binding.headerImage.setPaddingRelative(0, 0, 0, 0)
            }
        }

        binding.headerImage.setupMinHeightForImage(headerImage.image)

        // `Glide.with(this)` ties the request to this fragment's lifecycle, so it is cleared when
        // the fragment stops or is destroyed.
        Glide.with(this)
            .load(headerImage.image.url)
            .fitCenter()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(binding.headerImage)
    }

    private fun setupHeaderTitle() {
        val headerTitle = modal.header
        if (headerTitle == null) {
            binding.headerTitleText.visibility = View.GONE
            return
        }

        binding.headerTitleText.visibility = View.VISIBLE
        // A missing color falls back to black, the same default used for the title, subtitle and
        // button text.
        binding.headerTitleText.setTextColor(headerTitle.color?.toColor() ?: Color.BLACK)
        binding.headerTitleText.text = headerTitle.text

        // Set the title text size when there is a header title
        binding.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
    }

    private fun setupTitle() {
        // `title` is read without a null check, so a parsed `Modal` must always carry one.
        binding.titleText.setTextColor(modal.title.color?.toColor() ?: Color.BLACK)
        binding.titleText.text = modal.title.text
    }

    private fun setupSubtitle() {
        val subtitle = modal.subtitle
        if (subtitle == null) {
            binding.subtitleText.visibility = View.GONE
            return
        }

        binding.subtitleText.setTextColor(subtitle.color?.toColor() ?: Color.BLACK)
        binding.subtitleText.text = subtitle.text
    }

    private fun setupButtons() {
        val firstButton = modal.button
        val secondButton = modal.button2

        // A second button counts only when it exists with non-blank text; otherwise the
        // single-button layout is used with side and bottom padding.
        if (secondButton == null || secondButton.text.isNullOrBlank()) {
            // Set the padding of buttons container when there is only one button
            binding.buttonsContainer.setPaddingRelative(
                resources.getDimensionPixelSize(
                    R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
                0,
                resources.getDimensionPixelSize(
                    R.dimen.mm_marketing_promo_modal_content_padding_horizontal),
                resources.getDimensionPixelSize(
                    R.dimen.mm_marketing_promo_modal_single_button_mode_padding_bottom)
            )

            // Hide second button
            binding.rightButton.visibility = View.GONE

            // Show first button
            binding.leftButton.visibility = View.VISIBLE
            // When there is no gradient, both colors fall back to `backgroundColor`. For example,
            // with `backgroundColor` C and a null `cornerRadius`, `setupButton` gets C, C and 0
            // and takes its solid-color branch.
            setupButton(
                container = binding.leftButton,
                textView = binding.leftButtonText,
                gradientTopColor = firstButton.backgroundGradient?.topColor ?: firstButton.backgroundColor,
                gradientBottomColor = firstButton.backgroundGradient?.bottomColor ?: firstButton.backgroundColor,
                cornerRadiusDp = firstButton.cornerRadius ?: 0,
                textColor = firstButton.textColor,
                text = firstButton.text,
                onClick = {
                    analyticsWrapper.trackModalButtonClicked(
                        campaignId = modal.id,
                        campaignName = modal.campaignName,
                        actionUrl = firstButton.actionUrl?.url
                    )

                    // Close the modal if the button action was not handled
                    if (!maybeHandleButtonAction(firstButton)) {
                        close()
                    }
                }
            )
        } else {
            // In two-button mode the container has no padding, so the layout's spacing between the
            // buttons applies.
            binding.buttonsContainer.setPaddingRelative(
                0,
                0,
                0,
                0
            )

            // Show first button
            binding.leftButton.visibility = View.VISIBLE
            setupButton(
                container = binding.leftButton,
                textView = binding.leftButtonText,
                gradientTopColor = firstButton.backgroundGradient?.topColor ?: firstButton.backgroundColor,
                gradientBottomColor = firstButton.backgroundGradient?.bottomColor ?: firstButton.backgroundColor,
                cornerRadiusDp = firstButton.cornerRadius ?: 0,
                textColor = firstButton.textColor,
                text = firstButton.text,
                onClick = {
                    analyticsWrapper.trackModalButtonClicked(
                        campaignId = modal.id,
                        campaignName = modal.campaignName,
                        actionUrl = firstButton.actionUrl?.url
                    )

                    // Close the modal if the button action was not handled
                    if (!maybeHandleButtonAction(firstButton)) {
                        close()
                    }
                }
            )

            // Show second button
            binding.rightButton.visibility = View.VISIBLE
            // The second button reports through its own tracking call, so the two buttons can be
            // told apart in analytics.
            setupButton(
                container = binding.rightButton,
                textView = binding.rightButtonText,
                gradientTopColor = secondButton.backgroundGradient?.topColor ?: secondButton.backgroundColor,
                gradientBottomColor = secondButton.backgroundGradient?.bottomColor ?: secondButton.backgroundColor,
                cornerRadiusDp = secondButton.cornerRadius ?: 0,
                textColor = secondButton.textColor,
                text = secondButton.text,
                onClick = {
                    analyticsWrapper.trackModalButton2Clicked(
                        campaignId = modal.id,
                        campaignName = modal.campaignName,
                        actionUrl = secondButton.actionUrl?.url
                    )

                    // Close the modal if the button action was not handled
                    if (!maybeHandleButtonAction(secondButton)) {
                        close()
                    }
                }
            )
        }
    }

    /**
     * A plain color is used only when both colors are equal and the radius is 0. Any non-zero
     * radius needs a `GradientDrawable` even for one color, because a plain color background
     * cannot round its corners. A null color becomes 0, which is fully transparent.
     */
    private fun setupButton(container: View, textView: TextView,
                            gradientTopColor: String?, gradientBottomColor: String?, cornerRadiusDp: Int,
                            textColor: String?, text: String?, onClick: View.OnClickListener) {
        when {
            gradientTopColor == gradientBottomColor && cornerRadiusDp == 0 -> {
                // Apply solid color without corner radius
                container.setBackgroundColor(gradientTopColor?.toColor() ?: 0)
            }
            else -> {
                // Apply gradient with corner radius
                container.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(gradientTopColor?.toColor() ?: 0, gradientBottomColor?.toColor() ?: 0)
                ).apply {
                    // The radius is given in dp and converted to pixels for the drawable; for
                    // example, 8 becomes `dpToPx(8f)` on this device.
                    cornerRadius = MM_UiUtils.dpToPx(requireContext(), cornerRadiusDp.toFloat()).toFloat()
                }
            }
        }

        textView.setTextColor(textColor?.toColor() ?: Color.BLACK)
        textView.text = text

        // Replaces any earlier listener, so calling this twice on the same container keeps only
        // the latest action.
        container.setOnClickListener(onClick)
    }

    /**
     * Returns true only for the open-URL action with a non-blank URL; in that case it opens the
     * browser and dismisses the dialog. Any other action, a null button or a missing URL returns
     * false so the caller closes instead, which means a handled tap never dismisses twice.
     */
    private fun maybeHandleButtonAction(button: ModalButton?): Boolean {
        val selectedButton = button ?: return false

        val actionRawValue = selectedButton.action
        val urlString = selectedButton.actionUrl?.url

        // Nothing to handle when the action is `null` or blank
        if (actionRawValue.isNullOrBlank()) {
            return false
        }

        when (actionRawValue) {
            ModalButton.Companion.Action.OPEN_URL.value -> {
                if (!urlString.isNullOrBlank()) {
                    requireContext().openInBrowser(urlString)
                    close()
                    return true
                }
                return false
            }
        }

        return false
    }

    private fun close() {
        // Allowing state loss lets a tap that arrives after the activity saved its state dismiss
        // without throwing.
        dismissAllowingStateLoss()
    }
}
