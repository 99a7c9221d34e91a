package com.zentaria.util.classes;

import java.util.logging.Level;

import com.zentaria.util.logger.FlLogger;

/**
 * Base of a plug-in that the program's plug-in framework drives: it loads the native libraries
 * that it is given, then runs {@link #doStart()}; {@link #stop()} runs {@link #doStop()}.
 */
public abstract class CsAbstractPlugin {

    public enum LogLevel {
        DEBUG(Level.FINE), INFO(Level.INFO), WARNING(Level.WARNING), ERROR(Level.SEVERE);

        private final Level level;

        LogLevel(Level level) {
            this.level = level;
        }
    }

    /** Loads the native libraries at the given absolute paths, then starts the plug-in. */
    public void start(String... libraryPaths) throws Exception {
        for (String path : libraryPaths)
            internalLoadLib(path);
        doStart();
    }

    public void stop() throws Exception {
        doStop();
    }

    protected abstract void internalLoadLib(String path) throws Exception;

    protected void doStart() throws Exception {
    }

    protected void doStop() throws Exception {
    }

    /** Writes to the program's log; the throwable may be null. */
    protected void internalLog(LogLevel level, String message, Throwable t) {
        FlLogger.log(level.level, message, t);
    }
}
