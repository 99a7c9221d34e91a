/*
 * Single-row view of a matrix property: the value is row 0 of the string matrix, and matrix writes
 * with more than one row are rejected. Every whole-array change, including setIndex, move and
 * remove, builds a new array and sends it through set(String[]) to the subclass's applyValues.
 * Null inputs become empty arrays, and row-column and row-list writes throw. Removals first tell
 * TableColumnSynchronizer side effects which indices go.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Property holding a single row of strings.
 */
public abstract class StringArrayProperty2 extends MatrixProperty {

    protected StringArrayProperty2(PropertyType propertyType, String name, String category, Check check) {
        super(propertyType, name, category, check);
    }

    protected StringArrayProperty2(PropertyType propertyType, String name, String category) {
        super(propertyType, name, category);
    }
    
    protected StringArrayProperty2(PropertyType propertyType, String name, String category, String[] defaultValue) {
        this(propertyType, name, category, defaultValue, CheckFactory.getInstance());
    }
    
    protected StringArrayProperty2(PropertyType propertyType, String name, String category, String[] defaultValue, Check check) {
        super(propertyType, name, category, new String[][] { defaultValue }, check);
    }
    
    protected StringArrayProperty2(PropertyType propertyType, String name, String category, Check check,
                                   boolean isParameter) {
        super(propertyType, name, category, check, isParameter);
    }
    
    protected StringArrayProperty2(PropertyType propertyType, String name, String category,
            boolean isParameter) {
        super(propertyType, name, category, isParameter);
    }

    protected StringArrayProperty2(PropertyType propertyType, String name, String category,
            String[] defaultValue, boolean isParameter) {
        this(propertyType, name, category, defaultValue,
             CheckFactory.getInstance(), isParameter);
    }
    
    protected StringArrayProperty2(PropertyType propertyType, String name, String category,
                                   String[] defaultValue, Check check, boolean isParameter) {
        super(propertyType, name, category, new String[][] { defaultValue }, check, isParameter);
    }    

    @Override
    public ResetType getResetType() {
        return ResetType.array;
    }
 
    @Override
    public String[] getStringArray() {
        // Only the first matrix row is used; the constructors wrap a default array as that single
        // row.
        return getStringMatrix()[0];
    }
  
    @Override
    public String getString(int index) {
        // Out-of-range indices throw the FlException built by indexError rather than an array
        // exception.
        if (!validIndex(index))
            throw indexError(index);
        return getStringArray()[index];
    }
  
    @Override
    public String getString() {
        // Elements are joined with ", ", so {"a","b"} gives "a, b".
        return FlStringUtil.delimitedString(getStringArray(), ", "); // NOI18N
    }

    @Override
    public abstract void set(String value) throws FlException;

    @Override
    public final void set(String[] value) {
        // Null is applied as an empty array, using a fresh value copy from copyPropValue with side
        // effects on.
        if (value == null)
            value = new String[0];
        applyValues(copyPropValue(), value, true);
    }

    @Override
    public void set(double[] value) {
        // A null numeric value also clears the array instead of reaching the parent.
        if (value == null)
            set(new String[0]);
        else
            super.set(value);
    }

    @Override
    public void set(double[][] value) {
        if (value == null)
            set(new String[0]);
        else
            super.set(value);
    }
    
    @Override
    public void set(int[] value) {
        if (value == null)
            set(new String[0]);
        else
            super.set(value);
    }

    protected abstract void applyValues(PropValueCopy propValue, String[] value,
                                        boolean activateSideEffects) throws FlException;

    
    @Override
    protected final void applyMatrix(PropValueCopy propValue, String[][] value, boolean activateSideEffects) {
        // Zero rows clear the array, one row becomes the value, and more rows are invalid.
        if (value.length > 1)
            throwInvalidValue();
        else if (value.length == 0)
            applyValues(propValue, new String[0], activateSideEffects);
        else            
            applyValues(propValue, value[0], activateSideEffects);
    }

    @Override
    public  void setIndex(String value, int index) {
        String[] array = getStringArray();
        String[] array2;
        // Growing past the end fills every new slot with the value, so {"a","b"} with index 4 and
        // "x" becomes {"a","b","x","x","x"}.
        if (index >= array.length) {
            array2 = new String[index + 1];
            System.arraycopy(array, 0, array2, 0, array.length);
            for (int i = array.length; i <= index; i++)
                array2[i] = value;
        } else
            array2 = array.clone();
        array2[index] = value;
        set(array2);
    }

    @Override
    public void setIndex(String value, int row, int col) {            
        throwInvalidValue();
    }

    @Override
    protected void setIndexValues(String[] value, int index) throws FlException {
        throwInvalidValue();
    }

    @Override
    public void move(int[] from, int shift) {
        String[] array = getStringArray();
        // Every target is checked before anything changes, so an out-of-range shift leaves the
        // array as it was.
        for (int fromIndex : from) {
            int toIndex = fromIndex + shift;
            if (toIndex < 0 || toIndex >= array.length)
                throw new IndexOutOfBoundsException("Positions outside range of size when moving rows in array."); // NOI18N
        }
        set(moveElements(from, shift, array));
    }
    
    /**
     * Moved elements take their target slots first, and the remaining elements then fill the empty
     * slots left to right in their old order. For {a,b,c,d}, from {0} and shift 2, a goes to slot
     * 2 and b, c and d fill slots 0, 1 and 3, giving {b,c,a,d}.
     */
    public static String[] moveElements(int[] from, int shift, String[] array) {
        String[] copy = new String[array.length];
        for (int i = 0; i < array.length; i++)
            copy[i] = array[i];
        String[] result = new String[array.length];
        for (int fromInd : from) {
            int toInd = fromInd + shift;
            result[toInd] = copy[fromInd];
            // Null marks an element as already placed, so the fill pass skips it.
            copy[fromInd] = null;
        }
        int startInd = 0;
        for (int resultInd = 0; resultInd < result.length; resultInd++)
            if (result[resultInd] == null)
                for (int copyInd = startInd; copyInd < copy.length; copyInd++)
                    if (copy[copyInd] != null) {
                        result[resultInd] = copy[copyInd];
                        // startInd only moves forward, so each leftover element is used once.
                        startInd = copyInd + 1;
                        break;
                    }
        return result;
    }

    private void notifyRowsRemoved(int[] from) {
        // Only side effects that are TableColumnSynchronizer instances hear of removed rows, and
        // they hear before the new array is set.
        if (getSideEffects() == null)
            return;
        for (PropertyActivator sideEffect : getSideEffects())
            if (sideEffect instanceof TableColumnSynchronizer)
                ((TableColumnSynchronizer)sideEffect).setRemovedIndices(from);
    }

    @Override
    public final void remove(int index) {
        String[] oldVals = getStringArray();
        // An index past the end is ignored.
        if (index >= oldVals.length)
            return;
        String[] newVals = new String[oldVals.length - 1];
        for (int i = 0; i < index; i++)
            newVals[i] = oldVals[i];
        for (int i = index + 1; i < oldVals.length; i++)
            newVals[i-1] = oldVals[i];
        notifyRowsRemoved(new int[] { index });
        set(newVals);
    }

    @Override
    public final void remove(int[] indices) {
        String[] oldVals = getStringArray();
        Set<Integer> removed = new HashSet<Integer>();
        // Indices past the end are dropped and duplicates collapse in the set, so {1,1,5} on
        // {a,b,c} removes only b and gives {a,c}.
        for (int i : indices)
            if (i < oldVals.length)
                removed.add(i);
        if (removed.size() > 0) {
            String[] newVals = new String[oldVals.length - removed.size()];
            int ind = 0;
            for (int i = 0; i < oldVals.length; i++)
                if (!removed.contains(i))
                    newVals[ind++] = oldVals[i];
            notifyRowsRemoved(indices);
            set(newVals);
        }
    }

    @Override
    public boolean validIndex(int index) {
        // Valid indices run from 0 to length minus one; an empty array has none.
        return index >= 0 && index < getStringArray().length;
    }

    @Override
    FlException indexError(int index) {
        String msg;        
        // The message is a key followed by '#'-separated arguments, so index 5 on length 3 gives
        // "Index_X_exceeds_length_Y#5#3"; the property is attached as a parameter.
        if (index < 0) 
            msg = "Index_must_not_be_negative"; // NOI18N
        else
            msg = "Index_X_exceeds_length_Y#" + index + "#" + getStringArray().length; //NOI18N
        FlException ex = new FlException(msg);
        addPropertyParameter(ex);
        return ex;
    }
    
    @Override
    protected void syncValue() {
        Check check = getCheck();
        // A check that supplies a string array overrides the stored value. It is applied as the
        // single row without side effects and with no value copy.
        if (check instanceof StringArraySupplier)
            applyMatrix(null, new String[][] { ((StringArraySupplier)check).getStringArray() }, false);
        else
            super.syncValue();
    }
}
