/*
 * Same blog picker as TumblrActivityBlogs, started in its place on tablets.
 */
package com.dordaren.picstitch.tumblr;

public class TumblrActivityBlogsTab extends TumblrActivityBlogs {
}
