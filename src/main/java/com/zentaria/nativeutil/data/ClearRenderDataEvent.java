/*
 * A CLEAR event that records only the target type and space dimension it applies to, both fixed at
 * construction and returned by the overridden getters.
 */
package com.zentaria.nativeutil.data;

public class ClearRenderDataEvent extends RenderDataEvent {

    private final int sDim;

    private final TargetType targetType;

    public ClearRenderDataEvent(TargetType targetType, int spaceDimension) {
        super(EventType.CLEAR);

        this.targetType = targetType;
        this.sDim = spaceDimension;
    }

    @Override
    public TargetType getTargetType() {
        return targetType;
    }

    @Override
    public int getSDim() {
        return sDim;
    }
}
