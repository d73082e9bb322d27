/*
 * Non-final AppException subtype with no-argument and message constructors.
 */
package com.app.errors;

public class StorageException extends AppException {
    public StorageException() {
        super();
    }

    public StorageException(final String message) {
        super(message);
    }
}
