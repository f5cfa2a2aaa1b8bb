// Stand-in for the Dropbox Core API v1 (com.dropbox.client2): told how far a download or upload has come.
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
