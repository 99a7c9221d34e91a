/*
 * FlException subtype taking one message key, with '#' arguments, as its message.
 */
package com.zentaria.util.exceptions;

public class UnitException extends FlException {

    private static final long serialVersionUID = 1L;

    public UnitException(String message) {
        super(message);
    }
}
