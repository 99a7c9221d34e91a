/*
 * Stores a boolean as the string "on" or "off" inside a StringProperty, marks the property type as
 * bool, and converts in both directions when the value is set or read.
 */
package com.zentaria.nativeutil.properties;

public class BooleanProp extends StringProperty {

    /**
     * Index-aligned with ON_OFF_LABELS: "on" is shown as "On" and "off" as "Off".
     */
    public static final String[] ON_OFF_VALUES = {OnOff.on.toString(),OnOff.off.toString()};
    public static final String[] ON_OFF_LABELS = {"On","Off"};
    public static enum OnOff {
	on,off
    }

    public BooleanProp(String name, String description, boolean defaultValue) {
        super(name, description, defaultValue ? OnOff.on.toString() : OnOff.off.toString(), OnOffChoicesSingleton.getInstance());
        propertyType = Property.PropertyType.bool;
    }

    public BooleanProp(String name, String description, boolean defaultValue, boolean onOffCheck) {
        // With onOffCheck false, values are checked against the two value and label arrays instead
        // of the shared on/off check.
        super(name, description, defaultValue ? OnOff.on.toString() : OnOff.off.toString(), onOffCheck ? OnOffChoicesSingleton.getInstance() : new AllowedValuesCheck(ON_OFF_VALUES, ON_OFF_LABELS));
        propertyType = PropertyType.bool;
    }

    public BooleanProp(String name, String description, boolean defaultValue, BooleanValidProp check) {
        super(name, description, defaultValue ? OnOff.on.toString() : OnOff.off.toString(), check);
        propertyType = Property.PropertyType.bool;
    }
    
    @Override
    public void set(boolean v){
    	assignValue(null, toOnOffString(v), true);
    }
    
    @Override
    public boolean getBoolean(){
    	// Any stored string other than exactly "on", including null or "On", reads as false.
    	return OnOff.on.toString().equals(getString());
    }

    @Override
    public Property.ResetType getResetType() {
        return Property.ResetType.bool;
    }

    /**
     *
     * Converts the passed boolean v to the corresponding on/off string.
     *
     * @return the corresponding on/off string
     */
    public static String toOnOffString(boolean v){
        return v ? OnOff.on.toString() : OnOff.off.toString();
    }
}
