package com.zentaria.nativeutil.properties;

/** Check if a matrix has the expected size (or optionally ragged dimension)
 * 
 * 
 */
public class MatrixSizeCheck extends Check {
    
 
    /**
     * Inclusive bounds. The constructors ensure both minimums are non-negative and each maximum is
     * at least its minimum.
     */
    protected final int minRows, maxRows, minCols, maxCols;
    
    /**
     * When true, each row's length is checked on its own instead of all rows sharing one width.
     */
    private boolean ragged = false;
    private String descriptions[] = null;

    private PropAnnotationInfo.DynamicLabelInfo labelInfo;
    private int[] labelIndices;


    /** Checks if a matrix is exactly of size L rows by M columns.
     * 
     */
    public MatrixSizeCheck(  int L, int M) {
        this(L, L, M, M);
    }
    
    /** Checks if a matrix is exactly of size L rows by M columns.
     *
     * The value descriptions gives names to the allowed rows plus columns.
     */
    public MatrixSizeCheck(  int L, int M, String descriptions[]) {
        this(L,M);
        // The length must equal L+M (rows plus columns) or M (columns only). For L=2, M=3 that is
        // 5 or 3.
        if( descriptions == null || (L+M != descriptions.length && M != descriptions.length))
            throw new RuntimeException("Size and descriptions do not match");
        this.descriptions = descriptions;
    }


    /** Checks if a matrix is exactly of size L rows by M columns.
     *
     * The value descriptions gives names to the allowed rows plus columns.
     */
    public MatrixSizeCheck(  int L, int M, String descriptions[],
                             PropAnnotationInfo.DynamicLabelInfo labelInfo, int[] labelIndices ) {
        this(L,M);
        // Here only L+M is accepted, because labelIndices point into the rows-plus-columns list.
        if( descriptions == null || L+M != descriptions.length)
            throw new RuntimeException("Size and descriptions do not match");
        this.descriptions = descriptions;
        if( labelInfo == null )
            throw new RuntimeException("Invalid dynamic label info object.");
        this.labelInfo = labelInfo;
        if( labelIndices == null )
            throw new RuntimeException("Invalid dynamic label indices");
        this.labelIndices = labelIndices;
    }

    /** Checks if a matrix has minRows <= rows <= maxRows and minCols <= columns <= maxCols.
     *
     * The matrix has fixed size - all rows have the same number of columns.
     * A dimension where min is not equal to max is volatile.
     * 
     * @param minRows the minimum rows
     * @param maxRows the maximum rows
     * @param minCols the minimum columns
     * @param maxCols the maximum columns
     */
    public MatrixSizeCheck(  int minRows, int maxRows, int minCols, int maxCols) {
        if( minRows < 0 || minCols < 0)
            throw new RuntimeException("Size must be non-negative");
        if( maxRows < minRows || maxCols < minCols )
            throw new RuntimeException("Illegal input size.");
        this.minRows = minRows;
        this.maxRows = maxRows;
        this.minCols = minCols;
        this.maxCols = maxCols;
    }

    /** Checks if a matrix has minRows <= rows <= maxRows and minCols <= columns <= maxCols.
     *
     * A dimension where min is not equal to max is volatile.
     *
     * If ragged is true each row can have a different number of columns.
     * If ragged is false the matrix has fixed size or is "empty" ie. zero rows and columns.
     *
     * @param minRows the minimum rows
     * @param maxRows the maximum rows
     * @param minCols the minimum columns
     * @param maxCols the maximum columns
     * @param ragged true if the matrix is allowed to be ragged
     */
    public MatrixSizeCheck(  int minRows, int maxRows, int minCols, int maxCols, boolean ragged) {
        if( minRows < 0 || minCols < 0)
            throw new RuntimeException("Size must be non-negative");
        if( maxRows < minRows || maxCols < minCols )
            throw new RuntimeException("Illegal input size.");
        this.minRows = minRows;
        this.maxRows = maxRows;
        this.minCols = minCols;
        this.maxCols = maxCols;
        this.ragged = ragged;
    }


    @Override
    public final boolean isValid(double input[][]) {
        // The row count is checked before any row; a null matrix is invalid.
        if( input == null || input.length < minRows || maxRows < input.length )
            return false;
        // In ragged mode, zero rows passes only when minRows is 0.
        if( ragged ) {
            // Each row must have between minCols & maxCols columns
            for (double[] line : input) {
                if( line == null || line.length < minCols || maxCols < line.length )
                    return false;
            }
            return true;
        }
        else if(input.length == 0) {
            // Exactly 0x0 is ok.
            return  true;
        }
        else {
            // All rows have the same size, within the column range
            if( input[0] == null || input[0].length < minCols || maxCols < input[0].length )
                return false;
            
            // The first row fixes the width; every later row must match it exactly. The 0x0 branch
            // above is reached only when minRows is 0.
            int rowSize = input[0].length;
            for (double[] line : input) {
                if( line == null || line.length != rowSize)
                    return false;
            }
            return true;
        }
    }

    @Override
    public final boolean isValid(String input[][]) {
        if( input == null || input.length < minRows || maxRows < input.length )
            return false;
        if( ragged ) {
            // Each row must have between minCols & maxCols columns
            for (String[] line : input) {
                if( line == null || line.length < minCols || maxCols < line.length )
                    return false;
            }
            return true;
        }
        else if(input.length == 0) {
            // Exactly 0x0 is ok.
            return  true;
        }
        else {
            // All rows have the same size, within the column range
            if( input[0] == null || input[0].length < minCols || maxCols < input[0].length )
                return false;
            
            int rowSize = input[0].length;
            for (String[] line : input) {
                if (line == null || line.length != rowSize) {
                    return false;
                }
            }
            return true;
        }
    }


    @Override
    public String[] getDescriptions() {
        // results is the descriptions array itself, so label values are written into it in place
        // and stay there across calls.
        String[] results = descriptions;

        if( labelIndices == null || labelInfo == null )
            return results;

        String[] labelValues = labelInfo.getStringArray(null);
        for( int i=0; i < labelIndices.length; i++) {
            int index = labelIndices[i];
            // Label value i replaces description labelIndices[i]. With indices {0,2}, labels 0 and
            // 1 replace descriptions 0 and 2.
            results[index] = labelValues[i];
        }
        return results;
    }
    
    @Override
    public String[] describeValid()  {
        // Fixed 3 rows with 1 to 4 columns gives "Expected_size_is_X#3 × (1 – 4)". The exact-size
        // form has no spaces around ×.
        if( minRows == maxRows && minCols == maxCols)
            return new String[] { "Expected_size_is_X#" + minRows + "\u00d7" + minCols};
        if( minRows == maxRows)
            return new String[] { "Expected_size_is_X#" + minRows +
                            " \u00d7 (" + minCols + " \u2013 " + maxCols +")"};
        if( minCols == maxCols)
            return new String[] { "Expected_size_is_X# (" + minRows +
                            " \u2013 " + maxRows + ") \u00d7 " + minCols };
        else
            return new String[] { "Expected_size_is_X# (" + minRows + " \u2013 " + maxRows +
                            ") \u00d7 (" + minCols + " \u2013 " + maxCols + ")"};
    }


    @Override
    public DimensionRange getDimension() {
        return new DimensionRange(minRows, maxRows, minCols, maxCols);
    }

    @Override
    public boolean isMultipleEdit() {
        return true;
    }
    
}
