/*
 * Holds the list of the user's saved layouts and an id counter, both read and written only through
 * these getters and the setter. The whole object is stored with Java serialization.
 */
package com.dordaren.picstitch.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's own layouts, Java-serialized by CollageContainerManager to the file "customLayoutsKey".
 */
public class CustomLayouts implements Serializable {
    /**
     * Changing this value makes files written earlier fail to deserialize, because Java
     * serialization rejects a class whose UID does not match.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The getter returns this live list, so callers edit it in place and the change is stored with
     * the object.
     */
    private List<CollageLayoutContainer> customLayouts = new ArrayList<>();
    private int idGenerator;

    public List<CollageLayoutContainer> getCustomLayouts() {
        return customLayouts;
    }

    public int getIdGenerator() {
        return idGenerator;
    }

    public void setIdGenerator(int idGenerator) {
        this.idGenerator = idGenerator;
    }
}
