/*
 * Holds email collection settings as two nested data classes. The style part gives every field a
 * default, so callers override only what they need. The content part has no defaults, so every
 * value must be passed. Equality and copy cover the whole tree.
 */
package io.torverel.email.collection.model

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.GravityInt

import io.torverel.email.collection.R

data class MM_EmailCollectionConfig(
    val style: EmailCollectionStyle,
    val content: EmailCollectionContent
) {
    /**
     * Only prefilledEmail accepts null; the two link fields are plain strings with no checking
     * here.
     */
    data class EmailCollectionContent(
        val termsOfServiceUrl: String,
        val privacyPolicy: String,
        val inDiscountTier: Boolean,
        val prefilledEmail: String?
    )

    /**
     * Defaults are evaluated in order, so checkBoxColor follows secondaryTextColor only when
     * omitted: passing secondaryTextColor = Color.GRAY alone makes the checkbox gray too.
     */
    data class EmailCollectionStyle(
        @ColorInt
        val backgroundColor: Int = Color.WHITE,

        @ColorInt
        val primaryTextColor: Int = Color.BLACK,

        @ColorInt
        val secondaryTextColor: Int = Color.parseColor("#7D7D7D"),

        @ColorInt
        val errorColor: Int = Color.parseColor("#FF0000"),

        // Pre-discount
        @ColorInt
        val preDiscountTopArchColor: Int = Color.parseColor("#D1213B"),

        @DrawableRes
        val preDiscountTopArchBackgroundRes: Int? = null,

        @ColorInt
        val featureCheckmarkColor: Int = Color.parseColor("#D1213B"),

        // Call to action button
        @ColorInt
        val submitButtonEnabledColor: Int = Color.parseColor("#D1213B"),

        @DrawableRes
        val submitButtonEnabledBackgroundRes: Int? = null,

        @ColorInt
        val submitButtonEnabledTextColor: Int = Color.WHITE,

        @ColorInt
        val submitButtonDisabledColor: Int = Color.parseColor("#C2C2C2"),

        @DrawableRes
        val submitButtonDisabledBackgroundRes: Int? = null,

        @ColorInt
        val submitButtonDisabledTextColor: Int = Color.WHITE,

        @ColorInt
        val checkBoxColor: Int = secondaryTextColor,

        // Main image
        @DrawableRes
        val mainImageDrawableRes: Int = R.drawable.mm_email_collection_main_image,

        // Skip button
        @GravityInt
        val skipButtonGravity: Int = Gravity.END,

        // Typefaces
        val fontRegular: Typeface? = null,
        val fontBold: Typeface? = null,

        val startWithKeyboardOpened: Boolean = false,

        val showSubmitConfirmationToast: Boolean = true,
    ) {
        // Declared in the body, so equals, hashCode, toString and copy ignore it; it starts from
        // startWithKeyboardOpened, may be changed within the module, and copy() resets it to the
        // constructor value.
        internal var showKeyboardWhenStarted = startWithKeyboardOpened
    }
}
