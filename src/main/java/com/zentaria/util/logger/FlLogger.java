/*
 * Static front for the single java.util.logging logger named NAME. Each method forwards a message
 * at info, warning or severe level, some with a throwable.
 */
package com.zentaria.util.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log, written through java.util.logging under the logger named {@link #NAME}.
 */
public final class FlLogger {

    public static final String NAME = "com.zentaria";

    /**
     * Fetched once; its level and handlers are set through java.util.logging configuration under
     * NAME.
     */
    private static final Logger LOGGER = Logger.getLogger(NAME);

    public static void log(Level level, String message, Throwable t) {
        LOGGER.log(level, message, t);
    }

    public static void log(String message) {
        LOGGER.info(message);
    }

    public static void logInfo(String message) {
        LOGGER.info(message);
    }

    public static void warning(String message) {
        LOGGER.warning(message);
    }

    public static void warning(String message, Throwable t) {
        LOGGER.log(Level.WARNING, message, t);
    }

    public static void logWarning(String message) {
        LOGGER.warning(message);
    }

    /**
     * Uses the throwable's own message as the log text, so t must not be null.
     */
    public static void logError(Throwable t) {
        LOGGER.log(Level.SEVERE, t.getMessage(), t);
    }
}
