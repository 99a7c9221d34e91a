package com.zentaria.util.exceptions;

public class CsParserException extends FlException {

    private static final long serialVersionUID = 1L;

    public CsParserException(String message) {
        super(message);
    }

    /** Keeps the messages and parameter pairs of the cause. */
    public CsParserException(FlException cause) {
        super(cause);
    }
}
