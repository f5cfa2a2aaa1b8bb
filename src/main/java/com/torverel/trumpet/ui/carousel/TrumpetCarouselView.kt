/*
 * Shows a horizontal strip of promos under a clickable title, with an optional collapse/expand
 * button and a timer that steps through the promos. The host calls init with a placement, then
 * forwards onResume and onPause. Impressions and auto scroll only start once the view is attached
 * to a window and state is RESUMED. Promos are loaded on the IO executor and handed to the nested
 * Adapter on the main thread, both from init and from each onPromosLoaded event while the view is
 * attached. The collapsed flag, the last scroll position and the new-content flag live in Prefs
 * and PromoUpdatesHelper, so they outlast this view instance.
 */
package com.torverel.trumpet.ui.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torverel.mm_trumpet.R
import com.torverel.mm_trumpet.databinding.TrumpetCarouselAdapterTemplate1Binding
import com.torverel.mm_trumpet.databinding.TrumpetCarouselViewBinding
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.data.PromoUpdatesHelper
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.ui.LayoutType
import com.torverel.trumpet.ui.cell.MessageSmallCellView
import com.torverel.trumpet.ui.icon.TrumpetIconView
import com.torverel.trumpet.util.AppExecutors
import com.torverel.trumpet.util.Prefs
import com.torverel.trumpet.util.layoutInflater
import com.torverel.trumpet.util.toActivity
import io.torverel.commons.android.MM_UiUtils
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Horizontal carousel of Trumpet promos with a title, an optional collapse/expand button
 * and auto scrolling.
 */
class TrumpetCarouselView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), MM_Trumpet.EventsListener {

    companion object

    /** Handler bound to the main looper */
    private val mainThread: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Null until onFinishInflate inflates the layout, so every access uses safe calls, and methods
     * called earlier do nothing to the UI.
     */
    private var binding: TrumpetCarouselViewBinding? = null

    /**
     * Read from the recycler's visibility instead of a stored flag, so collapse and expand only
     * need to toggle that visibility; with no binding it reports false, which counts as collapsed.
     */
    val isExpanded: Boolean
        get() = binding?.recyclerView?.visibility == View.VISIBLE

    /**
     * Only RESUMED enables impressions and auto scroll; init sets INITIALIZED, onResume sets
     * RESUMED and onPause sets PAUSED.
     */
    private enum class State { NOT_INITIALIZED, INITIALIZED, RESUMED, PAUSED }

    private var state = State.NOT_INITIALIZED
    /**
     * Stays empty until init, and checkImpressions sends nothing while it is empty.
     */
    private var placement = ""
    private var notificationsBadgeEnabled = true
    private var isCollapsable = false
    private var adapter: Adapter? = null
    private var impressionsTracker: TrumpetCarouselImpressionsTracker? = null
    /**
     * Set once the carousel impression is sent and never reset here, so each view instance reports
     * it at most once.
     */
    private var impressionTracked = false

    /**
     * The binding is created here, so it exists only when the view is inflated from a layout.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        orientation = VERTICAL

        binding = TrumpetCarouselViewBinding.inflate(LayoutInflater.from(context), this)

        // setupRecyclerView must run before setupImpressions, because the tracker is attached to
        // the recycler it configures.
        setupTitle()
        setupRecyclerView()
        setupImpressions()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Registering here lets onPromosLoaded refresh the list while attached;
        // onDetachedFromWindow unregisters again.
        MM_Trumpet.getInstance(context).registerEventsListener(this)
        MM_Trumpet.getInstance(context).emitEvent { it.onCarouselDisplayed() }

        // A collapsable carousel that is collapsed starts neither impressions nor auto scroll; the
        // expand click later calls onResume to start them.
        if (isCollapsable && !isExpanded) {
            return
        }
        checkImpressions()
        resumeAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Once the user has disabled auto scroll, the timer's counter no longer matches the
        // screen, so the position is measured from the layout. Otherwise pauseAutoScroll stores
        // the counter.
        if (autoScrollDisabled) {
            saveLastCurrentlyVisiblePosition()
        } else {
            pauseAutoScroll()
        }
        impressionsTracker?.cleanUp()

        MM_Trumpet.getInstance(context).unregisterEventsListener(this)
    }

    /**
     * Tries the last fully visible item, then the first visible item, then estimates from scroll
     * offset. For example, an offset of 600 px with a 256 px child and 8 px margins on each side
     * gives 600 / 272 = 2.
     */
    private fun saveLastCurrentlyVisiblePosition() {
        val recyclerView = binding?.recyclerView ?: return
        val lm = recyclerView.layoutManager as? LinearLayoutManager
        var position = lm?.findLastCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
        if (RecyclerView.NO_POSITION == position) {
            position = lm?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
            if (RecyclerView.NO_POSITION == position) {
                // position still not found
                val scrollOffset = recyclerView.computeHorizontalScrollOffset()
                var cellWidth = 0
                var firstChild: View? = recyclerView.getChildAt(0)
                if (null != firstChild) {
                    cellWidth = (
                        firstChild.measuredWidth + ((firstChild.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0)
                    ) + ((firstChild.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0)
                }
                if (cellWidth > 0) {
                    position = scrollOffset / cellWidth
                }
            }
        }
        // NO_POSITION is -1, so only a found or estimated position of 0 or more is stored.
        if (position > RecyclerView.NO_POSITION) {
            saveLastPosition(position)
        }
    }

    private fun setupTitle() {
        val carouselStyle = MM_Trumpet.getInstance(context).globalConfig.carouselTitle
        (binding?.title)?.text =
            MM_Trumpet.getInstance(context).carouselTitle ?: carouselStyle.text

        binding?.titleContainer?.setOnClickListener {
            // On a collapsed collapsable carousel, tapping the title runs the expand button's
            // handler, which also resumes and tracks, instead of opening the feed.
            if (isCollapsable && !isExpanded) {
                binding?.buttonCollapseExpand?.callOnClick()
                return@setOnClickListener
            }

            (this.context.toActivity() as? FragmentActivity)?.let { activity ->
                MM_Trumpet.getInstance(context).showNewsFeed(activity, placement)
                MM_Trumpet.getInstance(context).analyticsWrapper.trackCarouselTitleClick(
                    placement
                )
                binding?.icon?.onNotificationBadgeClicked()
            }
        }
    }

    private fun setupRecyclerView() {
        binding?.recyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Clicking any promo past the first stops auto scroll for good. Index 0, or a promo not in
        // the list (index -1), leaves it running.
        val victoryLapClickListener = object : MessageSmallCellView.PromoClickListener {
            override fun onPromoClicked(promo: Promo) {
                val position = adapter?.promos?.indexOf(promo) ?: 0
                if (position > 0) {
                    disableAutoScroll()
                }
            }
        }
        adapter = Adapter(placement, victoryLapClickListener)
        binding?.recyclerView?.adapter = adapter
        // Intercept is consulted for every touch on the list. The first touch disables auto
        // scroll, and returning false leaves normal scrolling and clicks to the RecyclerView.
        binding?.recyclerView?.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (!autoScrollDisabled) {
                    disableAutoScroll()
                }
                return false
            }
        })
    }

    private fun setupImpressions() {
        val recyclerView = binding?.recyclerView ?: return
        // The tracker receives the recycler's scroll callbacks and reports positions back through
        // trackImpressionForPosition.
        TrumpetCarouselImpressionsTracker(recyclerView, this::trackImpressionForPosition).apply {
            recyclerView.addOnScrollListener(this)
            impressionsTracker = this
        }
    }


    private fun trackImpressionForPosition(position: Int) {
        val promos = adapter?.promos
        if (promos != null && promos.isNotEmpty()) {
            // When the list has items, a position at or past its end is ignored.
            if (promos.size <= position) return
        }
        if (promos != null) {
            trackPromoImpression(promos[position])
        }
    }

    private fun trackPromoImpression(promo: Promo) {
        // Each promo impression is sent twice: once as a carousel thumbnail with scroll depth, and
        // once in the all-layouts stream.
        MM_Trumpet.getInstance(context).analyticsWrapper.run {
            trackThumbnailImpressionCarousel(
                promo = promo,
                scrollDepth = calculateScrollDepth(promo),
                placement = placement
            )
            trackThumbnailImpressionAll(
                promo = promo,
                layoutType = LayoutType.CAROUSEL,
                placement = placement
            )
        }
    }

    private fun checkNotificationBadge() {
        // The shared badge is dismissed only while the list is visible, and only if this carousel
        // shows badges.
        if (notificationsBadgeEnabled && isExpanded) {
            MM_Trumpet.getInstance(context).dismissNotificationBadge()
        }
    }

    @JvmOverloads
    fun init(
        placement: String,
        collapsable: Boolean = false,
        expandableListener: ExpandCollapseListener? = null
    ) {
        // placement must be set before setupIcon and refresh, since both read it; refresh only
        // schedules the load and returns.
        this.placement = placement
        state = State.INITIALIZED

        setupIcon()
        refresh()
        resumeAutoScroll()
        checkImpressions()

        // Applied last, so the stored collapsed state is restored after the first load has been
        // scheduled.
        setCollapsable(collapsable, expandableListener)
    }

    fun setNotificationBadgeEnabled(enabled: Boolean) {
        notificationsBadgeEnabled = enabled
        // While expanded the badge stays off whatever is passed in; the stored flag takes effect
        // when collapseCarousel runs.
        if (!isExpanded) {
            binding?.icon?.setNotificationBadgeEnabled(enabled)
        } else {
            binding?.icon?.setNotificationBadgeEnabled(false)
        }
    }

    fun onResume() {
        // Returning early leaves state unchanged, so a collapsed carousel stays out of RESUMED
        // until the expand click calls onResume.
        if (isCollapsable && !isExpanded) {
            return
        }
        state = State.RESUMED

        checkImpressions()
        checkNotificationBadge()

        // With auto scroll disabled there is no timer to move the list, so the saved position is
        // reapplied here; new content resets it to 0.
        if (autoScrollDisabled) {
            restoreLastPosition()
        }
        resumeAutoScroll()
    }

    fun onPause() {
        // The position is measured before pauseAutoScroll, which returns early when auto scroll is
        // disabled.
        state = State.PAUSED

        if (autoScrollDisabled) {
            saveLastCurrentlyVisiblePosition()
        }
        pauseAutoScroll()
    }

    @JvmOverloads
    fun setCollapsable(collapsable: Boolean, listener: ExpandCollapseListener? = null) {
        // Turning collapsing on applies the collapsed state stored in Prefs; turning it off only
        // hides the button and leaves the list as it is.
        isCollapsable = collapsable
        if (collapsable) {
            setupExpandableUi()
            restoreCollapsedState()
        } else {
            hideExpandableUi()
        }
    }

    /**
     * Callback that allows customization of the carousel view title text
     * @param applyStyle lambda to apply custom style to the view
     */
    fun setTitleStyle(applyStyle: (TextView) -> Unit) {
        binding?.title?.apply(applyStyle)
    }

    /**
     * Callback that allows customization of the carousel recycler view
     * @param applyStyle lambda to apply custom style to the view
     */
    fun setCarouselStyle(applyStyle: (RecyclerView) -> Unit) {
        binding?.recyclerView?.apply(applyStyle)
    }

    /**
     * Callback that allows customization of the carousel icon
     * @param applyStyle lambda to apply custom style to the icon
     */
    fun setIconStyle(applyStyle: (TrumpetIconView) -> Unit) {
        binding?.icon?.apply(applyStyle)
    }

    /**
     * Callback that allows customization of the title container
     * @param applyStyle lambda to apply custom style to the container
     */
    fun setTitleContainerStyle(applyStyle: (LinearLayout) -> Unit) {
        binding?.titleContainer?.apply(applyStyle)
    }

    /**
     * Callback that allows customization of the collapse/expand button
     * @param applyStyle lambda to apply custom style to the button
     */
    fun setCollapseExpandButtonStyle(applyStyle: (ImageButton) -> Unit) {
        binding?.buttonCollapseExpand?.apply(applyStyle)
    }

    interface ExpandCollapseListener

    private fun setupIcon() {
        binding?.icon?.init(placement)
    }

    private fun checkImpressions() {
        // All four conditions are needed: attached, initialised with a placement, resumed, and not
        // yet reported.
        if (isAttachedToWindow && placement.isNotEmpty() && state == State.RESUMED && !impressionTracked) {
            MM_Trumpet.getInstance(context).analyticsWrapper.run {
                trackCarouselImpression(placement)
                trackImpression(placement, LayoutType.CAROUSEL)
            }
            impressionTracked = true
        }
    }

    private fun refresh() {
        // getPromos runs off the main thread, while the adapter and visibility are updated on the
        // main thread, as views require.
        AppExecutors.ioExecutor.execute {
            val promos = MM_Trumpet.getInstance(context).getPromos()
            AppExecutors.mainThreadExecutor.execute {
                adapter?.placement = placement
                adapter?.promos = promos

                // An empty result hides the whole view, title included, and tells listeners; a
                // later non-empty load shows it again.
                if (promos.isEmpty()) {
                    MM_Trumpet.getInstance(context).emitEvent { it.onCarouselEmptyState() }
                    visibility = View.GONE
                } else {
                    // The position is restored before the view becomes visible, so it appears
                    // already scrolled.
                    restoreLastPosition()
                    visibility = View.VISIBLE
                }
            }
        }
    }

    private fun calculateScrollDepth(promo: Promo): Int {
        val promos = adapter?.promos ?: return 0 // Return 0 if there is no adapter
        // Depth is the promo's index as a rounded percentage of the list size; index 2 of 8 gives
        // 25.
        return (promos.indexOf(promo).toDouble() / promos.size.toDouble() * 100).roundToInt()
    }

    private fun setupExpandableUi() {
        binding?.buttonCollapseExpand?.visibility = View.VISIBLE
        binding?.buttonCollapseExpand?.setOnClickListener {
            // Collapsing then pausing stores the position and stops the timer; expanding then
            // resuming restarts impressions, the badge check and auto scroll.
            if (isExpanded) {
                collapseCarousel()
                onPause()
                MM_Trumpet.getInstance(context).analyticsWrapper.trackCarouselCollapsed(placement)
            } else {
                expandCarousel()
                onResume()
                MM_Trumpet.getInstance(context).analyticsWrapper.trackCarouselExpanded(placement)
            }
        }
    }

    private fun expandCarousel() {
        binding?.recyclerView?.visibility = View.VISIBLE
        binding?.buttonCollapseExpand?.setImageResource(R.drawable.trumpet_ic_arrow_up)
        // Stored in Prefs, so restoreCollapsedState reapplies it on the next setCollapsable(true).
        Prefs.setCarouselCollapsed(context, false)

        // We don't want to display the badge when expanded
        if (notificationsBadgeEnabled) {
            binding?.icon?.setNotificationBadgeEnabled(false)
            MM_Trumpet.getInstance(context).dismissNotificationBadge()
        }
        // New content sends the list back to the first promo when it is opened.
        if (PromoUpdatesHelper.hasNewContent(context)) {
            restoreLastPosition()
        }
    }

    private fun collapseCarousel() {
        binding?.recyclerView?.visibility = View.GONE
        binding?.buttonCollapseExpand?.setImageResource(R.drawable.trumpet_ic_arrow_down)
        Prefs.setCarouselCollapsed(context, true)

        // When the carousel is collapsed, we show the notification badge
        if (notificationsBadgeEnabled) {
            binding?.icon?.setNotificationBadgeEnabled(true)
        }
    }

    private fun hideExpandableUi() {
        binding?.buttonCollapseExpand?.visibility = View.GONE
    }

    private fun restoreCollapsedState() {
        // A stored collapsed flag collapses the list; otherwise it is expanded only if currently
        // hidden, so an already visible list is left alone.
        if (Prefs.isCarouselCollapsed(context)) {
            collapseCarousel()
        } else if (!isExpanded) {
            expandCarousel()
        }
    }

    private fun saveLastPosition(position: Int) {
        Prefs.setCarouselLastVisiblePosition(context, position)
    }

    private fun restoreLastPosition() {
        // If Trumpet received any new content then we pop back to position zero and mark the
        // new content fact as "consumed" so that then we change it into "no new content".
        if (PromoUpdatesHelper.hasNewContent(context)) {
            Prefs.setCarouselLastVisiblePosition(context, 0)
            PromoUpdatesHelper.onNewContentViewed(context)
            // The timer's counter is reset along with the scroll, so the next step starts from the
            // first cell.
            autoScrollCurrentItem = 0
            (binding?.recyclerView)?.scrollToPosition(0)
            return
        }

        // If there is no new content then we restore the last scroll position if there was any
        // otherwise leave the carousel on the current position.
        val lastVisiblePosition = Prefs.getCarouselLastVisiblePosition(context)
        // Only positive positions move the list, because 0 is where it already starts.
        if (lastVisiblePosition > 0) {
            // The counter is synced to the restored item, so the next timer step continues from
            // there.
            autoScrollCurrentItem = lastVisiblePosition
            (binding?.recyclerView)?.let { rv ->
                val sidePadding = max(rv.paddingLeft, rv.paddingStart)
                (rv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                    autoScrollCurrentItem,
                    -sidePadding
                )
            }
        }
    }

    /**
     * Checked inside the runnable, so a step already posted to the handler does nothing after a
     * pause.
     */
    private var autoScrollPaused = false
    /**
     * Set by a touch or by a promo click past the first, and never cleared in this class.
     */
    private var autoScrollDisabled = false
    private var autoScrollTimer: Timer? = null
    private var autoScrollRunnable: Runnable? = null
    /**
     * Prevents setupAutoScroll from starting a second Timer while one is active.
     */
    private var autoScrollRunning = false
    private var autoScrollCurrentItem = 0

    /**
     * Saves the timer's counter, not a measured position; when auto scroll is disabled, the
     * callers save the measured position instead.
     */
    private fun pauseAutoScroll() {
        if (autoScrollDisabled) return
        autoScrollPaused = true
        cancelAutoScroll()
        saveLastPosition(autoScrollCurrentItem)
    }

    /**
     * setupAutoScroll runs before restoreLastPosition, and the restore then realigns the counter
     * the timer steps from.
     */
    private fun resumeAutoScroll() {
        if (isAttachedToWindow && state == State.RESUMED && !autoScrollDisabled) {
            autoScrollPaused = false
            setupAutoScroll()
            restoreLastPosition()
        }
    }

    private fun disableAutoScroll() {
        autoScrollDisabled = true
        cancelAutoScroll()
    }

    /**
     * Acts only after setupAutoScroll has created the runnable; it drops queued posts and cancels
     * the Timer, so the next setup builds a new Timer.
     */
    private fun cancelAutoScroll() {
        autoScrollRunnable?.let {
            mainThread.removeCallbacks(it)
            autoScrollTimer?.cancel()
            autoScrollRunning = false
        }
    }

    private fun setupAutoScroll() {
        if (autoScrollDisabled || autoScrollRunning) return
        autoScrollPaused = false
        // Each step moves a fixed 256 dp instead of a measured cell width.
        val cellWidth: Int = MM_UiUtils.dpToPx(context, 256f)
        autoScrollRunnable = Runnable {
            if (autoScrollDisabled || autoScrollPaused) return@Runnable // skip logic if carousel is being stopped
            val last = (adapter?.itemCount ?: 0) - 1
            // With 4 promos the counter goes 0→1 (cell plus side padding), 1→2, 2→3, and at 3, the
            // last index, the list smooth-scrolls back to 0.
            if (autoScrollCurrentItem == last) {
                // Last carousel item reached, we want to smooth scroll to initial position
                autoScrollCurrentItem = 0
                (binding?.recyclerView)?.smoothScrollToPosition(0)
            } else {
                if (autoScrollCurrentItem == 0) {
                    // Leaving the first item also scrolls past the side padding
                    autoScrollCurrentItem++
                    (binding?.recyclerView)?.let { rv ->
                        val sidePadding = max(rv.paddingLeft, rv.paddingStart)
                        rv.smoothScrollBy(cellWidth + sidePadding, 0)
                    }
                } else {
                    autoScrollCurrentItem++
                    (binding?.recyclerView)?.smoothScrollBy(cellWidth, 0)
                }
            }
        }
        // The Timer fires on its own background thread, first after 5 s and then every 5 s. The
        // task only posts the runnable to the main-looper handler, so the views are touched on the
        // main thread.
        autoScrollTimer = Timer()
        autoScrollTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Reads the field when the timer fires, so it posts whichever runnable the latest
                // setup created.
                val runnable: Runnable = autoScrollRunnable ?: return
                mainThread.post(runnable)
            }
        }, 5000L, 5000L)
        autoScrollRunning = true
    }

    /**
     * Adapter for recyclerview inside TrumpetCarouselView.
     */
    class Adapter(
        var placement: String,
        private val clickListener: MessageSmallCellView.PromoClickListener
    ) : RecyclerView.Adapter<Holder>() {

        companion object

        /**
         * Positions whose image has finished loading; keyed by position, not by promo.
         */
        private val preloaded: MutableSet<Int> = mutableSetOf()

        var promos: List<Promo> = listOf()
            set(value) {
                field = value
                // Any new list redraws every item, since no per-item change is computed.
                notifyDataSetChanged()
            }

        override fun getItemViewType(position: Int): Int {
            val promo = promos[position]
            // Every template maps to view type 0, so Template1Holder is the only holder created.
            return when (promo.templateId) {
                Template.TEMPLATE_1 -> 0
                else -> 0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            when (viewType) {
                0 -> {
                    val binding = TrumpetCarouselAdapterTemplate1Binding.inflate(
                        parent.layoutInflater,
                        parent,
                        false
                    )
                    // Each cell is set to the small cell type as soon as it is created, before its
                    // first bind.
                    binding.cell.inflate(MessageSmallCellView.Type.SMALL)
                    return Template1Holder(binding, placement, clickListener)
                }
            }

            throw IllegalArgumentException("Unknown viewType $viewType")
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            when (holder) {
                is Template1Holder -> {
                    // Depth comes from the bound position, e.g. position 3 of 12 gives 25.
                    val scrollDepth = calculateScrollDepth(position)
                    holder.bind(promos[position], scrollDepth)
                }
            }

            // Preload next images.
            preloadNextImage(holder.itemView.context, position)
        }

        /**
         * Requests the next three images, wrapping around the list: with 5 promos, position 3
         * preloads 4, 0 and 1. With 2 promos, position 1 preloads 0, 1 and 0.
         */
        private fun preloadNextImage(context: Context, position: Int) {
            for (i in 1..3) {
                // Preload images in circular way.
                val nextPosition = (position + i).let { it % promos.size }

                // If we already preloaded it, skip it.
                if (nextPosition in preloaded) continue

                // A position is recorded only after its image loads, so binds made before then may
                // request the same image again.
                val addRequestListener = object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Add position to the set of preloaded images.
                        preloaded.add(nextPosition)
                        // Returning false lets Glide pass the resource on to the preload target,
                        // which then clears its request.
                        return false
                    }

                    // A failed load is not recorded, so later binds request that image again.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ) = true
                }

                Glide.with(context)
                    .load(promos[nextPosition].backgroundImage)
                    .addListener(addRequestListener)
                    .preload()
            }
        }

        override fun getItemCount(): Int {
            return promos.size
        }

        private fun calculateScrollDepth(position: Int): Int {
            // Same percentage rule as the outer calculateScrollDepth, but computed from the
            // position instead of by looking up the promo.
            return (position.toDouble() / promos.size.toDouble() * 100).roundToInt()
        }
    }

    class Template1Holder(
        private val binding: TrumpetCarouselAdapterTemplate1Binding,
        private val placement: String,
        private val clickListener: MessageSmallCellView.PromoClickListener
    ) : Holder(binding.root) {
        private var promo: Promo? = null

        fun bind(promo: Promo, scrollDepth: Int) {
            this.promo = promo

            // The cell receives placement and scroll depth for its own tracking, plus the click
            // listener that may stop auto scroll.
            binding.cell.bind(promo, LayoutType.CAROUSEL, placement, scrollDepth, clickListener)
        }
    }

    /**
     * Common base type, so onBindViewHolder can choose the bind path by the holder's subclass.
     */
    abstract class Holder(view: View) : RecyclerView.ViewHolder(view)

    // region events listener
    override fun onPromosFailedToLoad() {}
    /**
     * Reloads the promos each time the shared instance reports a load while this view is
     * registered.
     */
    override fun onPromosLoaded() {
        refresh()
    }

    override fun onNewsfeedDisplayed() {}

    override fun onNewsfeedDismissed() {}

    override fun onExpandedScreenDisplayed() {}

    override fun onExpandedScreenDismissed() {}

    override fun onCarouselDisplayed() {}

    override fun onCarouselEmptyState() {}

    override fun onNewsfeedEmptyState() {}

    override fun onNotificationBadgeDisplayed() {}

    override fun onNotificationBadgeDismissed() {}

    // endregion
}
