package com.dordaren.picstitch.layoutmanagement;

import com.dordaren.picstitch.model.Collage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout catalogue, Java-serialized into R.raw.layouts and read back by
 * CollageContainerManager.retrieveLayouts.
 */
public class CollageBuilder implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<Collage> collageList = new ArrayList<>();

    public List<Collage> getCollageList() {
        return collageList;
    }
}
