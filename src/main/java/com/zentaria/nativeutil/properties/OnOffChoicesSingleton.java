/*
 * Single lazily created allowed-values check for the on/off values, shared by every caller of
 * getInstance.
 */
package com.zentaria.nativeutil.properties;

/**
 * Shared check allowing the values "on" and "off".
 */
public class OnOffChoicesSingleton extends AllowedValuesCheck {

    private static OnOffChoicesSingleton instance;
    
    private OnOffChoicesSingleton() {
        super(BooleanProp.ON_OFF_VALUES, BooleanProp.ON_OFF_LABELS);
    }
    
    public static OnOffChoicesSingleton getInstance() {
        if (instance == null)
            instance = new OnOffChoicesSingleton();
        return instance;
    }

    /**
     * Dependent properties are refused, since any change would reach every user of the shared
     * instance.
     */
    @Override
    public void setRefreshDependProps(String... dependProps) {
        throw new RuntimeException("Cannot set dependent properties for singleton instance."); // NOI18N
    }
}
