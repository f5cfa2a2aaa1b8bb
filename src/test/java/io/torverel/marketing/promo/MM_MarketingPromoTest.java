/*
 * Robolectric tests for the marketing promo and modal dialogs, each described by a JSON string.
 * setUp routes analytics events into events, appending any "url" parameter to the event name, and
 * records purchases through the events listener. It also gives StandInStore one annual
 * subscription, whose price phases the promo dialog reads. The promo test checks that placeholders
 * are filled from the campaign and the product, that the button asks the listener to buy, and that
 * productPurchased closes the dialog. The modal test follows the left button's link, and the last
 * test shows that malformed or incomplete JSON adds no dialog.
 */
package io.torverel.marketing.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StandInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class MM_MarketingPromoTest {
    /**
     * {PROMO_SAVINGS} and {PROMO_DAYS_FREE} are placeholders: the test expects 30 from
     * discountPercentage and 7 from the store product's P1W free phase.
     */
    private static final String PROMO = "{\"id\":\"p1\",\"campaignName\":\"spring\","
            + "\"title\":{\"text\":\"Go Pro\",\"color\":\"#112233\"},"
            + "\"promoProduct\":{\"productId\":\"pro_annual\",\"discountPercentage\":30},"
            + "\"promoTitle\":{\"text\":\"SAVE {PROMO_SAVINGS}%\",\"color\":\"#FFFFFF\",\"backgroundColor\":\"#C52C82\"},"
            + "\"promoButton\":{\"text\":\"Start {PROMO_DAYS_FREE} days free\",\"textColor\":\"#FFFFFF\",\"backgroundColor\":\"#000000\",\"cornerRadius\":8},"
            + "\"close\":{\"textColor\":\"#000000\"}}";
    /**
     * "button" maps to the left button and "button2" to the right one; the modal test finds the
     * link on left_button and "Later" on right_button.
     */
    private static final String MODAL = "{\"id\":\"m1\",\"campaignName\":\"spring\","
            + "\"title\":{\"text\":\"New filters\",\"color\":\"#000000\"},\"subtitle\":{\"text\":\"Try them\"},"
            + "\"button\":{\"text\":\"Show me\",\"action\":\"open_url\",\"actionUrl\":{\"url\":\"https://example.com/filters\"},"
            + "\"backgroundColor\":\"#C52C82\",\"textColor\":\"#FFFFFF\"},"
            + "\"button2\":{\"text\":\"Later\",\"backgroundColor\":\"#EEEEEE\"}}";

    private final List<String> events = new ArrayList<>();
    private final List<String> purchases = new ArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // getString with a default leaves events without a "url" parameter unchanged, so
        // "marketing_promo_shown" matches as it is. The modal's event appears as
        // "modal_popup_button" followed by the URL.
        MM_MarketingPromo.INSTANCE.initialize((event, params) -> events.add(event + params.getString("url", "")));
        MM_MarketingPromo.INSTANCE.registerEventsListener(new MM_MarketingPromo.EventsListener() {
            @Override public void onPreparePurchase(String productId) { }
            @Override public void onPurchase(String productId) { purchases.add(productId); }
            @Override public void onRestorePurchase() { }
            @Override public void emitIvoryEvent(String event) { }
        });
        // The store's product: 29.99 a year after a week's free trial.
        StandInStore.setProducts(Collections.singletonList(new ProductDetails("{\"productId\":\"pro_annual\",\"type\":\"subs\","
                + "\"subscriptionOfferDetails\":[{\"offerToken\":\"t\",\"pricingPhases\":["
                + "{\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"Free\",\"billingPeriod\":\"P1W\"},"
                + "{\"priceAmountMicros\":29990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$29.99\",\"billingPeriod\":\"P1Y\"}]}]}")));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInStore.reset();
    }

    /**
     * Runs the tasks queued on the main looper, so dialogs shown or dismissed through it are
     * settled before the fragment manager is queried.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads from the dialog's window; requireDialog throws if the fragment has no dialog yet.
     */
    private String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void promoShowsTheStorePriceAndBuysItsProduct() {
        MM_MarketingPromo.INSTANCE.showMarketingPromo(activity, PROMO);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MarketingPromoDialogFragment");
        assertNotNull(dialog);
        assertEquals("Go Pro", text(dialog, R.id.title_text));
        assertEquals("SAVE 30%", text(dialog, R.id.promo_title_text));
        // The real price, and the price it is 30% off as the crossed-out one.
        assertEquals("$42.99 / year $29.99 / year", text(dialog, R.id.promo_price_text));
        assertEquals("Start 7 days free", text(dialog, R.id.promo_button_text));
        assertTrue(events.contains("marketing_promo_shown"));

        // The click only reports the product id through onPurchase. The purchased event and the
        // dialog's dismissal are checked after productPurchased is called below.
        dialog.requireDialog().findViewById(R.id.promo_button).performClick();
        idle();
        assertEquals(Collections.singletonList("pro_annual"), purchases);

        MM_MarketingPromo.INSTANCE.productPurchased("pro_annual");
        idle();
        assertTrue(events.contains("marketing_promo_purchased"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MarketingPromoDialogFragment"));
    }

    @Test
    public void modalOpensItsButtonsLinkAndCloses() {
        MM_MarketingPromo.INSTANCE.showMarketingModal(activity, MODAL);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MarketingModalDialogFragment");
        assertNotNull(dialog);
        assertEquals("New filters", text(dialog, R.id.title_text));
        assertEquals("Later", text(dialog, R.id.right_button_text));
        assertEquals(View.VISIBLE, dialog.requireDialog().findViewById(R.id.right_button).getVisibility());

        dialog.requireDialog().findViewById(R.id.left_button).performClick();
        idle();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/filters", opened.getDataString());
        assertTrue(events.contains("modal_popup_buttonhttps://example.com/filters"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MarketingModalDialogFragment"));
    }

    @Test
    public void invalidJsonClosesQuietly() {
        // The modal JSON has only an id and the promo text is not JSON at all; neither call may
        // add a dialog or let an exception reach the test.
        MM_MarketingPromo.INSTANCE.showMarketingModal(activity, "{\"id\":\"m2\"}");
        MM_MarketingPromo.INSTANCE.showMarketingPromo(activity, "not json");
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MarketingModalDialogFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MarketingPromoDialogFragment"));
    }
}
