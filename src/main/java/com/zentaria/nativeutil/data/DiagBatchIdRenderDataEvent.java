/*
 * A BATCHID event carrying one batch id; its target is always DIAG and its space dimension always
 * 0, whatever the batch id is.
 */
package com.zentaria.nativeutil.data;

public class DiagBatchIdRenderDataEvent extends RenderDataEvent {
    
    private final int batchId;

    public DiagBatchIdRenderDataEvent(int batchId) {
        super(EventType.BATCHID);
        this.batchId = batchId;
    }

    @Override
    public TargetType getTargetType() {
        return TargetType.DIAG;
    }

    @Override
    public int getSDim() {
        return 0;
    }

    public int getBatchId() {
        return batchId;
    }
}
