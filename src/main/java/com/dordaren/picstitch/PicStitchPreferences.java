/*
 * Hosts the settings screen in one preference fragment, which builds the entries from XML and
 * binds their click actions. The activity forwards resume and pause to the carousel embedded in
 * that fragment. On each resume it also asks the fragment to recheck which entries are visible, so
 * upgrade, carousel and bundles follow the current premium and config state.
 */
package com.dordaren.picstitch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dordaren.picstitch.ads.AdsManager;
import com.dordaren.picstitch.grabbers.DropboxConnector;
import com.dordaren.picstitch.grabbers.FacebookConnector;
import com.dordaren.picstitch.grabbers.PicasaConnector;
import com.dordaren.picstitch.grabbers.ServiceConnector;
import com.dordaren.picstitch.iab.UpgradeHelper;
import com.dordaren.picstitch.trumpet.TrumpetHelper;
import com.dordaren.picstitch.ui.TrumpetCarouselPreference;
import com.dordaren.reusable.remoteconfig.RemoteConfig;
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView;

import io.torverel.commons.android.MM_SupportHelper;

/**
 * The settings screen, opened by the home screen's settings button: the Trumpet carousel, upgrade,
 * app bundles, a log-out for each photo service, the export format (PNG or JPG), and contact us.
 */
public class PicStitchPreferences extends AppCompatActivity {

    private SettingsFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        // The first creation adds the fragment; after recreation the fragment manager has restored
        // it, so it is looked up instead of added twice.
        if (savedInstanceState == null) {
            fragment = new SettingsFragment();
            // commitNow runs the transaction at once, so the fragment and its preferences exist
            // before onResume uses them.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        } else {
            // Found by the same container id that the first creation used.
            fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrumpetCarouselView carousel = fragment.getCarousel();
        // getCarousel returns null when the preference is missing or has no view yet.
        if (carousel != null) {
            carousel.onResume();
        }
        // Runs on every resume, so coming back from the upgrade screen hides the upgrade entry
        // once canShowAds is false.
        fragment.updateVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrumpetCarouselView carousel = fragment.getCarousel();
        if (carousel != null) {
            carousel.onPause();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            // Both entries lead to the same upgrade screen.
            onClick("upgrade", () -> UpgradeHelper.showUpgrade(requireActivity()));
            onClick("app_bundles", () -> UpgradeHelper.showUpgrade(requireActivity()));
            // Each log-out builds a new connector with its button label and asks it to disconnect.
            onClick("logout_fb", () -> logOut(new FacebookConnector(requireActivity(), getString(R.string.import_button_facebook))));
            onClick("logout_dropbox", () -> logOut(new DropboxConnector(requireActivity(), getString(R.string.import_button_dropbox))));
            onClick("logout_google", () -> logOut(new PicasaConnector(requireActivity(), getString(R.string.import_button_picasa))));
            onClick("contact_us", this::contactUs);
            // The app has no Adobe sign-in (no connector), so there is nothing to log out of.
            findPreference("logout_adobe").setVisible(false);
            // Also called from the activity's onResume; both need the preferences inflated first.
            updateVisibility();
        }

        void updateVisibility() {
            findPreference("trumpet_carousel").setVisible(TrumpetHelper.showTrumpetCarouselOnSettingsScreen(requireContext()));
            // Upgrade is offered only while ads can show, which is false for premium users.
            findPreference("upgrade").setVisible(AdsManager.canShowAds(requireContext()));
            findPreference("app_bundles").setVisible(RemoteConfig.appBundlesEnabled());
        }

        @Nullable
        TrumpetCarouselView getCarousel() {
            TrumpetCarouselPreference preference = findPreference("trumpet_carousel");
            // Null when the XML has no such entry or the preference has not bound its view.
            return preference != null ? preference.getTrumpetCarouselView() : null;
        }

        private void onClick(String key, Runnable action) {
            // findPreference returns null for an unknown key, so every key passed here must exist
            // in the preferences XML.
            findPreference(key).setOnPreferenceClickListener(preference -> {
                action.run();
                // Returning true marks the click as handled.
                return true;
            });
        }

        private void logOut(ServiceConnector connector) {
            // The activity is captured now, because the completion block may run later and the
            // toast needs a context.
            Activity activity = requireActivity();
            connector.disconnectWithDisconnectionIsCompleteBlock(
                    result -> Toast.makeText(activity, R.string.logged_out, Toast.LENGTH_SHORT).show(), null);
        }

        private void contactUs() {
            // The metadata carries the app name; the other fields are left null.
            MM_SupportHelper.contactSupport(requireActivity(), getString(R.string.support_email),
                    new MM_SupportHelper.MM_SupportMetadata(getString(R.string.app_name), null, null, null));
        }
    }
}
