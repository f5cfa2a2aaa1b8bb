package com.torverel.subscriptionsengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MM_SubscriptionsEngineTest {
    private static final UpgradePlan STANDARD = new UpgradePlan("pro_annual", PlanCategory.STANDARD);

    private MM_SubscriptionsEngine engine;

    /** Sessions and actions needed for discounts; every other rule lets a discount through. */
    private void start(int minimumSessionsAndActions) throws InterruptedException {
        engine = new MM_SubscriptionsEngine(RuntimeEnvironment.getApplication());
        SubscriptionEngineConfiguration configuration = MM_SubscriptionsEngine.Initializer.generateFromJson(
                "{\"howOftenToShowUpgradeAtAppStartIfDiscountIsActiveInDays\":1,"
                        + "\"howOftenToShowUpgradeAtAppStartIfStandardIsActiveInDays\":1,"
                        + "\"howManyTimesUserMustSeeStandardPriceToStartShowingDiscounts\":1,"
                        + "\"minimumVisibilityOfStandardPlanInDays\":0,\"minimumVisibilityOfDiscountPlanInDays\":0,"
                        + "\"howManyTimesUserMustSeeDiscountPriceToGoToNextPrice\":1,"
                        + "\"howFarIntoHistoryToLookToDetectSessionsAndActionsInDays\":30,"
                        + "\"minimumSessionsAndActionsCombinedToStartShowingDiscounts\":" + minimumSessionsAndActions + ","
                        + "\"showStandardBetweenDiscounts\":false}");
        AtomicBoolean initialized = new AtomicBoolean();
        engine.initialize(configuration, new SubscriptionEngineProductsConfiguration("pro_annual",
                Arrays.asList("pro_annual_off30", "pro_annual_off50")), success -> initialized.set(true));
        for (int i = 0; i < 500 && !initialized.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(initialized.get());
    }

    /** The standard price was shown a minute ago. */
    private void sawStandard() {
        engine.addEvent(new Event(Events.sawUpgrade(STANDARD).getName(), EventCategory.SAW_UPGRADE_STANDARD,
                System.currentTimeMillis() - 60_000));
    }

    @Test
    public void offersTheStandardPlanUntilItHasBeenSeen() throws Exception {
        start(0);
        assertEquals(STANDARD, engine.upgradePlan());
    }

    @Test
    public void movesToTheFirstDiscountOnceTheStandardPriceWasSeen() throws Exception {
        start(0);
        sawStandard();
        assertEquals(new UpgradePlan("pro_annual_off30", PlanCategory.DISCOUNT), engine.upgradePlan());
        assertTrue(engine.upgradePlan().isDiscount());
    }

    @Test
    public void keepsTheStandardPlanWithoutEnoughSessions() throws Exception {
        start(2);
        sawStandard();
        assertEquals(STANDARD, engine.upgradePlan());
    }
}
