package com.ralvavan.dp.connection.exception;

/**
 * Thrown when the connection helper is used before its certificate was read.
 */
public class ConnectionHelperNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public ConnectionHelperNotInitializedException(String message) {
        super(message);
    }
}
