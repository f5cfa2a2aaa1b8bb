/*
 * Shows a TrumpetCarouselView from its own layout inside a settings screen. Every constructor sets
 * the layout resource. onBindViewHolder then takes the carousel view from the bound item and
 * styles it once: it initializes the view with "settings" and sets padding, icon, title and
 * carousel styles in the accent colour. getTrumpetCarouselView exposes the view, which stays null
 * until the first bind.
 */
package com.dordaren.picstitch.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dordaren.picstitch.R;
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView;

import io.torverel.commons.android.MM_UiUtils;

public class TrumpetCarouselPreference extends Preference {

    private TrumpetCarouselView trumpetCarouselView;

    /**
     * Guards initializeCarousel so the styling runs once per preference object, on the first bind
     * that finds the view.
     */
    private boolean isCarouselInitialized = false;

    public TrumpetCarouselPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayout();
    }

    public TrumpetCarouselPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayout();
    }

    public TrumpetCarouselPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayout();
    }

    private void setLayout() {
        setLayoutResource(R.layout.preference_trumpet_carousel);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The reference is refreshed on every bind, but initialization only happens the first
        // time.
        trumpetCarouselView = (TrumpetCarouselView) holder.itemView.findViewById(R.id.trumpet_carousel_view);
        initializeCarousel();
    }

    @Nullable
    public TrumpetCarouselView getTrumpetCarouselView() {
        return trumpetCarouselView;
    }

    private void initializeCarousel() {
        if (!isCarouselInitialized && trumpetCarouselView != null) {
            isCarouselInitialized = true;
            // Read once and captured by the style callbacks below.
            int colorAccent = getContext().getResources().getColor(R.color.colorAccent);

            trumpetCarouselView.init("settings");
            // Each style callback receives the view to style and returns null to satisfy its
            // return type.
            trumpetCarouselView.setTitleContainerStyle(view -> {
                // 16 dp converted to pixels, applied to all four sides.
                int padding = MM_UiUtils.dpToPx(view.getContext(), 16);
                view.setPaddingRelative(padding, padding, padding, padding);
                return null;
            });

            trumpetCarouselView.setIconStyle(view -> {
                view.setNotificationBadgeEnabled(false);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // The icon view wraps its content, has 10 dp of end margin and shows no
                // notification badge.
                marginLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                marginLayoutParams.setMarginEnd(MM_UiUtils.dpToPx(view.getContext(), 10));
                view.setIconColor(colorAccent);
                view.setIconStyle(iconView -> {
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iconView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The inner image keeps its aspect ratio with FIT_CENTER at a fixed height of
                    // 21 dp.
                    iconView.getLayoutParams().height = MM_UiUtils.dpToPx(iconView.getContext(),21);
                    return null;
                });
                return null;
            });

            trumpetCarouselView.setTitleStyle(view -> {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
                view.setTextColor(colorAccent);
                view.setTypeface(view.getTypeface(), Typeface.BOLD);
                return null;
            });

            trumpetCarouselView.setCarouselStyle(view -> {
                // Start padding becomes 2 dp and bottom 4 dp, top becomes 0, and the end padding
                // is kept as it was.
                view.setPaddingRelative(MM_UiUtils.dpToPx(view.getContext(), 2), 0, view.getPaddingEnd(),
                        MM_UiUtils.dpToPx(view.getContext(), 4));
                return null;
            });
        }
    }
}
