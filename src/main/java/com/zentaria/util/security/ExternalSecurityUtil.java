package com.zentaria.util.security;

/**
 * Whether user code may load external libraries and call MATLAB is read from the system properties
 * cs.allowexternallibraries and cs.allowexternalmatlab where it is checked. Nothing in this plug-in
 * checks it or keeps an answer, so there is no cache to clear.
 */
public enum ExternalSecurityUtil {
    INSTANCE;

    public void clearCache() {
    }

    public void resetAllowMatlabCache() {
    }
}
