package com.zentaria.util.preferences;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.logger.FlLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Reads and writes preferences files. It remembers the format tag of each file it has read, so
 * that a file of an older format is migrated, and written back once migrated.
 */
public class PreferenceStore {

    /** The current format; a file whose tag starts otherwise is of an older format. */
    static final String FORMAT_VERSION = "v60";
    private static final PreferenceStore instance = new PreferenceStore();
    private final Map<File, String> formatVersions = new HashMap<>();
    private final Set<File> migratedFiles = new HashSet<>();
    /** The old settings folder of a file that PrefsFileHandler copied from there. */
    final Map<File, File> migrationSources = new HashMap<>();

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * @return the values of the file; none when it doesn't exist or can't be read
     */
    public synchronized Properties loadUserFile(File file) {
        try {
            return file.isFile() ? read(file) : new VersionedOrderedProperties(FORMAT_VERSION);
        } catch (IOException | IllegalArgumentException e) {
            FlLogger.logWarning("Could not read preferences file " + file + ": " + e.getMessage());
            return new VersionedOrderedProperties(FORMAT_VERSION);
        }
    }

    /**
     * @return the values of the defaults file, overwritten by those of the file
     */
    public synchronized Properties load(File file, File defaultsFile) {
        Properties defaults = defaultsFile != null ? loadUserFile(defaultsFile) : new Properties();
        VersionedOrderedProperties properties = (VersionedOrderedProperties) loadUserFile(file);
        VersionedOrderedProperties result = new VersionedOrderedProperties(properties.getFormatVersion());
        result.putAll(defaults);
        result.putAll(properties);
        return result;
    }

    public synchronized boolean needsMigration(File file) {
        String version = formatVersions.get(file.getAbsoluteFile());
        return version != null && !version.startsWith(FORMAT_VERSION);
    }

    /**
     * Migrates values read from the file by the policies; the file then needs saving.
     */
    public synchronized Properties migrate(File file, List<AbstractMap.SimpleImmutableEntry<String, MigrationPolicy>> policies,
            Properties properties) {
        File key = file.getAbsoluteFile();
        Properties result = PrefsMigration.migrate(properties, policies,
                migrationSources.getOrDefault(key, key.getParentFile()), new File(SystemUtil.getSettingsDirName()));
        migratedFiles.add(key);
        return result;
    }

    public synchronized boolean needsSaving(File file) {
        return migratedFiles.contains(file.getAbsoluteFile());
    }

    /**
     * Writes the values in their order, under their format tag (the current one for plain
     * Properties).
     */
    public synchronized void save(File file, Properties properties) {
        VersionedOrderedProperties out;
        if (properties instanceof VersionedOrderedProperties) {
            out = (VersionedOrderedProperties) properties;
        } else {
            out = new VersionedOrderedProperties(FORMAT_VERSION);
            out.putAll(properties);
        }
        File key = file.getAbsoluteFile();
        key.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(key.toPath(), StandardCharsets.UTF_8)) {
            out.store(writer, null);
        } catch (IOException e) {
            throw new FlException("Failed_to_save_preferences", e);
        }
        formatVersions.put(key, out.getFormatVersion());
        migratedFiles.remove(key);
    }

    /**
     * @throws IllegalArgumentException for a malformed file
     */
    synchronized VersionedOrderedProperties read(File file) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        VersionedOrderedProperties properties = new VersionedOrderedProperties("");
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        formatVersions.put(file.getAbsoluteFile(), properties.getFormatVersion());
        return properties;
    }
}
