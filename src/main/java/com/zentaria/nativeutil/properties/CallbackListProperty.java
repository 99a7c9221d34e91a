/*
 * String property backed by callbacks: writes that pass the check go to setHandler as text, and
 * reads come from getHandler. The parent's storage is used only when no setHandler is given.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * String property with getString() and set callbacks.
 */
public class CallbackListProperty extends StringProperty {

    private final Consumer<String> setHandler;
    private final Supplier<String> getHandler;

    /**
     * Creates a new instance of CallbackListProperty
     */
    public CallbackListProperty(String name, String category, String defaultValue, Check check,
            Consumer<String> setHandler, Supplier<String> getHandler) {
        super(name, category, defaultValue, check);
        this.setHandler = setHandler;
        this.getHandler = getHandler;
    }

    @Override
    protected void applyValue(PropValueCopy propValue, String val, boolean activateSideEffects) {
        // The unit error is recorded after the handler has taken the value, and side effects run
        // last.
        if (setHandler != null) {
            checkStringValue(val);
            setHandler.accept(val);
            setStringUnitError(propValue, val);
            if (activateSideEffects)
                activateSideEffects();
        } else
            super.applyValue(propValue, val, activateSideEffects);
    }

    @Override
    public String getString() throws FlException {
        return getHandler.get();
    }

    @Override
    public void collectKeyProperties(Map<String, Property> keyProperties) {
        // Do nothing
    }
}
