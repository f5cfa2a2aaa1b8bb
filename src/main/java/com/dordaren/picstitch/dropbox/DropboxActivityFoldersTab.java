package com.dordaren.picstitch.dropbox;

/**
 * Adds nothing to DropboxActivityFolders; only the class name differs.
 */
public class DropboxActivityFoldersTab extends DropboxActivityFolders {
}
