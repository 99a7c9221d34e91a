package com.zentaria.util.preferences;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Brings a preferences file over from an older settings folder, and reads a preferences file
 * for an import. Reading and writing go through PreferenceStore.
 */
public class PrefsFileHandler {

    private static final PrefsFileHandler instance = new PrefsFileHandler();

    public static PrefsFileHandler getInstance() {
        return instance;
    }

    /**
     * Copies the file of the same name from the migration source (a settings folder, or the old
     * file itself) to the file, unless the file exists already. Loading the file then migrates
     * its values by policy.
     */
    public void migrate(File file, String migrationSource) {
        File source = new File(migrationSource);
        File oldFile = source.isDirectory() ? new File(source, file.getName()) : source;
        if (file.exists() || !oldFile.isFile()) {
            return;
        }
        PreferenceStore store = PreferenceStore.getInstance();
        Properties properties = store.loadUserFile(oldFile);
        store.save(file, properties);
        synchronized (store) {
            store.migrationSources.put(file.getAbsoluteFile(), oldFile.getAbsoluteFile().getParentFile());
        }
    }

    /**
     * @throws IOException when the file can't be read
     * @throws IllegalArgumentException when the file is malformed
     */
    public Properties readPreferences(File file) throws IOException {
        return PreferenceStore.getInstance().read(file);
    }
}
