// Stand-in for the UID2 secure-signals adapter (ad-identity service, not rebuilt): it holds nothing.
package com.uid2.securesignals.gma;

public class UID2MediationAdapter {
}
