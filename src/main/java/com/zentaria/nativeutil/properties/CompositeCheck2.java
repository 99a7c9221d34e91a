/*
 * Combines an ordered list of checks into one check where a value passes if any non-unit check
 * accepts it; UnitCheck instances are skipped for acceptance and error reporting. Every delegated
 * call passes the composite's current parameter container to the child. Queries follow three
 * patterns: allowed values, descriptions and event handlers are concatenated across the checks;
 * unit, converters, dimension and warnings come from the first check that supplies one; and error
 * messages return null as soon as one check reports none. List order therefore decides which child
 * answers the first-found queries.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.FlUniqueStrList;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Composite check that is valid when any of its non-unit checks accepts the value.
 */
public class CompositeCheck2 extends Check {
    /**
     * Children in insertion order. Order decides which check answers the first-found queries, and
     * duplicates are allowed.
     */
    protected List<Check> checks = new ArrayList<>(2);

    public CompositeCheck2() {
    }

    /**
     * Appends the given checks in argument order.
     */
    public CompositeCheck2(Check... checks) {
        Check[] checkArray = checks;
        int length = checks.length;

        for(int i = 0; i < length; ++i) {
            Check check = checkArray[i];
            this.checks.add(check);
        }

    }

    public Check[] getChecks() {
        // Returns a new array on each call, but the Check objects in it are shared with this
        // composite.
        return this.checks.toArray(new Check[0]);
    }

    public CompositeCheck2 add(Check check) {
        // Returns this so that additions can be chained, e.g. new CompositeCheck2().add(a).add(b).
        this.checks.add(check);
        return this;
    }

    /**
     * Any one non-unit check accepting makes the value valid. An empty list, or one holding only
     * unit checks, accepts every value, as getCheckError reports no error for it.
     */
    @Override
    public boolean isValid(String value) {
        // The do-while skips unit checks and rejecting checks and exits at the first accepting
        // one, e.g. [UnitCheck, rejecting range, accepting list] returns true at the third check.
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                // Reaching the end means no value check accepted, so the result is true only when
                // no value check exists; [UnitCheck, rejecting range] returns false.
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(String[] value) {
        // Same any-accepts scan as the String overload, applied to a string array.
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(String[][] value) {
        // Table form of the same rule; each child judges the whole table.
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(double value) {
        // The numeric overloads follow the same rule, and each child receives the composite's
        // current parameter container.
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(double[] value) {
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(double[][] value) {
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(int value) {
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(int[] value) {
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public boolean isValid(int[][] value) {
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return this.hasNoValueCheck();
            }

            check = (Check)iterator.next();
        } while(this.isUnitCheck(check) || !check.isValid(value, this.getCurrentParameterContainer()));

        return true;
    }

    @Override
    public String[] describeValid() {
        // One entry per child, unit checks included, in list order.
        FlStringList description = new FlStringList();
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            description.add(check.describeValid(this.getCurrentParameterContainer()));
        }

        return description.toArray();
    }

    @Override
    public String[] getAllowedValues() {
        // Concatenates every child's allowed values in order and keeps repeats, e.g. [a, b] and
        // [b] give [a, b, b]. Null results are skipped, and an empty total becomes null rather
        // than an empty array.
        ArrayList allowedCollector = new ArrayList<>();
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            String[] allowed = check.getAllowedValues(this.getCurrentParameterContainer());
            if (allowed != null) {
                String[] allowedArray = allowed;
                int length = allowed.length;

                for(int i = 0; i < length; ++i) {
                    String a = allowedArray[i];
                    allowedCollector.add(a);
                }
            }
        }

        return allowedCollector.size() > 0 ? (String[])allowedCollector.toArray(new String[0]) : null;
    }

    @Override
    public int[] getAllowedInts() {
        // Integer counterpart of getAllowedValues, with the same concatenation and the same
        // null-for-empty rule.
        IntList allowedCollector = new IntList();
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            int[] allowed = check.getAllowedInts(this.getCurrentParameterContainer());
            if (allowed != null) {
                int[] allowedArray = allowed;
                int length = allowed.length;

                for(int i = 0; i < length; ++i) {
                    int a = allowedArray[i];
                    allowedCollector.add(a);
                }
            }
        }

        return allowedCollector.size() > 0 ? allowedCollector.toArray() : null;
    }

    @Override
    public String[] getDescriptions() {
        // Descriptions are concatenated in child order, with the same null-for-empty rule.
        List allowedCollector = new ArrayList<>();
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            String[] allowed = check.getDescriptions(this.getCurrentParameterContainer());
            if (allowed != null) {
                String[] allowedArray = allowed;
                int length = allowed.length;

                for(int i = 0; i < length; ++i) {
                    String a = allowedArray[i];
                    allowedCollector.add(a);
                }
            }
        }

        return allowedCollector.size() > 0 ? (String[])allowedCollector.toArray(new String[0]) : null;
    }

    @Override
    public String[] refreshDependProps() {
        // Starts with the base class's dependencies and then adds each child's in order. The base
        // method is called twice: once to test for null and once to add.
        FlUniqueStrList dependProps = new FlUniqueStrList();
        if (super.refreshDependProps() != null) {
            dependProps.add(super.refreshDependProps());
        }

        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            String[] checkProps = check.refreshDependProps();
            if (checkProps != null) {
                String[] propArray = checkProps;
                int length = checkProps.length;

                for(int i = 0; i < length; ++i) {
                    String dep = propArray[i];
                    dependProps.add(dep);
                }
            }
        }

        return dependProps.toArray();
    }

    @Override
    public DependAttribute refreshDependAttr() {
        // At most one source may supply a dependency attribute. The base result is taken first,
        // and any further non-null attribute from a child throws, e.g. when two children each
        // return one.
        DependAttribute dependAttr = null;
        if (super.refreshDependAttr() != null) {
            dependAttr = super.refreshDependAttr();
        }

        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            DependAttribute checkAttr = check.refreshDependAttr();
            if (checkAttr != null) {
                if (dependAttr != null) {
                    throw new RuntimeException("Internal error.");
                }

                dependAttr = checkAttr;
            }
        }

        return dependAttr;
    }

    @Override
    public UnitCheck getUnit() {
        // Returns the unit of the first child that has one, asking that child twice. A nested
        // composite answers through its own first-found search.
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            check = (Check)iterator.next();
        } while(check.getUnit() == null);

        return check.getUnit();
    }

    @Override
    public String getCheckError(String value) {
        // Mirrors isValid(String): the result is null as soon as one value check reports no error,
        // and otherwise is the first message in list order. For example, [too big, null] gives
        // null and [too big, not listed] gives too big. An empty or unit-only list gives null.
        String compositeErrMsg = null;
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            if (!this.isUnitCheck(check)) {
                String msg = check.getCheckError(value, this.getCurrentParameterContainer());
                if (msg == null) {
                    return null;
                }

                if (compositeErrMsg == null) {
                    compositeErrMsg = msg;
                }
            }
        }

        return compositeErrMsg;
    }

    @Override
    public String[][] getCheckError(String[][] value) {
        // Table form of the same rule: the first child whose result is null makes the whole table
        // error-free.
        String[][] compositeErrMsg = null;
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            if (!this.isUnitCheck(check)) {
                String[][] msg = check.getCheckError(value, this.getCurrentParameterContainer());
                if (msg == null) {
                    return null;
                }

                if (compositeErrMsg == null) {
                    compositeErrMsg = msg;
                }
            }
        }

        return compositeErrMsg;
    }

    @Override
    public String getCheckError(double value) {
        // Scalar numeric form of the same any-passes error rule.
        String compositeErrMsg = null;
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            if (!this.isUnitCheck(check)) {
                String msg = check.getCheckError(value, this.getCurrentParameterContainer());
                if (msg == null) {
                    return null;
                }

                if (compositeErrMsg == null) {
                    compositeErrMsg = msg;
                }
            }
        }

        return compositeErrMsg;
    }

    @Override
    public String[] getCheckError(double[] value) {
        String[] compositeErrMsg = null;
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            if (!this.isUnitCheck(check)) {
                String[] msg = check.getCheckError(value, this.getCurrentParameterContainer());
                if (msg == null) {
                    return null;
                }

                if (compositeErrMsg == null) {
                    compositeErrMsg = msg;
                }
            }
        }

        return compositeErrMsg;
    }

    @Override
    public String[][] getCheckError(double[][] value) {
        String[][] compositeErrMsg = null;
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            if (!this.isUnitCheck(check)) {
                String[][] msg = check.getCheckError(value, this.getCurrentParameterContainer());
                if (msg == null) {
                    return null;
                }

                if (compositeErrMsg == null) {
                    compositeErrMsg = msg;
                }
            }
        }

        return compositeErrMsg;
    }

    @Override
    public IUnitConverter getUnitConverter() {
        // First non-null converter in list order; unit checks are asked too.
        Iterator iterator = this.checks.iterator();

        IUnitConverter unitConverter;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            unitConverter = ((Check)iterator.next()).getUnitConverter();
        } while(unitConverter == null);

        return unitConverter;
    }

    @Override
    public IUnitConverter getParameterUnitConverter() {
        // Same first-found search, over getParameterUnitConverter.
        Iterator iterator = this.checks.iterator();

        IUnitConverter parameterUnitConverter;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            parameterUnitConverter = ((Check)iterator.next()).getParameterUnitConverter();
        } while(parameterUnitConverter == null);

        return parameterUnitConverter;
    }

    public void remove(int index) {
        // Removal needs a valid index and at least two children, so this method never leaves the
        // composite empty; remove(0) on a one-check composite throws.
        if (index >= 0 && index < this.checks.size() && this.checks.size() > 1) {
            this.checks.remove(index);
        } else {
            throw new RuntimeException("The composite check cannot be removed.");
        }
    }

    @Override
    public DimensionRange getDimension() {
        // The first child that reports a dimension range decides the composite's dimension.
        Iterator iterator = this.checks.iterator();

        DimensionRange dimension;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            dimension = ((Check)iterator.next()).getDimension();
        } while(dimension == null);

        return dimension;
    }

    @Override
    public boolean isMultipleEdit() {
        // True when any child allows multiple edit; an empty list gives false.
        Iterator iterator = this.checks.iterator();

        Check check;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            check = (Check)iterator.next();
        } while(!check.isMultipleEdit());

        return true;
    }

    @Override
    public String getCheckWarning(Property prop, int row, int column) {
        // The first non-null warning wins, and unlike the error scans, unit checks are consulted
        // here.
        Iterator iterator = this.checks.iterator();

        String warning;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            Check check = (Check)iterator.next();
            warning = check.getCheckWarning(prop, row, column, this.getCurrentParameterContainer());
        } while(warning == null);

        return warning;
    }

    @Override
    public String getCheckWarning(Property prop, int index) {
        Iterator iterator = this.checks.iterator();

        String warning;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            Check check = (Check)iterator.next();
            warning = check.getCheckWarning(prop, index, this.getCurrentParameterContainer());
        } while(warning == null);

        return warning;
    }

    @Override
    public String getCheckWarning(Property prop) {
        Iterator iterator = this.checks.iterator();

        String warning;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            Check check = (Check)iterator.next();
            warning = check.getCheckWarning(prop, this.getCurrentParameterContainer());
        } while(warning == null);

        return warning;
    }

    @Override
    public Collection<? extends Object> getEventHandlerInitializers() {
        // Collects handler initializers from every child, in order, into a new list.
        Collection<Object> ret = new ArrayList<>();
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            ret.addAll(check.getEventHandlerInitializers(this.getCurrentParameterContainer()));
        }

        return ret;
    }

    @Override
    public Collection<? extends Object> getEventHandlers() {
        // Collects handlers from every child in order; the list returned is new on each call.
        Collection<Object> ret = new ArrayList<>();
        Iterator iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            Check check = (Check)iterator.next();
            ret.addAll(check.getEventHandlers(this.getCurrentParameterContainer()));
        }

        return ret;
    }

    protected boolean isUnitCheck(Check check) {
        // Overridable test used by the isValid, getCheckError and hasNoValueCheck scans;
        // subclasses of UnitCheck also count as unit checks.
        return check instanceof UnitCheck;
    }

    private boolean hasNoValueCheck() {
        // True for an empty list or a list of only unit checks; the first value check makes it
        // false.
        for (Check check : this.checks) {
            if (!this.isUnitCheck(check)) {
                return false;
            }
        }
        return true;
    }
}
