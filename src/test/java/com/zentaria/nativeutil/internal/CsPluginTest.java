/*
 * Checks that CsPlugin.log reaches the java.util.logging logger named FlLogger.NAME only between
 * start and stop. A handler attached to that logger records each message. The plugin logs three
 * times: before start, while started and after stop. Only the middle message may arrive.
 */
package com.zentaria.nativeutil.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.zentaria.util.classes.CsAbstractPlugin.LogLevel;
import com.zentaria.util.logger.FlLogger;

class CsPluginTest {

    @Test
    void logReachesTheLogOnlyWhileStarted() throws Exception {
        List<String> lines = new ArrayList<>();
        // Collects only the message text; flush and close have nothing to release.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(FlLogger.NAME);
        logger.addHandler(handler);
        try {
            CsPlugin.log(LogLevel.INFO, "before start");
            CsPlugin plugin = new CsPlugin();
            plugin.start();
            CsPlugin.log(LogLevel.WARNING, "while started");
            plugin.stop();
            CsPlugin.log(LogLevel.INFO, "after stop");
            assertEquals(List.of("while started"), lines);
        } finally {
            // Logger.getLogger returns the same logger for a name, so the handler is removed in
            // finally to keep it from collecting messages in later tests.
            logger.removeHandler(handler);
        }
    }
}
