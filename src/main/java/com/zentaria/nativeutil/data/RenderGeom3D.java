/*
 * Three-dimensional geometry data held in a RenderGeom3DJNI, with the dimension fixed at 3. It
 * lists unmeshed faces and edges by having native code fill a PropertyBag and then reading its int
 * vector back.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderGeom3DJNI;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class RenderGeom3D extends RenderGeom {

    public RenderGeom3D(boolean ownsData) throws FlException {
        jni = new RenderGeom3DJNI(ownsData);
    }

    public RenderGeom3D(int id) throws FlException {
        jni = new RenderGeom3DJNI(id);
    }

    @Override
    public int getSDim2() {
        return 3;
    }

    public int[] getUnmeshedFaces2() {
        // Each call uses a new bag. The native call writes into its properties, and the result is
        // read back under the key "target"; getUnmeshedEdges2 uses the same pattern.
        final PropertyBag properties = new PropertyBag();
        ((RenderGeom3DJNI)this.jni).getUnmeshedFaces(properties.getProp());
        return properties.getIntVector("target");
    }

    public int[] getUnmeshedEdges2() {
        final PropertyBag properties = new PropertyBag();
        ((RenderGeom3DJNI)this.jni).getUnmeshedEdges(properties.getProp());
        return properties.getIntVector("target");
    }

    @Override
    public String getClassID() {
        return "RenderGeom3D";
    }

}
