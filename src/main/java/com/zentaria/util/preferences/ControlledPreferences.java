/*
 * Caches the preference values that the policy file fixes, with each value trimmed, and builds the
 * cache again whenever the policy file's path or modification time differs from the pair kept with
 * it. isControlled checks only whether the name is a key of that map.
 */
package com.zentaria.util.preferences;

import com.zentaria.util.logger.FlLogger;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Preference values fixed by the preference policy file (see PreferencePolicy.getPolicyFile), a
 * properties file of preference names and values. The file is read again when it changes.
 */
public class ControlledPreferences {

    /**
     * The file and modification time that the cached values were built from; values stays null
     * until the first getValues call.
     */
    private static File policyFile;
    private static long policyStamp;
    private static Map<String, String> values;

    public static boolean isControlled(String key) {
        return getValues().containsKey(key);
    }

    public static synchronized Map<String, String> getValues() {
        File file = PreferencePolicy.getPolicyFile();
        // A missing file has a modification time of 0, so it gives an empty map that is rebuilt
        // only once the file appears or moves.
        if (values == null || !file.equals(policyFile) || file.lastModified() != policyStamp) {
            Properties properties = new Properties();
            if (file.isFile()) {
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    properties.load(reader);
                } catch (IOException | IllegalArgumentException e) {
                    // A failed read is logged, and the stamp is still recorded below, so the file
                    // is not read again until it changes.
                    FlLogger.logWarning("Could not read preference policy file " + file + ": " + e.getMessage());
                }
            }
            Map<String, String> map = new LinkedHashMap<>();
            properties.stringPropertyNames().forEach(name -> map.put(name, properties.getProperty(name).trim()));
            values = Collections.unmodifiableMap(map);
            policyFile = file;
            policyStamp = file.lastModified();
        }
        return values;
    }
}
