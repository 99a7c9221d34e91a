package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;

/** The actual property of expression field.
 */
public class ExpressionProperty extends StringProperty {

    public ExpressionProperty(String name, String label, String initValue,
			      Check checker) throws FlException {
        super(name, label, initValue, checker);
    }

    public ExpressionProperty(String name, String label, String initValue)
	throws FlException {
        super(name, label, initValue);
    }

    /**
     *  Expands the expression in properties value.
     */
    @Override
    protected void applyValue(PropValueCopy pv, String val, boolean compat) 
	throws FlException {
        // expand the expression before the value is stored by the super method
        this.expandExpression(val);
        // Expansion runs first, so a null value throws before the super method stores anything.
        super.applyValue(pv, val,  compat);
    }

    /**
     * A null value throws even when there is no unit converter; expansion runs only when
     * getUnitConverter returns one.
     */
    protected void expandExpression(String val) {
	if (val == null) {
	    throw new FlException("Empty_expression");
	}
	IUnitConverter unitConv = getUnitConverter();
        if (unitConv != null) {
	    unitConv.expandExpression(val, "root.");
        }
    }
}
