/*
 * Final ProcessException subtype, so catching ProcessException also catches it.
 */
package com.app.errors;

public final class QuotaException extends ProcessException {
    public QuotaException() {
        super();
    }

    public QuotaException(final String message) {
        super(message);
    }
}
