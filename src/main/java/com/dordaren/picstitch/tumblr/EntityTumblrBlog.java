package com.dordaren.picstitch.tumblr;

/**
 * One of the user's blogs in the blog list; checked marks the blog currently posted to.
 */
public class EntityTumblrBlog {
	private String name;
	private boolean checked;

	public EntityTumblrBlog(String name) {
		this.name = name;
		checked = false;
	}

	public String getName() {
		return name;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean getChecked() {
		return checked;
	}
}
