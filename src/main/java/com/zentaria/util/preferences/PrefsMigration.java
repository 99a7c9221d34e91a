package com.zentaria.util.preferences;

import java.io.File;
import java.util.AbstractMap;
import java.util.List;
import java.util.Properties;

/**
 * Carries the values of a preferences file of an older format over to the current one, each by
 * the migration policy of its preference. A file of the current format keeps each known value as
 * it is. Values of unknown preferences are dropped.
 */
public class PrefsMigration {

    public static Properties migrate(Properties properties, List<AbstractMap.SimpleImmutableEntry<String, MigrationPolicy>> policies) {
        return migrate(properties, policies, null, null);
    }

    /**
     * @param oldSettingsDir the settings folder the values were written in, or null
     * @param newSettingsDir the settings folder that takes its place
     */
    static Properties migrate(Properties properties, List<AbstractMap.SimpleImmutableEntry<String, MigrationPolicy>> policies,
            File oldSettingsDir, File newSettingsDir) {
        String version = properties instanceof VersionedOrderedProperties
                ? ((VersionedOrderedProperties) properties).getFormatVersion() : "";
        boolean current = version.startsWith(PreferenceStore.FORMAT_VERSION);
        Properties result = new VersionedOrderedProperties(PreferenceStore.FORMAT_VERSION + (version.endsWith("server") ? "server" : ""));
        for (AbstractMap.SimpleImmutableEntry<String, MigrationPolicy> entry : policies) {
            String value = properties.getProperty(entry.getKey());
            if (value == null) {
                continue;
            }
            switch (current ? MigrationPolicy.MIGRATE : entry.getValue()) {
                case MIGRATE_SETTINGS_PATH:
                    String oldPath = oldSettingsDir != null ? oldSettingsDir.getPath() : null;
                    if (oldPath != null && (value.equals(oldPath) || value.startsWith(oldPath + File.separator))) {
                        value = newSettingsDir.getPath() + value.substring(oldPath.length());
                    }
                    // fall through: the value is kept
                case MIGRATE:
                case MIGRATE_PATH:
                case MIGRATE_LOCAL:
                case MIGRATE_RECENT_FILE:
                case MIGRATE_FLAG:
                    result.setProperty(entry.getKey(), value);
                    break;
                default:
                    // RESET_TO_DEFAULT, DO_NOT_MIGRATE, SKIP, NO_MIGRATION: left out, so the
                    // default applies
                    break;
            }
        }
        return result;
    }
}
