/*
 * Checks the shared ColorThemeRegistry against a temporary settings directory that holds one user
 * theme file. Setup points the "cs.settingsdir" system property at the JUnit temp dir, writes
 * colors/mytheme.txt and reloads the registry singleton so it picks the file up. Teardown resets
 * the three theme preferences, puts the property back and reloads again, so later tests see the
 * usual themes. The first test covers listing, preference-driven "automatic" and "inherit" lookups
 * and theme specs. The second covers the fallback for an unknown name, using a logger that
 * captures reports.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.interfaces.MessageLogger;
import com.zentaria.util.methods.ColorThemeCategory;
import com.zentaria.util.methods.CsColorTheme;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ColorThemeRegistryTest {

  @TempDir
  static Path settings;
  static String oldSettings;

  @BeforeAll
  static void userThemes() throws Exception {
    // setProperty returns the previous value. restore uses it to put that value back, or clears
    // the property when it was null.
    oldSettings = System.setProperty("cs.settingsdir", settings.toString());
    Files.createDirectories(settings.resolve("colors"));
    Files.writeString(settings.resolve("colors/mytheme.txt"), "# user theme\n");
    // The reload has to come after the file is written, or "mytheme" would be missing from the
    // theme names.
    ColorThemeRegistry.INSTANCE.reload();
  }

  @AfterAll
  static void restore() {
    Preferences prefs = Preferences.getInstance();
    for (String c : new String[] {"desktoptheme", "graphicstheme", "exporttheme"}) {
      prefs.resetPreference("colorthemes.colorthemes." + c);
    }
    if (oldSettings == null) {
      System.clearProperty("cs.settingsdir");
    } else {
      System.setProperty("cs.settingsdir", oldSettings);
    }
    ColorThemeRegistry.INSTANCE.reload();
  }

  @Test
  void themesAreListedReadAndChosenByThePreferences() {
    ColorThemeRegistry registry = ColorThemeRegistry.INSTANCE;
    // The built-in themes come first, then the user theme named after its file without ".txt".
    assertEquals(Arrays.asList("DARK", "DEFAULT", "LIGHT", "mytheme"), Arrays.asList(registry.getThemeNames()));
    Preferences prefs = Preferences.getInstance();
    assertEquals(CsColorTheme.DEFAULT_THEME_NAME, prefs.getPreference("colorthemes.colorthemes.desktoptheme"));
    prefs.setPreference("colorthemes.colorthemes.desktoptheme", "DARK");

    // With the desktop preference set to DARK, "automatic" for DESKTOP and "inherit" for GRAPHICS
    // both resolve to the DARK file.
    assertTrue(registry.getTheme("automatic", ColorThemeCategory.DESKTOP).getFilePath().endsWith("DARK.txt"));
    assertTrue(registry.getTheme("inherit", ColorThemeCategory.GRAPHICS).getFilePath().endsWith("DARK.txt"));
    CsColorTheme mine = registry.getTheme("mytheme", ColorThemeCategory.GRAPHICS);
    assertEquals(settings.resolve("colors/mytheme.txt").toFile(), new File(mine.getFilePath()));
    assertEquals("mytheme", mine.getDisplayName());
    assertEquals("DARK|grid", ColorThemeRegistry.getThemeSpec("grid"));
    assertEquals("DARK", ColorThemeRegistry.getInheritedThemeName(ColorThemeCategory.EXPORT));
    // EXPORT inherits DARK here, while asking DESKTOP for an inherited name is expected to throw
    // IllegalStateException.
    assertThrows(IllegalStateException.class, () -> ColorThemeRegistry.getInheritedThemeName(ColorThemeCategory.DESKTOP));
  }

  @Test
  void missingThemeFallsBackToTheDefaultFileOnce() {
    List<String> reports = new ArrayList<>();
    ColorThemeRegistry.INSTANCE.setLogger(new MessageLogger() {
      public void report(String message) { reports.add(message); }
      public void log(String message) { }
    });
    try {
      CsColorTheme missing = ColorThemeRegistry.INSTANCE.getTheme("nosuch", ColorThemeCategory.EXPORT);
      assertTrue(missing.getFilePath().endsWith("DEFAULT.txt"));
      assertTrue(missing.getDisplayName().startsWith("nosuch ("));
      // The same object comes back for the missing name, and the report list holds one entry, so
      // the fallback is reported once and then reused.
      assertSame(missing, ColorThemeRegistry.INSTANCE.getTheme("nosuch", ColorThemeCategory.EXPORT));
      assertEquals(Arrays.asList("Color_theme_X_is_not_available_and_the_default_theme_will_be_used_instead#nosuch"), reports);
    } finally {
      // Clearing the logger keeps later lookups from writing into this test's list.
      ColorThemeRegistry.INSTANCE.setLogger(null);
    }
  }
}
