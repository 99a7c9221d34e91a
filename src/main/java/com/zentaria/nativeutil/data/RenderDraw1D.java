/*
 * One-dimensional draw data held in a RenderDraw1DJNI made in each constructor; the dimension is
 * fixed at 1, and the bounding box and snap coordinates go through the native object.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderDraw1DJNI;
import com.zentaria.util.exceptions.FlException;

public class RenderDraw1D extends RenderDraw {

    public RenderDraw1D(boolean ownsData) {
        jni = new RenderDraw1DJNI(ownsData);
    }

    public RenderDraw1D(RenderDraw1DJNI.Type1D type, int id, String label) throws FlException {
        jni = new RenderDraw1DJNI(type, id, label);
    }

    @Override
    public int getSDim2() {
        return 1;
    }

    @Override
    public float[] getBoundingBox2() {
        final RenderDraw1DJNI renderDraw1DJNI = (RenderDraw1DJNI)getJni();
        // The native call fills a caller-allocated array; 2 floats here against 4 in the 2D
        // classes.
        final float[] bounds = new float[2];
        renderDraw1DJNI.getBoundingBox(bounds);
        return bounds;
    }

    @Override
    public String getClassID() {
        return "RenderDraw1D";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setSnapCoord2(final double[][] snapCoords) {
        ((RenderDraw1DJNI)getJni()).setSnapCoord(snapCoords);
    }

}
