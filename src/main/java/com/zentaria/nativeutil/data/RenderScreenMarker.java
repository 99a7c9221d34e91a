package com.zentaria.nativeutil.data;

/**
 * A marker at a screen position, exposed as IRenderData type SCREEN_MARKER with the caller-given
 * target type; getSDim2 reports its index. CIRCLE is the only marker kind.
 */
public class RenderScreenMarker implements IRenderData {
    public static enum ScreenMarkerType {
        CIRCLE
    }

    public final ScreenMarkerType markerType;
    
    public final double[] position;

    public final int size;

    public final int radius;


    public final RenderDataEvent.TargetType targetType;

    public final int index;

    public RenderScreenMarker(double[] position, int size, ScreenMarkerType type, RenderDataEvent.TargetType targetType,
            int index) {
        this.position = position;
        this.size = size;
        this.markerType = type;
        // The radius is always 5, independent of the size argument.
        this.radius = 5;
        this.targetType = targetType;
        this.index = index;
    }

    @Override
    public RenderDataEvent.TargetType getTargetType() {
        return this.targetType;
    }

    @Override
    public int getSDim2() {
        return this.index;
    }

    @Override
    public Type getType() {
        return Type.SCREEN_MARKER;
    }
}
