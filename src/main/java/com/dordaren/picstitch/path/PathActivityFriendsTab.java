/*
 * Tablet variant that inherits every behaviour of PathActivityFriends unchanged.
 */
package com.dordaren.picstitch.path;

public class PathActivityFriendsTab extends PathActivityFriends {
                
}
