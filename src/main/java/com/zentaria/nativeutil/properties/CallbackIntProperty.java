/*
 * Integer property whose value is held by callbacks: text writes are parsed and checked and then
 * passed unchanged to setHandler, while reads go through getHandler. The parent's integer storage
 * hooks are left empty or read from those callbacks.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * IntProperty with getString() and set callbacks.
 */
public class CallbackIntProperty extends IntProperty2 {

    private final Consumer<String> setHandler;
    private final Supplier<String> getHandler;

    /**
     * Creates a new instance of CallbackIntProperty 
     */
    public CallbackIntProperty(String name, String category, String defaultValue, Check check,
            Consumer<String> setHandler, Supplier<String> getHandler) {
        super(name, category, defaultValue, check);
        this.setHandler = setHandler;
        this.getHandler = getHandler;
    }

    /**
     * The text is parsed like any integer property's, so "2*3" is taken; "1.5" gives a parse error,
     * which is handled like a rejected value.
     */
    @Override
    protected void applyValue(PropValueCopy propValue, String val, boolean activateSideEffects) {
        // The check error is recorded on the value copy before any throw, and the handler gets the
        // original text, not the parsed integer. When ignoreNothing is set, a parse or check
        // failure is swallowed and the text still reaches the handler.
        if (setHandler != null) {
            try {
                int value = ParseUtil.parseInteger(val);
                String error = getDoubleCheckError(value);
                setErrorMessage(propValue, error);
                if (error != null)
                    checkIntValue(value);
            } catch (CsParserException | InvalidPropertyValueException ex) {
                if (!ignoreNothing)
                    ParseUtil.rethrowUnknownVariable(ex);
            }
            setHandler.accept(val);
            if (activateSideEffects)
                activateSideEffects();
        } else
            super.applyValue(propValue, val, activateSideEffects);
    }

    @Override
    public void set(int value) throws FlException {
        // The int is checked first and then handed over as decimal text, so 42 becomes "42"; side
        // effects always run.
        checkIntValue(value);
        setHandler.accept(String.valueOf(value));
        activateSideEffects();
    }

    @Override
    protected int isClipboardCopy() {
        // The current value is parsed from getHandler's text; text that fails to parse reads as 0.
        int val = 0;
        try {
            val = ParseUtil.parseInteger(getHandler.get());
        } catch (FlException ex) {
        }
        return val;
    }

    @Override
    protected void setValue2(PropValueCopy propValue, int val) {
    }

    @Override
    public String getString() throws FlException {
        return getHandler.get();
    }
}
