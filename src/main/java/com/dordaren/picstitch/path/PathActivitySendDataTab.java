package com.dordaren.picstitch.path;

/**
 * Adds nothing to PathActivitySendData; only the class name differs.
 */
public class PathActivitySendDataTab extends PathActivitySendData {
}
