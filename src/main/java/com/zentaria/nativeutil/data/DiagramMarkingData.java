/*
 * Render data for a marking on the diagram target: a set of ids, whether the marking selects or
 * suppresses, and a selected flag. Its target is fixed to DIAG, its space dimension to 0 and its
 * type to DIAGRAMMARKING.
 */
package com.zentaria.nativeutil.data;

public class DiagramMarkingData implements IRenderData {

    public enum DiagramMarkingType {
        SELECT, SUPRESS
    }

    private final int[] markedIds;
    private final boolean selected;
    private final DiagramMarkingType markingType;

    /**
     * Wraps the single id in a one-element array, so getMarkedIds returns an array of length 1.
     */
    public DiagramMarkingData(int markedId, DiagramMarkingType markingType, boolean selected) {
        this.markedIds = new int[1];
        this.markedIds[0] = markedId;
        this.markingType = markingType;
        this.selected = selected;
    }

    public DiagramMarkingData(int[] markedId, DiagramMarkingType markingType, boolean selected) {
        // Keeps the caller's array itself, so later changes to it show through getMarkedIds.
        this.markedIds = markedId;
        this.markingType = markingType;
        this.selected = selected;
    }

    public DiagramMarkingData(DiagramMarkingType markingType, boolean selected) {
        // Leaves the id array null, so callers of getMarkedIds must handle null.
        this.markedIds = null;
        this.markingType = markingType;
        this.selected = selected;
    }

    @Override
    public RenderDataEvent.TargetType getTargetType() {
        return RenderDataEvent.TargetType.DIAG;
    }

    @Override
    public int getSDim2() {
        return 0;
    }

    @Override
    public Type getType() {
        return Type.DIAGRAMMARKING;
    }

    public int[] getMarkedIds() {
        return markedIds;
    }

    /**
     * True only for SELECT; SUPRESS and a null marking type both give false.
     */
    public boolean isSelect() {
        if (markingType == DiagramMarkingType.SELECT) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public DiagramMarkingType getMarkingType() {
        return markingType;
    }


}
