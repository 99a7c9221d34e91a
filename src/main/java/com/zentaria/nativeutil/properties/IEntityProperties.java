/*
 * Exposes an entity's identifying texts, several of them with setters, together with read-only
 * state such as its value, enabled flag, position and the Property that backs it.
 */
package com.zentaria.nativeutil.properties;

public interface IEntityProperties {

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    String getType();

    void setType(String type);

    String getTag();

    void setTag(String tag);

    String getGroup();

    String getLabel();

    void setGroup(String group);

    boolean isEnabled();

    Object getValue();

    void setLabel(String label);

    String getText();

    Property getProperty();

    String getDefaultValue();

    String getHelp();

    String getPath();

    int getIndex();
}
