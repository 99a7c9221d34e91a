/*
 * Property group limited to the on/off values and labels of BooleanProp. The boolean constructor
 * turns true into "on" and false into "off", and registerOnOff files a member property under one
 * of those two keys.
 */
package com.zentaria.nativeutil.properties;

public class BooleanOnOffProperty extends PropertyGroup {


    public BooleanOnOffProperty(String name, String category, boolean defaultValue) {
        this(name, category, defaultValue ? "on" : "off");
    }

    public BooleanOnOffProperty(String name, String category, String defaultValue) {
        super(name, category, defaultValue, BooleanProp.ON_OFF_VALUES, BooleanProp.ON_OFF_LABELS);
    }

    public BooleanOnOffProperty(String name, String category, String defaultValue, KeyMappable propRegistry) {
        super(name, category, defaultValue, BooleanProp.ON_OFF_VALUES, BooleanProp.ON_OFF_LABELS, propRegistry);
    }

    /**
     * Registers the property for the "on" or the "off" value.
     */
    public void registerOnOff(boolean on, Property property) {
        registerProp(on ? "on" : "off", property);
    }
}
