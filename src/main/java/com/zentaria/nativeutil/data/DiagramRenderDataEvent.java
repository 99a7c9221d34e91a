/*
 * A LOADXMLDATABASE event that passes null as the first base-constructor argument, with its target
 * fixed to DIAG.
 */
package com.zentaria.nativeutil.data;

public class DiagramRenderDataEvent extends RenderDataEvent {

    public DiagramRenderDataEvent() {
        super(null, EventType.LOADXMLDATABASE);
    }//DiagramRenderDataEvent()

    @Override
    public TargetType getTargetType() {
        return TargetType.DIAG;
    }//getTargetType()

}//class DiagramRenderDataEvent
