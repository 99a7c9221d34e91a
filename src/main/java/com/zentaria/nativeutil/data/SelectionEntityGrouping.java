/*
 * Wraps a native entity grouping built from a dimension, angle info, tolerance and target code. It
 * keeps the target type and index to answer the IRenderData queries.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.SelectionEntityGroupingJNI;

public class SelectionEntityGrouping implements IRenderData {

	private final SelectionEntityGroupingJNI nativeGrouping;
	protected RenderDataEvent.TargetType targetType;
	protected int index;

	public SelectionEntityGrouping(int sdim, EntityAngleInfoHolder angleInfo, double tolerance, RenderDataEvent.TargetType targetType, int index) {
		// Integer code of the target type passed to the native grouping
		int targetValue;
		if (targetType == RenderDataEvent.TargetType.DRAW) {
			targetValue = 0;
		} else if (targetType == RenderDataEvent.TargetType.GEOM) {
			targetValue = 1;
		} else if (targetType == RenderDataEvent.TargetType.GEOMMESH) {
			targetValue = 2;
		} else if (targetType == RenderDataEvent.TargetType.MESH) {
			targetValue = 3;
		} else {
			// Any other target type, null included, maps to -1; for example, MESH gives 3 while
			// DIAG gives -1.
			targetValue = -1;
		}
		this.targetType = targetType;
		this.index = index;
		// angleInfo must not be null, since its native object is read here.
		nativeGrouping = new SelectionEntityGroupingJNI(sdim, angleInfo.getAngleInfo(), tolerance, targetValue);
	}

	public SelectionEntityGroupingJNI getNativeGrouping() {
		return nativeGrouping;
	}

	@Override
	public RenderDataEvent.TargetType getTargetType() {
		return targetType;
	}

	@Override
	public int getSDim2() {
		return index;
	}

	@Override
	public Type getType() {
		return IRenderData.Type.ENTITYGROUPING;
	}
}
