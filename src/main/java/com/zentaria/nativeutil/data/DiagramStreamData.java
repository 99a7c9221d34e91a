/*
 * Holds the data for one stream drawn in a diagram view: parallel x and y position vectors, a
 * two-value bounds array, optional start and end anchors, optional sample rows, and reversed and
 * closed flags. The constructor checks and copies the positions, while the anchors and samples are
 * filled in afterwards through setters. Renderers read it through the IRenderData methods, which
 * always report the DIAG target, the DIAGRAMSTREAM type and 0 for getSDim2.
 */
package com.zentaria.nativeutil.data;

public class DiagramStreamData implements IRenderData {

	private final String identity;
	private final String name;
	private final String description;
	/**
	 * Each anchor has two optional forms, an index pair or a position pair. All four fields stay
	 * null until their setter runs, and every setter replaces the array with a fresh two-element
	 * one.
	 */
	private int[] startIndex = null;
	private float[] startPos = null;
	private int[] endIndex = null;
	private float[] endPos = null;
	private final float[] xPositions;
	private final float[] yPositions;
	private double[][] samples;
	private double[] bounds = null;
	private final boolean reversed;
	private final boolean closed;

	public DiagramStreamData(String identity, String name, String description,
							 float[] xPositions, float[] yPositions,
							 double[] bounds, boolean reversed, boolean closed) {
		// A null identity becomes the empty string, so getIdentity never returns null; name and
		// description are stored as given, null included.
		if (identity == null) {
			identity = "";
		}
		if (xPositions == null) {
			throw new IllegalArgumentException("The diagram stream x-position must not be null.");
		}
		if (yPositions == null) {
			throw new IllegalArgumentException("The diagram stream y-position must not be null.");
		}
		if (xPositions.length != yPositions.length) {
			throw new IllegalArgumentException("The x and y position coordinate vectors must have the same length.");
		}

		this.identity = identity;
		this.name = name;
		this.description = description;
		// The positions are copied, so later changes to the caller's arrays do not reach this
		// object, but the getters return these internal arrays themselves.
		this.xPositions = new float[xPositions.length];
		System.arraycopy(xPositions, 0, this.xPositions, 0, xPositions.length);
		this.yPositions = new float[yPositions.length];
		System.arraycopy(yPositions, 0, this.yPositions, 0, yPositions.length);
		this.bounds = new double[2];
		// Null bounds give a two-element array of zeros; otherwise the given array itself is kept,
		// not copied, and its length is checked only when assertions are enabled.
		if (bounds == null) {
			this.bounds[0] = 0;
			this.bounds[1] = 0;
		} else {
			assert bounds.length == 2;
			this.bounds = bounds;
		}
		this.reversed = reversed;
		this.closed = closed;
	}

	public DiagramStreamData() {
		// Empty identity, name and description, no positions, zero bounds, reversed and not
		// closed.
		this("", "", "", new float[0], new float[0], null, true, false);
	}

	public String getIdentity() {
		return identity;
	}

	public double[] getBounds() {
		return bounds;
	}

	public void setBounds(double[] bounds) {
		assert bounds != null && bounds.length >= 2;
		this.bounds = bounds;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int[] getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int v1, int v2) {
		startIndex = new int[]{v1, v2};
	}

	public float[] getStartPos() {
		return startPos;
	}

	public void setStartPos(float v1, float v2) {
		startPos = new float[]{v1, v2};
	}

	public int[] getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int v1, int v2) {
		endIndex = new int[]{v1, v2};
	}

	public float[] getEndPos() {
		return endPos;
	}

	public void setEndPos(float v1, float v2) {
		endPos = new float[]{v1, v2};
	}

	public float[] getXPositions() {
		return xPositions;
	}

	public float[] getYPositions() {
		return yPositions;
	}

	public boolean isReversed() {
		return reversed;
	}

	public boolean isClosed() {
		return closed;
	}

	public double[][] getSamples() {
		return samples;
	}

	public void setSamples(double[][] samples) {
		this.samples = samples;
	}

	@Override
	public RenderDataEvent.TargetType getTargetType() {
		return RenderDataEvent.TargetType.DIAG;
	}

	@Override
	public int getSDim2() {
		return 0;
	}

	@Override
	public Type getType() {
		return Type.DIAGRAMSTREAM;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('\n');
		sb.append("Identity: ").append(identity).append('\n');
		sb.append("Name: ").append(name).append('\n');
		sb.append("Description: ").append(description).append('\n');
		// The index form wins when both are set; an anchor with neither form set is left out.
		if (startIndex != null) {
			sb.append("Start: ").append(startIndex[0]).append(":").append(startIndex[1]).append('\n');
		} else if (startPos != null) {
			sb.append("Start pos: (").append(startPos[0]).append(',').append(startPos[1]).append(')').append('\n');
		}
		if (endIndex != null) {
			sb.append("End: ").append(endIndex[0]).append(":").append(endIndex[1]);
		} else if (endPos != null) {
			sb.append("End pos: (").append(endPos[0]).append(',').append(endPos[1]).append(')');
		}
		return sb.toString();
	}
}
