package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.RendererFontManager;
import com.zentaria.util.methods.FlStringUtil;

import java.util.ArrayList;
import java.util.List;

public class FontNameProp extends Check
{
  protected final PropSet props;
  protected final String propName;
  
  public FontNameProp(PropSet props, String propName)
  {
    this.props = props;
    this.propName = propName;
  }
  
  @Override
  public boolean isValid(String val)
  {
    // Any font name is accepted; the allowed values are offered only as suggestions.
    return true;
  }
  
  @Override
  public boolean isValid(String[] values)
  {
    return true;
  }
  
  @Override
  public String[] getAllowedValues()
  {
    List<String> items = new ArrayList<>();
    // The property may be absent, in which case there is no current font.
    Property curProp = this.props.getProperty(this.propName);
    String currentFontName = curProp == null ? null : curProp.getString();
    boolean foundFamily = false;
    String[] arrayOfString;
    int j = (arrayOfString = RendererFontManager.INSTANCE.listFontFamilies()).length;
    for (int i = 0; i < j; i++)
    {
      String curFamily = arrayOfString[i];
      // If the current font is not among the listed families, it is appended. A saved font missing
      // on this system therefore still appears as an option.
      foundFamily = (foundFamily) || (curFamily.equals(currentFontName));
      items.add(curFamily);
    }
    if ((!foundFamily) && (currentFontName != null)) {
      items.add(currentFontName);
    }
    return (String[])items.toArray(new String[0]);
  }
  
  @Override
  public String[] getDescriptions()
  {
    String[] allowedValues = getAllowedValues();
    // Each value is prefixed with "#". The three special names get fixed keys instead.
    String[] descriptions = FlStringUtil.prepend("#", allowedValues);
    for (int i = 0; i < allowedValues.length; i++) {
      if ("default".equals(allowedValues[i])) {
        descriptions[i] = "#Vera";
      } else if ("defaultequation".equals(allowedValues[i])) {
        descriptions[i] = "Default_equation[font]";
      } else if ("systemfont".equals(allowedValues[i])) {
        descriptions[i] = "System[default]";
      }
    }
    return descriptions;
  }
  
  @Override
  public String[] describeValid()
  {
    return new String[] { "#\"" + FlStringUtil.delimitedString(getAllowedValues(), "\", \"") + "\"" };
  }
}
