/*
 * Positions past the end of the stored array read as fillValue. Writes extend the array only when
 * needed, and moves first grow it so that every target position exists.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.MatrixUtil;

/**
 * String array with values "off" and "on" where the implicit value is given by the
 * fill value.
 */
public class DefaultFillStringArray extends StringArrayProperty {

    public DefaultFillStringArray(String name, String category, String[] value, String fillValue) {
        super(name, category, value, fillValue, new AllowedValuesCheck(BooleanProp.ON_OFF_VALUES, BooleanProp.ON_OFF_LABELS));
    }

    @Override
    public String getString(int index) {
        if (index >= getStringArray().length)
            return fillValue;
        return super.getString(index);
    }

    @Override
    public void setIndex(String value, int index) {
        int oldSize = getStringArray().length;
        // Writing fillValue past the end changes nothing readable, so it is skipped; otherwise the
        // gap is filled. For example, size 2 and index 4 set positions 3 and 2 to fillValue, then
        // 4 to the value.
        if (index >= oldSize && fillValue.equals(value))
            return;
        for (int i = index - 1; i >= oldSize; i--)
            super.setIndex(fillValue, i);
        super.setIndex(value, index);
    }

    @Override
    public void move(int[] from, int shift) {
        String[] oldString = getStringArray();
        // If every entry equals fillValue, or there are none, a move changes nothing and is
        // skipped.
        boolean showAll = false;
        for (String val : oldString)
            if (!fillValue.equals(val)) {
                showAll = true;
                break;
            }
        if (showAll) {
            // Highest position reached: from {1,3} with shift 2 gives 5, so a length-4 array is
            // first grown to 6.
            int maxTarget = MatrixUtil.maxValue(from) + Math.max(shift, 0);
            if (maxTarget >= oldString.length)
                super.setIndex(fillValue, maxTarget);
            super.move(from, shift);
        }
    }
}
