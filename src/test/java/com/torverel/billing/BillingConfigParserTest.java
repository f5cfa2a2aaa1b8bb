/*
 * Checks how MM_BillingConfigParser turns a JSON string into MM_BillingConfigData. Fields that are
 * present are copied, enum-like strings are mapped, and an unrecognised price breakdown becomes
 * null. Fields that are absent get defaults. A config that has only the first product id makes the
 * parser throw a JSONException.
 */
package com.torverel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.torverel.billing.config.MM_BillingConfigData;
import com.torverel.billing.config.MM_CloseButtonType;
import com.torverel.billing.config.MM_PriceBreakdown;
import com.torverel.billing.config.MM_ProductBadgeType;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingConfigParserTest {
    @Test
    public void parsesAConfigAndFillsDefaults() throws Exception {
        MM_BillingConfigData data = MM_BillingConfigParser.INSTANCE.parse(
                "{\"firstProductId\":\"yearly\",\"secondProductId\":\"weekly\",\"closeButtonType\":\"not_now\","
                        + "\"priceBreakdown\":\"nonsense\",\"showSecondButton\":false}");
        assertEquals("yearly", data.getFirstProductId());
        assertEquals("weekly", data.getSecondProductId());
        assertFalse(data.getShowSecondButton());
        // "not_now" maps to NOT_NOW, while the unrecognised "nonsense" breakdown yields null
        // rather than an error.
        assertEquals(MM_CloseButtonType.NOT_NOW, data.getCloseButtonType());
        assertNull(data.getPriceBreakdown());
        // Neither of these fields is in the JSON, so both values are the parser's defaults.
        assertEquals(MM_ProductBadgeType.DISCOUNT_PERCENTAGE, data.getFirstProductBadgeType());
        assertEquals(0, data.getCloseButtonSecondsToAppear());
    }

    @Test(expected = JSONException.class)
    public void refusesAConfigWithoutProducts() throws Exception {
        // Only secondProductId is absent here, and the parse must throw.
        MM_BillingConfigParser.INSTANCE.parse("{\"firstProductId\":\"yearly\"}");
    }
}
