/*
 * Abstract base for geometry render data: fixes the target type to GEOM (final) and the data type
 * to GEOM.
 */
package com.zentaria.nativeutil.data;

public abstract class RenderGeom extends RenderDrawGeom {

    @Override
    public final RenderDataEvent.TargetType getTargetType() {
        return RenderDataEvent.TargetType.GEOM;
    }

    @Override
    public Type getType() {
        return Type.GEOM;
    }

}
