/*
 * Stand-in for the native kernel's exception: the kernel is not part of this library. It is an
 * FlException that also carries the details that the kernel reports.
 */
package com.zentaria.nativejni;

import com.zentaria.util.exceptions.FlException;

public class FlNativeException extends FlException {

    private static final long serialVersionUID = 1L;

    private final String[] details;

    public FlNativeException(String message) {
        this(message, null);
    }

    public FlNativeException(String message, String[] details) {
        super(message);
        this.details = details;
    }

    /** The kernel's details, or null. */
    public String[] getDetails() {
        return details;
    }
}
