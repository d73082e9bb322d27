/*
 * Final AppException subtype with no-argument and message constructors.
 */
package com.app.errors;

public final class ConfigException extends AppException {
    public ConfigException() {
        super();
    }

    public ConfigException(final String message) {
        super(message);
    }
}
