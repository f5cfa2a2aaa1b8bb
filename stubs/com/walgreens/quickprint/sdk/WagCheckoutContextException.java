// Stand-in for the Walgreens QuickPrint SDK (not served; the print service is not rebuilt): an SDK
// error with its numeric code.
package com.walgreens.quickprint.sdk;

public class WagCheckoutContextException extends Exception {

    private final int errorCode;

    public WagCheckoutContextException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
