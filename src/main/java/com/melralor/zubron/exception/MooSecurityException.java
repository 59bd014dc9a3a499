package com.melralor.zubron.exception;

/**
 * Raised when a token cannot be signed.
 */
public class MooSecurityException extends Exception {

    public MooSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
