// Stand-in for the Dropbox Core API v1 (com.dropbox.client2): the failure of a call.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
