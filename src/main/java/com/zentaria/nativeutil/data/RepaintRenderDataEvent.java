package com.zentaria.nativeutil.data;

/**
 * Event of type REPAINT. Without an axis argument, the target axis stays at the superclass
 * default.
 */
public class RepaintRenderDataEvent extends RenderDataEvent {

    public RepaintRenderDataEvent() {
        super(RenderDataEvent.EventType.REPAINT);
    }

    /**
     * Creates a repaint event with specified axes as target
     */
    public RepaintRenderDataEvent(String targetAxis) {
        super(RenderDataEvent.EventType.REPAINT);
        this.setTargetAxis(targetAxis);
    }

}
