/*
 * Builds the choice list for a font-name property. The current value is read from the property it
 * refers to, and the list offers "automatic", then every font family the renderer reports, then
 * the current value if none of those matches. Descriptions are derived from the same list, so both
 * stay aligned by index.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.RendererFontManager;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the font names that can be picked, including the current value.
 */
public class FontNameChoiceProp extends FontNameProp {

  public FontNameChoiceProp(PropSet customProps, String key) {
    super(customProps, key);
  }

  @Override
  public String[] getAllowedValues() {
    List<String> list = new ArrayList<>();
    Property p = props.getProperty(this.propName);
    String currentValue = p == null ? null : p.getString();
    list.add("automatic");
    boolean inList = "automatic".equals(currentValue);
    for (String fontN : RendererFontManager.INSTANCE.listFontFamilies()) {
      inList = inList || fontN.equals(currentValue);
      list.add(fontN);
    }
    // Keeps an unlisted current value selectable by appending it last; a null value adds nothing.
    if (!inList && currentValue != null) {
      list.add(currentValue);
    }
    return list.toArray(new String[0]);
  }

  @Override
  public String[] getDescriptions() {
    String[] names = getAllowedValues();
    String[] pam = FlStringUtil.prepend("#", names);
    for (int i=0; i<names.length; i++) {
      if ("automatic".equals(names[i])) {
        pam[i] = RendererFontManager.INSTANCE.getDefaultFontDescription();
      } else if ("default".equals(names[i])) {
        pam[i] = "#Vera";
      } else if ("defaultequation".equals(names[i])) {
        pam[i] = "Default_equation[font]";
      } else if ("systemfont".equals(names[i])) {
        pam[i] = "System[default]";
      }
    }
    return pam;
  }

}
