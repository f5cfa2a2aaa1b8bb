/*
 * Provides a clickable icon that opens the news feed for its placement and shows a notification
 * dot. The dot is visible only when the badge has been enabled through the setter and MM_Trumpet
 * reports that the badge should show. It is rechecked on attach, on init, on the setter, after a
 * click and on several listener events. The view registers as an events listener only while
 * attached. Child views come from the binding created in onFinishInflate, so the styling setters
 * do nothing while binding is null.
 */
package com.torverel.trumpet.ui.icon

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.torverel.mm_trumpet.databinding.TrumpetIconViewBinding
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.util.AppExecutors
import com.torverel.trumpet.util.toActivity

/**
 * onFinishInflate runs only after inflation from XML, so an instance built in code keeps binding
 * null and shows no children.
 */
class TrumpetIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), MM_Trumpet.EventsListener {

    /**
     * Empty until init is called, and passed unchanged to showNewsFeed.
     */
    private var placement: String = ""

    /**
     * False by default, so the dot stays hidden until setNotificationBadgeEnabled(true).
     */
    private var notificationBadgeEnabled: Boolean = false

    private var binding: TrumpetIconViewBinding? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        binding = TrumpetIconViewBinding.inflate(LayoutInflater.from(context), this)

        val typedValue = TypedValue()
        // Resolves the theme's selectable background to give the root click feedback.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        binding?.root?.setBackgroundResource(typedValue.resourceId)

        binding?.root?.setOnClickListener {
            val trumpet = MM_Trumpet.getInstance(context)
            // The click is ignored when the context does not resolve to a FragmentActivity.
            val activity = context.toActivity() as? FragmentActivity ?: return@setOnClickListener
            trumpet.showNewsFeed(activity, placement)
            // Opening the feed also dismisses the badge and rechecks the dot.
            onNotificationBadgeClicked()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregistering in onDetachedFromWindow, so a detached view no longer receives
        // events. The dot is rechecked because state may have changed while detached.
        MM_Trumpet.getInstance(context).registerEventsListener(this)
        refreshNotificationDot()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MM_Trumpet.getInstance(context).unregisterEventsListener(this)
    }

    internal fun onNotificationBadgeClicked() {
        MM_Trumpet.getInstance(context).dismissNotificationBadge()
        refreshNotificationDot()
    }

    fun setNotificationBadgeEnabled(value: Boolean) {
        notificationBadgeEnabled = value
        refreshNotificationDot()
    }

    fun init(placement: String) {
        this.placement = placement
        refreshNotificationDot()
    }

    fun setIconDrawableResource(@DrawableRes resId: Int) {
        binding?.imageIcon?.setImageResource(resId)
    }

    fun setIconDrawable(drawable: Drawable) {
        binding?.imageIcon?.setImageDrawable(drawable)
    }

    fun setIconColor(@ColorInt color: Int) {
        binding?.imageIcon?.setColorFilter(color)
    }

    fun setIconStyle(applyStyle: (ImageView) -> Unit) {
        binding?.imageIcon?.let { applyStyle(it) }
    }

    fun setNotificationDotColor(@ColorInt color: Int) {
        // A missing dot or background returns early. Drawable types other than these three are
        // left unchanged.
        val drawable = binding?.notificationDot?.background ?: return
        when (drawable) {
            is ShapeDrawable -> {
                drawable.paint.color = color
            }
            is GradientDrawable -> {
                drawable.setColor(color)
            }
            is ColorDrawable -> {
                drawable.color = color
            }
        }
    }

    fun setNotificationDotDrawable(drawable: Drawable) {
        binding?.notificationDot?.background = drawable
    }

    fun setNotificationDotStyle(applyStyle: (View) -> Unit) {
        binding?.notificationDot?.let { applyStyle(it) }
    }

    private fun refreshNotificationDot() {
        // The check and the visibility change run inside a task on
        // AppExecutors.mainThreadExecutor, so state is read when the task runs, not at the call.
        AppExecutors.mainThreadExecutor.execute {
            binding?.notificationDot?.let {
                // Example: enabled true but shouldShowNotificationBadge false leaves the dot
                // hidden; both must be true.
                val showNotificationDot = notificationBadgeEnabled && MM_Trumpet.getInstance(context).shouldShowNotificationBadge()
                it.isVisible = showNotificationDot
            }
        }
    }

    /**
     * Only promo loading, newsfeed display and badge display or dismissal trigger a recheck. The
     * other callbacks do nothing.
     */
    override fun onPromosLoaded() {
        refreshNotificationDot()
    }

    override fun onPromosFailedToLoad() {
        // no-op
    }

    override fun onExpandedScreenDisplayed() {
        // no-op
    }

    override fun onExpandedScreenDismissed() {
        // no-op
    }

    override fun onCarouselDisplayed() {
        // no-op
    }

    override fun onCarouselEmptyState() {
        // no-op
    }

    override fun onNewsfeedDisplayed() {
        refreshNotificationDot()
    }

    override fun onNewsfeedDismissed() {
        // no-op
    }

    override fun onNewsfeedEmptyState() {
        // no-op
    }

    override fun onNotificationBadgeDisplayed() {
        refreshNotificationDot()
    }

    override fun onNotificationBadgeDismissed() {
        refreshNotificationDot()
    }
}
