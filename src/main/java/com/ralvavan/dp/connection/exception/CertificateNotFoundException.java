package com.ralvavan.dp.connection.exception;

/**
 * Thrown when the application certificate can't be found or read.
 */
public class CertificateNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public CertificateNotFoundException(String message) {
        super(message);
    }
}
