/*
 * A checkable frame that inflates its own layout binding into itself, then shows a title, prices
 * and a badge through setters. The setters change the text, visibility and paint flags of the
 * bound views. The checked state lives in a field and is copied onto the radio button and onto the
 * selected state of the main content container. The background setters are passed on to that
 * container. The binding exists only after inflate() has run.
 */
package com.torverel.billing.view

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout
import com.torverel.billing.R
import com.torverel.billing.databinding.MmBillingSubscriptionOptionViewBinding

class SubscriptionOptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Checkable {

    /**
     * Stays null until inflate() runs.
     */
    private var _binding: MmBillingSubscriptionOptionViewBinding? = null
    /**
     * Source of truth for isChecked; never read back from the radio button.
     */
    private var checkedState = false
    /**
     * The first access caches whatever _binding holds; before inflate() it throws instead.
     */
    val binding: MmBillingSubscriptionOptionViewBinding by lazy { _binding!! }

    /**
     * Only XML inflation triggers this, so a view built in code must call inflate() itself.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate()
    }

    fun inflate() {
        // Passing this as parent attaches the layout's views to this frame.
        val inflated = MmBillingSubscriptionOptionViewBinding.inflate(LayoutInflater.from(context), this)
        inflated.mainContentContainer.setBackgroundResource(R.drawable.mm_billing_subscription_option_background)
        _binding = inflated
    }

    override fun setChecked(checked: Boolean) {
        checkedState = checked

        // Changing the radio button directly would not update checkedState.
        binding.radioButton.isChecked = checked
        binding.mainContentContainer.isSelected = checked
    }

    override fun isChecked(): Boolean = checkedState

    /**
     * Goes through the isChecked setter, so the views update along with the field.
     */
    override fun toggle() {
        isChecked = !checkedState
    }

    fun setTitle(title: String) {
        binding.textTitle.text = title
    }

    fun setPrice(price: String) {
        binding.textPrice.text = price
    }

    /**
     * Makes the badge visible on each call; hideBadge undoes it.
     */
    fun setBadgeText(badgeText: String) {
        binding.textBadge.text = badgeText
        binding.textBadge.visibility = View.VISIBLE
    }

    fun hideBadge() {
        binding.textBadge.visibility = View.GONE
    }

    fun setCrossedOutPrice(crossedOutPrice: String) {
        binding.textCrossedOutPrice.text = crossedOutPrice
        // OR keeps the existing paint flags and adds strike-through.
        binding.textCrossedOutPrice.paintFlags = binding.textCrossedOutPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        binding.textCrossedOutPrice.visibility = View.VISIBLE

        adjustTitleMargin()
    }

    fun setOriginalPrice(originalPrice: String) {
        binding.textOriginalPrice.text = originalPrice
        binding.textOriginalPrice.visibility = View.VISIBLE

        adjustTitleMargin()
    }

    /**
     * Both price setters call this, and each applies the same dimension, so calling both leaves
     * the margin unchanged.
     */
    fun adjustTitleMargin() {
        val lp = binding.textTitle.layoutParams as ViewGroup.MarginLayoutParams
        lp.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.mm_billing_option_title_with_crossed_price)
        binding.textTitle.layoutParams = lp
    }

    /**
     * Gives callers direct access to every bound view for styling.
     */
    fun setStyle(applyStyle: (MmBillingSubscriptionOptionViewBinding) -> Unit) {
        applyStyle(binding)
    }

    /**
     * The background overrides target the container rather than the frame itself.
     */
    override fun setBackgroundColor(color: Int) {
        binding.mainContentContainer.setBackgroundColor(color)
    }

    override fun setBackgroundResource(resid: Int) {
        binding.mainContentContainer.setBackgroundResource(resid)
    }

    override fun setBackground(background: Drawable?) {
        binding.mainContentContainer.background = background
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        binding.mainContentContainer.setBackgroundDrawable(background)
    }
}
