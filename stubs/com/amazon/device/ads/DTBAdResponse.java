// Stand-in for Amazon Publisher Services' bid response (ad service, not rebuilt); the stand-in
// never receives one.
package com.amazon.device.ads;

public class DTBAdResponse {
}
