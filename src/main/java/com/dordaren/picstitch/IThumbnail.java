package com.dordaren.picstitch;

/**
 * An entity a list row shows a thumbnail for; IViewHolder.getPhotoEntity hands it out.
 */
public interface IThumbnail {
}
