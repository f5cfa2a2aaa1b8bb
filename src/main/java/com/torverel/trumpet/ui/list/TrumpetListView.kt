/*
 * Loads promos on a background executor, shows them in a RecyclerView through the nested adapter,
 * and reports one impression per promo id when a row attaches to the window. onFinishInflate
 * builds the binding and adapter; init must run after it, since before that the adapter is null
 * and loaded promos are dropped. Attached rows call back into onPromoImpression, which derives a
 * scroll depth from the adapter's current list and sends two analytics events.
 */
package com.torverel.trumpet.ui.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torverel.mm_trumpet.databinding.TrumpetListAdapterTemplate1Binding
import com.torverel.mm_trumpet.databinding.TrumpetListViewBinding
import com.torverel.trumpet.MM_Trumpet
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.ui.LayoutType
import com.torverel.trumpet.ui.cell.MessageSmallCellView
import com.torverel.trumpet.util.AppExecutors
import com.torverel.trumpet.util.layoutInflater
import kotlin.math.roundToInt

class TrumpetListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    // Promo ids whose impression has already been tracked
    private val trackedEventsMap = mutableMapOf<String, Boolean>()
    private var binding: TrumpetListViewBinding? = null
    private var adapter: Adapter? = null
    private var placement: String = ""

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The two-argument inflate attaches the inflated layout to this view as its parent.
        binding = TrumpetListViewBinding.inflate(LayoutInflater.from(context), this)
        setupRecyclerView()
    }

    fun setupRecyclerView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        // The adapter calls back into this view each time a bound row attaches.
        adapter = Adapter(::onPromoImpression)
        binding?.recyclerView?.adapter = adapter
    }

    fun onPromoImpression(promo: Promo) {
        // A missing entry and a false entry both count as untracked. The id is marked before
        // tracking, so reattached or recycled rows with the same id send nothing more. The map is
        // never cleared, so refresh does not re-enable impressions.
        if (trackedEventsMap[promo.id] != true) {
            trackedEventsMap[promo.id] = true

            val trumpet = MM_Trumpet.getInstance(context)
            trumpet.analyticsWrapper.trackThumbnailImpressionNewsfeed(
                promo = promo,
                scrollDepth = calculateScrollDepth(promo)
            )
            trumpet.analyticsWrapper.trackThumbnailImpressionAll(
                promo = promo,
                layoutType = LayoutType.NEWSFEED,
                placement = placement
            )
        }
    }

    fun init(placement: String) {
        this.placement = placement
        refresh()
        MM_Trumpet.getInstance(context).emitEvent {
            it.onNewsfeedDisplayed()
        }
    }

    fun refresh() {
        // getPromos runs off the main thread; the result is then handed back to the main thread,
        // because setting promos notifies the RecyclerView.
        AppExecutors.ioExecutor.execute {
            val promos = MM_Trumpet.getInstance(context).getPromos()
            AppExecutors.mainThreadExecutor.execute {
                adapter?.promos = promos

                if (promos.isEmpty()) {
                    MM_Trumpet.getInstance(context).emitEvent {
                        it.onNewsfeedEmptyState()
                    }
                }
            }
        }
    }

    // Position of the promo in the list as a percentage of the list size
    fun calculateScrollDepth(promo: Promo): Int {
        // Returns 0 if the adapter is not set yet. With 8 promos, index 3 gives 3 / 8 * 100 =
        // 37.5, rounded to 38. The first row gives 0 and the last gives 88, so the value stays
        // below 100.
        val index = adapter?.promos?.indexOf(promo) ?: return 0
        val totalItems = adapter?.promos?.size ?: return 0
        return ((index.toDouble() / totalItems.toDouble()) * 100).roundToInt()
    }

    class Adapter(private val onImpression: (Promo) -> Unit) :
        RecyclerView.Adapter<Holder>() {

        var promos: List<Promo> = listOf()
            set(value) {
                // Every promos replacement redraws all rows.
                field = value
                notifyDataSetChanged()
            }

        companion object {
            private const val VIEW_TYPE_1 = 0
        }

        override fun getItemViewType(position: Int): Int {
            // TEMPLATE_1 and TEMPLATE_2 share one view type and holder. Any other template id
            // throws during layout.
            return when (promos[position].templateId) {
                Template.TEMPLATE_1, Template.TEMPLATE_2 -> VIEW_TYPE_1
                else -> throw IllegalStateException("Invalid template ${promos[position].templateId}")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return when (viewType) {
                VIEW_TYPE_1 -> Template1Holder(
                    binding = TrumpetListAdapterTemplate1Binding.inflate(
                        parent.layoutInflater,
                        parent,
                        false
                    ).apply {
                        // Each cell is inflated in its MEDIUM form once, when the holder is
                        // created, before any bind.
                        cell.inflate(MessageSmallCellView.Type.MEDIUM)
                    }
                )
                else -> throw IllegalArgumentException("Unknown viewType $viewType")
            }
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Only Template1Holder is bound; any other holder type is left as created.
            when (holder) {
                is Template1Holder -> holder.bind(promos[position])
            }
        }

        override fun getItemCount() = promos.size

        override fun onViewAttachedToWindow(holder: Holder) {
            when (holder) {
                is Template1Holder -> holder.promo?.let { onImpression(it) }
            }
        }
    }

    abstract class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class Template1Holder(
        private val binding: TrumpetListAdapterTemplate1Binding,
    ) : Holder(binding.root) {

        var promo: Promo? = null
            /**
             * Only bind sets this, so the attach callback sees the row's current promo.
             */
            private set

        fun bind(promo: Promo) {
            this.promo = promo
            binding.cell.bind(promo, LayoutType.NEWSFEED)
        }
    }
}
