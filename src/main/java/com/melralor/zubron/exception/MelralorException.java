package com.melralor.zubron.exception;

/**
 * Raised by the callbacks that receive a backend answer.
 */
public class MelralorException extends Exception {

    public MelralorException(String message) {
        super(message);
    }

    public MelralorException(String message, Throwable cause) {
        super(message, cause);
    }
}
