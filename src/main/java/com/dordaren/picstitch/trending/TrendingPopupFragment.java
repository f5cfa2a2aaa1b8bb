/*
 * Shows a dialog that cannot be cancelled by back press or outside taps and that advertises one
 * collage layout, filled from the helper's cached config. show adds it by tag with a commit that
 * tolerates state loss. onViewCreated binds the views, wires both buttons and fills texts and
 * image. It then stores the current launch as the last display session and logs an analytics
 * event. The call-to-action opens the upgrade flow for a locked layout or starts the collage
 * editor with that layout id; it dismisses the dialog in both cases, as the close button does.
 */
package com.dordaren.picstitch.trending;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dordaren.picstitch.CollageActivity;
import com.dordaren.picstitch.R;
import com.dordaren.picstitch.databinding.FragmentTrendingPopupBinding;
import com.dordaren.picstitch.iab.UpgradeHelper;
import com.dordaren.picstitch.model.CollageContainerManager;
import com.dordaren.picstitch.utils.PrefsUtils;
import com.dordaren.picstitch.analytics.AnalyticsEvent;
import com.dordaren.picstitch.analytics.AnalyticsLogger;
import com.dordaren.reusable.utils.AppUtils;
import com.squareup.picasso.Picasso;

import io.torverel.commons.android.MM_UiUtils;

public class TrendingPopupFragment extends DialogFragment {
    public static void show(FragmentActivity activity) {
        // A finishing or destroyed activity is skipped so no transaction runs on a dead host.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        DialogFragment fragment = new TrendingPopupFragment();
        fragment.setCancelable(false);
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, at the cost of the dialog not being restored with it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }


    ///////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////


    private static final String TAG = "TrendingPopup";

    private FragmentTrendingPopupBinding binding;


    public TrendingPopupFragment() {
        // Passing the layout to the super constructor lets the fragment inflate its view without
        // overriding onCreateView.
        super(R.layout.fragment_trending_popup);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // The width is fixed at 340 dp converted to pixels for the screen density, and the
            // height wraps the content; the dialog window exists by onStart.
            window.setLayout(MM_UiUtils.dpToPx(requireContext(), 340.0F), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.background_dialog_white));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding = FragmentTrendingPopupBinding.bind(view);
        setupButtons();
        setupTrendingData();

        // Stores the current launch count so the helper's threshold check measures sessions from
        // this display.
        TrendingPopupHelper.onTrendingPopupDisplayed(requireContext());

        AnalyticsLogger.logEvent(AnalyticsEvent.Action.TRENDING_POP_UP.toString());
    }

    private void setupTrendingData() {
        TrendingPopupConfig config = TrendingPopupHelper.getConfig();
        if (config == null) {
            dismissAllowingStateLoss();
            return;
        }

        binding.title.setText(config.getTitle());
        binding.subtitle.setText(config.getSubtitle());
        binding.button.setText(config.getButton());
        // Picasso loads the image address asynchronously into the image view.
        Picasso.get().load(config.getImage()).into(binding.image);
    }

    private void setupButtons() {
        binding.close.setOnClickListener((view) -> this.dismissAllowingStateLoss());
        binding.button.setOnClickListener((view) -> this.openLayout());
    }

    private void openLayout() {
        AnalyticsLogger.logEvent(AnalyticsEvent.Action.TRENDING_POP_UP_CTA.toString());

        TrendingPopupConfig config = TrendingPopupHelper.getConfig();
        if (config == null) {
            dismissAllowingStateLoss();
            return;
        }

        // Layouts from the purchasable index on require the layout purchase.
        if (!AppUtils.getLayoutPurchase(requireContext())
                && config.getLayoutId() >= CollageContainerManager.getPurchasebaleIndex(requireContext())) {
            UpgradeHelper.showUpgrade(requireActivity());
        } else {
            // Counts a collage start before launching the editor with the layout id extra.
            PrefsUtils.increaseCollageStartCount(requireContext());
            requireActivity().startActivity(new Intent(requireContext(), CollageActivity.class).putExtra("layoutId", config.getLayoutId()));
        }

        // Runs after either branch, so the popup closes whether the upgrade screen or the editor
        // was opened.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding drops view references once the view is gone, since the fragment can
        // outlive its view.
        binding = null;
    }
}
