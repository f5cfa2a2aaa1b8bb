// Stand-in for the Dropbox Chooser SDK, which no registry serves: the picker only names the type.
package com.dropbox.chooser.android;

public class DbxChooser {
}
