/*
 * Empty subclass that inherits all behaviour from PicStitchPreferences.
 */
package com.dordaren.picstitch;

public class PicStitchPreferencesTab extends PicStitchPreferences {
}
