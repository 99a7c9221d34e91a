/*
 * String array property stored as a one-row matrix. A single string is split into a list and
 * trimmed, or with trimming off kept whole as one entry. Arrays are checked, stored as the only
 * row and unit-checked; for a checked call the pending copy is then released and side effects run.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.methods.FlStringUtil;

/**
 *  A property holding an array of strings.
 */
public class StringArrayProperty extends StringArrayProperty2 {

    /**
     * True by default; false skips both splitting and trimming in set(String).
     */
    private boolean trimEntries = true;

    /**
     * The value that stands for entries past the stored end, see DefaultFillStringArray.
     */
    protected String fillValue;

    public StringArrayProperty(String name, String description, String[] strings) {
        super(Property.PropertyType.stringarray, name, description, strings);
    }

    public StringArrayProperty(String name, String description, String[] strings, Check check)  {
        super(Property.PropertyType.stringarray, name, description, strings, check);
    }

    public StringArrayProperty(String name, String description, String[] strings, String tag, Check check) {
        this(name, description, strings, check);
        this.fillValue = tag;
    }

    /**
     * trimEntries is still true here, so the text is always split, and whatever set produced
     * becomes the default matrix.
     */
    public StringArrayProperty(String name, String description, String value) {
        super(Property.PropertyType.stringarray, name, description);
        set(value);
        setDefaultMatrixOnly(getStringMatrix());
    }

    public StringArrayProperty(String name, String description, String value, Check check)  {
        super(Property.PropertyType.stringarray, name, description, check);
        set(value);
        setDefaultMatrixOnly(getStringMatrix());
    }

    @Override public Property.UnitCheckType getUnitCheckType() {
        return Property.UnitCheckType.CHECKED_STRING;
    }

    @Override protected String reEvalUnitError(int row, int col) {
        return lookupUnitError(row, col, getUnitErrorForArray(getStringArray()));
    }

    /**
     * If the string value is split into entries, they are trimmed
     * by default.  Trimming spaces can be turned off with this method.
     * @param trim trims the array entries when true, leaves them as they are when false.
     * @return this
     */
    public StringArrayProperty setTrimEntries(boolean trim) {
        trimEntries = trim;
        return this;
    }

    @Override public void set(String strings) {
        // A null string is refused before any splitting.
        if (strings == null) {
            throwInvalidValue();
        }
        // With trimming off the whole text, separators included, becomes one entry.
        if(trimEntries) {
            set(FlStringUtil.trim(ParseUtil.splitList(strings)));
        } else {
            set(new String[]{strings});
        }
    }

    /**
     * The array is checked first, the copy's plain string value is recorded as null so only the
     * matrix form is carried, then matrix and units are stored; only a checked call releases the
     * copy and triggers side effects.
     */
    @Override protected void applyValues(PropValueCopy propValueCopy, String[] strings, boolean isChecked) {
        checkStringArrayValue(strings);

        if (propValueCopy != null) {
            propValueCopy.setValue(null);
        }
        storeMatrix(propValueCopy, new String[][]{strings}, false);
        checkUnit(propValueCopy, strings);
        if (isChecked) {
            releasePropValueCopy(propValueCopy);

            activateSideEffects();
        }
    }

    @Override public void toProp(PropertyBag out) {
        out.setStrings(getName(), getStringArray());
    }

    @Override public String describeValid() {
        return "An_array_of_strings";
    }

    /**
     * Each entry is followed by "|", e.g. {"a", "b"} gives "a|b|" and an empty array gives an
     * empty key.
     */
    @Override public String getKey() {
        StringBuilder b = new StringBuilder();
        for (String e: getStringArray()) {
            b.append(e).append("|");
        }
        return b.toString();
    }
}
