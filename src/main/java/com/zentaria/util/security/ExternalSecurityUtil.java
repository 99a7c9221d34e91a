package com.zentaria.util.security;

/**
 * Whether user code may load external libraries and call MATLAB, read from the system properties
 * cs.allowexternallibraries and cs.allowexternalmatlab and kept until the cache is cleared.
 */
public enum ExternalSecurityUtil {
    INSTANCE;

    private Boolean allowLibraries;
    private Boolean allowMatlab;

    public synchronized boolean isExternalLibrariesAllowed() {
        if (allowLibraries == null) {
            allowLibraries = "on".equals(System.getProperty("cs.allowexternallibraries"));
        }
        return allowLibraries;
    }

    public synchronized boolean isMatlabAllowed() {
        if (allowMatlab == null) {
            allowMatlab = "on".equals(System.getProperty("cs.allowexternalmatlab"));
        }
        return allowMatlab;
    }

    public synchronized void clearCache() {
        allowLibraries = null;
        allowMatlab = null;
    }

    public synchronized void resetAllowMatlabCache() {
        allowMatlab = null;
    }
}
