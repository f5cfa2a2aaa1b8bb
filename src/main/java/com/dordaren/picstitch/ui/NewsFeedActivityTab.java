/*
 * Reuses NewsFeedActivity unchanged under a separate activity class name.
 */
package com.dordaren.picstitch.ui;

public class NewsFeedActivityTab extends NewsFeedActivity 
{
}
