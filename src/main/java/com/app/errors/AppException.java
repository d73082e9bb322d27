/*
 * Base checked exception type with optional message constructor.
 */
package com.app.errors;

public class AppException  extends Exception {
    public AppException() {
        super();
    }

    public AppException(final String message) {
        super(message);
    }
}
