package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.nativeutil.constants.ParamDatabase.EvalResult;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

/**
 *	A real matrix property whose rows can also be given as expressions.
 */

public class StringRowMatrixProperty extends RealMatrixProperty
{

    /**
     * Expression rows kept here only while no PropValue is current; getStoredValueRows reads the
     * PropValue's rows whenever one exists. A null entry means the row comes from the string
     * matrix.
     */
    private String[] storedRows = null;
    
    protected boolean useBaseKey = true;
    
    /**
     * True during an indexed update. It makes applyValuesAndMatrix merge the given rows or matrix
     * with the current values instead of replacing them, and it stops storeMatrix from dropping
     * the stored expression rows.
     */
    private boolean inUpdate = false;

	public StringRowMatrixProperty(String name, String scopePrefix, String[][] matrix) throws FlException
    {
        super(name, scopePrefix, matrix);
        initPropertyType();
    }

	public StringRowMatrixProperty(String name, String scopePrefix, String[][] matrix, Check check) throws FlException
    {
        super(name, scopePrefix, matrix, check);
        initPropertyType();
    }

	public StringRowMatrixProperty(String name, String scopePrefix, String[][] matrix, String defaultValue, Check check) throws FlException
    {
        super(name, scopePrefix, matrix, defaultValue, check);
        initPropertyType();
    }

	public StringRowMatrixProperty(String name, String scopePrefix, double[][] matrix) throws FlException
    {
        super(name, scopePrefix, matrix);
        initPropertyType();
    }

	public StringRowMatrixProperty(String name, String scopePrefix, double[][] matrix, Check check) throws FlException
    {
        super(name, scopePrefix, matrix, check);
        initPropertyType();
    }

	public StringRowMatrixProperty(String name, String scopePrefix, String defaultValue, double[][] matrix, Check check) throws FlException
    {
        super(name, scopePrefix, defaultValue, matrix, check);
        initPropertyType();
    }

	protected StringRowMatrixProperty(String name, String scopePrefix) throws FlException
	{
		super(name, scopePrefix);
		initPropertyType();
	}

	protected StringRowMatrixProperty(String name, String scopePrefix, Check check) throws FlException
	{
		super(name, scopePrefix, check);
		initPropertyType();
	}

    private void initPropertyType()
    {
        propertyType = Property.PropertyType.realrowmatrix;
    }

    
	private String[] getStoredValueRows()
    {
        // The current PropValue wins over storedRows, even if its rows are null.
        return getPropValue() != null ? getPropValue().getValueRows() : storedRows;
    }

	private void storeValueRows(PropValueCopy propValue, String[] valueRows)
	{
        // Writes into the resolved value holder when there is one; otherwise a copy goes to
        // storedRows.
        if (resolvePropValue(propValue) != null)
            resolvePropValue(propValue).setValueRows(valueRows);
        else
            storedRows = FlStringUtil.copy(valueRows);
	}


	@Override
	protected void storeMatrix(PropValueCopy propValue, String[][] numericValue, boolean releaseOnDone)
	{
		// A new numeric matrix applied outside an indexed update drops every expression row, so
		// getString then reports the matrix. During an update the merge has already chosen which
		// rows survive.
		if (numericValue != null && !inUpdate)
			storeValueRows(propValue, (String[])null);
		
		super.storeMatrix(propValue, numericValue, releaseOnDone);
	}

	protected void setRowsAndMatrix(PropValueCopy propValue, String[] rows, String[][] stringMatrix, boolean release)
	{
        // With a resolved holder, rows and matrix are set together. Otherwise they are stored
        // separately, and the base call is told not to release, because the release happens once
        // below.
        PropertyValueAccess resolved = resolvePropValue(propValue);
        if (resolved != null)
            resolved.setRowMatrixValue(rows, stringMatrix);
        else
        {
            storeValueRows(propValue, rows);
            super.storeMatrix(propValue, stringMatrix, false);
        }
        
        // Release and side effects run only after both rows and matrix are stored.
        if (release)
        {
        	releasePropValueCopy(propValue);
            activateSideEffects();
        }
	}

	protected final void setRowValueAt(PropValueCopy propValue, String value, int atPos)
	{
		String[] rows = getStoredValueRows();
		// The stored array is cloned so it is not changed before the apply succeeds.
		rows = rows != null ? (String[])rows.clone() : null;
		String[][] matrix = currentMatrix();
		
		// The row array grows to at least atPos+1 and at least the matrix row count. For example,
		// with rows ["x"], a 3-row matrix and atPos 4, the result is ["x", null, null, null,
		// value]. Null rows keep using the matrix.
		int rowSize = atPos+1;
		if (matrix != null && matrix.length > rowSize)
			rowSize = matrix.length;
		
		if (rows == null || rows.length < rowSize)
		{
			String[] temp = new String[rowSize];
			for (int i = 0; rows != null && i < rows.length; i++)
				temp[i] = rows[i];
			rows = temp;
		} 
		
		rows[atPos] = value;

		try
		{
        	// Merge mode makes the single new row replace only its own matrix row. The finally
        	// block resets the flag even if the apply throws.
        	inUpdate = true;
        	applyValueRows(propValue, rows, true);
		}
		finally
		{
			inUpdate = false;
		}
	}
	
	
	/**
	 * Clear the rows of the string matrix for which a value row is given.
	 * @param valueMatrix the value rows
	 * @param stringMatrix the string matrix to clear rows in
	 */
	private void clearMatchingRows(String[] valueMatrix, String[][] stringMatrix)
	{
		// A row given as an expression wins, so its matrix row is nulled. Value rows past the end
		// of the matrix are ignored.
		if (valueMatrix == null || stringMatrix == null)
			return;
		for (int i = 0; i < valueMatrix.length; i++)
		{
			if (valueMatrix[i] != null && i < stringMatrix.length)
				stringMatrix[i] = null;
		}
	}

	/**
	 * A row of the string matrix. A row past its end, left by setting an expression row beyond
	 * it, is empty.
	 */
	private static String[] rowOrEmpty(String[][] stringMatrix, int i)
	{
		return stringMatrix != null && i < stringMatrix.length ? stringMatrix[i] : new String[0];
	}

	/**
	 * The reverse of clearMatchingRows: a given matrix row wins, so its stored expression is
	 * nulled.
	 */
	private void clearMatchingValues(String[] valueMatrix, String[][] stringMatrix)
	{
		if (valueMatrix == null || stringMatrix == null)
			return;
		for (int i = 0; i < stringMatrix.length; i++)
		{
			if (stringMatrix[i] != null && i < valueMatrix.length)
				valueMatrix[i] = null;
		}
	}


	/**
	 * Sets values in the property.
	 * @param values Values
	 */
	public void set(String[] values)
    {
    	// Not an indexed update, so the given rows replace both rows and matrix. Rows that are
    	// null in values end up empty.
    	applyValuesAndMatrix(copyPropValue(), values, null, true);
    }

    /**
     * Modify one element in the array of values.
     * @param newValue The new value for the specified location.
     * @param index Specifies the location of the new value in the array.
     * @throws FlException if the new value is null.
     */
	@Override
	public void setIndex(String newValue, int index) throws FlException
    {
		// Null is rejected before any parsing.
		if (newValue == null)
			throw new FlException("Illegal_input_argument");
		
		PropValueCopy propValue = copyPropValue();
		
		// Only parse the expression to check for errors.
        try
        {
            if (paramDatabase != null)
                RealArrayProperty.evaluateToDoubles(getParamDatabase().evaluateValues(null, newValue, getUnitConverter(), getScopePrefix()));
            else
                ParseUtil.evaluateExpressionWithUnit(newValue, getName(), getUnitConverter());
        }
        catch (FlException e)
        {
            // A parse error is recorded on the row, but the text is still stored below, so the
            // user's input is kept together with its error.
            addPropertyParameter(e);
            setErrorRow(propValue, new String[] { e.getMessage() }, index);
        }
        
        setRowValueAt(propValue, newValue, index);
    }

	/**
	 * Set an element in the string or real matrix array.
	 * @param value the new value
	 * @param firstIndex  the row index
	 * @param secondIndex the column index
	 */
	@Override
	public void setIndex(String value, int firstIndex, int secondIndex) throws FlException
	{
        try
        {
        	// Merge mode keeps the other rows' expressions when the base class applies the changed
        	// matrix element.
        	inUpdate = true;
        	super.setIndex(value, firstIndex, secondIndex);
        }
        finally
        {
        	inUpdate = false;
        }
	}

	@Override
	protected void setIndexValues(String[] valueRows, int index)
	{
        try
        {
        	// Same merge mode as in setIndex, for flagged value rows.
        	inUpdate = true;
        	super.setIndexValues(valueRows, index);
        }
        finally
        {
        	inUpdate = false;
        }
	}


	/**
	 * Get a row of the matrix as a string.
	 * @param i row index
	 * @return a String
     * @throws FlException if the given index is out of range.
	 */
	public String getString(int i) throws FlException
	{
		// The valid range is the longer of the expression rows and the matrix rows.
		if (!validIndex(i))
			throw indexError(i);
		
		// An expression row takes precedence over the matrix row at the same index.
		if (getStoredValueRows() != null && i < getStoredValueRows().length && getStoredValueRows()[i] != null)
			return getStoredValueRows()[i];
		else
        	return FlStringUtil.delimitedString(rowOrEmpty(currentMatrix(), i), ", ");
	}
	
    /**
     * Get a string value at the specified position in the matrix.
     * @param index1 the row index
     * @param index2 the column index
     * @return a String value
     * @throws FlException if the given index is out of range.
     */
    public String getString(int index1, int index2) throws FlException
    {
    	if (!validIndex(index1, index2))
    		throw indexOutOfRangeError();
    	
        // The row is evaluated as an array, in braces when a parameter database is present.
        // validIndex already checked index2 against getStringMatrix, which evaluates the row the
        // same way.
        if (getStoredValueRows() != null && index1 < getStoredValueRows().length && getStoredValueRows()[index1] != null)
        {
            // Evaluate the row as an array and pick the element.
        	double[] singleElement = paramDatabase != null ? RealArrayProperty.evaluateToDoubles(getParamDatabase().evaluateValues(null, 
        			"{" + getStoredValueRows()[index1] + "}", getUnitConverter(), getScopePrefix()))
        			: ParseUtil.evaluateExpressionWithUnit(getStoredValueRows()[index1], getName(), getUnitConverter());
            return FlStringUtil.valueOf(singleElement[index2]);
        }
        else
        	return currentMatrix()[index1][index2];
    }

    /**
     * Get the rows as strings. Rows without a stored expression are joined with ", ".
     * @return a String array.
     */
	public String[] getStringArray()
    {
		String[] rows = getStoredValueRows();
		String[][] matrix = currentMatrix();
		
		// The row count is the longer of the two arrays.
		String[] returnValue = new String[Math.max(rows != null ? rows.length : 0, matrix != null ? matrix.length : 0)];
		for (int i=0; i<returnValue.length; i++)
		{
			if (rows != null && rows[i] != null)
				returnValue[i] = rows[i];
			else
				returnValue[i] = FlStringUtil.delimitedString(rowOrEmpty(matrix, i), ", ");
		}
		
		return returnValue;
    }


	/** 
	 * Get a copy of the stored values. Rows given as expressions are evaluated to numbers
	 * where possible, otherwise the expression is returned; other rows are copies of the
	 * string matrix.
	 */
	public String[][] getStringMatrix()
    {
		String[] rows = getStoredValueRows();
		String[][] matrix = currentMatrix();
		
		// An expression that fails to evaluate is returned as a one-element row holding the raw
		// text.
		String[][] strValues = new String[Math.max(rows != null ? rows.length : 0, 
												    matrix != null ? matrix.length : 0)][];
		for (int i=0; i<strValues.length; i++)
		{
			if (rows != null && rows[i] != null)
			{
				if (paramDatabase != null)
				{
					EvalResult[] result = paramDatabase.evaluateValues(null, 
							"{" + rows[i] + "}", 
			        				getUnitConverter(), getScopePrefix());
					try
					{
						// Try to return numeric value. That might fail so handle exception.
						strValues[i] = FlStringUtil.valueOf(RealArrayProperty.evaluateToDoubles(result));
					}
					catch (FlException e3)
					{
						strValues[i] = new String[] { rows[i] };
					}
				}
				else
				{
		        	try
		            {
		        		strValues[i] = FlStringUtil.valueOf(ParseUtil.evaluateExpressionWithUnit(rows[i], getName(), getUnitConverter()));
		            }
		            catch (FlException e)
		            {
		            	strValues[i] = new String[] { rows[i] };
		            }
				}
			}
			else
			{
				// Each matrix row is cloned so callers cannot change stored rows through the
				// result.
				strValues[i] = matrix == null || i >= matrix.length ? new String[0] : matrix[i] != null ? matrix[i].clone() : null;
			}
		}

		return strValues;
    }

	public boolean validIndex(int index)
	{
		if (index >= 0 && index < getStringArray().length)
				return true;
		return false;
	}

	public boolean validIndex(int index1, int index2)
	{
		String[][] array = getStringMatrix();
		
		// This evaluates every row through getStringMatrix, not just the one asked for.
		if (index1>=0 && index1<array.length)
		{
			if (index2>=0 && index2<array[index1].length)
				return true;
		}
		return false;			
	}

    /**
     * Check that all row entries also has a single element after parsing.
     * @throws FlException
     */
	@Override
    protected void checkSingleElements() throws FlException
    {
    	// Every row, including each evaluated expression row, must hold exactly one element.
    	for (String[] s : getStringMatrix())
    	{
    		if (s.length != 1)
    			throw new FlException("Property_X_cannot_be_converted_to_array#" + getName());
    	}
    }

	private void applyValueRows(PropValueCopy propValue, String[] valueRows, boolean release)
	{
		// The matrix argument is null. Outside an indexed update, that means the whole property is
		// taken from the rows.
		applyValuesAndMatrix(propValue, valueRows, (String[][])null, release);
	}

	@Override
	protected void applyMatrix(PropValueCopy propValue, String[][] strValues, boolean release)
	{
		// The rows argument is null. Outside an indexed update, expression rows are dropped.
		applyValuesAndMatrix(propValue, (String[])null, strValues, release);
	}

	/**
	 * Apply both delimited String values along with their evaluated matrix equivalents.
	 * @param propValue - reference to the object to apply the changes to.
	 * @param valueRows - delimited values per row
	 * @param stringMatrix - String values per row
	 * @param releaseOnDone - releases the 'propValue' when done
	 */
	private void applyValuesAndMatrix(PropValueCopy propValue, 
								String[] valueRows, 
								String[][] stringMatrix, 
								boolean releaseOnDone)
	{
		try
		{
			// During an indexed update, merge the given rows with the current values.
			boolean mergeRows = inUpdate && valueRows != null;
			boolean mergeMatrix = inUpdate && stringMatrix != null;
			// In merge mode, start from a shallow copy of the current matrix and clear the rows
			// that now have an expression. If no matrix row is left, the matrix becomes null. For
			// example, with 3 matrix rows and valueRows [null, "1,2"], matrix rows 0 and 2 remain.
			if (mergeRows)
			{
				if (stringMatrix == null)
					stringMatrix = currentMatrix()!= null ? (String[][])currentMatrix().clone() : null;
				
				if (stringMatrix != null)
				{
					clearMatchingRows(valueRows, stringMatrix);
					boolean replaceWithNull = true;
					for (String[] s : stringMatrix)
					{
						if (s != null)
						{
							replaceWithNull = false;
							break;
						}
					}
					
					if (replaceWithNull)
						stringMatrix = null;
				}
			}
			// Symmetric to the case above: the given matrix rows remove the stored expressions for
			// the same rows.
			if (mergeMatrix)
			{
				if (valueRows == null)
					valueRows = getStoredValueRows()!= null ? (String[])getStoredValueRows().clone() : null;
				
				if (valueRows != null)
				{
					clearMatchingValues(valueRows, stringMatrix);
					boolean replaceWithNull = true;
					for (String s : valueRows)
					{
						if (s != null)
						{
							replaceWithNull = false;
							break;
						}
					}
					
					if (replaceWithNull)
						valueRows = null;
				}
			}
			
			// Expression rows become one braced element; other rows reuse the matrix row. A row
			// missing from both stays null.
			final String[][] entries = new String[Math.max(valueRows != null ? valueRows.length : 0,
													  stringMatrix != null ? stringMatrix.length : 0)][];
			
			// Build array matrix from values
			for (int i=0; i<entries.length; i++)
			{
				if (valueRows != null && valueRows[i] != null)
					entries[i] = new String[] { "{" + valueRows[i] + "}" };
				else 
				{
					if (stringMatrix != null && i < stringMatrix.length && stringMatrix[i] != null)
						entries[i] = stringMatrix[i];
				}
			}

			try
	        {
				final String[][] grossUnitErrors = new String[entries.length][];
				final double[][] doubleMatrix;
                ParamDatabase db = getParamDatabase();
                // ParamDatabase is used when present; otherwise the parser evaluates each row on
                // its own with the unit converter.
                if (db != null)
                {
                    EvalResult[][] resultMatrix = db.evaluateValueTable(getPropValue(), 
                    		entries, 
                    		getUnitConverter(), getScopePrefix());
                    
                    doubleMatrix = toDoubleMatrix(entries, resultMatrix, grossUnitErrors);
                }
                else
                {
                    doubleMatrix = ParseUtil.evaluateExpressionMatrixPerRow(entries, getUnitConverter(), 
                    		getName(), grossUnitErrors);
                }

        		// Give possibility to react to the new matrix before values are applied.
        		onDoubleMatrixChanged(doubleMatrix);

                // This runs after the hook, so onDoubleMatrixChanged sees the matrix before
                // missing values are filled.
                fillMissingValues(grossUnitErrors, doubleMatrix);

                updateMatrices(propValue, grossUnitErrors, doubleMatrix);

                // Rows and matrix are stored only after evaluation succeeded. An FlException
                // before this point leaves the stored values unchanged.
                setRowsAndMatrix(propValue, valueRows, stringMatrix, releaseOnDone);
	        }
	        catch (FlException e)
	        {
	        	// Evaluation errors leave the values unchanged.
	        }
		}
		finally
		{
			// Runs on failure too, so the copy taken by the caller is not left held.
			if (releaseOnDone)
				releaseOwnedPropValueCopy(propValue);
		}
	}
	
	/**
	 * Get a double matrix from evaluation results. Any exceptions are stored in a String 
	 * error matrix.
	 * @param matrix the original string matrix
	 * @param results the results
	 * @param grossUnitErrors error array to fill with the exceptions. 
	 * @return the evaluated double matrix
	 */
    public double[][] toDoubleMatrix(String[][] matrix, EvalResult[][] results, String[][] grossUnitErrors)
    {
        // Each error row is sized to the input row, not to the result row. A braced expression
        // evaluates to several values but has one input element, so its error goes to slot 0. For
        // example, "{1,a}" gives 2 results and a 1-slot error row.
        double[][] doubleMatrix = new double[results.length][];
        
        // Exceptions must be collected. Ensure there is a place to put them.
        if (grossUnitErrors != null && grossUnitErrors.length != results.length)
        	throw new InvalidParameterException("Errors has wrong length");
        
        try
        {
			for (int i=0; i<doubleMatrix.length; i++)
			{
				// A null result row yields an empty double row.
				int arrayLength = results[i] != null ? results[i].length : 0;
				if (grossUnitErrors != null)
					grossUnitErrors[i] = new String[matrix[i].length];
				
				doubleMatrix[i] = new double[arrayLength];
				for (int j=0; j<arrayLength; j++)
				{
					try
					{
						doubleMatrix[i][j] = results[i][j].getRealValue();
					}
					catch (FlException e)
					{
						// Happens if a component of a matrix cannot be transferred
						// to a double matrix.
						if (grossUnitErrors != null)
						{
							if (matrix[i].length > 1)
								grossUnitErrors[i][j] = e.getMessage();
							else
								grossUnitErrors[i][0] = e.getMessage();
						}
						else throw e;
					}
				}
			}
        }
        catch (FlException e)
        {
        	// Only reached without an error matrix: the first failing element is rethrown, tagged
        	// with the property name.
        	e.addParameterPair("Property_name", getName());
        	throw e;
        } 
        return doubleMatrix;
    }

	/**
	 * Hook for subclasses; it does nothing here.
	 */
	protected void onDoubleMatrixChanged(double[][] matrix)
	{
	}

	protected final void setErrorRow(PropValueCopy propValue, String[] errors, int row)
	{
		String[][] grossUnitErrors = isClipboardCopy();
		
		if (errors != null)
		{
			String[][] matrix = getStringMatrix();
			if (grossUnitErrors == null)
				grossUnitErrors = new String[matrix.length][];
			
			// The error matrix grows to cover both the string matrix and the target row. Growing
			// copies each existing row, so the new matrix shares no arrays with the old one.
			int rowSize = Math.max(matrix.length, row+1);
			if (grossUnitErrors.length < rowSize)
			{
				String[][] temp = new String[rowSize][];
				for (int i=0; i<grossUnitErrors.length; i++)
				{
					if (grossUnitErrors[i] != null)
					{
						temp[i] = new String[grossUnitErrors[i].length];
						for (int j=0; j<grossUnitErrors[i].length; j++)
							temp[i][j] = grossUnitErrors[i][j];
					}
				}
				grossUnitErrors = temp;
			}
			
			grossUnitErrors[row] = errors;
		}
		else
		{
			// Clearing a row outside the error matrix does nothing. If every row ends up empty, a
			// null error matrix is applied.
			if (row < grossUnitErrors.length)
			{
				grossUnitErrors[row] = null;
				
				if (clearEmptyRows(grossUnitErrors))
					grossUnitErrors = null;
			}
		}
		
		setErrorMatrix(propValue, grossUnitErrors);
	}

	private boolean clearEmptyRows(String[][] errors)
	{
		// Nulls rows whose messages are all null. Returns true when no message remains, including
		// for an empty array.
		boolean allNull = true;
		for (int i=0; i<errors.length; i++)
		{
			if (errors[i] != null)
			{
				boolean errorsClear = true;
				for (int j=0; j<errors[i].length; j++)
				{
					if (errors[i][j] != null)
					{
						errorsClear = false;
						break;
					}
				}
				if (errorsClear)
					errors[i] = null;
				else
					allNull = false;
			}
		}
		return allNull;
	}

	public void move(int[] fromPositions, int direction)
	{
		String[][] stringMatrix = null;
		stringMatrix = getStringMatrix();

		// All positions are bounds-checked before anything moves, so an out-of-range position
		// changes nothing.
		for (int pos : fromPositions)
			if ((pos + direction < 0) || (pos + direction >= stringMatrix.length)) 
				throw new IndexOutOfBoundsException("Positions outside range of size "
						+ "when moving rows in matrix.");

		// Both the matrix and the expression rows are moved with the same positions, so each
		// expression stays with its row.
		stringMatrix = moveElements(fromPositions, direction, stringMatrix);
		
		String[] stringArray = null;
		String[] rows = getStoredValueRows();
		
		if (rows != null)
			stringArray = StringArrayProperty2.moveElements(fromPositions, direction, rows);

    	 applyValuesAndMatrix(copyPropValue(), stringArray, stringMatrix, true);
	}

	/**
	 * Remove one row from the object. Positions outside the rows are ignored.
	 * @param position of element to remove
     */
	public void remove(int position) throws FlException
	{
		String[][] stringMatrix = null;
		String[][] btempMatrix = getStringMatrix();
		
		// A position past the matrix changes nothing. The expression rows are filtered
		// separately because their length can differ.
		if (position < btempMatrix.length)
			stringMatrix = removeRowsCopy(new int[] {position}, btempMatrix);
		else
			return;
		
		String[] stringArray = null;
		String[] rows = getStoredValueRows();
		
		if (rows != null && position < rows.length)
			stringArray = withoutIndices(new int[]{position}, rows);
		
		applyValuesAndMatrix(copyPropValue(), stringArray, stringMatrix, true);
	}

	/**
	 * Remove a set of rows from the object. The entries in positions represent the places in 
	 * the arrays from which elements will be removed. Positions outside the rows are ignored.
     * @param positions of elements to remove
     */
    public void remove(int[] positions) throws FlException
	{
		String[][] stringMatrix = null;
		String[][] btempMatrix = getStringMatrix();
		
		// Positions are filtered separately for the matrix and for the expression rows, because
		// the two arrays can differ in length.
		IntList usePos = new IntList();
		
		for (int pos : positions)
			if (pos < btempMatrix.length)
				usePos.add(pos);
		
		if (usePos.size() > 0)
			stringMatrix = removeRowsCopy(usePos.toArray(), btempMatrix);
		else
			return;
		
		String[] stringArray = null;
		String[] rows = getStoredValueRows();
		
		usePos.clear();
		for (int pos : positions)
			if (rows != null && pos < rows.length)
				usePos.add(pos);
	
		if (usePos.size() > 0)
			stringArray = withoutIndices(usePos.toArray(), rows);

		applyValuesAndMatrix(copyPropValue(), stringArray, stringMatrix, true);
	}

	protected String[] withoutIndices(int[] indices, String[] fromArray)
    {
        // Trim away the elements marked for removal in the input array from indices.
        Set<Integer> removedIndices = new HashSet<Integer>();
        for (int e : indices)
            removedIndices.add(e);
        
        // Indices must be distinct and inside fromArray, because the result length is computed
        // from their count. For example, removing {1, 3} from 5 elements leaves 3.
        String[] newArray = new String[fromArray.length-indices.length];
        int newIndex = 0;
        for (int i=0; i<fromArray.length; i++)
        {
            if (!removedIndices.contains(i))
                newArray[newIndex++] = fromArray[i];
        }

        return newArray;
    }

	public boolean evaluate(PropertyValueAccess propValue)
	{
		// The old matrix is kept only to report whether evaluation changed the numeric values.
		double[][] oldRealValue = getDoubleMatrix();
        
        if (getDoubleMatrix() == null)
        	setDoubleMatrix((PropValueCopy)null, new double[0][]);
        
        // Only a property with expression rows takes this path; plain matrices use the base
        // evaluation.
        if (getStoredValueRows() != null)
        {
	        // Delimited expressions should be evaluated as arrays.
        	refreshDependentValues(propValue);
        	return !MatrixUtil.isEqual(oldRealValue, getDoubleMatrix());
        }
        else
        	return super.evaluate(propValue);
	}

	private void refreshDependentValues(PropertyValueAccess propValue) 
	{
		String[] valueRows = getStoredValueRows() != null ? 
        		(String[]) getStoredValueRows().clone() : null;

		final String[][] entries =  currentMatrix() != null ? 
      			(String[][])currentMatrix().clone() : null;
      	
        // Start by combining the two sets of arrays values into one array.
        final String[][] fullValueSet = new String[Math.max(valueRows != null ? valueRows.length : 0,
        												    entries != null ? entries.length : 0)][];
        
        // Merge arrays of String values into one array.
        for (int i=0; i<fullValueSet.length; i++)
        {
        	if (valueRows != null && valueRows[i] != null)
        	{
        		fullValueSet[i] = new String[] { "{" + valueRows[i] + "}" };
        	}
        	else 
        		fullValueSet[i] = rowOrEmpty(entries, i);
        }
        
        // Results go to a copy, which the finally block always releases.
        PropValueCopy propValueCopy = copyPropValue();
        try
        {
        	final String[][] grossUnitErrors = new String[fullValueSet.length][];
        	final double[][] realValues;
            if (paramDatabase != null)
            {
                EvalResult[][] resultMatrix = paramDatabase.evaluateValueTable(propValue, 
                		fullValueSet, getUnitConverter(), getScopePrefix());
                
                realValues = toDoubleMatrixCollectErrors(resultMatrix, grossUnitErrors);
            }
            else
            {
                realValues = ParseUtil.evaluateExpressionMatrixPerRow(fullValueSet, getUnitConverter(), 
                		getName(), grossUnitErrors);
            }
            
           	// Results are applied only when fillMissingValues returns true.
           	if (fillMissingValues(grossUnitErrors, realValues))
           	{
           		// Finally apply values to property owner copy
           		updateMatrices(propValueCopy, grossUnitErrors, realValues);
           		
                setRowsAndMatrix(propValueCopy, valueRows, entries, false);
            }
        }
        catch (FlException e)
        {
        	addPropertyParameter(e);
        	// On failure, a single-cell error matrix holding the encoded exception is applied,
        	// then the exception is rethrown.
        	setErrorMatrix(propValueCopy, new String[][] {{RealProperty.encodeException(e)}});
        	throw e;
        }
        finally
        {
        	releasePropValueCopy(propValueCopy);
        }
	}

	public void check() throws FlException
	{
		// Only runs when the property is invalid. Errors are recorded rather than thrown.
		if (!isValid())
		{
			// Get values first
			String[] propValue = getStoredValueRows() != null ? 
            		(String[]) getStoredValueRows().clone() : null;
            String[][] entries =  currentMatrix() != null ? 
          			(String[][])currentMatrix().clone() : null;
          	
          	// Start by combining the two sets of arrays values into one array.
          	final double[][] values = new double[Math.max(propValue != null ? propValue.length : 0,
				    										  entries != null ? entries.length : 0)][];
          	
          	try 
          	{
          		for (int i=0; i<values.length; i++)
				{
          			// Expression rows are braced and evaluated as arrays; other rows are evaluated
          			// element by element from the matrix.
          			if (propValue != null && i < propValue.length && propValue[i] != null)
          			{
          				values[i] = RealArrayProperty.evaluateToDoubles(getParamDatabase().evaluateValues(null, "{" + propValue[i] + "}", 
        					getUnitConverter(), getScopePrefix()));
          			}
          			else
          			{
          				values[i] = RealArrayProperty.evaluateToDoubles(RealArrayProperty.toScalarArray(getParamDatabase().evaluateValueRow(null, 
          						rowOrEmpty(entries, i), getUnitConverter(), getScopePrefix())));
          			}
				}

          		checkDoubleMatrixValue(values);
          	}
          	catch (FlException e)
          	{
          		addPropertyParameter(e);
        		recordError(e);
          	}
		}
	}

	public String getKey()
	{
		final String key = "";
		// The base key is used unless setUseBaseKey(false) has been called.
		if (useBaseKey)
			return super.getKey();
		else
			return buildKeyString();
	}

	/**
	 * Compiles values to a key string that represents the property state.  
	 */
	protected String buildKeyString()
	{
		StringBuilder sb = new StringBuilder();

        String[] propValue = getStoredValueRows();
        String[][] entries = currentMatrix();
      	
      	// Rows given as expressions take precedence over the matrix rows.
      	for (int i=0, num = Math.max(propValue != null ? propValue.length : 0,
      			  entries != null ? entries.length : 0); i < num; i++)
      	{
      		// Every row ends with "|". For example, rows ["a+b", null] with matrix row 1 {"1",
      		// "2"} give "a+b|1, 2|".
      		if (propValue != null && propValue[i] != null)
      			sb.append(propValue[i]+"|");
      		else
				sb.append(FlStringUtil.delimitedString(rowOrEmpty(entries, i), ", ") + "|");
      	}
		
      	return sb.toString();
	}

	public void setUseBaseKey(boolean useBaseKey)
	{
		this.useBaseKey = useBaseKey;
	}

	@Override
	protected void syncValue()
	{
		// Reads the storedRows field, not the PropValue's rows. There is no copy to release.
		applyValuesAndMatrix(null, storedRows, getMatrixValue(), false);
	}

	public void recreateTransientData()
	{
		// Reapplies the current rows and matrix. Outside an indexed update nothing is merged, so
		// these values are taken as they are.
		applyValuesAndMatrix(null, getStoredValueRows(), currentMatrix(), false);
	}

	public Property.ResetType getResetType()
	{
		return Property.ResetType.rowmatrix;
	}

    /**
     * Creates a copy of the value holder that also holds the string rows.
     */
	public PropValueCopy createValueHolder(PropertyValueAccess propValue)
	{
		// The new holder takes the string rows, the string matrix and the double matrix of the
		// given propValue.
		PropValueCopy copyPropValue = copyPropValue();
		copyPropValue.setRowMatrixValue(propValue.getValueRows(), propValue.getValueArray());
        copyPropValue.setDoubleMatrixValue(propValue.getDoubleMatrixValue());
		return copyPropValue;
	}

	@Override
	public void updateDependence(PropertyValueAccess propValue)
	{
		final String[] propValues = getStoredValueRows() != null ? 
        		(String[]) getStoredValueRows().clone() : null;
  		final String[][] fullValueSet = currentMatrix() != null ? 
      			(String[][])currentMatrix().clone() : null;

		final String[][] textArrays = new String[Math.max(propValues != null ? propValues.length : 0,
																 fullValueSet != null ? fullValueSet.length : 0)][];
		
        for (int i=0; i<textArrays.length; i++)
        {
        	// Expression rows are braced as during evaluation, so validateParameters sees the same
        	// text that gets evaluated.
        	if (propValues != null && propValues[i] != null)
        	{
        		propValues[i] = "{" + propValues[i] + "}";
        		textArrays[i] = new String[] { propValues[i] };
        	}
        	else 
        		textArrays[i] = rowOrEmpty(fullValueSet, i);
        }
        
        paramDatabase.validateParameters(propValue, textArrays, new String[0], 
        		getScopePrefix());
	}
}
