/*
 * Reads paywall settings from a remote-config JSON string and caches them in a static
 * PaywallConfig. Static getters expose those settings and fall back to built-in defaults when no
 * config could be built. Each getter goes through getPaywallConfig, which parses once and reuses
 * the cached object on later calls. The plan-period methods map the resolved plan ids to
 * SubscriptionPeriod values.
 */
package com.dordaren.picstitch.iab;

import com.dordaren.reusable.remoteconfig.RemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PaywallHelper
{
    /**
     * Stays null until a parse yields both plan ids; while it is null, every getter call fetches
     * and parses the remote string again.
     */
    private static PaywallConfig paywallConfig;

    /**
     * A process-wide static flag; nothing in this class reads or sets it.
     */
    public static boolean alreadyDisplayedThisSession = false;


    private static PaywallConfig getPaywallConfig()
    {
        if (paywallConfig != null)
        {
            return paywallConfig;
        }

        String paywallConfigRemote = RemoteConfig.paywallConfig();
        String firstButtonPlanId = null;
        String secondButtonPlanId = null;
        boolean showSecondButton = true;
        int closeButtonSecondsToAppear = 0;
        // Keys are read in this order, so a missing or mistyped key stops parsing at that point.
        // If the close-button key fails, both ids stay null and nothing is cached. If only
        // showSecondButton fails, the config is still cached, with showSecondButton left at true.
        try
        {
            JSONObject jsonObject= new JSONObject(paywallConfigRemote);
            closeButtonSecondsToAppear = jsonObject.getInt("subscription_screen_close_button_seconds_to_appear");
            firstButtonPlanId = jsonObject.getString("firstButtonPlanId");
            secondButtonPlanId = jsonObject.getString("secondButtonPlanId");
            showSecondButton = jsonObject.getBoolean("showSecondButton");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The close-button delay is read before the ids, so when both ids are set, the delay also
        // came from the JSON.
        if (firstButtonPlanId != null && secondButtonPlanId != null)
        {
            paywallConfig = new PaywallConfig(closeButtonSecondsToAppear, firstButtonPlanId, secondButtonPlanId, showSecondButton);
        }


        return paywallConfig;
    }


    public static int getCloseButtonSecondsToAppear()
    {
        PaywallConfig paywallConfig = getPaywallConfig();
        // Returns 0 when no config exists.
        return (paywallConfig != null ? paywallConfig.getCloseButtonSecondsToAppear() : 0);
    }
    public static String getFirstPlanId()
    {
        PaywallConfig paywallConfig = getPaywallConfig();
        return (paywallConfig != null ? paywallConfig.getFirstButtonPlanId() : "first_time_annual_pro");
    }

    public static String getSecondPlanId()
    {
        PaywallConfig paywallConfig = getPaywallConfig();
        return (paywallConfig != null ? paywallConfig.getSecondButtonPlanId() : "first_time_monthly_pro");
    }


    /**
     * Unknown ids fall back to ANNUAL, the same period as the default first plan id.
     */
    public static SubscriptionPeriod getFirstPlanSubscriptionPeriod()
    {
        switch (getFirstPlanId())
        {
            case "first_time_weekly_pro":
                return SubscriptionPeriod.WEEKLY;

            case "first_time_monthly_pro":
                return SubscriptionPeriod.MONTHLY;

            case "first_time_annual_pro":
                return SubscriptionPeriod.ANNUAL;

            default:
                return SubscriptionPeriod.ANNUAL;
        }
    }

    /**
     * Unknown ids fall back to MONTHLY, matching the default second plan id
     * "first_time_monthly_pro".
     */
    public static SubscriptionPeriod getSecondPlanSubscriptionPeriod()
    {
        switch (getSecondPlanId())
        {
            case "first_time_weekly_pro":
                return SubscriptionPeriod.WEEKLY;

            case "first_time_monthly_pro":
                return SubscriptionPeriod.MONTHLY;

            case "first_time_annual_pro":
                return SubscriptionPeriod.ANNUAL;

            default:
                return SubscriptionPeriod.MONTHLY;
        }
    }

    public static boolean showSecondButton()
    {
        PaywallConfig paywallConfig = getPaywallConfig();
        // Shows the second button by default when no config exists.
        return (paywallConfig != null ? paywallConfig.showSecondButton() : true);
    }

    /**
     * Immutable holder for one parsed config; all fields are final and set only in the
     * constructor.
     */
    public static class PaywallConfig
    {
        private final int closeButtonSecondsToAppear;
        private final String firstButtonPlanId;
        private final String secondButtonPlanId;
        private final boolean showSecondButton;

        public PaywallConfig(int closeButtonSecondsToAppear, String firstButtonPlanId, String secondButtonPlanId, boolean showSecondButton)
        {
            this.closeButtonSecondsToAppear = closeButtonSecondsToAppear;
            this.firstButtonPlanId = firstButtonPlanId;
            this.secondButtonPlanId = secondButtonPlanId;
            this.showSecondButton = showSecondButton;
        }

        public int getCloseButtonSecondsToAppear()
        {
            return closeButtonSecondsToAppear;
        }

        public String getFirstButtonPlanId()
        {
            return firstButtonPlanId;
        }

        public String getSecondButtonPlanId()
        {
            return secondButtonPlanId;
        }

        public boolean showSecondButton()
        {
            return showSecondButton;
        }
    }
}
