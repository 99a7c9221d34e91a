/*
 * Ranks the ways a matrix-valued property can be constrained, from isotropic up to full; each
 * constant carries a key, a description and a numeric order used for every comparison. Instance
 * methods compare or step through those orders. The static helpers build allowed sets and choose,
 * for a concrete string matrix, the first symmetry at or above the detected one that such a set
 * accepts. Detection runs through the nested AbstractMatrix, which scans cells, parses them lazily
 * into a cache and tracks the highest order seen; StringMatrix feeds it a plain String array.
 */
package com.zentaria.nativeutil.properties;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Represents matrix symmetry for matrix related properties.
 */
public enum MatrixSymmetry {
	ISOTROPIC("Isotropic", 0), // all diagonal entries equal, all off-diagonal entries zero
	DIAGONAL("Diagonal", 31), // s-by-s matrix where all the off-diagonal entries are zeros
	SYMMETRIC_25D("Symmetric_25D", 40), // M is an s-by-s matrix that is symmetric in the physical dimensions and scalar in extra-dimensions
	SYMMETRIC("Symmetric", 47), // M is an s-by-s symmetric matrix (M==M')
	FULL_25D("Full_25D[matrix]", 72), // M is an s-by-s matrix that is full in the physical dimensions and scalar in extra-dimensions
	FULL("Full[matrix]", 79), // M is a full matrix
	/**
	 * Order -1 places it below ISOTROPIC in every numeric comparison, so isSymmetricLike accepts
	 * it and findNextHigher from it yields ISOTROPIC, while isDiagonal excludes it by name.
	 */
	SYMMETRIC_FIXED_DIAGONAL("Symmetric_fixed_diagonal", -1);

	private final String descr;
	private final int order;

	MatrixSymmetry(String description, int expectedOrder) {
		descr = description;
		order = expectedOrder;
	}

	/**
	 * Lower-cased constant name in a fixed English locale, for example "full_25d"; fromKey maps it
	 * back.
	 */
	public String getKey() {
		return name().toLowerCase(Locale.ENGLISH);
	}

	public String getDescription() {
		return descr;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * The two 25D constants apply only with exactly one extra dimension. Otherwise the next higher
	 * order is used: SYMMETRIC_25D (40) becomes SYMMETRIC (47) and FULL_25D (72) becomes FULL
	 * (79), so orElseThrow cannot fire for them.
	 */
	public MatrixSymmetry resolveFor(int[] extraDims) {
		switch (this) {
			case SYMMETRIC_25D:
			case FULL_25D:
				if (extraDims != null && extraDims.length == 1) {
					return this;
				}

				return findNextHigher().orElseThrow(NullPointerException::new);

			default:
				return this;
		}
	}

	/**
	 * Diagonal cells are never flagged. For a 25D constant with one extra dimension e, an
	 * off-diagonal cell is flagged exactly when its row or column is e: with extradims {2}, (0,2)
	 * gives true and (0,1) gives false. Without a single extra dimension the result is empty,
	 * which detectSymmetry treats as true.
	 */
	public Optional<Boolean> isAsymmetric(int row, int col, int[] extradims) {
		switch (this) {
			case ISOTROPIC:
			case DIAGONAL:
				return Optional.of(row != col);

			case SYMMETRIC_25D:
			case FULL_25D:
				if (row == col) {
					return Optional.of(Boolean.FALSE);
				}

				MatrixSymmetry resolved = resolveFor(extradims);
				if (resolved == this) {
					return Optional.of((row == extradims[0]) || (col == extradims[0]));
				}

				return Optional.empty();

			default:
				return Optional.of(Boolean.FALSE);
		}
	}

	/**
	 * Constants are declared in ascending order apart from the last, so this returns the next
	 * declared constant with a larger order; FULL has none and yields empty.
	 */
	public Optional<MatrixSymmetry> findNextHigher() {
		return Arrays.stream(values())
				.filter(ms -> this.getOrder() < ms.getOrder())
				.findFirst();
	}

	/**
	 * True only for ISOTROPIC and DIAGONAL.
	 */
	public boolean isDiagonal() {
		return (this.getOrder() <= DIAGONAL.getOrder()) && (this != SYMMETRIC_FIXED_DIAGONAL);
	}

	public boolean isSymmetricLike() {
		return this.getOrder() <= SYMMETRIC.getOrder();
	}

	/**
	 * Returns null for an unknown or null key rather than throwing.
	 */
	public static MatrixSymmetry fromKey(String key) {
		for (MatrixSymmetry ms : values()) {
			if (ms.getKey().equals(key)) {
				return ms;
			}
		}
		return null;
	}

	public static Set<MatrixSymmetry> getDefaultSet() {
		return EnumSet.of(ISOTROPIC, DIAGONAL, SYMMETRIC, FULL);
	}

	/**
	 * Example: rangeBetween(DIAGONAL, FULL) first gathers DIAGONAL plus the orders 40 to 79.
	 * Because FULL is not a 25D constant, it then drops both 25D constants, giving {DIAGONAL,
	 * SYMMETRIC, FULL}. A 25D mostSpecific instead drops SYMMETRIC and FULL.
	 */
	public static Set<MatrixSymmetry> rangeBetween(MatrixSymmetry leastSpecific, MatrixSymmetry mostSpecific) {
		Set<MatrixSymmetry> result = EnumSet.of(leastSpecific);
		for (MatrixSymmetry ms : values()) {
			if ((leastSpecific.getOrder() < ms.getOrder())
					&& (ms.getOrder() <= mostSpecific.getOrder())) {
				result.add(ms);
			}
		}

		switch (mostSpecific) {
			case SYMMETRIC_25D:
			case FULL_25D:
				result.remove(SYMMETRIC);
				result.remove(FULL);
				break;

			default:
				result.remove(SYMMETRIC_25D);
				result.remove(FULL_25D);
				break;
		}

		return result;
	}

	public static MatrixSymmetry findSymmetryFor(String[][] matrix,
												 Set<MatrixSymmetry> symmetrySet,
												 int[] extraDim) {
		boolean done = false;
		StringMatrix stringMatrix = new StringMatrix(matrix);
		MatrixSymmetry matXSymmetry = (MatrixSymmetry) stringMatrix.detectSymmetry(extraDim);
		// Climbs from the detected symmetry through findNextHigher until symmetrySet accepts it.
		// FULL ends the search even if the set lacks it, and SYMMETRIC falls back to
		// SYMMETRIC_FIXED_DIAGONAL when only that is allowed. Example: a detected DIAGONAL with
		// the set {ISOTROPIC, SYMMETRIC, FULL} passes SYMMETRIC_25D and stops at SYMMETRIC. A null
		// detection returns null.
		while (!done && (matXSymmetry != null)) {
			switch ((MatrixSymmetry) matXSymmetry) {
				case FULL:
					done = true;
					break;

				case FULL_25D:
					if (symmetrySet.contains(MatrixSymmetry.FULL_25D)) {
						done = true;
					} else {
						matXSymmetry = (MatrixSymmetry) matXSymmetry.findNextHigher().orElse(null);
					}
					break;

				case SYMMETRIC:
					if (symmetrySet.contains(MatrixSymmetry.SYMMETRIC)) {
						done = true;
					} else if (symmetrySet.contains(MatrixSymmetry.SYMMETRIC_FIXED_DIAGONAL)) {
						done = true;
						matXSymmetry = MatrixSymmetry.SYMMETRIC_FIXED_DIAGONAL;
					} else {
						matXSymmetry = (MatrixSymmetry) matXSymmetry.findNextHigher().orElse(null);
					}
					break;

				case SYMMETRIC_25D:
					if (symmetrySet.contains(MatrixSymmetry.SYMMETRIC_25D)) {
						done = true;
					} else {
						matXSymmetry = (MatrixSymmetry) matXSymmetry.findNextHigher().orElse(null);
					}
					break;

				case DIAGONAL:
					if (symmetrySet.contains(MatrixSymmetry.DIAGONAL)) {
						done = true;
					} else {
						matXSymmetry = (MatrixSymmetry) matXSymmetry.findNextHigher().orElse(null);
					}
					break;
				case ISOTROPIC:
					if (symmetrySet.contains(MatrixSymmetry.ISOTROPIC)) {
						done = true;
					} else {
						matXSymmetry = (MatrixSymmetry) matXSymmetry.findNextHigher().orElse(null);
					}
					break;
			}
		}

		return matXSymmetry;
	}

	public abstract static class AbstractMatrix {

		/**
		 * Jagged cache of parsed cell values, built row by row on demand; NaN marks a null or
		 * non-numeric cell, so each cell is parsed at most once.
		 */
		protected Double[][] numericCache = null;

		protected abstract int rowCount();

		protected abstract int columnCount(int row);

		protected abstract String valueAt(int row, int col);

		/**
		 * Tests squareness: every row must have as many columns as there are rows, so two rows of
		 * three columns fail.
		 */
		protected boolean isRectangular() {
			boolean rectangular = true;
			for (int r = 0; r < rowCount(); r++) {
				rectangular &= (columnCount(r) == rowCount());
			}
			return rectangular;
		}

		private void parseCell(int r, int c) {
			if (numericCache == null) {
				numericCache = new Double[rowCount()][];
			}

			if (numericCache[r] == null) {
				numericCache[r] = new Double[columnCount(r)];
			}

			if (numericCache[r][c] == null) {
				if (valueAt(r, c) == null) {
					numericCache[r][c] = Double.NaN;
				} else {
					try {
						numericCache[r][c] = Double.parseDouble(valueAt(r, c));
					} catch (NumberFormatException ex) {
						numericCache[r][c] = Double.NaN;
					}
				}
			}
		}

		/**
		 * Equal strings, including two nulls, match without parsing. Otherwise both cells are
		 * compared numerically, so "1" equals "1.0", while a NaN on either side never matches.
		 */
		protected boolean valuesEqual(int r1, int c1, int r2, int c2) {
			if (Objects.equals(valueAt(r1, c1), valueAt(r2, c2))) {
				return true;
			}

			parseCell(r1, c1);
			if (Double.isNaN(numericCache[r1][c1])) {
				return false;
			}

			parseCell(r2, c2);
			return numericCache[r1][c1].doubleValue() == numericCache[r2][c2].doubleValue();
		}

		private boolean isZeroCell(int r, int c) {
			// A literal "0" or "(0)" counts as zero without parsing; otherwise any text that
			// parses to zero, such as "0.0" or "-0", also counts.
			if (valueAt(r, c).equals("0") || valueAt(r, c).equals("(0)")) {
				return true;
			}

			parseCell(r, c);
			return numericCache[r][c] == 0.0;
		}

		public MatrixSymmetry detectSymmetry(int[] extraDim) {
			// determines the matrix symmetry
			int ms = MatrixSymmetry.ISOTROPIC.getOrder();
			// ms holds the highest order reached and only grows through Math.max; with at most one
			// row no cell is inspected and the result is ISOTROPIC.
			if (rowCount() > 1) {
				if (isRectangular()) {
					for (int r = 0; r < rowCount(); r++) {
						for (int c = 0; c < columnCount(r); c++) {
							if (r == c) {
								// The first diagonal cell is the reference, and any later diagonal
								// cell that differs from it raises the order to DIAGONAL; for
								// example, [[1,0],[0,2]] reaches 31 and yields DIAGONAL.
								if (c == 0 || valuesEqual(0, 0, r, c)) {
									ms = Math.max(MatrixSymmetry.ISOTROPIC.getOrder(), ms);
								} else {
									ms = Math.max(MatrixSymmetry.DIAGONAL.getOrder(), ms);
								}
							} else {
								boolean zeroCell = isZeroCell(r, c);
								boolean zeroTransposeCell = isZeroCell(c, r);
								if (zeroCell && zeroTransposeCell) {
									ms = Math.max(MatrixSymmetry.ISOTROPIC.getOrder(), ms);
									continue;
								}

								// Equal mirrored cells give SYMMETRIC_25D when isAsymmetric clears
								// the cell for one extra dimension, and SYMMETRIC otherwise; with
								// no extra dimensions, [[1,3],[3,1]] yields SYMMETRIC.
								if (valuesEqual(r, c, c, r)) {
									if (zeroCell && zeroTransposeCell ||
											!MatrixSymmetry.SYMMETRIC_25D.isAsymmetric(r, c, extraDim).orElse(Boolean.TRUE)) {
										ms = Math.max(MatrixSymmetry.SYMMETRIC_25D.getOrder(), ms);
									} else {
										ms = Math.max(MatrixSymmetry.SYMMETRIC.getOrder(), ms);
									}

									continue;
								}

								// Here the pair is unequal and not both zero. A flagged or
								// unresolvable cell ends the scan with FULL; otherwise the order
								// rises to FULL_25D.
								if ((!zeroCell || !zeroTransposeCell) && MatrixSymmetry.SYMMETRIC_25D.isAsymmetric(r, c, extraDim).orElse(Boolean.TRUE)) {
									return MatrixSymmetry.FULL;
								}
								ms = Math.max(MatrixSymmetry.FULL_25D.getOrder(), ms);
							}
						}
					}
				} else if (columnCount(0) > 0) {
					// A non-square matrix either stays ISOTROPIC when every cell equals (0,0), or
					// becomes FULL at the first cell that differs.
					for (int r = 0; r < rowCount(); r++) {
						for (int c = 0; c < columnCount(r); c++) {
							if (!valuesEqual(0, 0, r, c)) {
								return MatrixSymmetry.FULL;
							}
						}
					}
				}
			}

			// Maps the final order back to its constant; ms can only be 0, 31, 40, 47 or 72 at
			// this point, so a matching constant is always found.
			for (MatrixSymmetry symmetry : MatrixSymmetry.values()) {
				if (ms == symmetry.getOrder()) {
					return symmetry;
				}
			}

			return null;
		}
	}

	public static class StringMatrix extends AbstractMatrix {
		private final String[][] data;

		public StringMatrix(String[][] data) {
			this.data = data;
		}

		@Override
		protected int rowCount() {
			return data.length;
		}

		@Override
		protected int columnCount(int row) {
			return data[row].length;
		}

		@Override
		protected String valueAt(int row, int col) {
			return data[row][col];
		}
	}
}
