/*
 * Abstract base for render draw and geometry data that hold a RenderDrawGeomJNI. Each subclass
 * constructor assigns jni, and almost every method here forwards to getJni(). Serialization wraps
 * the native block serializer and deserializer in adapters. cloneObject and copy make a shallow
 * Java clone that gets a fresh native pointer and reset identifiers. The disposed flag lives only
 * in Java.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.FlNativeSerializable;
import com.zentaria.nativejni.data.RenderDrawGeomJNI;
import com.zentaria.nativejni.data.RenderDrawProj2DJNI;
import com.zentaria.nativeutil.BlockDeserializerAdapter;
import com.zentaria.nativeutil.BlockSerializationAdapter;
import com.zentaria.nativeutil.FlSerializableBinaryManager;

public abstract class RenderDrawGeom extends FlSerializableBinaryManager implements IRenderData, Cloneable {

    /**
     * Assigned by each subclass constructor; calls through getJni() depend on it being set.
     */
    protected RenderDrawGeomJNI jni;

    /**
     * Returns the base native type; subclasses cast it to their own JNI class for type-specific
     * calls.
     */
    public RenderDrawGeomJNI getJni() {
        return jni;
    }

    public int getId2(){
        return getJni().getId();
    }

    public void setId2(final int id){
        getJni().setId(id);
    }

    public String getLabel2(){
        return getJni().getLabel();
    }

    public void setLabel2(final String label) {
        getJni().setLabel(label);
    }

    @Override
    public abstract RenderDataEvent.TargetType getTargetType();

    @Override
    public BlockSerializationAdapter createBlockSerialization() {
        return new BlockSerializationAdapter(getJni().createBlockSerialization());
    }

    @Override
    public BlockDeserializerAdapter createBlockDeserialization() {
        return new BlockDeserializerAdapter(getJni().createBlockDeserialization());
    }

    /**
     * Returns the measure of the given entities.
     */
    public double getMeasure2(int dim, int[] ids){
        return getJni().getMeasure(dim, ids);
    }

    public double getBndMeasure2(int dim, int[] ids){
        return getJni().getBndMeasure(dim, ids);
    }

    /**
     * Finds the intersections of the geometry with a line.
     */
    public double[][] findLineIntersections2(final double[] coordinate, final double[] normal) {
        return getJni().findLineIntersections(coordinate, normal);
    }

    /**
     * Returns the index of the closest entity and the closest point.
     */
    public int findClosestPoint2(final double[] point, final int[] domains,
                                 final double[] result) {
        // The length-3 check is an assert and runs only with assertions enabled. The native call
        // fills result with the closest point and returns the entity index.
        assert result!=null && result.length==3;
        return getJni().findClosestPoint(point, domains, result);
    }

    /**
     * Finds the intersections of the geometry with a plane and stores them in the given post data.
     */
    public void findPlaneIntersections2(double[] coordinate, double[] normal,
                                        RenderPostData postData) {
        // postData must be non-null, since its native data is read here; results are written into
        // that object, not returned.
        getJni().findPlaneIntersections(coordinate, normal, postData.getNativeData());
    }

    /**
     * Projects the geometry onto a plane defined by matrix of base vectors.
     */
    public RenderDrawProj2D projectToPlane(final double[][] baseVectors, final boolean ignoreUnmeshed,
                                           final boolean ignoreInner, final boolean useOnlyCurves) {
        // Same as the full overload with custom domain indices off and both index arrays null.
        return projectToPlane(baseVectors, ignoreUnmeshed, ignoreInner, useOnlyCurves, false, null, null);
    }

    public RenderDrawProj2D projectToPlane(double[][] baseVectors, final boolean ignoreUnmeshed, final boolean ignoreInner, final boolean useOnlyCurves, final boolean useCustomDomeIndices, final int[] someIndices, final int[] someDomainIndices) {
        // A new projection object with id 0 and an empty label; its constructor makes a
        // RenderDrawProj2DJNI, so the cast below holds before getRenderPlane fills it.
        final RenderDrawProj2D newIm3Geom8 = new RenderDrawProj2D(0, "");
        getJni().getRenderPlane((RenderDrawProj2DJNI) newIm3Geom8.getJni(), baseVectors, ignoreUnmeshed, ignoreInner, useOnlyCurves, useCustomDomeIndices, someIndices, someDomainIndices);
        return newIm3Geom8;
    }

    public float[] getProjectedBox(double[][] e, boolean b, int[] i1, int[] i2) {
        return getJni().calcProjectedBox(e, b, i1, i2);
    }

    /**
     * The default asks native code for the box; 1D and 2D subclasses override this with fixed-size
     * buffers.
     */
    public float[] getBoundingBox2() {
        return getJni().getBoundingBox();
    }

    /**
     * Returns the bounding box of the given entities.
     */
    public double[] getBoundingBox3(int meshID, int[] entities) {
        return getJni().getBoundingBox(meshID, entities);
    }

    /**
     * Finds the entities within distance radius from center.
     */
    public int[] findEntitiesInBall2(double[] center, double radius, int meshID, boolean inside, int[] dim) {
        return getJni().findEntitiesInBall(center, radius, meshID, inside, dim);
    }

    public boolean isInBall2(double[] center, double radius, int meshID, boolean inside, int[] dim) {
        return getJni().isInBall(center, radius, meshID, inside, dim);
    }

    public int[] findEntitiesInDisk2(final double radius, final double[] loc, final double planeA, final double planeB,
                                     final double planeC, final double planeD, final int meshID, final boolean inside,
                                     final int[] dim){
        return getJni().findEntitiesInDisk(radius, loc, planeA, planeB, planeC, planeD, meshID, inside, dim);
    }

    public boolean isInDisk2(final double radius, final double[] loc, final double planeA, final double planeB,
                             final double planeC, final double planeD, final int meshID, final boolean inside,
                             final int[] dim) {
        return getJni().isInDisk(radius, loc, planeA, planeB, planeC, planeD, meshID, inside, dim);
    }

    public int[] findEntitiesInBox2(final double[] loc, final int meshID, final boolean inside, final int[] dim){
        return getJni().findEntitiesInBox(loc, meshID, inside, dim);
    }

    public boolean isInBox2(final double[] loc, final int meshID, final boolean inside, final int[] dim) {
        return getJni().isInBox(loc, meshID, inside, dim);
    }

    public int[] findEntitiesInCylinder2(final double radius, final double[] loc, final double[] axis,
                                         final double[] normal, final double x1, final double y1,
                                         final double z1, final double x2, final double y2, final double z2,
                                         final int meshID, final boolean inside, final int[] dim){
        return getJni().findEntitiesInCylinder(radius, loc, axis, normal, x1, y1, z1, x2, y2, z2, meshID, inside, dim);
    }

    public boolean isInCylinder2(final double radius, final double[] loc, final double[] axis,
                                 final double[] normal, final double x1, final double y1,
                                 final double z1, final double x2, final double y2, final double z2,
                                 final int meshID, final boolean inside, final int[] dim) {
        return getJni().isInCylinder(radius, loc, axis, normal, x1, y1, z1, x2, y2, z2, meshID, inside, dim);
    }

    /**
     * These three sizes and getMLRenderData2 all read from the same native object.
     */
    public int getMLRenderVtxSize2() {
        return getJni().getMLRenderVtxSize();
    }

    public int getMLRenderEdgSize2() {
        return getJni().getMLRenderEdgSize();
    }

    public int getMLRenderTriSize2() {
        return getJni().getMLRenderTriSize();
    }

    public float[][] getMLRenderData2(final int[][] indices) {
        return getJni().getMLRenderData(indices);
    }

    /**
     * Methods for getting the render data for this object
     */
    public float[][] getRenderVertices2(final int meshID, final int[] domains) {
        return getJni().getRenderVertices(meshID, domains);
    }

    public int[][] getRenderElements2(final int meshID, final int[] domains) {
        return getJni().getRenderElements(meshID, domains);
    }

    public float[][] getRenderNormals2(final int[] domains) {
        return getJni().getRenderNormals(domains);
    }

    public int getSizeInMemory2() {
        return getJni().getSizeInMemory();
    }

    public RenderDrawGeom cloneObject() {
            try {
                // Object.clone copies every field shallowly, including disposed and the jni
                // reference, so the steps below reset identifier and identifyingTag to 0 and
                // replace jni with the result of cloneCPtr.
                final RenderDrawGeom ret = (RenderDrawGeom) clone();
                ret.identifier = 0;
                ret.identifyingTag = 0L;
                ret.jni = (RenderDrawGeomJNI) jni.cloneCPtr();
                return ret;
            }catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so this branch is not expected; it rethrows as
                // unchecked.
                throw new RuntimeException(e);
            }
        }

    /**
     * A Java-side flag only: once marked it stays true, because no method here clears it, and none
     * of the native forwarding methods check it. cloneObject copies its value.
     */
    private boolean disposed = false;
    
    /**
     * Returns true if the instance is marked as "disposed".
     * @return boolean value indicating if the instance is marked disposed.
     */
    public boolean isDisposed() {
        return disposed;
    }
    
    /**
     * Sets the disposed flag to true.
     */
    public void markDisposed(){
        disposed = true;
    }
    
    public EntityAngleInfoHolder wrapAsData(){
        // Makes a new holder on each call, passing this object.
        return new EntityAngleInfoHolder(this);
    }

    @Override
    public FlNativeSerializable getNativeRep() {
        return getJni();
    }

    @Override
    public FlSerializableBinaryManager copy(){
        // Same result as cloneObject, typed as the serialization manager.
        return cloneObject();
    }

}
