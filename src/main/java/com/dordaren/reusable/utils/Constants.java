package com.dordaren.reusable.utils;

/**
 * Fixed values shared by the collage engine and the editors.
 */
public class Constants {

    /** Multiplies the spacing between the layout thumbnails of the home grid. */
    public static final float coefSize = 1f;

    /** Border between collage cells, before AppUtils scaling. */
    public static final int DEFAULT_BORDER = 10;

    /** Start of every saved project's name; the project files are PROJECT_PREFIX + id + ".json"/".png". */
    public static final String PROJECT_PREFIX = "project_";

    /**
     * The collage shapes. type is the number stored in a saved project (CollageDefinition.Aspect);
     * width and height give the proportion, or 0 where the shape follows the device screen.
     */
    public enum AspectRatio {
        AspectRatio1x1(0, 1, 1),
        AspectRatio2x1(1, 2, 1),
        AspectRatio1x2(2, 1, 2),
        AspectRatio3x4(3, 3, 4),
        AspectRatio4x3(4, 4, 3),
        AspectRatio4x6(5, 4, 6),
        AspectRatio6x4(6, 6, 4),
        AspectRatio5x7(7, 5, 7),
        AspectRatio7x5(8, 7, 5),
        AspectRatio8x10(9, 8, 10),
        AspectRatio10x8(10, 10, 8),
        AspectRatio9x16(11, 9, 16),
        AspectRatio16x9(12, 16, 9),
        AspectRatio4x5(13, 4, 5),
        AspectRatio5x4(14, 5, 4),
        AspectRatioFBCover(15, 851, 315),
        AspectRatioScreen(16, 0, 0);

        public final int type;
        public final float width;
        public final float height;

        AspectRatio(int type, float width, float height) {
            this.type = type;
            this.width = width;
            this.height = height;
        }
    }
}
