/*
 * Adds nothing to TumblrActivitySendData and only gives that class a second name.
 */
package com.dordaren.picstitch.tumblr;

public class TumblrActivitySendDataTab extends TumblrActivitySendData {
}
