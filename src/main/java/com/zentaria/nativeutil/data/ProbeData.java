/*
 * Bundles position rows, one probe point and a tolerance for a geometry view, all stored by
 * reference without checks. getSDim2 always returns 3, whatever the arrays hold, and the target is
 * always GEOM.
 */
package com.zentaria.nativeutil.data;

public class ProbeData implements IRenderData {

	private final double[][] positions;
	private final double[] point;
	private final double tolerance;

	public ProbeData(double[][] positions, double[] point, double tolerance) {
		this.positions = positions;
		this.point = point;
		this.tolerance = tolerance;
	}

	@Override
	public RenderDataEvent.TargetType getTargetType() {
		return RenderDataEvent.TargetType.GEOM;
	}

	@Override
	public int getSDim2() {
		return 3;
	}

	@Override
	public Type getType() {
		return IRenderData.Type.PROBE;
	}

	public double[][] getPositions() {
		return positions;
	}

	public double[] getPoint() {
		return point;
	}

	public double getTolerance() {
		return tolerance;
	}
}
