/*
 * A property check that accepts any value but offers color themes, with descriptions, as the
 * choices for one named property. Allowed values and descriptions both come from buildOptions,
 * which reads the theme registry and the property's saved value on every call. The two arrays
 * therefore stay aligned index by index.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ColorThemeRegistry;
import com.zentaria.util.methods.ColorThemeCategory;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorThemeValidator extends Check {
   private final PropSet propertyStore;
   private final String propertyName;
   protected final ColorThemeCategory category;
   /**
    * When true, "automatic" is placed first among the options.
    */
   private boolean includeAutomatic = false;
   private final String[] additionalValues;
   /**
    * A saved value equal to one of these is never appended as a missing theme.
    */
   private static final String[] reservedValues = new String[]{"globaltheme", "automatic", "inherit"};

   public ColorThemeValidator(PropSet propertyStore, String propertyName, ColorThemeCategory category) {
      this(propertyStore, propertyName, category, false);
   }

   public ColorThemeValidator(PropSet propertyStore, String propertyName, ColorThemeCategory category, boolean includeAutomatic, String... additionalValues) {
      this.propertyStore = propertyStore;
      this.propertyName = propertyName;
      this.category = category;
      this.includeAutomatic = includeAutomatic;
      this.additionalValues = additionalValues;
   }

   @Override
   public boolean isValid(String val) {
      return true;
   }

   @Override
   public boolean isValid(String[] val) {
      return true;
   }

   @Override
   public String[] getAllowedValues() {
      // Each call rebuilds both lists and keeps only the names row.
      return this.buildOptions()[0];
   }

   @Override
   public String[] getDescriptions() {
      return this.buildOptions()[1];
   }

   /**
    * Row 0 holds option names and row 1 their descriptions, in the same order and of equal length.
    */
   private String[][] buildOptions() {
      List<String> names = new ArrayList();
      List<String> descs = new ArrayList();
      Property prop = this.propertyStore.getProperty(this.propertyName);
      String saved = prop == null ? null : prop.getString();
      boolean containsSaved = false;
      if (this.includeAutomatic) {
         names.add("automatic");
         descs.add(this.getDefaultDescription());
      }

      String[] themeNames;
      int count = (themeNames = ColorThemeRegistry.INSTANCE.getThemeNames()).length;

      for(int index = 0; index < count; ++index) {
         String option = themeNames[index];
         // This turns true once any theme name equals the saved value and then stays true. For
         // saved "dark" and themes ["light", "dark"], it is false after "light" and true after
         // "dark".
         containsSaved = !containsSaved && !option.equals(saved) ? containsSaved : true;
         names.add(option);
         descs.add("#" + ColorThemeRegistry.INSTANCE.getTheme(option, this.category).getDisplayName());
      }

      // Keep a saved theme that is no longer available, marked as missing
      if (!containsSaved && saved != null && !FlStringUtil.contains(reservedValues, saved) && !FlStringUtil.contains(this.additionalValues, saved)) {
         names.add(saved);
         descs.add("#" + saved + " (" + FlLocale.getString("File_not_found[no_period]") + ")");
      }

      return new String[][]{(String[])names.toArray(new String[0]), (String[])descs.toArray(new String[0])};
   }

   protected String getDefaultDescription() {
      String defaultTheme = ColorThemeRegistry.getThemeName(this.category);
      // "inherit" is replaced by the inherited theme's name, so the description names an actual
      // theme.
      if ("inherit".equals(defaultTheme)) {
         defaultTheme = ColorThemeRegistry.getInheritedThemeName(this.category);
      }

      return "Default_from_preferences_(X)[color]#" + defaultTheme;
   }

   @Override
   public String[] describeValid() {
      // For allowed values ["automatic", "light"], this yields #"automatic", "light".
      return new String[]{"#\"" + FlStringUtil.delimitedString(this.getAllowedValues(), "\", \"") + "\""};
   }
}
