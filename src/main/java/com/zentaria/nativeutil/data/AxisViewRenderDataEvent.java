/*
 * Carries the settings for an axis or view update as an event of type AXISVIEW, aimed at one
 * target type and one space dimension that are fixed at construction. The boolean flags and
 * strings start at the defaults in their field declarations and change only through setters, so a
 * consumer reads whatever was set before it got the event. The second constructor chains to the
 * first, so target and dimension are set before the polar, Smith and object id values.
 */
package com.zentaria.nativeutil.data;

public class AxisViewRenderDataEvent extends RenderDataEvent {
    private final int sDim;
    /**
     * Defaults to true, so a new event asks for the view settings to be updated unless a caller
     * turns this off.
     */
    private boolean updateViewSettings = true;
    private final TargetType targetType;
    private boolean polar = false;
    private boolean smith = false;
    /**
     * Defaults to true, while requestZoomToExtents defaults to false.
     */
    private boolean resetCurrentView = true;
    private boolean requestZoomToExtents = false;
    /**
     * Stays null unless setSymmetryAxisCoordinate is called.
     */
    private String symmetryAxisCoordinate = null;
    /**
     * This field and the next are set only together, through setTargetAxisSourceForView, and stay
     * null until then.
     */
    private String targetAxisSourceForView;
    private String targetAxisSourceForPlotGroup;

    public AxisViewRenderDataEvent(TargetType targetType, int spaceDimension) {
        super(EventType.AXISVIEW);

        this.targetType = targetType;
        this.sDim = spaceDimension;
    }

    public AxisViewRenderDataEvent(TargetType targetType, int spaceDimension, boolean isPolar, boolean isSmith,
                                   int objectId) {
        this(targetType, spaceDimension);

        this.polar = isPolar;
        this.smith = isSmith;
        // Writes the object id into the inherited objectID field rather than a field of this
        // class.
        this.objectID = objectId;
    }

    @Override
    public TargetType getTargetType() {
        return targetType;
    }

    @Override
    public int getSDim() {
        return sDim;
    }

    public boolean isPolar() {
        return polar;
    }

    public boolean isSmith() {
        return smith;
    }

    public void setTargetAxisSourceForView(String targetAxisSourceForView, String targetAxisSourceForPlotGroup) {
        this.targetAxisSourceForView = targetAxisSourceForView;
        this.targetAxisSourceForPlotGroup = targetAxisSourceForPlotGroup;
    }

    public String getTargetAxisSourceForView() {
        return targetAxisSourceForView;
    }

    /**
     * Returns the second argument given to setTargetAxisSourceForView.
     */
    public String getTargetAxisSourceForViewforPlotGroup() {
        return targetAxisSourceForPlotGroup;
    }

    public void setUpdateViewSettings(boolean flag) {
        this.updateViewSettings = flag;
    }

    public boolean isUpdateViewSettings() {
        return updateViewSettings;
    }

    @Override
    public String toString() {
        // Appends only the update-view-settings flag to the base text; the other flags and strings
        // do not appear in the output.
        StringBuilder sb = new StringBuilder(super.toString());

        sb.append("Update view settings: ").append(updateViewSettings).append("\n");

        return sb.toString();
    }

    public boolean isResetCurrentView() {
        return resetCurrentView;
    }

    public void setResetCurrentView(boolean resetCurrentView) {
        this.resetCurrentView = resetCurrentView;
    }

    public void setRequestZoomToExtents(boolean requestZoomToExtents) {
        this.requestZoomToExtents = requestZoomToExtents;
    }

    public boolean isRequestZoomToExtents() {
        return requestZoomToExtents;
    }

    public void setSymmetryAxisCoordinate(String symmetryAxisCoordinate) {
        this.symmetryAxisCoordinate = symmetryAxisCoordinate;
    }

    public String getSymmetryAxisCoordinate() {
        return symmetryAxisCoordinate;
    }
}
