// Stand-in for the Walgreens QuickPrint SDK (not served; the print service is not rebuilt): the
// images uploaded so far and not yet posted.
package com.walgreens.quickprint.sdk;

import java.util.ArrayList;

public class LocalCart {

    private final int maxCartSize;
    private final ArrayList<String> images;

    LocalCart(int maxCartSize, ArrayList<String> images) {
        this.maxCartSize = maxCartSize;
        this.images = images;
    }

    public int getMaxCartSize() {
        return maxCartSize;
    }

    public ArrayList<String> getImages() {
        return new ArrayList<String>(images);
    }
}
