// Stand-in for the Walgreens QuickPrint SDK (not served; the print service is not rebuilt): makes
// the checkout context for the application.
package com.walgreens.quickprint.sdk;

import android.app.Application;

public class WagCheckoutContextFactory {

    public static WagCheckoutContext createContext(Application application) {
        return new WagCheckoutContext(application);
    }
}
