/*
 * Keeps the started plugin in a static field so the static log and throwError helpers can reach
 * it. doStart publishes this object and doStop clears it; in between, the helpers route through
 * it.
 */
package com.zentaria.nativeutil.internal;

import com.zentaria.util.classes.CsAbstractPlugin;

public class CsPlugin extends CsAbstractPlugin {

    private static CsPlugin instance = null;
    
    public static synchronized CsPlugin getInstance() {
        return instance;
    }
    
    @Override
    protected final void internalLoadLib(String path) throws Exception {
        // System.load expects an absolute file path to the native library.
        System.load(path);
    }
    
    @Override
    protected void doStart() throws Exception {
        // Before this runs, and after doStop, log calls are dropped without any output.
        instance = this;
    }
    
    @Override
    protected void doStop() throws Exception {
        instance = null;
    }
    
    public static void log(LogLevel level, String message)
    {
        log(level, message, null);
    }
    
    public static void log(LogLevel level, String message, Throwable e)
    {
        if (instance != null) {
            instance.internalLog(level, message, e);
        }
    }
    
    /**
     * Logs at ERROR only while started, then throws the same exception in every case, so a call
     * never returns normally.
     */
    public static void throwError(RuntimeException e)
    {
        if (instance != null) {
            instance.internalLog(LogLevel.ERROR, e.getMessage(), e);
        }

        throw e;
    }

}
