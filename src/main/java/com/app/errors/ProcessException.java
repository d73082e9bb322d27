/*
 * AppException subtype that QuotaException extends; same two constructors.
 */
package com.app.errors;

public class ProcessException extends AppException {
    public ProcessException() {
        super();
    }

    public ProcessException(final String message) {
        super(message);
    }
}
