// Stand-in for the Dropbox Core API v1 (com.dropbox.client2), which no registry serves: the app key pair.
package com.dropbox.client2.session;

public class AppKeyPair {
    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
