/*
 * Checks which upgrade plan MM_SubscriptionsEngine offers. It offers the standard plan until that
 * price has been seen and then the first discount, unless too few sessions and actions are
 * recorded. Each test builds a fresh engine and initializes it from a JSON configuration whose
 * intervals and minimums are all low. With those settings, one sighting of the standard price and
 * the sessions-and-actions threshold decide the plan. sawStandard adds the event that counts as
 * one view of the standard price.
 */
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
        initialize(engine, minimumSessionsAndActions, "pro_annual", "pro_annual_off30", "pro_annual_off50");
    }

    /** Initializes the engine with the standard product and discounts, and waits until it is ready. */
    public static void initialize(MM_SubscriptionsEngine engine, int minimumSessionsAndActions, String standard,
                                  String... discounts) throws InterruptedException {
        // Intervals of one day, zero visibility minimums and one required view make a single
        // sighting of the standard price enough to move on; the sessions-and-actions threshold is
        // the only value that the tests vary.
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
        // Discount ids are passed in order; the tests show the first of them, pro_annual_off30,
        // being offered first.
        engine.initialize(configuration, new SubscriptionEngineProductsConfiguration(standard, Arrays.asList(discounts)),
                success -> initialized.set(true));
        // This polls up to 500 times at 10 ms, about five seconds, idling the main looper each
        // time. It fails if the initialization callback never fires.
        for (int i = 0; i < 500 && !initialized.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(initialized.get());
    }

    /** The standard plan's price was shown a minute ago. */
    public static void sawStandard(MM_SubscriptionsEngine engine, String standard) {
        // The event takes its name from Events.sawUpgrade for the standard plan. It is stamped
        // 60,000 ms back, well inside the 30-day look-back window.
        engine.addEvent(new Event(Events.sawUpgrade(new UpgradePlan(standard, PlanCategory.STANDARD)).getName(),
                EventCategory.SAW_UPGRADE_STANDARD, System.currentTimeMillis() - 60_000));
    }

    @Test
    public void offersTheStandardPlanUntilItHasBeenSeen() throws Exception {
        start(0);
        assertEquals(STANDARD, engine.upgradePlan());
    }

    @Test
    public void movesToTheFirstDiscountOnceTheStandardPriceWasSeen() throws Exception {
        start(0);
        sawStandard(engine, "pro_annual");
        assertEquals(new UpgradePlan("pro_annual_off30", PlanCategory.DISCOUNT), engine.upgradePlan());
        // isDiscount agrees with the DISCOUNT category of the plan.
        assertTrue(engine.upgradePlan().isDiscount());
    }

    @Test
    public void keepsTheStandardPlanWithoutEnoughSessions() throws Exception {
        // The threshold of 2 is not reached in this fresh engine, so one standard sighting leaves
        // the plan at standard.
        start(2);
        sawStandard(engine, "pro_annual");
        assertEquals(STANDARD, engine.upgradePlan());
    }
}
