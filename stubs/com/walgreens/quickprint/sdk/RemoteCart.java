// Stand-in for the Walgreens QuickPrint SDK (not served; the print service is not rebuilt): a
// posted cart: the checkout page to open and the session cookies that go with it.
package com.walgreens.quickprint.sdk;

import java.util.List;

public class RemoteCart {

    private final String checkoutUrl;
    private final List<String> cookies;

    RemoteCart(String checkoutUrl, List<String> cookies) {
        this.checkoutUrl = checkoutUrl;
        this.cookies = cookies;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }

    public List<String> getCookies() {
        return cookies;
    }
}
