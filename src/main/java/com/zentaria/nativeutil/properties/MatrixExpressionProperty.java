package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.MatrixUtil;

/**
 * Matrix property whose cells are passed to the unit converter's expandExpression with the "root."
 * prefix before the value is stored. A null selectedIndices expands every column; otherwise only
 * the listed column indices are expanded.
 */
public class MatrixExpressionProperty extends StringMatrixProperty {
	private int selectedIndices[] = null;
	private boolean initialized = false;
	private String errorValues[][];
	
	public MatrixExpressionProperty(String name, String label, int defaultRows)
	throws FlException {
		super(name, label, defaultRows);
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label, int defaultRows,
									Check checker)
	throws FlException {
		super(name, label, defaultRows, checker);
		isClipboardCopy();
	}

	public MatrixExpressionProperty(String name, String label, int defaultRows,
	                                String description, Check checker)
	throws FlException {
		super(name, label, defaultRows, description, checker);
		isClipboardCopy();
	}

	public MatrixExpressionProperty(String name, String label,
									String stringMatrix[][])
	throws FlException {
		super(name, label, stringMatrix);
		isClipboardCopy();
	}

	public MatrixExpressionProperty(String name, String label,
									String stringMatrix[][], int count,
									Check checker)
	throws FlException {
		super(name, label, stringMatrix, count, checker);
		isClipboardCopy();
	}

	public MatrixExpressionProperty(String name, String label,
	                                String stringMatrix[][], Check checker)
	throws FlException {
		super(name, label, stringMatrix, checker);
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label,
									String stringMatrix[][],
									String description, Check checker)
		throws FlException {
			super(name, label, stringMatrix, description, checker);
			isClipboardCopy();
		}

	public MatrixExpressionProperty(String name, String label, int defaultRows,
									Check checker, int selectedIndices[])
	throws FlException {
		super(name, label, defaultRows, checker);
		// Kept as the same array that was passed in; null means all columns.
		this.selectedIndices = selectedIndices;
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label, int defaultRows,
			String description, Check checker, int selectedIndices[])
	throws FlException {
		super(name, label, defaultRows, description, checker);
		this.selectedIndices = selectedIndices;
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label, int defaultRows,
									int selectedIndices[])
	throws FlException {
		super(name, label, defaultRows);
		this.selectedIndices = selectedIndices;
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label,
			String stringMatrix[][], int count, Check checker,
			int selectedIndices[])
			throws FlException {
		super(name, label, stringMatrix, count, checker);
		this.selectedIndices = selectedIndices;
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label,
			String stringMatrix[][], Check checker, int selectedIndices[])
			throws FlException {
		super(name, label, stringMatrix, checker);
		this.selectedIndices = selectedIndices;
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label,
			String stringMatrix[][], String description, Check checker,
			int selectedIndices[])
			throws FlException {
		super(name, label, stringMatrix, description, checker);
		this.selectedIndices = selectedIndices;
		isClipboardCopy();
	}
	
	public MatrixExpressionProperty(String name, String label,
									String stringMatrix[][],
									int selectedIndices[])
	throws FlException {
		super(name, label, stringMatrix);
		this.selectedIndices = selectedIndices;
		isClipboardCopy();
	}
	
	/**
	 * Every constructor calls this as its last step. It sets initialized first because
	 * expandExpressions returns at once until then, so any applyMatrix call made before this
	 * point skips expansion.
	 */
	private void isClipboardCopy() {
		// mark the property as initialized and expand the current matrix
		this.initialized = true;
		
		String mStrs[][] = this.getStringMatrix();
		
		expandExpressions(mStrs);
	}
	
	@Override
	protected void applyMatrix(PropValueCopy pv, String[][] mStrs,
								   boolean compat) throws FlException {
		// expand expressions before the value is stored by the super method
		this.expandExpressions(mStrs);
		
		// store the check errors either in the property value, if present,
		// or locally
		if (resolvePropValue(pv) != null) {
			resolvePropValue(pv).setMatrixErrorValue(
					super.check.getCheckError(mStrs));
		} else {
			// The local copy is read back by currentErrors only when getPropValue returns null.
			this.errorValues = super.check.getCheckError(mStrs);
		}
		
		// The value is stored last, after its check errors have been recorded.
		super.applyMatrix(pv, mStrs, compat);
	}
	
	/**
	 * Expands the expression in properties value.
	 */
	private void expandExpressions(String mStrs[][]) {
		// Both early returns also skip the null checks below, so a null matrix or row is only
		// rejected once initialized and a unit converter is present.
		if (this.initialized == false) {
			// nothing to do
			return;
		}
		
		IUnitConverter unitConverter = this.getUnitConverter();
		
		if (unitConverter == null) {
			// nothing to do
			return;
		}
		
		// a missing matrix or row is reported as an empty expression
		if (mStrs == null) {
			throw new FlException("Empty_expression");
		}
		
		// iterate over the expressions and try to expand them
		for (String str[] : mStrs) {
			if (str != null) {
				for (int c = 0; c < str.length; c++) {
					// c is the column index, so selectedIndices selects columns, not rows.
					if (this.selectedIndices == null || 
						MatrixUtil.contains(this.selectedIndices, c)) {
						unitConverter.expandExpression(str[c], "root.");
					}
				}
			} else {
				// A null row throws even after earlier rows were expanded.
				throw new FlException("Empty_expression");
			}
		}
	}
	
	/**
	 * The property value's error matrix takes precedence over the local errorValues.
	 */
	private String[][] currentErrors() {
		// use the error value of the property value if present, otherwise
		// the locally stored one
		String err[][];
		
		if (this.getPropValue() != null) {
			err = this.getPropValue().getMatrixErrorValue();
		} else {
			err = this.errorValues;
		}
		
		return err;
	}
	
	/**
	 * A cell is valid exactly when getPropertyError returns null, so a general error marks every
	 * cell invalid.
	 */
	@Override
	public boolean isValid(int row, int column) {
		// check if error string is null
		if (getPropertyError(row, column) == null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String getPropertyError(int row, int column) {
		String err[][] = currentErrors();
		
		// Error matrix shapes: null, {null} or {{}} mean no error; a single row with one entry is
		// a general error for every cell, e.g. {{"E"}} gives "E" for cell (5, 3); otherwise lookup
		// is per cell. A cell outside the stored matrix, or in a null or empty row, gets null.
		if (err == null || (err.length == 1 && err[0] == null) ||
			(err.length == 1 && err[0].length == 0)) {
			// no errors
			return null;
		} else if (err.length == 1 && err[0] != null && err[0].length == 1) {
			// if length is 1 then it is a general error message covering the
			// entire matrix, and it is located at err[0][0]
			return err[0][0];
		} else if (row < err.length && err[row] != null &&
				   err[row].length > 0 && column < err[row].length) {
			return err[row][column];
		} else {
			return null;
		}
	}
}
