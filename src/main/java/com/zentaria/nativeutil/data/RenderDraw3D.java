/*
 * Three-dimensional draw data held in a RenderDraw3DJNI, either made new or wrapped as given. It
 * also builds new 3D objects that native calls fill with a wireframe or a duplicate.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderDraw3DJNI;
import com.zentaria.util.exceptions.FlException;

public class RenderDraw3D extends RenderDraw {

    public RenderDraw3D(boolean ownsData) {
        jni = new RenderDraw3DJNI(ownsData);
    }

    /**
     * Wraps the given native object as it is, so this object and the caller share it.
     */
    public RenderDraw3D(RenderDraw3DJNI renderDraw3D) {
        jni = renderDraw3D;
    }

    public RenderDraw3D(RenderDraw3DJNI.Type3D type, int id, String label) throws FlException {
        jni = new RenderDraw3DJNI(type, id, label);
    }

    @Override
    public int getSDim2() {
        return 3;
    }

    public RenderDraw3D getWireframe2 (){
        // The target is a new Curve-type object with id -1 and an empty label; the native
        // getWireframe then fills it.
        final RenderDraw3D newIm3Geom4 = new RenderDraw3D(RenderDraw3DJNI.Type3D.Curve, -1, "");
        ((RenderDraw3DJNI)jni).getWireframe(newIm3Geom4.jni);
        return newIm3Geom4;
    }

    public RenderDraw3D duplicate2() {
        // The target owns its data (ownsData true) and is filled by the native duplicate, so the
        // result stays separate from this object's wrapper.
        final RenderDraw3D ret = new RenderDraw3D(true);
        ((RenderDraw3DJNI)jni).duplicate((RenderDraw3DJNI) ret.jni);
        return ret;
    }

    @Override
    public String getClassID() {
        return "RenderDraw3D";
    }

}
