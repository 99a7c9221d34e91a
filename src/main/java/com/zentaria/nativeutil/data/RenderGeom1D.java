/*
 * One-dimensional geometry data held in a RenderGeom1DJNI; the dimension is fixed at 1 and the
 * bounding box is read natively into a two-float buffer.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderGeom1DJNI;
import com.zentaria.util.exceptions.FlException;

public class RenderGeom1D extends RenderGeom {

    public RenderGeom1D(boolean ownsData) throws FlException {
        jni = new RenderGeom1DJNI(ownsData);
    }

    public RenderGeom1D(int id) throws FlException {
        jni = new RenderGeom1DJNI(id);
    }

    @Override
    public int getSDim2() {
        return 1;
    }

    @Override
    public float[] getBoundingBox2() {
        final RenderGeom1DJNI renderGeom1DJNI = (RenderGeom1DJNI)getJni();
        // A two-float buffer that the native getBoundingBox fills in place.
        final float[] bounds = new float[2];
        renderGeom1DJNI.getBoundingBox(bounds);
        return bounds;
    }

    @Override
    public String getClassID() {
        return "RenderGeom1D";
    }

}
