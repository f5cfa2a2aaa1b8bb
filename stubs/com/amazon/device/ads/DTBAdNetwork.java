// Stand-in for Amazon Publisher Services' mediator names (ad service, not rebuilt).
package com.amazon.device.ads;

public enum DTBAdNetwork { MAX }
