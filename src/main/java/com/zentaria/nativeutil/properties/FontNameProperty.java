/*
 * Builds the font choices for a font-name property from the families the renderer's font manager
 * lists, and gives each choice a description. The list starts with default; the family the manager
 * calls default is shown as Vera, and a family called Vera is dropped so that name appears once.
 * The property's current font is appended when it is missing, so a saved value stays selectable.
 * getDescriptions rebuilds this list and maps special names to fixed description keys.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.RendererFontManager;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.List;

public class FontNameProperty extends FontNameProp {

  private final boolean systemDefault;

  public FontNameProperty(PropSet props, String key, boolean systemDefault) {
    super(props, key);
    this.systemDefault = systemDefault;
  }

  @Override
  public String[] getAllowedValues() {
    List<String> fonts = new ArrayList<>();
    fonts.add("default");
    String[] fontFamilies = RendererFontManager.INSTANCE.listFontFamilies();
    for (String s : fontFamilies) {
      if ("default".equals(s)) {
        fonts.add("Vera"); // rename internal name
      } else if ("Vera".equals(s)) {
        // skip
      } else {
        fonts.add(s);
      }
    }
    // The current value is read from the owning property set by name; a missing property or null
    // string adds nothing.
    Property p = this.props.getProperty(propName);
    String currentFont = (p == null) ? null : p.getString();
    if ((currentFont != null) && !fonts.contains(currentFont)) {
      fonts.add(currentFont);
    }
    return fonts.toArray(new String[fonts.size()]);
  }

  @Override
  public String[] getDescriptions() {
    String[] f = getAllowedValues();
    // Starts from the names as FlStringUtil.prepend returns them with #, then replaces only the
    // entries for the three special names below.
    String[] res = FlStringUtil.prepend("#", f);
    for (int i = 0; i < f.length; i++) {
      if ("default".equals(f[i])) {
        // systemDefault changes only the wording of the default entry.
        res[i] = this.systemDefault ? "System[default]" : "Default_font";
      } else if ("defaultequation".equals(f[i])) {
        res[i] = "Default_equation[font]";
      } else if ("systemfont".equals(f[i])) {
        res[i] = "System[default]";
      }
    }
    return res;
  }
}
