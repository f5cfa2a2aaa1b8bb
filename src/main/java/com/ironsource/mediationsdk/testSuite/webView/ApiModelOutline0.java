/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.ironsource.mediationsdk.testSuite.webView;

public final /* synthetic */ class ApiModelOutline0 {
}
