/*
 * Stores a real-number matrix property as three parallel views: the entered strings kept by the
 * superclass through storeMatrix, the evaluated doubles, and a matrix of per-element error
 * strings. Doubles and errors go to the prop value when the borrow resolves to one, and otherwise
 * to the two fields. Strings are evaluated by the parameter database when one is present, else by
 * ParseUtil. After that, failed elements keep earlier numbers through fillMissingValues and
 * range-check errors are merged in by updateMatrices. set(String[]), setMatrix and evaluate take a
 * PropValueCopy from copyPropValue first and release it in a finally block. Validity, error lookup
 * and check read the error matrix, not the doubles.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.nativeutil.parser.InputPrecisionFormatter;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

public class RealMatrixProperty extends MatrixProperty
{
	/**
	 * Evaluated doubles, used only when no prop value exists; getDoubleMatrix returns this field
	 * in that case.
	 */
	private double[][] doubleMatrix_;
	/**
	 * Holds the per-element error strings, not entered text, when no prop value exists; null means
	 * no errors.
	 */
	private String[][] stringMatrix_;

	/**
	 * Returns the error matrix from the prop value, or from stringMatrix_ when there is none. Each
	 * non-null row is rewritten in place through StringPropertyBase.localizeErrors, so the stored array
	 * itself changes on every call.
	 */
	protected String[][] isClipboardCopy() {
		String[][] fe = (this.getPropValue() != null) ? getPropValue().getMatrixErrorValue() : this.stringMatrix_;
		if (fe != null) {
			String[][] arrayOfString1 = fe;
			int i = fe.length;
			for (int j = 0; j < i; j++) {
				String[] arrayOfString2 = arrayOfString1[j];
				if (arrayOfString2 != null) {
					for (int k = 0; k < arrayOfString2.length; ++k)
						arrayOfString2[k] = StringPropertyBase.localizeErrors(arrayOfString2[k]);
				}
			}
		}
		return fe;
	}

	/**
	 * Replaces each non-null entry by its tooltip replacement when getReplacement returns one,
	 * writing into the caller's rows, and stores null when no entry is non-null so that isValid
	 * sees no errors. Example: {{null},{null,null}} is stored as null, while {{null,"E"}} keeps
	 * "E" or its replacement. The target is the resolved prop value if any, else stringMatrix_.
	 */
	protected final void setErrorMatrix(PropValueCopy borrow, String[][] errMat) {
		if (errMat != null) {
			boolean allnull = true;
			for (int m = 0; m < errMat.length; m++) {
				String[] s = errMat[m];
				if (s != null)
					for (int n = 0; n < s.length; n++)
						if (s[n] != null) {
							allnull = false;
							String s2 = getAnnotations().getTooltipInfo().getReplacement(s[n]);
							if (s2 != null)
								s[n] = s2;
						}
			}
			if (allnull)
				errMat = null;
		}
		if (this.resolvePropValue(borrow) != null)
			this.resolvePropValue(borrow).setMatrixErrorValue(errMat);
		else
			this.stringMatrix_ = errMat;
	}

	/**
	 * Goes to the resolved prop value when there is one; otherwise doubleMatrix_ keeps the given
	 * array itself.
	 */
	protected void setDoubleMatrix(PropValueCopy borrow, double[][] matrix) {
		if (this.resolvePropValue(borrow) != null)
			this.resolvePropValue(borrow).setDoubleMatrixValue(matrix);
		else
			this.doubleMatrix_ = matrix;
	}

	public RealMatrixProperty(String name, String label, String[][] matrix) throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, matrix, true);
	}

	public RealMatrixProperty(String name, String label, String[][] matrix, Check check)
			throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, matrix, check, true);
	}

	public RealMatrixProperty(String name, String label, int size, String[][] matrix, Check check)
			throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, size, matrix, check, true);
	}

	/**
	 * elemDefault is the fill value resizeStringMatrix uses for new rows.
	 */
	public RealMatrixProperty(String name, String label, String[][] matrix, String defaultValue, Check check)
			throws FlException
	{
		this(name, label, matrix, check);
		this.elemDefault = defaultValue;
	}

	/**
	 * set stores the doubles and their formatted strings, and the default matrix is then read from
	 * those strings, so set must run first.
	 */
	public RealMatrixProperty(String name, String label, double[][] value) throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, true);
		set(value);
		setDefaultMatrix(getStringMatrix());
	}

	public RealMatrixProperty(String name, String label, double[][] value, Check check)
			throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, check, true);
		set(value);
		setDefaultMatrix(getStringMatrix());
	}

	public RealMatrixProperty(String name, String label, String defaultValue, double[][] value, Check check)
			throws FlException
	{
		this(name, label, value, check);
		this.elemDefault = defaultValue;
	}

	protected RealMatrixProperty(String name, String label) throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, true);
	}

	protected RealMatrixProperty(String name, String label, Check check) throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, check, true);
	}

	public RealMatrixProperty(String name, String label, int size, String value, Check check)
			throws FlException
	{
		super(Property.PropertyType.realmatrix, name, label, size, check);
		this.elemDefault = value;
	}

	/**
	 * A single string becomes a one-entry list, handled like one row.
	 */
	@Override
	public void set(String s) throws FlException {
		set(new String[]{s});
	}

	/**
	 * First tries plain numeric evaluation of the list. If that throws, entry i is split into the
	 * tokens of row i and handed to applyMatrix, which evaluates with parameters and records
	 * per-element errors. On the numeric path the doubles are stored with the errors cleared, and
	 * their formatted text becomes the string matrix. On both paths, a shape the dimension check
	 * reports as transposed is transposed first.
	 */
	@Override
	public void set(String[] list) throws FlException
	{
		PropValueCopy borrow = this.copyPropValue();
		try {
			double[][] matrix;
			try {
				matrix = ParseUtil.evaluateExpressionArray(list, this.getName());
			}
			catch (FlException e) {
				// Not plain numbers: keep the entries as expressions
				String[][] stringMatrix = new String[list.length][];
				for (int i = 0; i < list.length; ++i) {
					stringMatrix[i] = ParseUtil.splitTokens(list[i]);
				}
				Check.DimensionRange dim = this.check.getDimension();
				if ((dim != null) && (dim.isTransposedShape(stringMatrix))) {
					stringMatrix = MatrixUtil.transposeStrings(stringMatrix);
				}
				// The same borrow is passed on, so applyMatrix writes into this copy.
				applyMatrix(borrow, stringMatrix, true);
				return;
			}
			Check.DimensionRange dim = this.check.getDimension();
			if ((dim != null) && (dim.isTransposedShape(matrix))) {
				matrix = MatrixUtil.transpose(matrix);
			}
			try {
				checkDoubleMatrixValue(matrix);
			} catch (FlException ignore) {
			}
			setDoubleMatrix(borrow, matrix);
			setErrorMatrix(borrow, null);
			storeMatrix(borrow, FlStringUtil.valueOf(matrix), true);
		} finally {
			releaseOwnedPropValueCopy(borrow);
		}
	}

	/**
	 * Returns null when there is no ParamDatabase, which makes callers fall back to ParseUtil
	 * expression evaluation.
	 */
	private ParamDatabase.EvalResult[][] lookupEvalResults(String[][] stringMatrix)
	{
		ParamDatabase local = getParamDatabase();
		return local != null ? local.evaluateValueTable(this.getPropValue(), stringMatrix, getUnitConverter(), getScopePrefix()) : null;
	}

	/**
	 * Evaluates a string matrix into doubles and errors, then stores the strings. If evaluation
	 * throws, the doubles and errors keep their old contents but the strings are still stored. The
	 * borrow is released here only when doUpdateDependence is true.
	 */
	@Override
	protected void applyMatrix(PropValueCopy borrow, String[][] stringMatrix, boolean doUpdateDependence)
			throws FlException
	{
		try {
			String[][] errMat = null;
			double[][] matrix = null;
			try {
				ParamDatabase.EvalResult[][] evalResults = lookupEvalResults(stringMatrix);
				if (evalResults != null) {
					errMat = new String[evalResults.length][];
					matrix = toDoubleMatrixCollectErrors(evalResults, errMat);
				} else {
					errMat = new String[stringMatrix.length][];
					matrix = ParseUtil.evaluateExpressionMatrixChecked(stringMatrix, getUnitConverter(), getName(), errMat);
				}

				// Failed elements take the previous double at the same position where one exists.
				fillMissingValues(errMat, matrix);
				updateMatrices(borrow, errMat, matrix);
			}
			catch (FlException ignore) {
			}

			storeMatrix(borrow, stringMatrix, doUpdateDependence);
		}
		finally {
			if (doUpdateDependence)
				releaseOwnedPropValueCopy(borrow);
		}
	}

	/**
	 * Converts each result to a double. A failing element gets its encoded exception at the same
	 * position in errors and keeps 0.0 as its double. errors needs at least evalResults.length
	 * rows, and each of those rows is replaced. Example: results [[1.5, failing]] give [[1.5,
	 * 0.0]] with errors [[null, encoded exception]].
	 */
	static double[][] toDoubleMatrixCollectErrors(ParamDatabase.EvalResult[][] evalResults, String[][] errors) {
		double[][] matrix = new double[evalResults.length][];
		for (int i = 0; i < matrix.length; ++i) {
			int width = evalResults[i].length;
			matrix[i] = new double[width];
			errors[i] = new String[width];
			for (int j = 0; j < width; ++j)
				try {
					matrix[i][j] = evalResults[i][j].getRealValue();
				} catch (FlException fe) {
					errors[i][j] = StringPropertyBase.encodeException(fe);
				}
		}
		return matrix;
	}

	public static double[][] lookupConstants(ParamDatabase.EvalResult[][] evalResults) {
		double[][] matrix = new double[evalResults.length][];
		for (int i = 0; i < matrix.length; ++i) {
			int width = evalResults[i].length;
			matrix[i] = new double[width];
			for (int j = 0; j < width; ++j)
				matrix[i][j] = evalResults[i][j].getRealValue();
		}
		return matrix;
	}

	/**
	 * Re-evaluates the current string matrix and returns true when the resulting doubles differ
	 * from the ones read at the start.
	 */
	@Override
	public boolean evaluate(PropertyValueAccess target)
	{
		boolean changed;
		double[][] matrix = getDoubleMatrix();
		PropValueCopy borrow = copyPropValue();
		try {
			if (this.getDoubleMatrix() == null) {
				this.setDoubleMatrix(borrow, new double[0][]);
			}
			String[][] stringMatrix = getStringMatrix();
			try {
				String[][] errMat = null;
				double[][] matrix2 = null;

				ParamDatabase.EvalResult[][] evalResults = lookupEvalResults(stringMatrix);
				if (evalResults != null) {
					errMat = new String[evalResults.length][];
					matrix2 = toDoubleMatrixCollectErrors(evalResults, errMat);
				} else {
					errMat = new String[stringMatrix.length][];
					matrix2 = ParseUtil.evaluateExpressionMatrixChecked(stringMatrix, getUnitConverter(), getName(), errMat);
				}

				fillMissingValues(errMat, matrix2);
				updateMatrices(borrow, errMat, matrix2);
			}
			catch (FlException fe)
			{
				// On failure the exception gets the property as a parameter, and the whole matrix
				// gets one 1x1 error, which getPropertyError reports for every element. The
				// exception is then rethrown, so the strings are not stored, though the finally
				// still releases the borrow.
				this.addPropertyParameter(fe);
				setErrorMatrix(borrow, new String[][] { { StringPropertyBase.encodeException(fe) } });
				throw fe;
			}
			storeMatrix(borrow, stringMatrix, false); } finally { releasePropValueCopy(borrow); }

		// matrix was read before any update, so this compares the old doubles with the new ones.
		changed = !MatrixUtil.isEqual(matrix, getDoubleMatrix());

		return changed;
	}

	/**
	 * Patches a freshly evaluated matrix from the current doubles, read from the prop value first
	 * and then doubleMatrix_. An element flagged in errorMatrix takes the old value at the same
	 * position, and a null row becomes a clone of the old row. Returns false when such an element
	 * or row has no old counterpart. Example: an error at (0,1) with old [[4,5]] turns new [[7,0]]
	 * into [[7,5]]. errorMatrix rows must be non-null wherever matrixToFill has a row.
	 */
	protected boolean fillMissingValues(String[][] errorMatrix, double[][] matrixToFill)
	{
		boolean ok = true;

		double[][] srcMatrix = this.getDoubleMatrix();
		if (srcMatrix == null) {
			srcMatrix = this.doubleMatrix_;
		}
		if (srcMatrix == null) {
			srcMatrix = new double[0][];
		}
		for (int i = 0; i < errorMatrix.length; ++i) {
			if (matrixToFill[i] != null) {
				for (int j = 0; j < errorMatrix[i].length; ++j) {
					if (errorMatrix[i][j] != null)
						if ((i < srcMatrix.length) && (srcMatrix[i] != null) && (j < srcMatrix[i].length))
							matrixToFill[i][j] = srcMatrix[i][j];
						else
							ok = false;
				}
			}
			else {
				if ((i < srcMatrix.length) && (srcMatrix[i] != null))
					matrixToFill[i] = ((double[])srcMatrix[i].clone());
				else {
					ok = false;
				}
			}
		}
		return ok;
	}

	/**
	 * A null result from getDoubleMatrixCheckError counts as passing: the doubles are stored and
	 * true is returned. Otherwise the check errors are merged into the stored errors, the previous
	 * doubles stay, and false is returned. The evaluation errors must be written first, because
	 * mergeErrorMatrix starts from the stored errors.
	 */
	protected boolean updateMatrices(PropValueCopy borrow, String[][] errMat, double[][] matrix)
	{
		String[][] requalified = getDoubleMatrixCheckError(matrix);

		setErrorMatrix(borrow, errMat);

		if (requalified == null) {
			setDoubleMatrix(borrow, matrix);
			return true;
		}

		mergeErrorMatrix(borrow, requalified);
		return false;
	}

	/**
	 * Fills only empty slots of the stored errors, so evaluation errors win over check errors. A
	 * 1x1 requalified matrix is one error for every empty slot and every zero-length row;
	 * otherwise slot (i,j) takes requalified[i][j]. Example: stored [[null,"E"]] with requalified
	 * [["R1","R2"]] gives [["R1","E"]]. The outer clone is shallow, so unless the matrix grows,
	 * writes land in the stored rows.
	 */
	private void mergeErrorMatrix(PropValueCopy borrow, String[][] requalified)
	{
		String[][] oldErrs = isClipboardCopy();
		String[][] result = oldErrs == null ? new String[0][] : (String[][])oldErrs.clone();

		// When fewer error rows are stored than requalified has, the copy grows, with new rows as
		// wide as the matching requalified row.
		if (requalified.length > result.length) {
			String[][] newErrs = new String[requalified.length][];
			for (int i = 0; i < newErrs.length; i++) {
				if (i < result.length)
					newErrs[i] = ((String[])result[i].clone());
				else
					newErrs[i] = new String[requalified[i] != null ? requalified[i].length : 0];
			}
			result = newErrs;
		}

		for (int i = 0; i < result.length; i++) {
			if (result[i].length != 0)
			{
				for (int j = 0; j < result[i].length; j++)
					if (result[i][j] == null)
					{
						if ((requalified.length == 1) && (requalified[0].length == 1))
							result[i][j] = requalified[0][0];
						else if (requalified[i] != null)
							result[i][j] = requalified[i][j];
					}
			}
			else {
				if ((requalified.length != 1) || (requalified[0].length != 1)) continue;
				result[i] = requalified[0];
			}
		}

		setErrorMatrix(borrow, result);
	}

	@Override
	public void set(double value)
			throws FlException
	{
		set(new double[] { value });
	}

	/**
	 * Builds a column: n values become n rows of one element, for example [1,2,3] becomes
	 * [[1],[2],[3]]. If the dimension check reports that shape as transposed, it becomes one row
	 * of n. Null values pass a null matrix on.
	 */
	@Override
	public void set(double[] values) throws FlException
	{
		double[][] matrix = null;
		if (values != null) {
			int len = values.length;
			matrix = new double[len][1];
			for (int i = 0; i < len; ++i)
				matrix[i][0] = values[i];
		}
		Check.DimensionRange dim = this.check.getDimension();
		if ((dim != null) && (dim.isTransposedShape(matrix))) {
			matrix = MatrixUtil.transpose(matrix);
		}

		set(matrix);
	}

	@Override
	public void set(int value) throws FlException
	{
		set(new double[] { value });
	}

	@Override
	public void set(int[] values) throws FlException
	{
		set(MatrixUtil.toDoubleArray(values));
	}

	/**
	 * Uses setMatrix with doEqualsTest true, so the formatted text is stored as well.
	 */
	@Override
	public void set(double[][] matrix) throws FlException
	{
		setMatrix(matrix, true);
	}

	/**
	 * The range check runs before the borrow is taken, so a rejected matrix throws and changes
	 * nothing. With doEqualsTest false, only doubles and errors change and the string matrix stays
	 * as it was.
	 */
	protected void setMatrix(double[][] matrix, boolean doEqualsTest)
			throws FlException
	{
		checkDoubleMatrixValue(matrix);
		PropValueCopy borrow = copyPropValue();
		try {
			setDoubleMatrix(borrow, matrix);
			setErrorMatrix(borrow, null);
			if (doEqualsTest)
				storeMatrix(borrow, FlStringUtil.valueOf(matrix), true);
		} finally {
			releaseOwnedPropValueCopy(borrow);
		}
	}

	/**
	 * Replaces one row with the tokens of value, then sets the whole string matrix again; the copy
	 * keeps the stored matrix untouched until then. Example: with 2 rows and row 3, rows 2 and 3
	 * are added with default entries and row 3 is then replaced.
	 */
	@Override
	public void setIndex(String value, int row)
			throws FlException
	{
		String[] tokens = ParseUtil.splitTokens(value);
		String[][] matrix = this.getStringMatrix();
		String[][] newMatrix = null;
		if (row < matrix.length)
			newMatrix = FlStringUtil.copy(matrix);
		else
			newMatrix = resizeStringMatrix(matrix, row + 1);
		newMatrix[row] = tokens;
		set(newMatrix);
	}

	/**
	 * newSize must be at least the current row count, and every existing row must be non-null.
	 */
	protected String[][] resizeStringMatrix(String[][] matrixToResize, int newSize)
	{
		String[][] newMatrix = new String[newSize][];
		// New rows take the width of the last existing row. Example: [[a,b,c]] resized to 3 adds
		// two rows of three elemDefault entries. An empty source gives zero-width rows.
		int l = 0;
		for (int i = 0; i < matrixToResize.length; ++i) {
			newMatrix[i] = ((String[])matrixToResize[i].clone());
			l = matrixToResize[i].length;
		}
		// New rows take the width of the last row and are filled with the default value
		for (int i = matrixToResize.length; i < newSize; ++i) {
			newMatrix[i] = new String[l];
			for (int j = 0; j < l; ++j)
				newMatrix[i][j] = this.elemDefault;
		}
		return newMatrix;
	}

	/**
	 * Takes element 0 of each row, after checkSingleElements has run.
	 */
	@Override
	public double[] getDoubleArray() throws FlException
	{
		this.checkSingleElements();
		double[][] matrix = getDoubleMatrix();
		double[] array = new double[matrix.length];
		for (int i = 0; i < array.length; ++i)
			array[i] = matrix[i][0];
		return array;
	}

	@Override
	public final double[][] getDoubleMatrix() throws FlException
	{
		// Reads the prop value when there is one, else doubleMatrix_, matching the setters.
		if (getPropValue() != null) {
			return getPropValue().getDoubleMatrixValue();
		}
		return this.doubleMatrix_;
	}

	@Override
	public double getDouble(int i, int j) throws FlException
	{
		if (!hasElementAt(i, j)) {
			throw indexOutOfRangeError();
		}
		return getDoubleMatrix()[i][j];
	}

	@Override
	public boolean supportsDisplayString() {
		return true;
	}

	/**
	 * For a valid property whose entry parses as a plain Double literal, formats the evaluated
	 * double with the input's precision. Double.valueOf only serves to raise NumberFormatException
	 * for expressions, which then fall through to the superclass text, as do invalid properties.
	 */
	@Override
	public String getDisplayString(int i, int j) throws FlException
	{
		if (this.isValid()) {
			try {
				String value = getString(i, j);
				Double.valueOf(value);
				return InputPrecisionFormatter.formatInput(value, getDouble(i, j));
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		return super.getDisplayString(i, j);
	}

	@Override
	public void toProp(PropertyBag dest) throws FlException {
		// When invalid, check runs first so its specific error is recorded, and then the generic
		// exception is thrown.
		if (isValid())
			dest.setDoubleArray2D(this.getName(), getDoubleMatrix());
		else {
			check();
			throw new FlException("Internal_error_property_processing");
		}
	}

	@Override
	public String describeValid()
	{
		return "A_matrix_of_real_numbers";
	}

	/**
	 * Concatenates every element followed by "|", row after row, skipping null rows; for example
	 * [[1,2]] gives "1.0|2.0|".
	 */
	@Override
	public String getKey() {
		StringBuilder res = new StringBuilder();

		for (double[] dline : getDoubleMatrix()) {
			if (dline != null)
				for (double d : dline) {
					res.append(d).append("|");
				}
		}
		return res.toString();
	}

	/**
	 * Valid when no errors are stored. Otherwise the error and double matrices must have the same
	 * row count, and every row must pass isValid(int).
	 */
	@Override
	public boolean isValid()
	{
		String[][] stringMatrix = isClipboardCopy();
		if ((stringMatrix == null) || (stringMatrix.length == 0)) {
			return true;
		}
		double[][] doubleMatrix = getDoubleMatrix();
		if (doubleMatrix == null || stringMatrix.length != doubleMatrix.length) {
			return false;
		}
		for (int i = 0; i < stringMatrix.length; ++i) {
			if (!isValid(i))
				return false;
		}
		return true;
	}

	/**
	 * A row index past the error matrix counts as invalid, and a null row counts as valid.
	 */
	@Override
	public boolean isValid(int i)
	{
		String[][] stringMatrix = isClipboardCopy();
		if ((stringMatrix == null) || (stringMatrix.length == 0)) {
			return true;
		}
		if (i >= stringMatrix.length) {
			return false;
		}
		if (stringMatrix[i] == null)
			return true;
		for (int j = 0; j < stringMatrix[i].length; ++j) {
			if (stringMatrix[i][j] != null)
				return false;
		}
		return true;
	}

	/**
	 * Same rules as isValid(int), and a column past the row's width also counts as invalid.
	 */
	@Override
	public boolean isValid(int i, int j)
	{
		String[][] stringMatrix = isClipboardCopy();
		if ((stringMatrix == null) || (stringMatrix.length == 0)) {
			return true;
		}
		if (i >= stringMatrix.length) {
			return false;
		}
		if (stringMatrix[i] == null) {
			return true;
		}
		if (j >= stringMatrix[i].length) {
			return false;
		}
		if (stringMatrix[i][j] == null)
			return true;
		return false;
	}

	/**
	 * Acts only when invalid. It re-evaluates the strings, with the database first and then
	 * ParseUtil with units, and range-checks the result. Any FlException gets the property and,
	 * when a container exists, its feature type and display string, and is then passed to
	 * recordError instead of being thrown.
	 */
	@Override
	public void check()
			throws FlException
	{
		if (!isValid())
			try {
				String[][] stringMatrix = getStringMatrix();

				ParamDatabase.EvalResult[][] evalResults = lookupEvalResults(stringMatrix);
				double[][] matrix = evalResults != null ? lookupConstants(evalResults) : null;
				if (matrix == null)
					matrix = ParseUtil.evaluateExpressionMatrixWithUnit(stringMatrix, getUnitConverter(), "");
				checkDoubleMatrixValue(matrix);
			} catch (FlException fe) {
				this.addPropertyParameter(fe);
				if (getPropValue() != null) {
					EntityHolder.Container container = getPropValue().getContainer();
					if (container != null)
						fe.addParameterPair(container.getFeatureTypeDescription(), container.getDisplayString());
				}
				recordError(fe);
			}
	}

	/**
	 * Null for an empty error matrix or a single empty row. A 1x1 matrix, as evaluate writes on
	 * failure, answers for every position. Otherwise the entry at (i,j) is returned, and positions
	 * outside the matrix give null.
	 */
	@Override
	public String getPropertyError(int i, int j)
	{
		String[][] stringMatrix = isClipboardCopy();
		if ((stringMatrix == null) || (stringMatrix.length == 0) || ((stringMatrix.length == 1) && (stringMatrix[0] == null)) || ((stringMatrix.length == 1) && (stringMatrix[0].length == 0)))
		{
			return null;
		}

		// A single error applies to every element
		if ((stringMatrix.length == 1) && (stringMatrix[0] != null) && (stringMatrix[0].length == 1))
		{
			return stringMatrix[0][0];
		}

		if ((i < stringMatrix.length) && (stringMatrix[i] != null) && (stringMatrix[i].length > 0))
		{
			if (j < stringMatrix[i].length) {
				return stringMatrix[i][j];
			}
		}

		return null;
	}

	/**
	 * Passes the target's value strings and this scope prefix to the parameter database's
	 * validateParameters; a null value array skips it.
	 */
	@Override
	public void updateDependence(PropertyValueAccess target) {
		String[][] stringMatrix = target.getValueArray();
		if (stringMatrix != null)
			this.paramDatabase.validateParameters(target, stringMatrix, new String[0], this.getScopePrefix());
	}
}
