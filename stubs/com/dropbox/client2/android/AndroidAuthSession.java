// Stand-in for the Dropbox Core API v1 (com.dropbox.client2): the sign-in session. The Dropbox sign-in
// service is not rebuilt: starting a sign-in succeeds when the folder that stands for the Dropbox account
// (DropboxAPI.rootDir(), set by the "picstitch.dropbox.dir" setting) exists on this machine, and fails
// otherwise. The access token is the path of that folder. As with the service's own session, a finished
// sign-in still reads as successful until the next one starts or the session is unlinked.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private final AppKeyPair appKeyPair;
    private String accessToken;
    private boolean authenticating;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void setOAuth2AccessToken(String token) {
        accessToken = token;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }

    public boolean isLinked() {
        return accessToken != null;
    }

    /** The sign-in page would open here; the answer is read by authenticationSuccessful on resume. */
    public void startOAuth2Authentication(Context context) {
        authenticating = true;
    }

    public boolean authenticationSuccessful() {
        return authenticating && DropboxAPI.rootDir().isDirectory();
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("No successful Dropbox sign-in to finish");
        }
        accessToken = DropboxAPI.rootDir().getAbsolutePath();
    }

    public void unlink() {
        accessToken = null;
        authenticating = false;
    }
}
