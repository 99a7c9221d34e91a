/*
 * An ADD event whose payload is a new SelectionEntityGrouping built from the constructor
 * arguments. The user id is used twice: as the grouping's user id and as the event's inherited
 * objectID.
 */
package com.zentaria.nativeutil.data;

public class EventSelectionEntityGrouping extends RenderDataEvent {

    public EventSelectionEntityGrouping(int userId,
                                        EntityAngleInfoHolder infoHolder,
                                        double angleLimit,
                                        TargetType targetType,
                                        int sDim) {
        super(new SelectionEntityGrouping(userId, infoHolder, angleLimit, targetType, sDim), EventType.ADD);
        objectID = userId;
    }
}
