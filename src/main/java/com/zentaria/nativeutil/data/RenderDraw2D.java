/*
 * Two-dimensional draw data held in a RenderDraw2DJNI made in each constructor; the dimension is
 * fixed at 2. It reads a four-float bounding box and passes snap coordinates and typed feature
 * data to the native object.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderDraw2DJNI;
import com.zentaria.util.exceptions.FlException;

public class RenderDraw2D extends RenderDraw {

    public enum FeatureType {
        OTHER(0), CIRCLE(1), ELLIPSE(2), RECTANGLE(3), SQUARE(4),
        BEZIERPOLYGON(5), PARAMETRICCURVE(6), POINT(7), POLYGON(8),
        CIRCULARARC(9), SPLINE(10);

        /**
         * setFeatureData2 sends this explicit code, not ordinal(), so the numbers given to the
         * constants are what the native side receives.
         */
        private int id;
        FeatureType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public RenderDraw2D(boolean ownsData) {
        jni = new RenderDraw2DJNI(ownsData);
    }

    public RenderDraw2D(RenderDraw2DJNI.Type2D type, int id, String label) throws FlException {
        jni = new RenderDraw2DJNI(type, id, label);
    }

    @Override
    public int getSDim2() {
        return 2;
    }

    @Override
    public float[] getBoundingBox2() {
        final RenderDraw2DJNI renderDraw2DJNI = (RenderDraw2DJNI)getJni();
        // A four-float buffer that the native getBoundingBox fills in place.
        final float[] bounds = new float[4];
        renderDraw2DJNI.getBoundingBox(bounds);
        return bounds;
    }

    @Override
    public String getClassID() {
        return "RenderDraw2D";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setSnapCoord2(final double[][] snapCoords) {
        ((RenderDraw2DJNI)getJni()).setSnapCoord(snapCoords);
    }
    
    /**
     * featureType must be non-null, since getId() is called on it; indices and data are passed to
     * native code unchanged.
     */
    public void setFeatureData2(FeatureType featureType, int[] indices, double[] data) {
        ((RenderDraw2DJNI)getJni()).setFeatureData(featureType.getId(), indices, data);
    }
}
