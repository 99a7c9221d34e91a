/*
 * Checks that the RendererFontManager singleton lists the families a service-declared contributor
 * supplies, resolves "automatic" through the graphics.font.family preference, and sends a warning
 * to its error handler's log for an unknown family. The handler and the preference are reset in
 * finally so the shared singleton leaves the test unchanged.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.interfaces.MessageLogger;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RendererFontManagerTest {

  /** A plug-in's contributor, declared in META-INF/services of the test resources. */
  public static class BridgeFonts implements IFontFamilyContributor {
    /**
     * Supplies "Serif" before "default"; the manager is expected to list them the other way round.
     */
    public String[] getFontFamilies() { return new String[] {"Serif", "default"}; }
    public ContributorType getType() { return ContributorType.BridgeConstributor; }
  }

  @Test
  void familiesFollowTheFontPreference() {
    RendererFontManager fonts = RendererFontManager.INSTANCE;
    assertArrayEquals(new String[] {"default", "Serif"}, fonts.listFontFamilies());
    List<String> warnings = new ArrayList<>();
    fonts.setErrorHandler(new MessageLogger() {
      public void report(String message) { }
      public void log(String message) { warnings.add(message); }
    });
    Preferences prefs = Preferences.getInstance();
    try {
      // With the preference at its default, "automatic" resolves to "default" while the
      // description carries the preference value, and no warning is logged.
      assertEquals("default", fonts.resolveFontFamily("automatic"));
      assertEquals("Default_from_preferences_(X)[font]#Vera", fonts.getDefaultFontDescription());
      assertTrue(warnings.isEmpty());
      prefs.setPreference("graphics.font.family", "Serif");
      assertEquals("Default_from_preferences_(X)[font]#Serif", fonts.getDefaultFontDescription());
      // The "automatic" keyword is matched case-insensitively, and it now follows the preference
      // to "Serif".
      assertEquals("Serif", fonts.resolveFontFamily("AUTOMATIC"));
      assertTrue(warnings.isEmpty());
      // "Mono" is not a listed family, so it falls back to "default" and logs exactly one warning
      // that contains "#Mono#".
      assertEquals("default", fonts.resolveFontFamily("Mono"));
      assertEquals(1, warnings.size());
      assertTrue(warnings.get(0).contains("#Mono#"));
    } finally {
      prefs.resetPreference("graphics.font.family");
      fonts.setErrorHandler(null);
    }
  }
}
