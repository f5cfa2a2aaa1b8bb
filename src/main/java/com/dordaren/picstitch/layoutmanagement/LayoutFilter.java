package com.dordaren.picstitch.layoutmanagement;

/**
 * The home screen's frame-count filters; CollageContainerManager decides which counts each one keeps.
 */
public enum LayoutFilter {
    ALL,
    FRAMES_1_4,
    FRAMES_5_6,
    FRAMES_7_8,
    FRAMES_9
}
