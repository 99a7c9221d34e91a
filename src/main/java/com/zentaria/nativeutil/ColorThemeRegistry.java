/*
 * Keeps one shared registry of color themes. Loading builds a standard theme for each entry of
 * themeNames from its file in the install data/colors folder. It also records the base names of
 * the .txt files in the install and user colors folders under every standard name. getTheme turns
 * the keywords automatic and inherit into names from the category preferences. It then looks the
 * theme up under the desktop theme name, building and storing it on first request. reload clears
 * both maps and loads again.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.internal.CsPlugin;
import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.interfaces.MessageLogger;
import com.zentaria.util.interfaces.ServiceMarker;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.methods.ColorThemeCategory;
import com.zentaria.util.methods.CsColorTheme;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.ServiceListener;
import com.zentaria.util.methods.ThemeColorFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

public class ColorThemeRegistry implements ServiceListener {
   /**
    * Standard theme names; loadThemes makes one name map and one cached theme for each, and
    * themeLabels lists their labels in the same order.
    */
   public static final String[] themeNames = new String[] {ThemeColorFactory.Theme.LIGHT.name()
         , ThemeColorFactory.Theme.DARK
               .name()
         , ThemeColorFactory.Theme.DEFAULT
               .name()};
   public static final String[] themeLabels = new String[] {"Light[adjective_color]"
         , "Dark[adjective_color]"
         , CsColorTheme.DEFAULT_THEME_NAME};

   public static final ColorThemeRegistry INSTANCE             = new ColorThemeRegistry();

   /**
    * getTheme passes the standard theme for the current desktop name into every theme it builds.
    */
   private final Map<String, CsColorTheme> themeCache           = new HashMap<>();

   /**
    * Keyed by standard theme name, not by category; each value maps theme base names, in locale
    * collation order, to a theme, or to null until getTheme first builds it.
    */
   private final Map<String, Map<String, CsColorTheme>> themesByCategory = new HashMap<>();

   private MessageLogger logger;

   private ColorThemeRegistry() {
      ServiceRegistry.INSTANCE.addListener(ServiceListener.class, this);
      this.loadThemes();
   }

   private void loadThemes() {
      final Collator collator = Collator.getInstance(FlLocale.getLocale());
      for (final String themeName : ColorThemeRegistry.themeNames) {
         themesByCategory.put(themeName, new TreeMap<String, CsColorTheme>(collator));

         // Put standard themes into cache.
         themeCache.put(
               themeName,
               new CsColorTheme(themeName, Paths
                     .get(SystemUtil.getCsRoot(), "data", "colors", themeName + ".txt")
                     .toString(), null));
      }
      // Get a sorted theme list, including user themes, and create entries
      // in theme repository from this list.

      for (final Path colorsDir : new Path[] {Paths.get(SystemUtil.getCsRoot() + "/data/colors"),
            Paths.get(SystemUtil.getColorsDir().getAbsolutePath())}) {

         // The install folder is scanned before the user folder; a base name found in both stays a
         // single key of each TreeMap.
         Map baseNames = null;
         // Keeps .txt files other than graphcyclecolors.txt and maps each base name to null,
         // cutting only the last extension, so my.theme.txt gives my.theme. An IOException, such
         // as a missing folder, leaves baseNames null and the folder is skipped.
         try (Stream<Path> files = Files.list(colorsDir)) {
            baseNames = files
                  .filter(
                        e -> e.toString().endsWith(".txt")
                              && !e.getFileName()
                                    .toString()
                                    .equals("graphcyclecolors.txt"))
                  .map(e -> e.getFileName())
                  .sorted()
                  .collect(
                        LinkedHashMap::new, (map, path) -> map.put(
                              path.getFileName().toString().replaceFirst("[.][^.]+$", ""), null)
                        , HashMap::putAll);
         }
         catch (final IOException ise) {
            // Ignore an IOException, behaving as if there were no
            // files in the colors dir (underlying issue not printed).
         }

         if (baseNames != null) {
            for (final String themeName : themesByCategory.keySet()) {
               themesByCategory.get(themeName)
                     .putAll(baseNames);
            }
         }
      }
   }

   public String[] getThemeNames() {
      // Returns the keys of whichever map the HashMap yields first. These are the loaded names in
      // collator order, plus any names getTheme has added to that map.
      final Set<String> desktopSet = themesByCategory.values()
            .iterator()
            .next()
            .keySet();
      return desktopSet.toArray(new String[desktopSet.size()]);
   }

   /**
    * automatic is resolved before inherit, so GRAPHICS with tn automatic and a graphics preference
    * of inherit ends up with the desktop theme name. Because loaded names map to null, the first
    * request for any name builds its theme here.
    */
   public CsColorTheme getTheme(String tn, final ColorThemeCategory cat) {
      if ("automatic".equals(tn)) {
         tn = getThemeName(cat);
      }
      if ("inherit".equals(tn)) {
         tn = getInheritedThemeName(cat);
      }
      final String desktopName = ColorThemeRegistry.getThemeName(ColorThemeCategory.DESKTOP);
      CsColorTheme theme = themesByCategory.get(desktopName)
            .get(tn);
      if (theme == null) {
         String theTheme = null;
         // The user folder is tried first, so its file wins over an install file of the same name;
         // only a readable non-directory counts.
         for (final String fname : new String[] {SystemUtil.getColorsDir()
               .getAbsolutePath() + "/" + tn + ".txt", SystemUtil.getCsRoot() + "/data/colors/" + tn + ".txt"}) {
            final File file = new File(fname);
            if (!file.isDirectory() && file.canRead()) {
               theTheme = fname;
               break;
            }
         }
         if (theTheme != null) {
            // theme file exist, set file name in theme
            theme = new CsColorTheme(tn, theTheme, themeCache.get(desktopName));
         }
         else {
            // theme file does not exist, base it on the default theme if possible
            if (!CsColorTheme.DEFAULT_THEME_NAME.equals(tn)) {
               // The recursive call, for the default name, takes the else branch and does not
               // recurse again; the new theme keeps its requested name but reads the default
               // theme's file.
               final CsColorTheme defaultTheme = getTheme(CsColorTheme.DEFAULT_THEME_NAME, cat);
               theme = new CsColorTheme(tn, defaultTheme.getFilePath(), themeCache.get(desktopName));
            }
            else {
               theme = new CsColorTheme(tn);
            }
            // The label is the name followed by the localized not-found text in parentheses.
            theme.setLabel(tn + " (" + FlLocale.getString("File_not_found[no_period]") + ")");

            // log to the plugin log
            CsPlugin.log(CsAbstractPlugin.LogLevel.INFO, "Could not load color theme file: "
                  + tn + ".txt");
            // report to the registered logger
            if (logger != null) {
               logger.report("Color_theme_X_is_not_available_and_the_default_theme_will_be_used_instead#"
                     + tn);
            }
         }
         // Storing even a fallback theme means a missing file is logged only on its first request
         // until reload.
         themesByCategory.get(desktopName)
               .put(tn, theme);
      }
      return theme;
   }

   /**
    * DESKTOP has nothing to inherit from and throws; EXPORT follows the graphics preference on to
    * the desktop one when it is itself inherit.
    */
   public static String getInheritedThemeName(final ColorThemeCategory cat) {
      String res;
      switch (cat) {
         case DESKTOP:
            throw new IllegalStateException("'inherit' is invalid for the DESKTOP category.");

         case GRAPHICS:
            res = ColorThemeRegistry.getThemeName(ColorThemeCategory.DESKTOP);
            break;

         case EXPORT:
            // EXPORT inherits from GRAPHICS, which may in turn inherit from DESKTOP.
            res = ColorThemeRegistry.getThemeName(ColorThemeCategory.GRAPHICS);
            if ("inherit".equals(res)) {
               res = ColorThemeRegistry.getThemeName(ColorThemeCategory.DESKTOP);
            }
            break;

         default:
            throw new IllegalArgumentException("Unknown theme category " + cat.name());
      }

      return res;
   }

   public static String getThemeName(final ColorThemeCategory cat) {
      String res;
      switch (cat) {
         case DESKTOP:
            res = Preferences.getInstance()
                  .getPreference("colorthemes.colorthemes.desktoptheme");
            break;

         case GRAPHICS:
            res = Preferences.getInstance()
                  .getPreference("colorthemes.colorthemes.graphicstheme");
            break;

         case EXPORT:
            res = Preferences.getInstance()
                  .getPreference("colorthemes.colorthemes.exporttheme");
            break;

         default:
            throw new IllegalArgumentException("Unknown theme category " + cat.name());
      }

      return res;
   }

   /**
    * Returns the given spec prefixed with the desktop theme name.
    */
   public static String getThemeSpec(final String spec) {
      // With desktop theme name DARK and spec x the result is DARK|x.
      return ColorThemeRegistry.getThemeName(ColorThemeCategory.DESKTOP) + "|" + spec;
   }

   public void reload() {
      // Clearing first drops themes built by earlier getTheme calls and names of removed files.
      themeCache.clear();
      themesByCategory.clear();
      this.loadThemes();
   }

   @Override
   public <T extends ServiceMarker> void serviceRegistered(final Class<T> clazz) {
      // Do nothing.
   }

   @Override
   public <T extends ServiceMarker> void serviceUnregistered(final Class<T> clazz) {
      // Do nothing.
   }

   /**
    * Sets the logger that is told about unavailable color themes.
    */
   public void setLogger(final MessageLogger logger) {
      this.logger = logger;
   }
}
