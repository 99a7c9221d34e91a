package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.exprparser.ExprParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IDimension;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.interfaces.ScopeHolder;
import com.zentaria.util.methods.BaseDimensions;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

/**
 * Check that expressions have the expected physical dimension in the
 * active system of units. Expressions are expanded in the scope of this
 * check before their dimension is compared with the expected one.
 */

public class UnitCheck extends Check {

    public UnitCheck(IUnitConverter unitConverter, ScopeHolder fs) {
        this(BaseDimensions.dimensionless(), null, unitConverter, fs);
        // Must follow the delegated call, because that constructor sets noUnit to false.
        noUnit = true;
    }

    /** Check of a fixed base dimension, with no scope. */
    public UnitCheck(IUnitConverter unitConverter, IDimension baseDimension) {
        this(baseDimension == null ? BaseDimensions.dimensionless() : baseDimension.getDim(), unitConverter, null);
    }

    public UnitCheck(int[] dim, IUnitConverter unitConverter, ScopeHolder fs) {
        this(dim, null, unitConverter, fs);
    }

    /** Constructor
     * @param dim physical dimension
     * @param name name of unit, such as \c planeangle
     * @param unitConverter IUnitConverter
     * @param fs scope in which expressions are expanded
     */
    public UnitCheck(int[] dim, String name, IUnitConverter unitConverter, ScopeHolder fs) {
        // The array is stored as passed, so the caller and this check share it.
        this.dimension = dim;
        unitName = name;
        this.unitConverter = unitConverter;
        noUnit = false;
        scope = fs;
        // Every check starts with the Normal rule; setCheckRule changes it.
        this.checkRule = CheckRule.Normal;
    }

    /** For pure unit validators, no validation of value subsets is needed:
     * always return \e true.
     */
    @Override
    public boolean isValid(String value) {
        return true;
    }
    
    /** For pure unit validators, no validation of value subsets is needed:
     * always return \e true.
     */
    @Override
    public boolean isValid(String[] values) {
        return true;
    }
    
    /** For pure unit validators, no validation of value subsets is needed:
     * always return \e true.
     */
    @Override
    public boolean isValid(String[][] values) {
        return true;
    }

    
    /**
     * @return name of scope
     * @throw FlException if scope is null
     */
    protected String scopeName() {
        if (scope == null) {
            throw new FlException(new NullPointerException());
        }
        return scope.shortScopeDot();
    }

    /** Sets the expected physical dimension. */
    public void setDim(int[] dim) {
        this.dimension = dim;
    }

    public UnitCheck setCheckRule(CheckRule rule) {
        this.checkRule = rule;
        return this;
    }

    private CheckRule getCheckRule() {
        return this.checkRule;
    }
    /**
     * @return physical dimension of this UnitCheck's default units
     */
    public int[] getDim() {
        return dimension;
    }


    /** When set, this check has no unit.
     */
    public void setNoUnit(boolean noUnit) {
        this.noUnit = noUnit;
    }

    /** @return true if the base unit label is hidden
     */
      public boolean noUnitLabel() {
        return hideUnitLabel;
    }

    /** Hide or show the base unit label.
     */
   public void setNoUnitLabel(boolean hideUnitLabel) {
        this.hideUnitLabel = hideUnitLabel;
    }

    /**
     *  Check the unit of an expression
     * @param s String expression
     * @param line passed on to the unit converter
     * @return error if expression is invalid, else \c null
     */
    protected String checkUnitExpression(String s, int line) {
        // Blank input and plain numbers carry no unit, so they always pass.
        if ( (s == null) || s.trim().isEmpty()) return null;
        if (FlStringUtil.isNumber(s)) return null;

        IUnitConverter uc = getUnitConverter();
        // Without a converter, or with unit systems off, no unit check is made.
        if (uc == null || !uc.useUnitSystems()) return null;

        // A missing scope makes the check pass silently instead of reporting an error.
        try {
            scopeName();  // will throw if not initialised
        }
        catch (FlException ee) {
            // no scope available
            return null;
        }

        String unitError = null;
        try {
            try {
                s = uc.expandExpression(s, scopeName());
            }catch(ExprParserException eexp)
            {
                // Wrapping in braces is tried only when a subclass enables it; otherwise the parse
                // error is rethrown.
                if(allowBraceRetry())
                    s = uc.expandExpression("{"+s+"}", scopeName());
                else throw eexp;
            }
            
            CheckRule cr = getCheckRule();
            // A null dimension means none could be deduced, and the expression is accepted.
            int[] d = uc.getDimension(s, line);
            // For a check with no unit, only a dimensionless result is accepted. NoDimensionCheck
            // skips both comparisons.
            if (d != null && !hasUnit() && cr != CheckRule.NoDimensionCheck) {
                // Unit given for a quantity without unit
                if (java.util.Arrays.equals(BaseDimensions.dimensionless(), d)) {
                    // Dimensionless: accept.
                    return null;
                } else
                    return "No_unit_expected";
            } else if (d != null && cr != CheckRule.NoDimensionCheck && !java.util.Arrays.equals(getDim(), d) ) {
                // The error key is followed by the deduced and expected units, each in brackets
                // and led by "#".
                String u = uc.getUnitExpr(s,line);
                return "Deduced_unit_is_X,_expected_is_Y"
                        + "#[" + u + "]"
                        + "#[" + getBaseUnit() + "]";
            }
        }
        catch (UnitException ee) {
            String message = ee.getMessage();
            // AllowUnknownVariables hides only unknown-variable errors; any other unit error is
            // still returned.
            if(getCheckRule() == CheckRule.AllowUnknownVariables)
            {
                if(message.startsWith("Unknown_variable_X#"))
                    return null;
            }
            unitError = message;

        }
        return unitError;


    }

    /**
     * Subclasses override this to allow the brace retry in checkUnitExpression.
     */
    protected boolean allowBraceRetry() {
        return false;
    }

    @Override
    public String[][] getUnitError(String value, int line) {
        String unitError = checkUnitExpression(value, line);
        if (unitError != null) {
            return new String[][] {  new String[] { unitError} };
        }

        return null;
    }
    
    /**
     * The result is one row with an entry per value, null where that value is fine. The whole
     * result is null when no value fails.
     */
    @Override
    public String[][] getUnitError(String[] values, int line) {
        String[] unitError = new String[values.length];
        boolean errorFound = false;
        for (int i = 0; i < values.length; ++i) {
            String value = values[i];
            unitError[i] = (value == null) ? null : checkUnitExpression(value, line);
            errorFound |= (unitError[i] != null);

        }
        if (errorFound) {
            return new String[][] {
                 unitError
            };
        }

        return null;
    }
    
    /**
     * Each row holds the errors of one inner array, or null if it has none. The whole result is
     * null when no row fails.
     */
    @Override
    public String[][] getUnitError(String[][] values, int line) {
        String[][] unitError = new String[values.length][];

        boolean errorFound = false;
        for (int i = 0; i < values.length; ++i) {
            String[] value = values[i];
            String[][] temp = (value == null) ? null : getUnitError(value, line);
            unitError[i] = (temp == null) ? null : temp[0];
            errorFound |= (unitError[i] != null);
        }
        if (errorFound) {
            return unitError;
        }

        return null;
    }
    
    @Override
    public String getUnitError(String[][] values, int k, int l, int line) {
        return checkUnitExpression(values[k][l], line);        
    }
    
    @Override
    public String[] describeValid() {
        // A check without a unit describes no requirement.
        if (!hasUnit()) return new String[0];
        return new String[] { "Expected_unit_is_X"
                + "#" + getBaseUnit()};
    }

    @Override
    public final UnitCheck getUnit() {
        return this;
    }

    /** Output a possibly empty string denoting the default base unit;
     * empty if there is no unit.
     */
    public String getBaseUnit() {
        // A unit name takes precedence over the dimension when formatting.
        if (!hasUnit()) return "";
        return (unitName != null) ?
            getUnitConverter().toString(unitName) :
            getUnitConverter().toString(getDim(),new String[0]);
    }

    /** Output the base unit label. Empty if the label is hidden. If the
     * base unit is empty, the unit converter's label for unit system none
     * is returned when a unit converter exists.
     *  @ return unit label, possibly empty
     */
    public final String getBaseUnitLabel() {
        if (hideUnitLabel) return "";
        String ostring = getBaseUnit();
        // A non-empty base unit is returned as is. An empty one falls back to the converter's
        // label for unit system none.
        if (ostring == null || !ostring.isEmpty()) return ostring;
        IUnitConverter uc = getUnitConverter();
        if (uc != null) return uc.getBaseUnitLabelForUnitSystemNone(unitName);
        return ostring;
    }

    
    @Override
    public IUnitConverter getUnitConverter() {
        return unitConverter;
    }
    
    public boolean isAngularUnit() {
        if (!hasUnit()) return false;
        // Angular only when the name is planeangle and every dimension exponent is zero.
        if ("planeangle".equals(unitName)) {
            int[] dim = getDim();
            if (MatrixUtil.countNonZero(dim) == 0)
                return true;
        }
        return false;
    }
    
    /** @return true if there is a unit converter, unit systems are used
     * and this check is not marked as having no unit.
     */
    public boolean hasUnit() {
        if (getUnitConverter() == null) return false;
        if (! noUnit &&
                 getUnitConverter().useUnitSystems())
            return true;
           return false;
    }

    /**
     * NoDimensionCheck skips dimension comparison. AllowUnknownVariables also ignores
     * unknown-variable errors.
     */
    public enum CheckRule {Normal, NoDimensionCheck, AllowUnknownVariables };
    /** Expected physical dimension.
     */
    private int[] dimension = BaseDimensions.dimensionless();

    /** Name of unit associated with this UnitCheck, if any.
     */
    final protected String unitName;

    /** IUnitConverter associated with this UnitCheck (perhaps {@code null}).
     */
    final private IUnitConverter unitConverter;

    /** True if this check has no unit.
     */
      protected boolean noUnit;
   /** True if the base unit label is hidden.
    */
    protected boolean hideUnitLabel = false;


    /** Scope in which expressions are expanded.
    */
    protected ScopeHolder scope;

    /** Rule used when checking expressions.
    */
    protected CheckRule checkRule;

}
