/*
 * Tests Preferences with cs.settingsdir and cs.root pointing into a temporary folder. The whole
 * system-property table is saved once for the class and again before each test, and restored
 * afterwards, because loading preferences reads cs.* properties and can clear them. Most tests
 * build standalone instances with create, which skips migration. Others use the program-wide
 * singleton and reset the keys they change. Coverage includes the settings file and its version
 * header, export and import, migration of an older file, listeners and save hooks, security
 * permissions, library roots and recent files, syntax themes, password encryption, server
 * preferences and policy-file locks.
 */
package com.zentaria.nativeutil.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.systemutils.StringArrayCodec;
import com.zentaria.util.classes.PermissionPolicy;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.preferences.VersionedOrderedProperties;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The preference jobs, run with the settings folder in a temporary folder.
 */
class PreferencesTest {

    /**
     * Its default is "debug"; "always" and "never" are accepted, while "sometimes" is refused.
     */
    private static final String CALLSTACK = "methodeditor.debugger.showcallstack";
    @TempDir
    static Path settings;
    private Properties systemProperties;

    /**
     * Saved before this class changes cs.settingsdir and cs.root, and restored once at the end.
     */
    private static Properties classSystemProperties;

    @BeforeAll
    static void pointSettingsFolder() {
        // Cloned because System.getProperties returns the live table, which later setProperty
        // calls would change.
        classSystemProperties = (Properties) System.getProperties().clone();
        System.setProperty("cs.settingsdir", settings.toString());
        System.setProperty("cs.root", settings.resolve("install").toString());
    }

    @AfterAll
    static void restoreSettingsFolder() {
        System.setProperties(classSystemProperties);
    }

    @BeforeEach
    void keepSystemProperties() {
        systemProperties = (Properties) System.getProperties().clone();
    }

    @AfterEach
    void restoreSystemProperties() {
        // Restoring the property table does not undo values held by the singleton, hence the
        // explicit resets below.
        System.setProperties(systemProperties);
        // The program's instance is left as the other test classes expect it.
        for (String key : new String[] { "email.smtp.user", "email.smtp.port", "security.external.socketpermission",
                "security.external.enable", "file.recent.file0", "file.recent.migr" })
            Preferences.getInstance().resetPreference(key);
    }

    private static Preferences create(String fileName) {
        // Backed by the named file in the temporary settings folder, with migration turned off.
        return Preferences.create(settings.resolve(fileName).toFile(), null, null, null, Preferences.NO_MIGRATION);
    }

    private static Properties read(Path file) throws IOException {
        Properties properties = new VersionedOrderedProperties("");
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void startUpReadsTheSettingsFileAndSystemPropertiesWin() throws IOException {
        // The file sets the port to 2525, but the cs.emailport property of 587 wins. The user and
        // company properties are cleared so that the stored file values apply.
        Files.writeString(settings.resolve("zentaria.prefs"), "#v60\nemail.smtp.user=stored\nemail.smtp.port=2525\n"
                + "reports.report.company=ReportCo\nreports.presentation.company=PresentationCo\n");
        System.clearProperty("cs.emailuser");
        System.clearProperty("cs.defaultcompany");
        System.setProperty("cs.emailport", "587");
        Preferences prefs = Preferences.getInstance();
        // Reloaded explicitly because the singleton may already exist from an earlier test.
        prefs.loadPreferences();
        assertEquals("stored", prefs.getPreference("email.smtp.user"));
        assertEquals(587, prefs.getIntegerPreference("email.smtp.port"));
        assertEquals("ReportCo", prefs.getPreference("reports.report.company"));
        assertEquals("PresentationCo", prefs.getPreference("reports.presentation.company"));
    }

    @Test
    void getSetAndReset() {
        Preferences prefs = create("getset.prefs");
        prefs.setPreference(CALLSTACK, "always");
        assertEquals("always", prefs.getPreference(CALLSTACK));
        prefs.setBooleanPreference("tempfiles.recovery.autosave", false);
        assertFalse(prefs.getBooleanPreference("tempfiles.recovery.autosave"));
        prefs.setPreference("general.license.blocked", new String[] { "a", "b" });
        assertArrayEquals(new String[] { "a", "b" }, prefs.getStringArrayPreference("general.license.blocked"));
        prefs.setPreference("graphicsinteraction.clip.rotationsnapangle", "15");
        assertEquals(15.0, prefs.getDoublePreference("graphicsinteraction.clip.rotationsnapangle"));
        prefs.resetPreference(CALLSTACK);
        // After the reset, the default "debug" is back.
        assertEquals("debug", prefs.getPreference(CALLSTACK));

        FlException unknown = assertThrows(FlException.class, () -> prefs.getPreference("no.such.name"));
        assertEquals("No_preference_with_the_name_X_was_found#no.such.name", unknown.getMessage());
        assertThrows(FlException.class, () -> prefs.setPreference(CALLSTACK, "sometimes"));
        // A refused value leaves the stored value unchanged.
        assertEquals("debug", prefs.getPreference(CALLSTACK));
    }

    @Test
    void saveAndLoadBack() throws IOException {
        Preferences prefs = create("zentaria.prefs");
        // Entries holding ';', an empty string and a backslash check that every kind of entry
        // survives encoding.
        String[] blocked = { "a;b", "", "c\\d" };
        prefs.setPreference(CALLSTACK, "always");
        prefs.setPreference("general.license.blocked", blocked);
        prefs.savePreferences();

        Path file = settings.resolve("zentaria.prefs");
        assertTrue(Files.readString(file).startsWith("#v60"));
        // The stored text is exactly what StringArrayCodec produces for the array.
        assertEquals(StringArrayCodec.encode(blocked), read(file).getProperty("general.license.blocked"));
        Preferences back = create("zentaria.prefs");
        assertEquals("always", back.getPreference(CALLSTACK));
        assertArrayEquals(blocked, back.getStringArrayPreference("general.license.blocked"));
    }

    @Test
    void exportLeavesOutSecretsAndImportAppliesAFile() throws IOException {
        Preferences prefs = create("export.prefs");
        prefs.setPreference("email.smtp.password", "secret");
        prefs.setPreference(CALLSTACK, "always");
        prefs.setPreference("reports.report.imagesize", "large");
        Path saved = settings.resolve("saved.prefs");
        Path exported = settings.resolve("exported.prefs");
        prefs.savePreferences(saved.toFile());
        prefs.exportPreferences(exported.toFile());

        assertTrue(read(saved).containsKey("email.smtp.password"));
        // The saved file holds every preference, including the password and the grouping-warning
        // key.
        assertTrue(read(saved).containsKey("modelbuilder.grouping.warning"));
        Properties export = read(exported);
        assertFalse(export.containsKey("email.smtp.password"));
        // The export leaves out both keys that the saved file contains.
        assertFalse(export.containsKey("modelbuilder.grouping.warning"));
        Preferences imported = Preferences.importPref(exported.toFile());
        assertEquals("always", imported.getPreference(CALLSTACK));
        assertEquals("large", imported.getPreference("reports.report.imagesize"));

        // A file holding only the version header gives a "no preferences" error that names the
        // file.
        File empty = Files.writeString(settings.resolve("empty.prefs"), "#v60\n").toFile();
        FlException none = assertThrows(FlException.class, () -> Preferences.importPref(empty));
        assertEquals("No_preferences_found_in_X#empty.prefs", none.getMessage());
        File malformed = Files.writeString(settings.resolve("malformed.prefs"), "a=\\u12\n").toFile();
        assertEquals("Failed_to_import_preferences_due_to_malformed_format",
                assertThrows(FlException.class, () -> Preferences.importPref(malformed)).getMessage());
        assertEquals("Failed_to_import_preferences",
                assertThrows(FlException.class, () -> Preferences.importPref(new File(settings.toFile(), "none.prefs"))).getMessage());
    }

    @Test
    void aStrictLoadKeepsTheErrorOfAnInvalidSystemProperty() {
        Preferences prefs = create("strict.prefs");
        System.setProperty("cs.emailport", "-5");
        prefs.loadPreferences(settings.resolve("strict.prefs").toFile(), true);
        // The invalid port -5 is rejected and the default 25 kept.
        assertEquals(25, prefs.getIntegerPreference("email.smtp.port"));
        assertNull(System.getProperty("cs.emailport"));
        // Besides keeping the default port, the load clears the bad property and records the error
        // in Preferences.initException.
        assertNotNull(Preferences.initException);
    }

    @Test
    void anOlderFileIsMigratedByPolicy() throws IOException {
        Path old = Files.createDirectories(settings.resolve("old"));
        // An older #v55 file in a separate folder; backslashes in paths are doubled because
        // Properties reads them as escapes.
        Files.writeString(old.resolve("migrate.prefs"), "#v55\n"
                + CALLSTACK + "=always\n"
                + "reports.report.imagesize=large\n"
                + "tempfiles.recovery.recoverydir=" + old.resolve("recoveries").toString().replace("\\", "\\\\") + "\n"
                + "tempfiles.schemes.filerootuser=" + (old + "-backup").replace("\\", "\\\\") + "\n"
                + "modelmanager.settings.defaultdatabase=db1\n");
        File file = settings.resolve("migrate.prefs").toFile();
        // The last argument names the old folder to migrate from.
        Preferences prefs = Preferences.create(file, null, null, null, old.toString());

        assertEquals("always", prefs.getPreference(CALLSTACK));
        assertEquals("medium", prefs.getPreference("reports.report.imagesize"));
        // The migrated file's values show the policy at work: imagesize goes back to "medium", and
        // the recovery folder under the old folder moves to settings/recoveries. The filerootuser
        // path, which lies outside the old folder, is kept, and defaultdatabase is emptied.
        assertEquals(settings.resolve("recoveries").toString(), prefs.getPreference("tempfiles.recovery.recoverydir"));
        assertEquals(old + "-backup", prefs.getPreference("tempfiles.schemes.filerootuser"));
        assertEquals("", prefs.getPreference("modelmanager.settings.defaultdatabase"));
        assertTrue(prefs.migrated());
        // The migrated file is rewritten with the #v60 header.
        assertTrue(Files.readString(file.toPath()).startsWith("#v60"));
    }

    @Test
    void listenersHearChangesAndARestartIsReported() {
        Preferences prefs = create("listeners.prefs");
        List<String> heard = new ArrayList<>();
        // The listener receives the key and its new value for each change.
        prefs.getPreferenceChangeManager().addListener(CALLSTACK, (key, value) -> heard.add(key + "=" + value));
        int[] hooks = { 0 };
        // The hook counts its calls and returns false.
        prefs.getPreferenceChangeManager().addSaveHook(() -> ++hooks[0] < 0);
        prefs.setPreference(CALLSTACK, "always");
        assertEquals(List.of(CALLSTACK + "=always"), heard);
        prefs.savePreferences();
        assertEquals(1, hooks[0]);

        assertFalse(prefs.needRestart());
        prefs.setBooleanPreference("tempfiles.recovery.autosave", !prefs.getBooleanPreference("tempfiles.recovery.autosave"));
        // Toggling autosave makes needRestart report true.
        assertTrue(prefs.needRestart());
    }

    @Test
    void securityPreferencesUpdateThePermissionPolicy() {
        Preferences prefs = Preferences.getInstance();
        prefs.setPreference("security.external.enable", "on");
        prefs.setBooleanPreference("security.external.socketpermission", true);
        // With external security set to "on", the socket-permission preference decides whether
        // PermissionPolicy allows SOCKET, in both directions.
        assertTrue(PermissionPolicy.isAllowed(PermissionPolicy.Kind.SOCKET));
        prefs.setBooleanPreference("security.external.socketpermission", false);
        assertFalse(PermissionPolicy.isAllowed(PermissionPolicy.Kind.SOCKET));
    }

    @Test
    void libraryRootsAndRecentFiles() {
        Preferences prefs = Preferences.getInstance();
        // The flag is cleared so that loadPreferences sets up the library roots again.
        prefs.resetLibraryPreferenceInitializedFlag();
        prefs.loadPreferences();
        String parts = settings.resolve("myparts").toString();
        prefs.setLibraryRoot("parts", parts);
        assertEquals(parts, prefs.getLibraryRoot("parts"));
        // Setting a library root also publishes it as the cs.client.partsroot property.
        assertEquals(parts, System.getProperty("cs.client.partsroot"));
        assertTrue(prefs.resetLibraryRoots());
        // After the reset, the parts root falls back to the "parts" folder under cs.root.
        assertEquals(new File(System.getProperty("cs.root"), "parts").getPath(), prefs.getLibraryRoot("parts"));

        Preferences main = Preferences.getInstance();
        main.setPreference("tempfiles.schemes.filerootuser", settings.toString());
        assertEquals(settings.resolve("lib").toString(), main.getUserLibraryPaths(new String[] { "user:///lib" })[0]);
        main.resetPreference("tempfiles.schemes.filerootuser");
        main.setPreference("file.recent.file0", "a.mph");
        main.setBooleanPreference("file.recent.migr", false);
        RecentFilesStore store = new RecentFilesStore();
        assertEquals(Set.of("a.mph"), store.getRecentFiles());
        store.migrateRecentFiles(true);
        // Migrating with true empties the recent-files list that file0 had filled.
        assertTrue(store.getRecentFiles().isEmpty());
    }

    @Test
    void choosingASyntaxThemeWritesItsColours() {
        Preferences prefs = create("themes.prefs");
        prefs.setPreference("methodeditor.highlighting.syntaxtheme", "dark");
        // Choosing the dark theme writes one colour and one font-style preference for each token
        // key in that theme.
        for (SyntaxColorThemes.TokenStyle style : new SyntaxColorThemes().getTheme("dark").getStyles()) {
            String key = "methodeditor.highlighting.syntaxhl" + style.getToken().getKey();
            assertEquals(style.getColor(), prefs.getPreference(key));
            assertEquals(style.getFontStyle(), prefs.getPreference(key + ".style"));
        }
    }

    @Test
    void passwordsRoundTripAndABadCipherTextGivesEmpty() {
        String encrypted = PreferencePasswordCodec.encryptPassword("s3cret");
        assertNotEquals("s3cret", encrypted);
        assertEquals("s3cret", PreferencePasswordCodec.decryptPassword(encrypted));
        // A base64 string that is not valid cipher text for the codec decrypts to an empty string
        // rather than throwing.
        assertEquals("", PreferencePasswordCodec.decryptPassword("bm53RKStS7pgbGOpWAO3MEQjvKH="));
    }

    @Test
    void serverPreferencesLoadAndSaveServerPrefs() throws IOException {
        Path file = settings.resolve("server.prefs");
        // The server file carries its own #v60server header; cs.emailhost is cleared so that the
        // file's host applies.
        Files.writeString(file, "#v60server\nemail.smtp.host=relay.example\n");
        System.clearProperty("cs.emailhost");
        Preferences server = ServerPreferences.loadOverrideHandlers();
        server.loadPreferences();
        assertEquals("relay.example", server.getPreference("email.smtp.host"));
        server.setPreference("email.smtp.user", "admin");
        server.savePreferences();
        assertTrue(Files.readString(file).startsWith("#v60server"));
        assertEquals("admin", read(file).getProperty("email.smtp.user"));
        List<String> shown = server.getCategory("server").getVisiblePreferenceNames();
        assertTrue(shown.contains("server.general.language"), shown::toString);
        // The server category shows the language preference but hides the root location.
        assertFalse(shown.contains("server.defaultlocations.root"));
    }

    @Test
    void aPolicyFileLocksItsPreferences() throws IOException {
        // The policy file sits in the install folder under cs.root, and every instance created
        // while it exists reads it.
        Path policy = Files.createDirectories(settings.resolve("install")).resolve("preferences.policy");
        Files.writeString(policy, CALLSTACK + "=never\n");
        try {
            Preferences prefs = create("policy.prefs");
            // The policy forces "never", and any attempt to change the value is refused.
            assertEquals("never", prefs.getPreference(CALLSTACK));
            FlException locked = assertThrows(FlException.class, () -> prefs.setPreference(CALLSTACK, "always"));
            assertEquals("Modifying_the_preference_is_not_allowed_due_to_a_permanent_security_policy", locked.getMessage());
        } finally {
            // Deleted in finally so that instances created by later tests are not locked.
            Files.delete(policy);
        }
    }
}
