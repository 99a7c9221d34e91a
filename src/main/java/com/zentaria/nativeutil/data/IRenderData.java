package com.zentaria.nativeutil.data;

/**
 * Common interface for render data. Each item reports its target, space dimension and type.
 */
public interface IRenderData {

    public enum Type {

        SELECTION_DECORATION, SCREEN_MARKER, DRAW, GEOM,

        MESH, POST, INTERACTIVE_POST, PROBE, WORKPLANE, WORKPLANE_PROJECTION, CG_SYMBOL,

        DRAW_EDIT_MANAGER, DIAGRAMSTREAM, DIAGRAMOBJECT, DIAGRAMMARKING, MOUSE_BEHAVIOR_DATA,ENTITYGROUPING,

        /**
         * ALL is an extra constant that follows the concrete data types.
         */
        ALL

    };

    /**
     *
     * Render data might only be created for a certain graphic target, specify
     * it here.
     *
     * @return the target type
     */
    RenderDataEvent.TargetType getTargetType();

    /**
     * Space dimension.
     *
     * @return space dimension
     */
    int getSDim2();

    /**
     *
     * @return the type of render data.
     */
    Type getType();
    
}
