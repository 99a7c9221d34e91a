/*
 * A REMOVE event naming the object ids to remove for one target type and space dimension, all
 * fixed at construction; toString adds the ids to the base text.
 */
package com.zentaria.nativeutil.data;

import java.util.Arrays;

public class RemoveRenderDataEvent extends RenderDataEvent {

    private final int[] objectIds;
    private final int sDim;

    private final TargetType targetType;

    public RemoveRenderDataEvent(int[] objectIds,
                                 TargetType targetType,
                                 int spaceDimension) {
        super(EventType.REMOVE);

        this.targetType = targetType;
        this.sDim = spaceDimension;
        // Keeps the caller's array without copying, so later changes to it show in getObjectIDs
        // and toString.
        this.objectIds = objectIds;
    }

    @Override
    public TargetType getTargetType() {
        return targetType;
    }

    @Override
    public int getSDim() {
        return sDim;
    }

    public int[] getObjectIDs() {
        return objectIds;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());

        // Arrays.toString prints "null" for a null array, so toString still works when no ids were
        // given.
        sb.append("Remove object IDs: ").append(Arrays.toString(objectIds)).append("\n");

        return sb.toString();
    }
}
