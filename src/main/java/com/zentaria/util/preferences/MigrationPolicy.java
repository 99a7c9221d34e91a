package com.zentaria.util.preferences;

/**
 * How a stored preference value is carried over when a preferences file of an older format is
 * migrated.
 */
public enum MigrationPolicy {
    /** The value is kept. */
    MIGRATE,
    /** The value is dropped, so the preference starts from its default. */
    RESET_TO_DEFAULT,
    /** The value is not carried over. */
    DO_NOT_MIGRATE,
    /** A path value, kept as it is. */
    MIGRATE_PATH,
    /** A path below the old settings folder is moved to the same place below the new one. */
    MIGRATE_SETTINGS_PATH,
    /** A value that belongs to this computer, kept on a local migration. */
    MIGRATE_LOCAL,
    /** A recent-file slot, kept. */
    MIGRATE_RECENT_FILE,
    /** An on/off flag, kept. */
    MIGRATE_FLAG,
    /** The value is not carried over. */
    SKIP,
    /** The value is not carried over. */
    NO_MIGRATION
}
