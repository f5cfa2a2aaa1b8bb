/*
 * Renders an email-capture screen in one of several layouts chosen by MM_EmailCollectionUiType. It
 * checks the typed address as the user types and reports displays, skips, submissions and
 * do-not-show-again taps to analytics and to MM_EmailCollection listeners. The host calls
 * initialize, which runs setupView in a set order: first the layout changes for the UI type, then
 * config colors and fonts, then the prefilled email, and last the click and text listeners. Typing
 * goes through emailInputChanged, which updates isEmailInputValid and switches both submit buttons
 * together. Submitting checks the email again, writes Prefs flags, emits onEmailSubmitted and then
 * calls close, which emits onClosed.
 */
package io.torverel.email.collection.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat

import io.torverel.commons.android.MM_EmailHelper
import io.torverel.commons.android.MM_KeyboardHelper
import io.torverel.email.collection.MM_EmailCollection
import io.torverel.email.collection.R
import io.torverel.email.collection.analytics.AnalyticsWrapper
import io.torverel.email.collection.databinding.MmEmailCollectionViewBinding
import io.torverel.email.collection.model.MM_EmailCollectionConfig
import io.torverel.email.collection.model.MM_EmailCollectionUiType
import io.torverel.email.collection.util.Prefs
import io.torverel.email.collection.util.setMultiSpansBetweenTokens
import io.torverel.email.collection.util.toActivity

/**
 * The binding is inflated into this view at construction, so every child view exists before
 * initialize. Until initialize runs, config and uiType are null, and each config-driven step
 * returns early or falls to its else branch.
 */
internal class MM_EmailCollectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as the parent puts the layout's views directly under this FrameLayout.
     * The later casts of contentContainer's layoutParams to FrameLayout.LayoutParams depend on
     * that parenting.
     */
    private val binding: MmEmailCollectionViewBinding = MmEmailCollectionViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Both stay null until initialize; every when over uiType has an else branch for that case.
     */
    private var config: MM_EmailCollectionConfig? = null
    private var uiType: MM_EmailCollectionUiType? = null
    /**
     * Three states: null means no text has been checked yet, so the first emailInputChanged call
     * always counts as a change. applySubmitButtonStyle treats null the same as invalid.
     */
    private var isEmailInputValid: Boolean? = null
    /**
     * Set when a keyboard request arrives before the view is attached; onAttachedToWindow uses it
     * once and clears it.
     */
    private var showKeyboardWhenAttachedToWindow: Boolean = false

    /**
     * These defaults come from the library's color resources. applyConfigStyle replaces them when
     * the config has a style. The error state and the submit-button toggles read these fields
     * later, not the style itself.
     */
    private var emailBorderColor: Int = getColor(R.color.mm_email_collection_secondaryTextColor)
    private var emailBorderErrorColor: Int = getColor(R.color.mm_email_collection_errorColor)
    private var submitButtonEnabledColor: Int = getColor(R.color.mm_email_collection_submitButtonEnabledColor)
    private var submitButtonEnabledTextColor: Int = getColor(R.color.mm_email_collection_submitButtonEnabledTextColor)
    private var submitButtonDisabledColor: Int = getColor(R.color.mm_email_collection_submitButtonDisabledColor)
    private var submitButtonDisabledTextColor: Int = getColor(R.color.mm_email_collection_submitButtonEnabledTextColor)

    /**
     * Read from a boolean resource, so the value follows the resource qualifiers of the current
     * configuration; it is evaluated on first use.
     */
    private val isSmallScreen: Boolean by lazy {
        resources.getBoolean(R.bool.is_small_screen)
    }

    private val keyboardHelper: MM_KeyboardHelper by lazy {
        MM_KeyboardHelper()
    }

    /**
     * Resolved lazily, so the MM_EmailCollection singleton is only reached when the first
     * analytics call is made.
     */
    private val analyticsWrapper: AnalyticsWrapper by lazy {
        MM_EmailCollection.getInstance().analyticsWrapper
    }

    /**
     * Registers the keyboard listener only when the context resolves to an Activity. It then
     * carries out a keyboard request that applyConfigStyle deferred. The flag is cleared first, so
     * a later reattach does not show the keyboard again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        context.toActivity()?.let { activity ->
            keyboardHelper.addKeyboardVisibilityListener(activity) { isKeyboardVisible ->
                keyboardVisibilityChanged(isKeyboardVisible)
            }
        }
        if (showKeyboardWhenAttachedToWindow) {
            showKeyboardWhenAttachedToWindow = false
            showKeyboard()
        }
    }

    /**
     * Removes the listener before the superclass detach, mirroring onAttachedToWindow.
     * keyboardVisibilityChanged also checks isAttachedToWindow in case a callback still arrives.
     */
    override fun onDetachedFromWindow() {
        context.toActivity()?.let { activity ->
            keyboardHelper.removeKeyboardVisibilityListener(activity)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Must be called before the view is used: it stores both references because setupView and
     * every click handler read them. handleShowKeyboardWhenStarted lets the caller turn off the
     * config's automatic keyboard request.
     */
    fun initialize(uiType: MM_EmailCollectionUiType, config: MM_EmailCollectionConfig, handleShowKeyboardWhenStarted: Boolean) {
        // Set references.
        this.uiType = uiType
        this.config = config

        // Setup view.
        setupView(handleShowKeyboardWhenStarted)
    }

    /**
     * Called by the host once the view is shown. IN_APP and IN_APP_DIALOG share one event, and a
     * null uiType tracks nothing.
     */
    fun onViewDisplayed() {
        // Analytics tracking.
        when (this.uiType) {
            MM_EmailCollectionUiType.ONBOARDING -> analyticsWrapper.trackOnboardingDisplayed()
            MM_EmailCollectionUiType.IN_APP, MM_EmailCollectionUiType.IN_APP_DIALOG -> analyticsWrapper.trackInAppDisplayed()
            MM_EmailCollectionUiType.PRE_DISCOUNT -> analyticsWrapper.trackPreDiscountDisplayed()
            else -> {
                // Do nothing.
            }
        }
    }

    /**
     * Unlike the private showKeyboard, this acts at once, with no delay and no attachment check.
     * It uses the given window's insets controller to show the IME.
     */
    fun showKeyboard(window: Window) {
        // Focus the email input and show the IME through the window insets controller.
        binding.emailEditText.requestFocus()
        WindowCompat.getInsetsController(window, binding.emailEditText).show(WindowInsetsCompat.Type.ime())
    }

    /**
     * The order matters. applyUiStyle sets headerArch visibility before applyConfigStyle reads it
     * to choose the close icon tint. Colors are stored before applyConfigContent may run
     * emailInputChanged. The TextWatcher is added last, so setting a prefilled email does not fire
     * it, which is why applyConfigContent calls emailInputChanged itself.
     */
    private fun setupView(handleShowKeyboardWhenStarted: Boolean) {
        // Email error auto-sizing.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.emailError,
            resources.getDimensionPixelSize(R.dimen.mm_email_collection_text_size_email_format_error_min),
            resources.getDimensionPixelSize(R.dimen.mm_email_collection_text_size_email_format_error),
            resources.getDimensionPixelSize(R.dimen.mm_email_collection_text_size_email_format_error_step_granularity),
            TypedValue.COMPLEX_UNIT_PX
        )

        // Opt-in checkbox.
        setupOptInCheckbox()

        // UI type style.
        applyUiStyle()

        // EmailCollectionConfig style.
        applyConfigStyle(handleShowKeyboardWhenStarted)

        // EmailCollectionConfig content.
        applyConfigContent()

        // UI observers.
        observeUi()
    }

    /**
     * Builds the opt-in label from a format string: the first argument is the privacy policy label
     * and the second is the terms label, each wrapped between a pair of identical tokens. The
     * tokens and the span arrays are passed in the same index order, so the privacy token is
     * paired with the privacy span and the terms token with the terms span.
     */
    private fun setupOptInCheckbox() {
        // Setup privacy policy and terms of service links.
        val termsOfServiceLinkToken = "[token-terms-link]"
        val privacyPolicyLinkToken = "[token-privacy-link]"
        val emailCollectionOptInTextWithTokens = resources.getString(
            R.string.mm_email_collection_opt_in_targeting,
            "$privacyPolicyLinkToken${resources.getString(R.string.mm_email_collection_privacy_policy)}$privacyPolicyLinkToken",
            "$termsOfServiceLinkToken${resources.getString(R.string.mm_email_collection_terms_of_service)}$termsOfServiceLinkToken",
        )
        // cancelPendingInputEvents drops the checkbox's own pending click, so tapping a link opens
        // the URL without also toggling the opt-in.
        val privacyPolicyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                view.cancelPendingInputEvents()
                privacyPolicyLinkClicked()
            }
        }
        val termsOfServiceClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                view.cancelPendingInputEvents()
                termsOfServiceLinkClicked()
            }
        }

        binding.optInCheckbox.apply {
            // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
            // links would not respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            // BufferType.SPANNABLE stores the text as spannable, so the link spans stay attached.
            setText(
                emailCollectionOptInTextWithTokens.setMultiSpansBetweenTokens(
                    tokens = arrayOf(privacyPolicyLinkToken, termsOfServiceLinkToken),
                    styles = arrayOf(
                        arrayOf<CharacterStyle>(privacyPolicyClickableSpan),
                        arrayOf<CharacterStyle>(termsOfServiceClickableSpan),
                    )
                ),
                android.widget.TextView.BufferType.SPANNABLE
            )
        }
    }

    /**
     * Skip and close share one handler, and so do both submit buttons, so whichever button a UI
     * type shows behaves the same.
     */
    private fun observeUi() {
        // Main buttons click.
        binding.skipButton.setOnClickListener { skipOrCloseClicked() }
        binding.closeButton.setOnClickListener { skipOrCloseClicked() }

        // Email changes and submit button click.
        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing.
            }

            // Every edit triggers validation; emailInputChanged does no further work unless the
            // validity flips.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                emailInputChanged(s)
            }

            override fun afterTextChanged(s: Editable?) {
                // do nothing.
            }
        })
        binding.submitButton.setOnClickListener { submitButtonClicked() }
        binding.submitButton2.setOnClickListener { submitButtonClicked() }

        // Do not show again click.
        binding.doNotShowAgainButton.setOnClickListener { doNotShowAgainButtonClicked() }
    }

    /**
     * Returns true for IN_APP, PRE_DISCOUNT and a null uiType, and false for ONBOARDING and
     * IN_APP_DIALOG. Both applyUiStyle and keyboardVisibilityChanged gate the button on this, so
     * the keyboard listener never shows it for the excluded types.
     */
    private fun isDoNotShowButtonEnabled(): Boolean {
        return MM_EmailCollectionUiType.ONBOARDING != uiType
                && MM_EmailCollectionUiType.IN_APP_DIALOG != uiType
    }

    /**
     * Only PRE_DISCOUNT and IN_APP_DIALOG change the layout here. ONBOARDING, IN_APP and null keep
     * the inflated layout, apart from the do-not-show-again visibility and underline.
     */
    private fun applyUiStyle() {
        // Configure "Do not show again" button.
        binding.doNotShowAgainButton.apply {
            isVisible = isDoNotShowButtonEnabled()
            // Adds the underline to the existing paint flags instead of replacing them.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        if (MM_EmailCollectionUiType.PRE_DISCOUNT == uiType) {
            // Set content container bottom sheet style.
            binding.contentContainer.apply {
                (layoutParams as LayoutParams).apply {
                    // Turns the container into a bottom sheet: it wraps its content and sits at
                    // the bottom of this FrameLayout.
                    height = LayoutParams.WRAP_CONTENT
                    gravity = Gravity.BOTTOM
                }.also {
                    layoutParams = it
                }
                // clipToOutline makes the container's content clip to the outline below, not only
                // its shadow.
                clipToOutline = true
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View?, outline: Outline?) {
                        if (view == null || outline == null) return
                        val cornerRadius = resources.getDimensionPixelSize(R.dimen.mm_email_collection_corners_radius)
                        // The rectangle extends cornerRadius below the view, so only the top
                        // corners appear rounded and the bottom edge is cut flat. For a 400 px
                        // tall view with a 24 px radius, the rect spans 0 to 424, which puts the
                        // lower curves outside the view's bounds.
                        outline.setRoundRect(0, 0, view.width, view.height + cornerRadius, cornerRadius.toFloat())
                    }
                }
                // Keeps the existing start, top and end padding and replaces only the bottom
                // padding.
                setPaddingRelative(
                    paddingStart,
                    paddingTop,
                    paddingEnd,
                    resources.getDimensionPixelSize(R.dimen.mm_email_collection_discount_style_content_container_padding_bottom)
                )
            }

            // Hide header arch view for small screens.
            if (isSmallScreen) {
                // On small screens the arch, the image and the spacer after it are hidden, and the
                // title gets its own top margin instead of sitting below them.
                binding.headerArch.isVisible = false
                binding.mainImage.isVisible = false
                binding.spacerMainImageTitle.isVisible = false
                binding.title.apply {
                    (layoutParams as MarginLayoutParams).apply {
                        topMargin = resources.getDimensionPixelSize(R.dimen.mm_email_collection_discount_style_title_margin_top)
                    }.also { layoutParams = it }
                }
            } else {
                // Shown explicitly here; applyConfigStyle later tints the close icon white
                // whenever the arch is visible.
                binding.headerArch.isVisible = true
            }

            // Configure main buttons.
            binding.skipButton.isVisible = false
            binding.closeButton.isVisible = true

            // Hide header features.
            binding.featuresContainer.isVisible = false
            binding.spacerTitleFeatures.isVisible = false

            // Set main image height and margin top.
            binding.mainImage.apply {
                (layoutParams as MarginLayoutParams).apply {
                    height = resources.getDimensionPixelSize(R.dimen.mm_email_collection_discount_style_main_image_height)
                    topMargin = resources.getDimensionPixelSize(R.dimen.mm_email_collection_discount_style_main_image_margin_top)
                }.also { layoutParams = it }
            }

            // Set title.
            binding.title.setText(R.string.mm_email_collection_reveal_discount)

            // Set spacers height.
            val sectionsSpacer = resources.getDimensionPixelSize(R.dimen.mm_email_collection_discount_style_sections_spacer_small)
            // The same small spacer height goes above the title and above the email container.
            // spacerTitleFeatures keeps its height because the features it separates are hidden.
            binding.spacerMainImageTitle.apply {
                // Assigning layoutParams back after changing them requests a new layout, which
                // changing the field alone does not do.
                layoutParams = layoutParams.apply { height = sectionsSpacer }
            }
            binding.spacerFeaturesEmailContainer.apply {
                layoutParams = layoutParams.apply { height = sectionsSpacer }
            }

            // Set opt-in margin top.
            binding.optInCheckbox.apply {
                (layoutParams as MarginLayoutParams).apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.mm_email_collection_discount_style_opt_in_checkbox_margin_top)
                }.also { layoutParams = it }
            }

            // Set do not show again button margin top.
            binding.doNotShowAgainButton.apply {
                (layoutParams as MarginLayoutParams).apply {
                    topMargin = resources.getDimensionPixelSize(R.dimen.mm_email_collection_discount_style_do_not_show_again_button_margin_top)
                }.also { layoutParams = it }

                // Set text.
                setText(R.string.mm_email_collection_do_not_show_offer_again)
            }
        } else if (MM_EmailCollectionUiType.IN_APP_DIALOG == uiType) {
            // Dialog dimensions.
            val dialogMarginHorizontal = resources.getDimensionPixelSize(R.dimen.mm_email_collection_dialog_margin_horizontal)
            // Used both as the extra spacer above the title and as the horizontal margins of the
            // email field and the opt-in checkbox, so the dialog content lines up.
            val dialogMorePaddingHorizontal = resources.getDimensionPixelSize(R.dimen.mm_email_collection_dialog_padding_horizontal)
            // Set content container dialog style.
            binding.contentContainer.apply {
                (layoutParams as LayoutParams).apply {
                    height = LayoutParams.WRAP_CONTENT
                    // Centers the wrapped container with horizontal margins, so it sits as a
                    // dialog over the rest of this view.
                    gravity = Gravity.CENTER
                    marginStart = dialogMarginHorizontal
                    marginEnd = dialogMarginHorizontal
                }.also {
                    layoutParams = it
                }
                clipToOutline = true
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View?, outline: Outline?) {
                        if (view == null || outline == null) return
                        val cornerRadius = resources.getDimensionPixelSize(R.dimen.mm_email_collection_dialog_background_corner_radius)
                        // Unlike the bottom sheet, the whole view rectangle is used, so all four
                        // corners are rounded.
                        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
                    }
                }
                setPaddingRelative(
                    paddingStart,
                    paddingTop,
                    paddingEnd,
                    resources.getDimensionPixelSize(R.dimen.mm_email_collection_dialog_margin_vertical)
                )
            }

            // Configure main buttons.
            binding.skipButton.isVisible = false
            binding.closeButton.isVisible = true
            // Configure main image.
            binding.mainImage.isVisible = false
            // Show title subtitle.
            binding.subtitle.isVisible = true
            // Configure buttons.
            binding.submitButton.isVisible = false
            // The dialog uses submitButton2 instead. Both buttons are still styled and switched
            // together, so the hidden one stays in the same state.
            binding.submitButton2.isVisible = true
            // Hide header features.
            binding.featuresContainer.isVisible = false
            // Configure email and do not show buttons.
            binding.spacerEmailContainerOptIn.isVisible = true
            binding.doNotShowAgainButton.isVisible = false
            // Set padding for spacer main image and title.
            binding.spacerMainImageTitle.apply {
                layoutParams = layoutParams.apply { height = dialogMorePaddingHorizontal }
            }

            // Set title.
            binding.title.setText(R.string.mm_email_collection_review_your_email)

            // Set spacers height.
            val sectionsSpacer = resources.getDimensionPixelSize(R.dimen.mm_email_collection_dialog_sections_spacer_small)
            // In the dialog, the spacers around the hidden features get the small dialog height.
            binding.spacerTitleFeatures.apply {
                layoutParams = layoutParams.apply { height = sectionsSpacer }
            }
            binding.spacerFeaturesEmailContainer.apply {
                layoutParams = layoutParams.apply { height = sectionsSpacer }
            }

            binding.emailEditText.apply {
                (layoutParams as MarginLayoutParams).apply {
                    marginStart = dialogMorePaddingHorizontal
                    marginEnd = dialogMorePaddingHorizontal
                }.also { layoutParams = it }
            }
            binding.optInCheckbox.apply {
                // The checkbox takes its start margin from its own dimension, while its end margin
                // matches the email field's.
                val startPadding = resources.getDimensionPixelSize(R.dimen.mm_email_collection_dialog_opt_int_padding_start)
                (layoutParams as MarginLayoutParams).apply {
                    marginStart = startPadding
                    marginEnd = dialogMorePaddingHorizontal
                }.also { layoutParams = it }
            }
        }
    }

    /**
     * Returns before touching any view when config or its style is null, leaving the inflated look
     * and the default color fields in place. Otherwise it copies the style's colors into the
     * fields and then styles each view. Fonts are applied only when the style provides a typeface.
     * The close icon is tinted white whenever the header arch is visible, which depends on
     * applyUiStyle having run first.
     */
    private fun applyConfigStyle(handleShowKeyboardWhenStarted: Boolean) {
        // Ensure config is not null.
        val currentConfig = config ?: return

        // Extract style.
        val style: MM_EmailCollectionConfig.EmailCollectionStyle = currentConfig.style ?: return
        // Store colors.
        emailBorderColor = style.secondaryTextColor
        emailBorderErrorColor = style.errorColor
        submitButtonEnabledColor = style.submitButtonEnabledColor
        submitButtonEnabledTextColor = style.submitButtonEnabledTextColor
        submitButtonDisabledColor = style.submitButtonDisabledColor
        submitButtonDisabledTextColor = style.submitButtonDisabledTextColor

        // Set content container background.
        binding.contentContainer.setBackgroundColor(style.backgroundColor)

        // Set header arch background.
        if (style.preDiscountTopArchBackgroundRes != null) {
            // Clear image tint.
            binding.headerArch.imageTintList = null
            // Set background via image resource.
            binding.headerArch.setImageResource(style.preDiscountTopArchBackgroundRes)
        } else {
            // Tint image with color.
            tintImage(binding.headerArch, style.preDiscountTopArchColor)
        }

        // Apply style on skip button.
        binding.skipButton.apply {
            setCustomFont(this, style.fontRegular)
            setTextColor(style.secondaryTextColor)
        }
        // Only START or END is taken from the style, combined with TOP so the skip button stays in
        // a top corner; any other value keeps the layout's gravity.
        if (style.skipButtonGravity == Gravity.START || style.skipButtonGravity == Gravity.END) {
            (binding.skipButton.layoutParams as LayoutParams).apply {
                gravity = Gravity.TOP or style.skipButtonGravity
            }
        }

        // Tint the close icon.
        tintImage(binding.closeButton, if (binding.headerArch.isVisible) Color.WHITE else style.primaryTextColor)

        // Apply main image.
        binding.mainImage.setImageResource(style.mainImageDrawableRes)

        // Apply style on title.
        binding.title.apply {
            setCustomFont(this, style.fontBold)
            setTextColor(style.primaryTextColor)
        }

        // Apply style on feature 1.
        tintBackground(binding.feature1Icon, style.featureCheckmarkColor)
        binding.feature1Title.apply {
            setCustomFont(this, style.fontRegular)
            setTextColor(style.primaryTextColor)
        }

        // Apply style on feature 2.
        tintBackground(binding.feature2Icon, style.featureCheckmarkColor)
        binding.feature2Title.apply {
            setCustomFont(this, style.fontRegular)
            setTextColor(style.primaryTextColor)
        }

        // Apply style on email collection container.
        binding.emailEditText.apply {
            setCustomFont(this, style.fontRegular)
            // The email field's border is drawn by tinting its background, so
            // updateEmailErrorState can later switch it to the error color with the same call.
            tintBackground(this, emailBorderColor)
            setTextColor(style.primaryTextColor)
            setHintTextColor(style.secondaryTextColor)
        }
        binding.submitButton.apply {
            // Uses the current validity, so the styled buttons match the present input state.
            applySubmitButtonStyle(this, style)
        }
        binding.submitButton2.apply {
            applySubmitButtonStyle(this, style)
        }
        binding.emailError.apply {
            setCustomFont(this, style.fontRegular)
            setTextColor(style.errorColor)
        }

        // Apply style on opt-in checkbox.
        binding.optInCheckbox.apply {
            setCustomFont(this, style.fontRegular)
            setTextColor(style.secondaryTextColor)
            setLinkTextColor(style.secondaryTextColor)
            // The checkbox box uses one color for every state.
            buttonTintList = ColorStateList.valueOf(style.checkBoxColor)
        }

        // Apply style on "Do not show again" button.
        binding.doNotShowAgainButton.apply {
            setCustomFont(this, style.fontRegular)
            setTextColor(style.secondaryTextColor)
        }

        // Manage initial show keyboard focus requests.
        if (style.showKeyboardWhenStarted && handleShowKeyboardWhenStarted) {
            // Clearing the flag on the config's style makes the request one-shot: a later
            // initialize with the same config object will not open the keyboard again.
            style.showKeyboardWhenStarted = false
            // Before attachment the request is deferred to onAttachedToWindow, because
            // showKeyboard's posted task gives up on a detached view.
            if (isAttachedToWindow) {
                showKeyboard()
            } else {
                showKeyboardWhenAttachedToWindow = true
            }
        }
    }

    /**
     * Reads isEmailInputValid, so null counts as disabled. The text color comes from the stored
     * fields, and the background comes from setSubmitButtonActive through
     * updateSubmitButtonBackground.
     */
    private fun applySubmitButtonStyle(
        textView: AppCompatTextView,
        style: MM_EmailCollectionConfig.EmailCollectionStyle
    ) {
        textView.apply {
            setCustomFont(this, style.fontRegular)
            val enabled = isEmailInputValid == true
            setTextColor(if (enabled) submitButtonEnabledTextColor else submitButtonDisabledTextColor)
            updateSubmitButtonBackground(enabled)
        }
    }

    /**
     * Fills the field only when the user has typed nothing and the config supplies a non-blank
     * email, so it never overwrites existing text.
     */
    private fun applyConfigContent() {
        // Ensure config is not null.
        val currentConfig = config ?: return
        // Extract content.
        val content = currentConfig.content ?: return
        // Extract prefilled email.
        val prefilledEmail = content.prefilledEmail
        val isEmailBlank = prefilledEmail.isNullOrBlank()
        // Check if current email is not blank and don't update if so.
        val currentEmail = binding.emailEditText.text
        if (currentEmail.isNotBlank()) return
        // Display.
        binding.emailEditText.apply {
            if (isEmailBlank) return@apply
            setText(prefilledEmail)
            // Puts the cursor after the inserted text. The direct emailInputChanged call is needed
            // because the TextWatcher is not registered yet; with a valid prefilled address the
            // submit button starts active.
            setSelection(this.text.length)
            emailInputChanged(this.text)
        }
    }

    /**
     * Reacts only when validity flips. Starting from null, typing "a" gives false, which differs,
     * so the buttons go inactive. Typing "b" next is still false and returns at once. Completing a
     * valid address flips to true, activates the buttons and clears any error. An invalid result
     * never shows the error; only a failed submit does that.
     */
    private fun emailInputChanged(email: CharSequence?) {
        val isValid = MM_EmailHelper.isValidEmail(email)
        // Return if not state change triggers.
        if (isValid == isEmailInputValid) return
        isEmailInputValid = isValid
        if (isValid) {
            updateSubmitButtonBackground(true)
            updateEmailErrorState(false)
        } else {
            updateSubmitButtonBackground(false)
        }
    }

    /**
     * Both submit buttons are always updated together, whichever one the UI type shows.
     */
    private fun updateSubmitButtonBackground(isValid: Boolean) {
        binding.submitButton.setSubmitButtonActive(isValid)
        binding.submitButton2.setSubmitButtonActive(isValid)
    }

    /**
     * A background drawable from the style takes precedence over a color, and the tint is cleared
     * so it does not recolor that drawable. When the style has no drawable for the current state,
     * the stored enabled or disabled color is applied as a tint instead.
     */
    private fun AppCompatTextView.setSubmitButtonActive(isValid: Boolean) {
        var isStyleSet = false
        if (isValid) {
            config?.style?.submitButtonEnabledBackgroundRes?.let { res ->
                isStyleSet = true
                // Clear tint.
                backgroundTintList = null
                // Set background resource.
                setBackgroundResource(res)
            }
            if (!isStyleSet) {
                tintBackground(this, submitButtonEnabledColor)
            }
        } else {
            config?.style?.submitButtonDisabledBackgroundRes?.let { res ->
                isStyleSet = true
                // Clear tint.
                backgroundTintList = null
                // Set background resource.
                setBackgroundResource(res)
            }
            if (!isStyleSet) {
                tintBackground(this, submitButtonDisabledColor)
            }
        }
    }

    /**
     * The field's border tint and the error label change together; the error is cleared only when
     * the email becomes valid or a submit fails again.
     */
    private fun updateEmailErrorState(hasError: Boolean) {
        tintBackground(binding.emailEditText, if (hasError) emailBorderErrorColor else emailBorderColor)
        binding.emailError.isVisible = hasError
    }

    /**
     * Skip and close share one analytics event per UI type, and every path ends in close, which
     * emits onClosed.
     */
    private fun skipOrCloseClicked() {
        // Analytics tracking.
        when (this.uiType) {
            MM_EmailCollectionUiType.ONBOARDING -> analyticsWrapper.trackOnboardingSkipped()
            MM_EmailCollectionUiType.IN_APP, MM_EmailCollectionUiType.IN_APP_DIALOG -> analyticsWrapper.trackInAppSkipped()
            MM_EmailCollectionUiType.PRE_DISCOUNT -> analyticsWrapper.trackPreDiscountSkipped()
            else -> {
                // Do nothing.
            }
        }

        // Close logic.
        close()
    }

    /**
     * Checks the current text again instead of relying on isEmailInputValid. For an invalid
     * address it shows the error and stops; only ONBOARDING records the failed attempt. For a
     * valid one it stores the submitted flag, tracks the event, emits onEmailSubmitted, shows a
     * toast if enabled and then closes.
     */
    private fun submitButtonClicked() {
        // Store email and whether opt-in is checked.
        val email = binding.emailEditText.text?.toString()
        val isOptInChecked = binding.optInCheckbox.isChecked

        // Verify email validity.
        if (!MM_EmailHelper.isValidEmail(email)) {
            updateEmailErrorState(true)

            // Analytics Tracking.
            if (MM_EmailCollectionUiType.ONBOARDING == uiType) {
                analyticsWrapper.trackOnboardingTriedToSubmitInvalidEmail()
            }

            return
        }

        // Set local flag.
        Prefs.setEmailSubmitted(context.applicationContext, true)

        // Misc steps required based on whether discount is shown after submit or not.
        val config = this.config
        // Listeners receive whether the submission came from the PRE_DISCOUNT layout.
        val isPreDiscountOfferStyle = MM_EmailCollectionUiType.PRE_DISCOUNT == uiType

        // Analytics Tracking.
        when (uiType) {
            MM_EmailCollectionUiType.ONBOARDING -> analyticsWrapper.trackOnboardingSubmitted(isOptInChecked)
            MM_EmailCollectionUiType.IN_APP, MM_EmailCollectionUiType.IN_APP_DIALOG -> analyticsWrapper.trackInAppSubmitted(isOptInChecked)
            // inDiscountTier counts as false when config or content is null.
            MM_EmailCollectionUiType.PRE_DISCOUNT -> analyticsWrapper.trackPreDiscountSubmitted(config?.content?.inDiscountTier == true, isOptInChecked)
            else -> {
                // Do nothing.
            }
        }

        // Trigger event emission.
        MM_EmailCollection.getInstance().emitEvent {
            // The email text and the opt-in state read at tap time are passed on, along with the
            // PRE_DISCOUNT flag.
            onEmailSubmitted(email.toString(), isOptInChecked, isPreDiscountOfferStyle)
        }

        // Show submit confirmation toast if enabled.
        if (config?.style?.showSubmitConfirmationToast == true) {
            Toast.makeText(context, R.string.mm_email_collection_email_submission_success, Toast.LENGTH_SHORT).show()
        }

        // Close logic.
        close()
    }

    /**
     * The flag is stored per UI type, so hiding one type does not hide the others. ONBOARDING
     * records no analytics here, and the button is not shown for it or for IN_APP_DIALOG.
     */
    private fun doNotShowAgainButtonClicked() {
        // Set local flag.
        uiType?.let {
            Prefs.setDoNotShowAgain(context, it, true)
        }

        // Analytics Tracking.
        when (this.uiType) {
            MM_EmailCollectionUiType.IN_APP, MM_EmailCollectionUiType.IN_APP_DIALOG -> analyticsWrapper.trackInAppDoNotShowAgainClicked()
            MM_EmailCollectionUiType.PRE_DISCOUNT -> analyticsWrapper.trackPreDiscountDoNotShowAgainClicked()
            else -> {
                // Do nothing.
            }
        }

        // Close logic.
        close()
    }

    /**
     * Nothing happens when the config has no terms URL.
     */
    private fun termsOfServiceLinkClicked() {
        config?.content?.termsOfServiceUrl?.let { openInBrowser(it) }
    }

    /**
     * The privacyPolicy field is used as the URL; a null value makes the tap do nothing.
     */
    private fun privacyPolicyLinkClicked() {
        config?.content?.privacyPolicy?.let { openInBrowser(it) }
    }

    /**
     * Does not remove the view itself; it only hides the keyboard and emits onClosed.
     */
    private fun close() {
        // Hide keyboard and notify close.
        keyboardHelper.hideKeyboard(this)
        MM_EmailCollection.getInstance().emitEvent {
            onClosed()
        }
    }

    /**
     * Posts to the main looper with a 200 ms delay. The attachment check inside covers the view
     * being detached during that delay.
     */
    private fun showKeyboard() {
        // Delay a bit before focusing the email input and showing the keyboard.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isAttachedToWindow) return@postDelayed
            binding.emailEditText.apply {
                requestFocus()
                keyboardHelper.showKeyboard(this)
            }
        }, 200)
    }

    /**
     * Runs from the keyboard helper's callback. For layouts other than PRE_DISCOUNT and
     * IN_APP_DIALOG, it shrinks the main image and spacers while the keyboard is up. Where the
     * do-not-show-again button is enabled, it hides that button while the keyboard is open.
     */
    private fun keyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        if (!isAttachedToWindow) return
        // Adjust main image size based on keyboard visibility and update spacers.
        if (MM_EmailCollectionUiType.PRE_DISCOUNT != uiType && MM_EmailCollectionUiType.IN_APP_DIALOG != uiType) {
            binding.mainImage.apply {
                layoutParams.apply {
                    height = when {
                        // The small-screen case is checked first, so a small screen with the
                        // keyboard up collapses the image to 0 instead of using the
                        // keyboard-visible height. Without the keyboard, both screen sizes get the
                        // normal height.
                        isSmallScreen && isKeyboardVisible -> 0
                        isKeyboardVisible -> resources.getDimensionPixelSize(R.dimen.mm_email_collection_main_image_height_keyboard_visible)
                        else -> resources.getDimensionPixelSize(R.dimen.mm_email_collection_main_image_height)
                    }
                }.also {
                    layoutParams = it
                }
            }

            // Set spacers height.
            val sectionsSpacer = resources.getDimensionPixelSize(
                if (isKeyboardVisible) R.dimen.mm_email_collection_sections_spacer_keyboard_visible
                else R.dimen.mm_email_collection_sections_spacer
            )
            binding.spacerMainImageTitle.apply {
                layoutParams = layoutParams.apply { height = sectionsSpacer }
            }
            binding.spacerTitleFeatures.apply {
                layoutParams = layoutParams.apply { height = sectionsSpacer }
            }
            binding.spacerFeaturesEmailContainer.apply {
                layoutParams = layoutParams.apply { height = sectionsSpacer }
            }
        }
        // Adjust "Do not show again" button visibility based on keyboard visibility.
        if (isDoNotShowButtonEnabled()) {
            binding.doNotShowAgainButton.isVisible = !isKeyboardVisible
        }
    }

    /**
     * Resolves a color resource against this view's context; used to fill the default color fields
     * at construction.
     */
    private fun getColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * Null views are skipped; the new tint replaces any earlier background tint.
     */
    private fun tintBackground(view: View?, @ColorInt color: Int) {
        view?.backgroundTintList = ColorStateList.valueOf(color)
    }

    private fun tintImage(imageView: ImageView?, @ColorInt color: Int) {
        imageView?.imageTintList = ColorStateList.valueOf(color)
    }

    /**
     * A null typeface leaves the layout's font unchanged.
     */
    private fun setCustomFont(textView: TextView?, typeface: Typeface?) {
        if (textView == null || typeface == null) return
        textView.typeface = typeface
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
     * context. If no app can handle the URI, the ActivityNotFoundException is swallowed and the
     * tap does nothing.
     */
    private fun openInBrowser(url: String) {
        val uri = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            uri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(uri)
        } catch (e: ActivityNotFoundException) {
            // Do nothing.
        }
    }

}
