package com.dordaren.reusable.utils;

/**
 * Told by KeyboardHeightProvider whenever the soft keyboard's height changes (0 when hidden).
 */
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
