/*
 * Shows one promo as a rounded card in either a small or a medium layout. Callers must call
 * inflate first, because the title, subtitle, image, icon and CTA accessors read whichever binding
 * matches the current type and are null until that binding exists. bind fills those views, using
 * the promo's own colors and falling back to the global config when a promo color is null. It also
 * stores the layout type, placement and scroll depth that executeAction later sends to the
 * expanded screen or to analytics. Taps on the card and on the CTA button both go through
 * executeAction.
 */
package com.torverel.trumpet.ui.cell

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torverel.mm_trumpet.R
import com.torverel.mm_trumpet.databinding.TrumpetMessageMediumCellViewBinding
import com.torverel.mm_trumpet.databinding.TrumpetMessageSmallCellViewBinding
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.model.ActionType
import com.torverel.trumpet.model.CTAAction
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.ui.LayoutType
import com.torverel.trumpet.ui.cta.CtaUtils
import com.torverel.trumpet.ui.expanded.TrumpetExpandedScreen
import com.torverel.trumpet.util.toActivity

import io.torverel.commons.android.MM_UiUtils

class MessageSmallCellView : CardView {

    /**
     * Selects which binding the accessors read; until inflate changes it, they read
     * smallCellBinding, which stays null.
     */
    private var type: Type = Type.SMALL
    private var parentLayoutType: LayoutType = LayoutType.CAROUSEL
    private var placement: String = ""
    private var scrollDepth: Int? = null

    private var smallCellBinding: TrumpetMessageSmallCellViewBinding? = null
    private var mediumCellBinding: TrumpetMessageMediumCellViewBinding? = null
    val title: TextView? get() = when(type) {
        Type.SMALL -> smallCellBinding?.title
        Type.MEDIUM -> mediumCellBinding?.title
    }
    val subtitle: TextView? get() = when(type) {
        Type.SMALL -> smallCellBinding?.subtitle
        Type.MEDIUM -> mediumCellBinding?.subtitle
    }
    val backgroundImage: ImageView? get() = when(type) {
        Type.SMALL -> smallCellBinding?.background
        Type.MEDIUM -> mediumCellBinding?.background
    }
    val icon: ImageView? get() = when(type) {
        Type.SMALL -> smallCellBinding?.icon
        Type.MEDIUM -> mediumCellBinding?.icon
    }
    val cta: TextView? get() = when(type) {
        Type.SMALL -> smallCellBinding?.cta
        Type.MEDIUM -> mediumCellBinding?.cta
    }

    enum class Type {
        SMALL, MEDIUM
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    /**
     * Inflates the layout for the chosen type as a child of this card and sets the corner radius;
     * every accessor depends on the binding set here.
     */
    fun inflate(type: Type) {
        this.type = type
        when (type) {
            Type.SMALL -> smallCellBinding = TrumpetMessageSmallCellViewBinding.inflate(LayoutInflater.from(context), this)
            Type.MEDIUM -> mediumCellBinding = TrumpetMessageMediumCellViewBinding.inflate(LayoutInflater.from(context), this)
        }
        radius = resources.getDimension(R.dimen.trumpet_cell_radius)
    }

    fun bind(
        promo: Promo,
        layoutType: LayoutType,
        placement: String = "",
        scrollDepth: Int? = null,
        clickListener: PromoClickListener? = null
    ) {
        // Kept in fields because executeAction runs later on click and needs the same layout,
        // placement and scroll depth.
        this.parentLayoutType = layoutType
        this.placement = placement
        this.scrollDepth = scrollDepth

        val trumpet = MM_Trumpet.getInstance(context)
        val globalConfig = trumpet.globalConfig

        // Message
        val titleColor = promo.title.textColor ?: globalConfig.title.textColor
        // A null title color on the promo falls back to the global title color; the subtitle and
        // CTA colors below follow the same rule.
        title?.text = promo.title.text
        title?.setTextColor(titleColor.colorInt)

        val subtitleColor = promo.subtitle?.textColor ?: globalConfig.subtitle.textColor
        subtitle?.text = promo.subtitle?.text
        subtitle?.setTextColor(subtitleColor.colorInt)

        // A non-empty subtitle limits the title to one line; a null or empty subtitle is hidden
        // and the title may wrap to two lines.
        if (!promo.subtitle?.text.isNullOrEmpty()) {
            title?.maxLines = 1
            subtitle?.visibility = View.VISIBLE
        } else {
            title?.maxLines = 2
            subtitle?.visibility = View.GONE
        }

        // Background
        Glide.with(this)
            .load(promo.backgroundImage)
            .into(backgroundImage ?: return)

        // Icon
        if (promo.icon != null && promo.templateId != Template.TEMPLATE_2) {
            // The icon's corners are rounded by 6dp converted to pixels. If the background or icon
            // view is null, bind returns at that point, so the CTA and click listeners are never
            // set.
            val borderRadiusPx = MM_UiUtils.dpToPx(context, 6f)
            Glide.with(this)
                .load(promo.icon)
                .transform(RoundedCorners(borderRadiusPx))
                .into(icon ?: return)
            icon?.visibility = View.VISIBLE
        } else {
            icon?.visibility = View.GONE
            // Adjust title/subtitle margins if icon is not displayed
            title?.apply {
                // With no icon, the title and subtitle get an 8dp start margin; the cast throws if
                // their layout params are not margin params.
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = MM_UiUtils.dpToPx(context, 8f)
                layoutParams = params
            }
            subtitle?.apply {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = MM_UiUtils.dpToPx(context, 8f)
                layoutParams = params
            }
        }

        // CTA
        val ctaColor = promo.ctaButton?.textColor ?: globalConfig.ctaButton.textColor
        val ctaBgColor = promo.ctaButton?.backgroundColor ?: globalConfig.ctaButton.backgroundColor
        // The CTA label comes from CtaUtils for the thumbnail form; its colors fall back to the
        // global CTA button config.
        cta?.text = CtaUtils.getCtaLabelThumbnail(context, promo)
        cta?.setTextColor(ctaColor.colorInt)
        cta?.backgroundTintList = ColorStateList.valueOf(ctaBgColor.colorInt)
        // The CTA button runs the button's own action, while the card body below runs the promo's
        // action; both pass the same listener.
        cta?.setOnClickListener {
            executeAction(promo, promo.ctaButton?.androidAction, clickListener)
        }

        // Click
        setOnClickListener {
            executeAction(promo, promo.androidAction, clickListener)
        }
    }

    fun executeAction(promo: Promo, action: CTAAction?, clickListener: PromoClickListener?) {
        // A null action or OPEN_EXPANDED opens the expanded screen, which needs this view's
        // context to resolve to a FragmentActivity; any other action logs two analytics events and
        // is then handed to CtaUtils.
        if (action == null || action.type == ActionType.OPEN_EXPANDED) {
            context.toActivity().let { activity ->
                TrumpetExpandedScreen.show(
                    activity as FragmentActivity,
                    promo,
                    parentLayoutType,
                    placement
                )
            }
        } else {
            MM_Trumpet.getInstance(context).analyticsWrapper.trackThumbnailCTA(promo, parentLayoutType, placement)
            MM_Trumpet.getInstance(context).analyticsWrapper.trackCTAAll(promo, parentLayoutType, placement, scrollDepth = scrollDepth)
            CtaUtils.handleAction(context, action)
        }
        // Reached after either branch, so the listener hears about every click.
        clickListener?.onPromoClicked(promo)
    }

    /**
     * Lets the host react to a promo tap after the action has been handled.
     */
    interface PromoClickListener {
        fun onPromoClicked(promo: Promo)
    }
}
