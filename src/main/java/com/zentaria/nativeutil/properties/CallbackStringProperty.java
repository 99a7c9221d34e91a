/*
 * Boolean property whose stored state is replaced by callbacks: checked text writes go to
 * setHandler, and getString returns getHandler's text. BooleanProp's own storage is used only when
 * setHandler is null.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Boolean property whose value is read and written through callbacks.
 */
public class CallbackStringProperty extends BooleanProp {

    private final Consumer<String> setHandler;
    private final Supplier<String> getHandler;

    /**
     * Creates a new instance of CallbackStringProperty
     */
    public CallbackStringProperty(String name, String category, String defaultValue, Check check,
            Consumer<String> setHandler, Supplier<String> getHandler) {
        // The default is true only when the text equals OnOff.on's string, and any other text
        // gives false; a null defaultValue fails here.
        super(name, category, defaultValue.equals(OnOff.on.toString()));
        this.setHandler = setHandler;
        this.getHandler = getHandler;
    }

    @Override
    protected void applyValue(PropValueCopy propValue, String val, boolean activateSideEffects) {
        if (setHandler != null) {
            checkStringValue(val);
            setHandler.accept(val);
            if (activateSideEffects)
                activateSideEffects();
        }
        else
            super.applyValue(propValue, val, activateSideEffects);
    }

    @Override
    public String getString() throws FlException {
        return getHandler.get();
    }
}
