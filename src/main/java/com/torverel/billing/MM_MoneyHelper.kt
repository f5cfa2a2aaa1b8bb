/*
 * Turns store prices given in micros into plain amounts, formats amounts as currency for the
 * default locale, and works out a discount percentage. calculateDiscountPricePercentage chains
 * these: it reads base and discount micros through MM_BillingHelper, converts both, then compares
 * them.
 */
package com.torverel.billing

import com.android.billingclient.api.ProductDetails
import java.text.NumberFormat
import java.util.Currency
import kotlin.math.roundToInt

object MM_MoneyHelper {

    fun parsePriceMicros(priceMicros: Long): Double {
        return microToPrice(priceMicros)
    }

    @JvmStatic
    fun calculatePercentage(originalPrice: Double, offerPrice: Double): Int {
        // The offer's share of the original is rounded before subtracting, e.g. 10.0 and 7.5 give
        // 75, so 25.
        return 100 - (offerPrice / originalPrice * 100).roundToInt()
    }

    @JvmStatic
    fun microToPrice(price: Long): Double {
        // One unit is a million micros, so 4990000 becomes 4.99.
        return price / 1000000.0
    }

    @JvmStatic
    fun formatPrice(price: Double, currencyCode: String): String {
        val toLocaleString: NumberFormat = NumberFormat.getCurrencyInstance()
        try {
            // An unknown code makes getInstance throw, and the formatter then keeps the locale's
            // default currency.
            toLocaleString.currency = Currency.getInstance(currencyCode)
        } catch (e: Exception) {}
        val string: String = toLocaleString.format(price)
        return string
    }

    @JvmStatic
    fun calculateDiscountPricePercentage(offer: ProductDetails): Int {
        val priceAmountMicros = parsePriceMicros(with(MM_BillingHelper) { offer.getBasePriceMicros() })
        val discountedPriceAmountMicros = parsePriceMicros(with(MM_BillingHelper) { offer.getDiscountPriceMicros() })

        return calculatePercentage(priceAmountMicros, discountedPriceAmountMicros)
    }
}
