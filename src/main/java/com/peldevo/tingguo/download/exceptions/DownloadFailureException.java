/*
 * A checked exception that carries only a message, so the reason reaches the caller as text.
 */
package com.peldevo.tingguo.download.exceptions;

/**
 * Thrown by DownloadTask when the download cannot be stored, e.g. too little free space.
 */
public class DownloadFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    public DownloadFailureException(String message) {
        super(message);
    }
}
