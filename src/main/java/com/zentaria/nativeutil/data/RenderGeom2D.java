/*
 * Two-dimensional geometry data held in a RenderGeom2DJNI; the dimension is fixed at 2 and the
 * bounding box is read natively into a four-float buffer.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderGeom2DJNI;
import com.zentaria.util.exceptions.FlException;

public class RenderGeom2D extends RenderGeom {

    public RenderGeom2D(boolean ownsData) throws FlException {
        jni = new RenderGeom2DJNI(ownsData);
    }

    public RenderGeom2D(int id) throws FlException {
        jni = new RenderGeom2DJNI(id);
    }

    @Override
    public int getSDim2() {
        return 2;
    }

    @Override
    public float[] getBoundingBox2() {
        final RenderGeom2DJNI renderGeom2DJNI = (RenderGeom2DJNI)getJni();
        // A four-float buffer that the native getBoundingBox fills in place.
        final float[] bounds = new float[4];
        renderGeom2DJNI.getBoundingBox(bounds);
        return bounds;
    }

    @Override
    public String getClassID() {
        return "RenderGeom2D";
    }

}
