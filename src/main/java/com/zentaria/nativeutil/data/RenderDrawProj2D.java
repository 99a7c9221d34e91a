/*
 * Two-dimensional projected draw data held in a RenderDrawProj2DJNI; it is the result type of
 * RenderDrawGeom.projectToPlane, reports dimension 2 and reads a four-float bounding box.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderDrawProj2DJNI;
import com.zentaria.util.exceptions.FlException;

public class RenderDrawProj2D extends RenderDraw {

    public RenderDrawProj2D(boolean ownsData) {
        jni = new RenderDrawProj2DJNI(ownsData);
    }

    public RenderDrawProj2D(int id, String label) throws FlException {
        jni = new RenderDrawProj2DJNI(id, label);
    }

    @Override
    public int getSDim2() {
        return 2;
    }

    @Override
    public float[] getBoundingBox2() {
        final RenderDrawProj2DJNI renderDrawProj2DJNI = (RenderDrawProj2DJNI)getJni();
        // A four-float buffer that the native getBoundingBox fills in place.
        final float[] bounds = new float[4];
        renderDrawProj2DJNI.getBoundingBox(bounds);
        return bounds;
    }

    @Override
    public String getClassID() {
        return "RenderDrawProj2D";
    }

}
