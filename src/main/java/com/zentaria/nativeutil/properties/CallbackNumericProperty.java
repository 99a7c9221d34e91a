/*
 * Real-valued property kept behind callbacks: text writes are parsed with parseValue, checked, and
 * given to setHandler unchanged, and reads come from getHandler. The numeric value the parent uses
 * is parsed back from that text.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Numeric Property with getString() and set callbacks.
 */
public class CallbackNumericProperty extends RealProperty {

    private final Consumer<String> setHandler;
    private final Supplier<String> getHandler;

    /**
     * Creates a new instance of CallbackNumericProperty
     */
    public CallbackNumericProperty(String name, String category, String defaultValue, Check check,
            Consumer<String> setHandler, Supplier<String> getHandler) {
        super(name, category, defaultValue, check);
        this.setHandler = setHandler;
        this.getHandler = getHandler;
    }

    @Override
    public void set(double value) throws FlException {
        // The value is checked first and then passed as Java's double text, so 2 arrives as "2.0";
        // side effects always follow.
        checkDoubleValue(value);
        setHandler.accept(String.valueOf(value));
        activateSideEffects();
    }

    @Override
    protected double currentValue() {
        // Text from getHandler that cannot be parsed reads as 0.0.
        double val = 0;
        try {
            val = parseValue(getHandler.get());
        } catch (FlException ex) {
        }
        return val;
    }

    /**
     * Empty: the number is kept by the callbacks and read back in currentValue.
     */
    @Override
    protected void assignValue(PropValueCopy propValue, double val) {
    }

    @Override
    protected void applyValue(PropValueCopy propValue, String val, boolean activateSideEffects) throws FlException {
        // Any check error is recorded before a throw is attempted. If ignoreNothing is set, a
        // parse or check failure is swallowed and the raw text still reaches the handler.
        if (setHandler != null) {
            try {
                double value = parseValue(val);
                String error = getDoubleCheckError(value);
                setErrorMessage(propValue, error);
                if (error != null)
                    checkDoubleValue(value);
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
    public String getString() throws FlException {
        return getHandler.get();
    }
}
