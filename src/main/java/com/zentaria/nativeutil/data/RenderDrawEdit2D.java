/*
 * Two-dimensional edit-draw data that keeps an edit tag in Java and reads edge and vertex counts,
 * flags and coordinates from a RenderDrawEdit2DJNI. Edge and vertex accessors pass pos straight to
 * native code, with no range check here; getEdgeCount and getVertexCount give the counts.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderDrawEdit2DJNI;
import com.zentaria.util.exceptions.FlException;

public class RenderDrawEdit2D extends RenderDraw  {

    /**
     * Kept only on the Java side, not in the native object, so copyOf copies it separately; -1
     * until set.
     */
    private int editTag = -1;
    
    public RenderDrawEdit2D(boolean ownsData) {
        jni = new RenderDrawEdit2DJNI(ownsData);
    }

    /**
     * Wraps the given native object without making a new one.
     */
    public RenderDrawEdit2D(RenderDrawEdit2DJNI jni) {
        this.jni = jni;
    }

    public RenderDrawEdit2D(int id, String label) throws FlException {
        jni = new RenderDrawEdit2DJNI(id, label);
    }

    /**
     * Builds a new object with id 0 and an empty label, copies the tag, then has the native
     * copyFrom copy the geometry from source. Both steps are needed for a full copy.
     */
    public static RenderDrawEdit2D copyOf(RenderDrawEdit2D source) {
        RenderDrawEdit2D copy = new RenderDrawEdit2D(0,"");
        copy.editTag = source.editTag;
        copy.getEditJni().copyFrom(source.getEditJni());
        return copy;
    }

    /**
     * Narrows the inherited jni field; every constructor assigns a RenderDrawEdit2DJNI, so the
     * cast holds.
     */
    private RenderDrawEdit2DJNI getEditJni() {
        return (RenderDrawEdit2DJNI) jni;
    }

    @Override
    public int getSDim2() {
        return 2;
    }

    @Override
    public String getClassID() {
        return "RenderDrawEdit2D";
    }

    public int getEditTag() {
        return editTag;
    }

    public void setEditTag(int editTag) {
        this.editTag = editTag;
    }

    public int getEdgeCount() {
        return ((RenderDrawEdit2DJNI) jni).getNEdges();
    }

    public boolean isEdgeModified2(final int pos) {
        return ((RenderDrawEdit2DJNI) jni).isEdgeModified(pos);
    }

    public double[][] getEdgeData2(final int pos) {
        return ((RenderDrawEdit2DJNI) jni).getEdgeData(pos);
    }

    public int getEdgeDegree2(final int pos) {
        return ((RenderDrawEdit2DJNI) jni).getEdgeDegree(pos);
    }

    public int getVertexCount() {
        return ((RenderDrawEdit2DJNI) jni).getNVertices();
    }

    public boolean isVertexModified2(final int pos) {
        return ((RenderDrawEdit2DJNI) jni).isVertexModified(pos);
    }

    public double[] getVertexData2(final int pos) {
        return ((RenderDrawEdit2DJNI) jni).getVertexData(pos);
    }

}
