package com.dordaren.picstitch.model;

/**
 * The photo of a cell: its path and its placement (offset and zoom) inside the cell.
 */
public class CollageMediaAttributes {
    public String Path;
    public CollageOffsetAttributes Offset;
    public float Scale = 1f;

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }
}
