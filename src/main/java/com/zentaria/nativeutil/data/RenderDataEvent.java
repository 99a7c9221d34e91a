/*
 * Bundles an event kind with an optional render-data payload and view settings for a render
 * update. Constructors fix the kind and payload; every other setting has a setter and keeps its
 * field default (-1, null, true or false) until set. Target type, dimension and data type are read
 * from the payload, and the typed getters cast it to one concrete class. A cast to the wrong class
 * throws ClassCastException, so callers check getTargetType, getDataType or an isRenderDraw...
 * predicate first. toString writes the state one field per line.
 */
package com.zentaria.nativeutil.data;

public class RenderDataEvent {

    public enum EventType {
        CLEAR, CLEARALLSDIM, ADD, REMOVE, REPAINT, AXISVIEW, UPDATE, LOADXMLDATABASE, APPZOOMEXTENTS, BATCHID
    }

    public enum TargetType {
        DRAW, DRAWSKETCH, GEOM, GEOMMESH, MESH, DIAG, POST
    }

    /**
     * Final and set by both constructors; toString calls eventType.name(), so a null kind makes
     * toString throw NullPointerException.
     */
    private final EventType eventType;
    /**
     * Stays null for events built with the protected constructor; the derived getters then return
     * null or 0.
     */
    private IRenderData renderData;
    /**
     * Protected, so subclasses can assign it directly; -1 until setObjectID is called.
     */
    protected int objectID = -1;
    private String targetAxis;
    private String targetTitle = null;
    private String view;
    private boolean autoZoomExtentsInPost = true;
    private String lengthUnit;
    /**
     * Stays -1.0 until setUnit is called.
     */
    private double scaleUnit = -1.0;
    private boolean postOnlyView = false;
    /**
     * Stays -1 until setViewDim is called.
     */
    private int viewDim = -1;
    /**
     * Held as a plain Object; nothing here reads its type.
     */
    private Object selectionModel = null;
    private boolean respectLock = true;
    private String xmlDatabase = null;

    /**
     * Creates an event with no associated render data.
     */
    protected RenderDataEvent(final EventType eventType){
        this.eventType = eventType;
    }

    /**
     * Creates an event carrying the given render data.
     */
    public RenderDataEvent(final IRenderData renderData,final EventType eventType){
        this.eventType = eventType;
        this.renderData = renderData;
    }

    public EventType getEventType(){
        return eventType;
    }

    public TargetType getTargetType() {
        // Null without a payload, so toString skips the target line.
        return renderData != null ? renderData.getTargetType() : null;
    }

    public int getSDim() {
        // Returns 0 without a payload, otherwise the payload's fixed or native dimension, for
        // example 3 for a RenderDraw3D.
        return renderData != null ? renderData.getSDim2() : 0;
    }

    public int getViewDim() {
        return viewDim;
    }

    public void setViewDim(final int viewDim) {
        this.viewDim = viewDim;
    }

    public IRenderData getRenderData() {
        return renderData;
    }

    /**
     * Each typed getter below casts the payload: a null payload gives null, and any other class
     * throws ClassCastException.
     */
    public RenderDrawGeom getRenderDrawGeom(){
        return (RenderDrawGeom) renderData;
    }

    public RenderDraw getRenderDraw() {
        return (RenderDraw) renderData;
    }

    public RenderGeom getRenderGeom() {
        return (RenderGeom) renderData;
    }

    public RenderDraw3D getDrawObject3D() {
        return (RenderDraw3D) renderData;
    }

    public RenderDraw2D getDrawObject2D() {
        return (RenderDraw2D) renderData;
    }

    /**
     * instanceof is false for a null payload, so this is the check to make before
     * getDrawProjObject2D.
     */
    public boolean isRenderDrawProj2D() {
        return renderData instanceof RenderDrawProj2D;
    }

    public RenderDrawProj2D getDrawProjObject2D() {
        return (RenderDrawProj2D) renderData;
    }

    /**
     * Same check for getDrawEditObject2D.
     */
    public boolean isRenderDrawEdit2D() {
        return renderData instanceof RenderDrawEdit2D;
    }

    public RenderDrawEdit2D getDrawEditObject2D() {
        return (RenderDrawEdit2D) renderData;
    }

    public RenderDraw1D getDrawObject1D() {
        return (RenderDraw1D) renderData;
    }

    public DrawEditManagerUpdateData getDrawEditManagerData() {
        return (DrawEditManagerUpdateData) renderData;
    }

    public RenderGeom3D getPhysicsObject3D() {
        return (RenderGeom3D) renderData;
    }

    public RenderGeom2D getPhysicsObject2D() {
        return (RenderGeom2D) renderData;
    }

    public RenderGeom1D getPhysicsObject1D() {
        return (RenderGeom1D) renderData;
    }

    public RenderPostData getPostData() {
        return (RenderPostData) renderData;
    }

    public RenderMeshCollection getRenderMeshCollection() {
        return (RenderMeshCollection) renderData;
    }

    public ProbeData getProbe() {
        return (ProbeData) renderData;
    }

    public SelectionDecorationData getSelectionDecoration() {
        return (SelectionDecorationData) renderData;
    }

    public RenderScreenMarker getScreenMarker() {
        return (RenderScreenMarker) renderData;
    }

    public InteractivePostData getPostInterActive() {
        return (InteractivePostData) renderData;
    }

    public RenderWorkPlane getWorkPlane() {
        return (RenderWorkPlane) renderData;
    }

    public String getXMLDatabase() {
        return xmlDatabase;
    }

    /**
     * Pairs with getXMLDatabase despite the different name; the value stays null until set.
     */
    public void setXMLDatabaseFile(final String xmlDatabase) {
        this.xmlDatabase = xmlDatabase;
    }

    public DiagramMarkingData getDiagramMarkingData() {
        return (DiagramMarkingData) renderData;
    }

    public RenderDiagramObject getDiagramObject() {
        return (RenderDiagramObject) renderData;
    }

    public DiagramStreamData getDiagramStream() {
        return (DiagramStreamData) renderData;
    }

    public int getObjectID() {
        return objectID;
    }

    public void setObjectID(final int objectID) {
        this.objectID = objectID;
    }

    public String getTargetAxis() {
        return targetAxis;
    }

    public void setTargetAxis(final String targetAxis) {
        this.targetAxis = targetAxis;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public void setTargetTitle(final String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public String getView() {
        return view;
    }

    /**
     * The view name and the post-only flag are always set together.
     */
    public void setView(final String view, final boolean postOnlyView) {
        this.view = view;
        this.postOnlyView = postOnlyView;
    }

    public boolean isPostOnlyView() {
        return postOnlyView;
    }

    public void setAutoZoomExtentsInPost(final boolean autoZoomExtentsInPost) {
        this.autoZoomExtentsInPost = autoZoomExtentsInPost;
    }

    /**
     * True unless it has been turned off with setAutoZoomExtentsInPost.
     */
    public boolean autoZoomExtentsInPost() {
        return autoZoomExtentsInPost;
    }

    public IRenderData.Type getDataType() {
        return renderData != null ? renderData.getType() : null;
    }

    /**
     * Sets the length unit and the scale factor in one call, so the two stay consistent.
     */
    public void setUnit(final String lengthUnit, final double scaleUnit) {
        this.lengthUnit = lengthUnit;
        this.scaleUnit = scaleUnit;
    }

    public String getLengthUnit() {
        return lengthUnit;
    }

    public double getScaleUnit() {
        return scaleUnit;
    }

    public Object getSelectionModel() {
        return selectionModel;
    }

    public void setSelectionModel(Object selectionModel) {
        this.selectionModel = selectionModel;
    }

    /**
     * Sets whether the update should respect lock flags.
     */
    public void setRespectLock(boolean respectLock) {
        this.respectLock = respectLock;
    }
    public boolean isRespectLock() {
        return respectLock;
    }

    @Override
    public String toString(){
        // Optional lines (target type, data type, payload class, axis, title, view, length unit)
        // appear only when non-null. selectionModel, respectLock and xmlDatabase are never
        // printed. An event with no payload and no setters called prints "SDim: 0", "Object ID:
        // -1", "Scale unit: -1.0" and "View dim: -1".
        StringBuilder result = new StringBuilder();
        result.append("Event type: ").append(eventType.name()).append("\n");
        TargetType targetType = getTargetType();
        if(targetType != null){
            result.append("Target type: ").append(targetType.name()).append("\n");
        }
        IRenderData.Type dataType = getDataType();
        if(dataType != null){
            result.append("Data type: ").append(dataType.name()).append("\n");
        }
        if(renderData != null){
            result.append("Render data: ").append(renderData.getClass().getSimpleName()).append("\n");
        }
        result.append("SDim: ").append(getSDim()).append("\n");
        result.append("Object ID: ").append(objectID).append("\n");
        if(targetAxis != null){
            result.append("Target axis: ").append(targetAxis).append("\n");
        }
        if(targetTitle != null){
            // Prints targetTitle under this label.
            result.append("Target axis title: ").append(targetTitle).append("\n");
        }
        if(view != null){
            result.append("View: ").append(view).append("\n");
        }
        result.append("Is auto: ").append(autoZoomExtentsInPost).append("\n");
        if(lengthUnit != null){
            result.append("Length unit: ").append(lengthUnit).append("\n");
        }
        result.append("Scale unit: ").append(scaleUnit).append("\n");
        result.append("Post only view: ").append(postOnlyView).append("\n");
        result.append("View dim: ").append(viewDim).append("\n");
        return result.toString();
    }
}
