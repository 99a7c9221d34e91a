package com.zentaria.util.exceptions;

/** Thrown when the user cancels a running task. */
public class CsCancelException extends FlException {

    private static final long serialVersionUID = 1L;

    public CsCancelException() {
        super("Operation_canceled");
    }
}
