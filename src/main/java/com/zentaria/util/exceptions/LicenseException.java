package com.zentaria.util.exceptions;

import com.zentaria.util.license.LicenseType;

/** A licence could not be had. The details are the licence layer's, and may be null. */
public class LicenseException extends FlException {

    private static final long serialVersionUID = 1L;

    private final String[] details;

    public LicenseException(LicenseType type, String[] details, Throwable cause) {
        this("Could_not_obtain_license_for_X#" + type.getDescription(), details, cause);
    }

    public LicenseException(String message, String[] details, Throwable cause) {
        super(message, cause);
        this.details = details;
    }

    public String[] getDetails() {
        return details;
    }
}
