/*
 * Abstract base for draw render data: fixes the target type to DRAW (final) and the data type to
 * DRAW, and gives subclasses a snap-coordinate hook that does nothing here.
 */
package com.zentaria.nativeutil.data;

public abstract class RenderDraw extends RenderDrawGeom {

    @Override
    public final RenderDataEvent.TargetType getTargetType() {
        return RenderDataEvent.TargetType.DRAW;
    }

    @Override
    public Type getType() {
        return Type.DRAW;
    }

    /**
    * Sets the snap coordinates. Does nothing by default.
    */
    public void setSnapCoord2(final double[][] snapCoords) {
    }

}
