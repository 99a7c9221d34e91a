/*
 * A REMOVE event for one object id, a target type and a space dimension, all set at construction.
 * Unlike RemoveRenderDataEvent it holds a single id, stored in the inherited objectID field and
 * returned by the overridden getObjectID.
 */
package com.zentaria.nativeutil.data;

public class RemoveSelectionEntityGroupingEvent extends RenderDataEvent {

    private final int sDim;
    private final TargetType targetType;

    public RemoveSelectionEntityGroupingEvent(int objectId,
                                              TargetType targetType,
                                              int spaceDimension) {
        super(EventType.REMOVE);
        objectID = objectId;
        this.targetType = targetType;
        this.sDim = spaceDimension;
    }

    @Override
    public TargetType getTargetType() {
        return targetType;
    }

    @Override
    public int getObjectID() {
        return objectID;
    }

    @Override
    public int getSDim() {
        return sDim;
    }

}
