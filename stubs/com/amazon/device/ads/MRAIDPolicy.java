// Stand-in for Amazon Publisher Services' MRAID policies (ad service, not rebuilt).
package com.amazon.device.ads;

public enum MRAIDPolicy { CUSTOM }
