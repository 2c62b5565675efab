/*
 * A checked exception with no message and no cause; its type alone marks the case.
 */
package com.peldevo.tingguo.download.exceptions;

/**
 * A download that yields nothing to store; DownloadTask declares and catches it.
 */
public class EmptyDownloadException extends Exception {

    private static final long serialVersionUID = 1L;
}
