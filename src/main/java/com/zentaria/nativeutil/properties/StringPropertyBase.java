/*
 * Base for single-string properties: the value and its error are kept in the property value object
 * when one is present and in local fields otherwise. Subclasses decide in applyValue how a text is
 * checked and stored. Errors can be carried as '＃'-joined message keys that are localized when
 * read.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

public abstract class StringPropertyBase extends Property {
    
    /**
     * Error and value fallbacks, used only when no property value object exists.
     */
    private String errorMessage = null;
    private String currentValue;        
    /**
     * Set only by setDefaultValue or storeDefault; resetToDefault reapplies it.
     */
    private String defaultValue = null;    

    protected StringPropertyBase(PropertyType propertyType, String name, String category) throws FlException {
        super(propertyType, name, category);
    }

    protected StringPropertyBase(PropertyType propertyType, String name, String category, boolean isParameter) {
        super(propertyType, name, category, isParameter);
    }
    
    protected StringPropertyBase(PropertyType propertyType, String name, String category,
            String defaultValue, boolean isParameter) throws FlException {
        this(propertyType, name, category, defaultValue,
             CheckFactory.getInstance(), isParameter);
    }
    
    protected StringPropertyBase(PropertyType propertyType, String name, String category,
                                 String defaultValue, Check check, boolean isParameter) throws FlException {
        super(propertyType, name, category, check, isParameter);
        setDefaultValue(defaultValue);
    }
    
    protected StringPropertyBase(PropertyType propertyType, String name, String category,
            String defaultValue) throws FlException {
        this(propertyType, name, category, defaultValue, CheckFactory.getInstance());
    }
    
    protected StringPropertyBase(PropertyType propertyType, String name, String category,
                                 String defaultValue, Check check) throws FlException {
        super(propertyType, name, category, check);
        setDefaultValue(defaultValue);
    }
    
   protected StringPropertyBase(PropertyType propertyType, String name, String category, Check check,
            boolean isParameter) {
        super(propertyType, name, category, check, isParameter);
    }

    protected StringPropertyBase(PropertyType propertyType, String name, String category, Check check) {
        super(propertyType, name, category, check);
    }

    public ResetType getResetType() {
        return ResetType.value;
    }

    /**
     * The stored default goes through set, so a null default becomes the empty string.
     */
    @Override
    public void resetToDefault() throws FlException {
        set(getDefault());
    }

    @Override
    public String getDefault() throws FlException {
        return defaultValue;
    }

    @Override
    public UnitCheckType getUnitCheckType() {
        return UnitCheckType.PARAMETER_EXPRESSION;
    }
    
    protected String buildErrorMessage() {
        String errorMsg = null;
        // With a property value object, only an error array of exactly one entry counts, so none
        // or several give null; without one, the local message is used.
        if (getPropValue() != null) {
            // Only a single error entry is used.
            errorMsg = null;
            String[] msgs = getPropValue().getArrayErrorValue();
            if (msgs != null && msgs.length == 1)
                errorMsg = msgs[0];
        } else {
            errorMsg = errorMessage;
        }
        return localizeErrors(errorMsg);
    }

    private String currentString() {
        if (getPropValue() != null)
            return getPropValue().getValue();
        else
            return currentValue;
    }
    
    protected final void assignValue(PropValueCopy propValue, String val, boolean activateSideEffects) {
        setCurrentValue(propValue, val);
        // With side effects on, the value copy is released before the side effects run.
        if (activateSideEffects) {
            releasePropValueCopy(propValue);
            activateSideEffects();                
        }
    }

    private void setCurrentValue(PropValueCopy propValue, String val) {
        if (resolvePropValue(propValue) != null)
            resolvePropValue(propValue).setValue(val);
        else
            currentValue = val;
    }
    
    @Override
    public String getPropertyError(int row, int col) {
        return buildErrorMessage();
    }
    
    public String getString() throws FlException {
        return currentString();
    }

    public final void set(String value) throws FlException {
        // Null is stored as the empty string, and set always runs side effects.
        if (value == null) {
            value = "";
        }
        applyValue(null, value, true);
    }
    
    protected abstract void applyValue(PropValueCopy propValue, String val,
                                       boolean activateSideEffects) throws FlException;

    public final void setDefaultValue(String defaultValue) throws FlException {
        // set runs first, so a value that fails there leaves the old default in place;
        // storeDefault records a default without applying it.
        this.set(defaultValue);
        this.defaultValue = defaultValue;
    }

    protected void storeDefault(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    protected void setErrorMessage(PropValueCopy propValue, String msg) {
        if (resolvePropValue(propValue) != null)
            resolvePropValue(propValue).setArrayErrorValue(msg != null ? new String[] { msg } : null);
        else
            errorMessage = msg;
    }
    
    @Override
    protected void syncValue() {
        Check check = getCheck();
        // A check that supplies a string overrides the value; otherwise the local field is
        // reapplied. Both paths run without side effects.
        if (check instanceof StringSupplier) {
            applyValue(null, ((StringSupplier)check).getString(), false);
        } else
            applyValue(null, currentValue, false);
    }

    protected static String localizeErrors(String msg) {
        // Only text starting with the full-width '＃' is treated as encoded; anything else,
        // including null, comes back unchanged.
        if (msg == null || !msg.startsWith("＃"))
            return msg;
        // Each '＃'-separated key is looked up with FlLocale, and the results are joined after an
        // ASCII '#'.
        String[] keyNames = FlStringUtil.split(msg, '＃', false);
        StringBuilder sb = new StringBuilder();
        sb.append("#");
        for (String keyName : keyNames)
            sb.append(FlLocale.getErrorString(keyName));
        return sb.toString();
    }

    protected static String encodeException(FlException e) {
        // A null exception gives null; messages "A" and "B" give "＃A＃B", which localizeErrors
        // turns back into localized text.
        return e == null ? null : "＃" + FlStringUtil.join(e.getTranslatableMessageArray(), "＃");
    }

    @Override
    public void recreateTransientData() {
        applyValue(null, getString(), false);
    }
}
