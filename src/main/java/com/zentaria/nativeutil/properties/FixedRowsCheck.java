package com.zentaria.nativeutil.properties;

/** Check if a matrix has the expected number of rows, each with a variable number of columns.
 * 
 * 
 */
public class FixedRowsCheck extends Check {

    /**
     * Bounds are stored as given. With maxCols below minCols no row can pass, and L=0 accepts only
     * an empty matrix.
     */
    private final int rows, minCols, maxCols;

    private  String descriptions[] = null;

    private PropAnnotationInfo.DynamicLabelInfo labelInfo;


    /** Checks if a matrix has exactly L rows with minCols to maxCols columns each.
     *
     * The value descriptions gives names to the rows and columns.
     */
    public FixedRowsCheck(  int L, int minCols, int maxCols, String descriptions[]) {
        this.rows = L;
        this.minCols = minCols;
        this.maxCols = maxCols;
        this.descriptions = descriptions;
    }

    /** Checks if a matrix has exactly L rows with minCols to maxCols columns each.
     *
     * The descriptions are taken from the dynamic label info.
     */
    public FixedRowsCheck(  int L, int minCols, int maxCols, PropAnnotationInfo.DynamicLabelInfo labelInfo ) {
        this.rows = L;
        this.minCols = minCols;
        this.maxCols = maxCols;
        if( labelInfo == null )
            throw new RuntimeException("Invalid dynamic label info object");
        this.labelInfo = labelInfo;
    }

    @Override
    public final boolean isValid(double input[][]) {
        // The row count must match exactly. Every row must be non-null and within the column
        // range.
        if( input == null || input.length != rows )
            return false;

        // Each row must have between minCols & maxCols columns
        for (double[] line : input) {
            if( line == null || line.length < minCols || maxCols < line.length )
                return false;
        }
        return true;

    }


    @Override
    public String[] getDescriptions() {
        // Explicit descriptions take precedence. The first constructor may store null, and then,
        // with no label info, this throws.
        if( descriptions != null )
            return descriptions;
        if( labelInfo != null )
            return labelInfo.getStringArray(null);
        else
            throw new RuntimeException("No valid description information");
    }

    @Override
    public String[] describeValid()  {
        // Two rows with 1 to 3 columns gives "Expected_size_is_X#2 × (1 – 3)".
        return new String[] { "Expected_size_is_X#" + rows +
                        " \u00d7 (" + minCols + " \u2013 " + maxCols +")"};
    }

    @Override
    public DimensionRange getDimension() {
        return new DimensionRange(rows, rows, minCols, maxCols);
    }
}
