/*
 * Wraps a native post-processing render object so Java code can build, query, transform and
 * serialize it. The nested PlotType enum maps each Java plot kind to its native counterpart. It
 * also records the allowed space-dimension range for that kind and whether it needs elements and
 * data values. The constructor creates the native object from a PlotType plus the native info
 * types and indices taken from a RenderPostDataInfo. Nearly every later method forwards to that
 * native object. findLineTriangleIntersections first asks the plot type which data channels to
 * use, and the serialization methods wrap the native block serializers in Java adapters.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.FlNativeSerializable;
import com.zentaria.nativejni.data.RenderPostDataJNI;
import com.zentaria.nativeutil.BlockDeserializerAdapter;
import com.zentaria.nativeutil.BlockSerializationAdapter;
import com.zentaria.nativeutil.NativeSerializable;
import com.zentaria.nativeutil.data.RenderPostDataInfo.InfoType;
import com.zentaria.util.methods.MatrixUtil;

/**
 * Holds the Java-side plot type next to the native object; geometry, data arrays, bounds and
 * intersection results all come from the native side.
 */
public class RenderPostData implements IRenderData, NativeSerializable {

    /**
     * Each constant carries its native type, a minimum and maximum space dimension, whether
     * elements are required, and whether data values are required (true unless a fifth argument
     * says otherwise).
     */
    public enum PlotType {
        Arrow2D(RenderPostDataJNI.PlotType.Arrow2D, 2, 2, false),
        Arrow3D(RenderPostDataJNI.PlotType.Arrow3D, 3, 3, false),
        ArrowEdge2D(RenderPostDataJNI.PlotType.ArrowEdge2D, 2, 2, false),
        ArrowEdge3D(RenderPostDataJNI.PlotType.ArrowEdge3D, 3, 3, false),
        /**
         * The only kind whose space dimension ranges over both 2 and 3 besides Interactive; it
         * needs neither elements nor data values.
         */
        BoundingBox2D3D(RenderPostDataJNI.PlotType.BoundingBox2D3D, 2, 3, false, false),
        Comet2D(RenderPostDataJNI.PlotType.Comet2D, 2, 2, false),
        Comet3D(RenderPostDataJNI.PlotType.Comet3D, 3, 3, false),
        Contour2D(RenderPostDataJNI.PlotType.Contour2D, 2, 2, false),
        Contour3D(RenderPostDataJNI.PlotType.Contour3D, 3, 3, false),
        CoordSys2D(RenderPostDataJNI.PlotType.CoordSys2D, 2, 2, false),
        CoordSys3D(RenderPostDataJNI.PlotType.CoordSys3D, 3, 3, false),
        Edge2D(RenderPostDataJNI.PlotType.Edge2D, 2, 2, true),
        Edge3D(RenderPostDataJNI.PlotType.Edge3D, 3, 3, true),
        Edge3DRibbon(RenderPostDataJNI.PlotType.Edge3DRibbon, 3, 3, true),
        Edge2DTube(RenderPostDataJNI.PlotType.Edge2DTube, 2, 2, true),
        Edge3DTube(RenderPostDataJNI.PlotType.Edge3DTube, 3, 3, true),
        Ellipse3D(RenderPostDataJNI.PlotType.Ellipse3D, 3, 3, false),
        FilledContourInteractive3D(RenderPostDataJNI.PlotType.FilledContourInteractive3D, 3, 3, false),
        FilledContourInteractiveFillOutside3D(
                RenderPostDataJNI.PlotType.FilledContourInteractiveFillOutside3D, 3, 3, false),
        /**
         * Graph is the only kind limited to space dimension 1.
         */
        Graph(RenderPostDataJNI.PlotType.Graph, 1, 1, false, false),
        GraphFilled(RenderPostDataJNI.PlotType.GraphFilled, 2, 2, true),
        Image2D(RenderPostDataJNI.PlotType.Image2D, 2, 2, true),
        Image3D(RenderPostDataJNI.PlotType.Image3D, 3, 3, true),
        Interactive(RenderPostDataJNI.PlotType.Interactive, 2, 3, false),
        Isosurface(RenderPostDataJNI.PlotType.Isosurface, 3, 3, true),
        IsosurfaceInteractive(RenderPostDataJNI.PlotType.IsosurfaceInteractive, 3, 3, true),
        Marker2D(RenderPostDataJNI.PlotType.Marker2D, 2, 2, false, false),
        Marker3D(RenderPostDataJNI.PlotType.Marker3D, 3, 3, false, false),
        Mesh2D(RenderPostDataJNI.PlotType.Mesh2D, 2, 2, true, false),
        Mesh3D(RenderPostDataJNI.PlotType.Mesh3D, 3, 3, true, false),
        Point2D(RenderPostDataJNI.PlotType.Point2D, 2, 2, false, false),
        Point3D(RenderPostDataJNI.PlotType.Point3D, 3, 3, false, false),
        Principal2D(RenderPostDataJNI.PlotType.Principal2D, 2, 2, false),
        Principal3D(RenderPostDataJNI.PlotType.Principal3D, 3, 3, false),
        Shape2D(RenderPostDataJNI.PlotType.Shape2D, 2, 2, false, false),
        Shape3D(RenderPostDataJNI.PlotType.Shape3D, 3, 3, false, false),
        Slice(RenderPostDataJNI.PlotType.Slice, 3, 3, true),
        Sphere2D(RenderPostDataJNI.PlotType.Sphere2D, 2, 2, false),
        Sphere3D(RenderPostDataJNI.PlotType.Sphere3D, 3, 3, false),
        SphereEdge2D(RenderPostDataJNI.PlotType.SphereEdge2D, 2, 2, false),
        SphereEdge3D(RenderPostDataJNI.PlotType.SphereEdge3D, 3, 3, false),
        Surface2D(RenderPostDataJNI.PlotType.Surface2D, 2, 2, true),
        Surface3D(RenderPostDataJNI.PlotType.Surface3D, 3, 3, true),
        SurfaceSlit3D(RenderPostDataJNI.PlotType.SurfaceSlit3D, 3, 3, true),
        ;

        /**
         * Native constant that the constructor of the outer class passes into RenderPostDataJNI.
         */
        private final RenderPostDataJNI.PlotType jniType;
        /**
         * Inclusive bounds on the space dimension; for example Interactive accepts 2 through 3.
         */
        private final int minSDim, maxSDim;
        /**
         * True for element-based kinds such as Edge, Surface, Image, Isosurface, Slice and Mesh.
         */
        private final boolean requiresElems;
        /**
         * False only for the constants built with the five-argument constructor that pass false,
         * such as Graph, Marker, Point and Shape.
         */
        private final boolean requiresDataValues;

        public RenderPostDataJNI.PlotType getJniType() {
            return jniType;
        }

        /**
         * Four-argument form: requiresDataValues defaults to true, so a constant listing four
         * values needs data values.
         */
        private PlotType(RenderPostDataJNI.PlotType jniType, int minSDim, int maxSDim, boolean requiresElems) {
            this(jniType, minSDim, maxSDim, requiresElems, true);
        }

        private PlotType(RenderPostDataJNI.PlotType jniType, int minSDim, int maxSDim, boolean requiresElems,
                boolean requiresDataValues) {
            this.jniType = jniType;
            this.minSDim = minSDim;
            this.maxSDim = maxSDim;
            this.requiresElems = requiresElems;
            this.requiresDataValues = requiresDataValues;
        }

        public boolean requiresElements() {
            return this.requiresElems;
        }

        public boolean requiresDataValues() {
            return this.requiresDataValues;
        }

        public int getMinSDim() {
            return minSDim;
        }

        public int getMaxSDim() {
            return maxSDim;
        }

        /**
         * Shape2D and Shape3D accept only index 0, so Shape3D.allowsIndex(1) is false; every other
         * kind accepts any index.
         */
        public boolean allowsIndex(int index) {
            switch (this) {
            case Shape2D:
            case Shape3D:
                return index == 0;

            default:
                return true;
            }
        }

        /**
         * Picks the main data channel by checking Color first and then IsoLevel, so data holding
         * both yields Color. It returns a pair {main, second}, where second equals main except for
         * SurfaceSlit3D. It returns null when neither channel is present.
         */
        public RenderPostDataJNI.InfoType[] matchInfoTypes(RenderPostDataJNI.InfoType[] dataInfoTypes) {
            RenderPostDataJNI.InfoType mainType = null;
            RenderPostDataJNI.InfoType[] potTypes = new RenderPostDataJNI.InfoType[] {
                    RenderPostDataJNI.InfoType.Color, RenderPostDataJNI.InfoType.IsoLevel };
            for (RenderPostDataJNI.InfoType t : potTypes) {
                if (MatrixUtil.contains(dataInfoTypes, t)) {
                    mainType = t;
                    break;
                }
            }

            // check for PostSurfaceSlit
            RenderPostDataJNI.InfoType secondType = mainType;
            // SurfaceSlit3D pairs the main channel with Color2 as its second channel; the null
            // check below still wins when no main channel was found.
            if (this == PlotType.SurfaceSlit3D) {
                secondType = RenderPostDataJNI.InfoType.Color2;
            }

            if (mainType == null) {
                return null;
            } else {
                return new RenderPostDataJNI.InfoType[] { mainType, secondType };
            }
        }

        /**
         * Chooses a plot kind from the element dimension and space dimension: dim 0 gives spheres,
         * 1 gives edges, 2 gives surfaces. For example, forElement(3, 1) returns Edge3D. Any sdim
         * other than 2 or 3, or any dim outside 0 to 2, throws a RuntimeException.
         */
        public static PlotType forElement(int sdim, int dim) {
            if (dim == 0) {
                if (sdim == 2) {
                    return Sphere2D;
                } else if (sdim == 3) {
                    return Sphere3D;
                } else {
                    throw new RuntimeException("Illegal edge space dimension");
                }
            } else if (dim == 1) {
                if (sdim == 2) {
                    return Edge2D;
                } else if (sdim == 3) {
                    return Edge3D;
                } else {
                    throw new RuntimeException("Illegal edge space dimension");
                }
            } else if (dim == 2) {
                if (sdim == 2) {
                    return Surface2D;
                } else if (sdim == 3) {
                    return Surface3D;
                } else {
                    throw new RuntimeException("Illegal surface space dimension");
                }
            } else {
                throw new RuntimeException("Illegal element dimension");
            }
        }

        /**
         * Maps space dimension 2 or 3 to the matching Shape kind; other values throw a
         * RuntimeException.
         */
        public static PlotType shapeForDim(int sdim) {
            switch (sdim) {
            case 2:
                return Shape2D;

            case 3:
                return Shape3D;

            default:
                throw new RuntimeException("Illegal edge space dimension");
            }
        }

        /**
         * Maps space dimension 2 or 3 to the matching Arrow kind; other values throw a
         * RuntimeException.
         */
        public static PlotType arrowForDim(int sdim) {
            if (sdim == 2) {
                return Arrow2D;
            } else if (sdim == 3) {
                return Arrow3D;
            } else {
                throw new RuntimeException("Illegal arrow space dimension");
            }
        }

        /**
         * Maps space dimension 2 or 3 to the matching Image kind; other values throw a
         * RuntimeException.
         */
        public static PlotType imageForDim(int sdim) {
            switch (sdim) {
            case 2:
                return Image2D;

            case 3:
                return Image3D;

            default:
                throw new RuntimeException("Illegal image space dimension");
            }
        }
    };

    /**
     * Fixed at construction and used only to choose channels in findLineTriangleIntersections.
     * isSurface, isMesh and isImage ask the native object for its type instead.
     */
    private final PlotType plotType;

    /**
     * Protected so that findPlaneIntersections can reach another instance's native object
     * directly.
     */
    protected RenderPostDataJNI nativeData;

    /**
     * The plot type and info are dereferenced immediately, so a null for either fails with a
     * NullPointerException before the native object exists.
     */
    public RenderPostData(PlotType type, RenderPostDataInfo info, int objID) {
        nativeData = new RenderPostDataJNI(type.jniType, info.getJniTypes(), info.getIndices(), objID);
        this.plotType = type;
    }

    public PlotType getPlotType() {
        return plotType;
    }

    /**
     * Forwards the color expression to the native object, which adds the image.
     */
    public void addImage(int colorexpr) {
        nativeData.addImage(colorexpr);
    }

    public RenderPostDataJNI getNativeData() {
        return nativeData;
    }

    @Override
    public RenderDataEvent.TargetType getTargetType() {
        return RenderDataEvent.TargetType.POST;
    }

    /**
     * Fills the native object from the geometry's native representation.
     */
    public void fillGeometry(RenderGeom geom) {
        nativeData.fill(geom.getJni());
    }

    public void clear() {
        nativeData.clear();
    }

    public int getObjectID() {
        return nativeData.getObjectID();
    }

    public void setObjectID(int objectID) {
        nativeData.setObjectID(objectID);
    }

    public void setProperty(String key, String value) {
        nativeData.setProperty(key, value);
    }

    public String getProperty(String key) {
        return nativeData.getProperty(key);
    }

    @Override
    public int getSDim2() {
        return nativeData.getSDim();
    }

    public int getGroups() {
        return nativeData.getGroups();
    }

    public float[][] getVertices(int grp) {
        return nativeData.getVertices(grp);
    }

    public float[][] getNormals(int grp) {
        return nativeData.getNormals(grp);
    }

    public int[][] getElementIndices(int grp) {
        return nativeData.getElementIndices(grp);
    }

    public int[][] getBoundaryIndices(int grp) {
        return nativeData.getBoundaryIndices(grp);
    }

    public int[] getVertexElements(int grp) {
        return nativeData.getVertexElements(grp);
    }

    /**
     * Converts each native info type to the Java InfoType. A null native array becomes an empty
     * array, so callers such as hasDeformation can iterate without a null check.
     */
    public InfoType[] getDataInfoTypes() {
        RenderPostDataJNI.InfoType[] jinfoTypes = nativeData.getDataTypes();
        InfoType[] infoTypes = new InfoType[jinfoTypes != null ? jinfoTypes.length : 0];
        for (int i = 0; i < infoTypes.length; i++) {
            infoTypes[i] = InfoType.fromJniType(jinfoTypes[i]);
        }
        return infoTypes;
    }

    /**
     * The Java InfoType is turned back into its native type before the lookup.
     */
    public float[] getData(InfoType type, int grp) {
        return nativeData.getData(type.getJniType(), grp);
    }

    public double[] getDataMinMax(InfoType type, int grp) {
        return nativeData.getDataMinMax(type.getJniType(), grp);
    }

    public boolean hasData(InfoType type, int grp) {
        return nativeData.hasData(type.getJniType(), grp);
    }

    public float[] getBoundingBox() {
        return nativeData.getBoundingBox();
    }

    /**
     * Forwards the color expressions and the scale factor to the native object.
     */
    public void scaleData(int[] colorexprs, double scale) {
        nativeData.scaleData(colorexprs, scale);
    }

    /**
     * Finds the channels to test with matchInfoTypes on the native data types. When no Color or
     * IsoLevel data exists, it returns five empty rows (double[5][0]) instead of calling native
     * code.
     */
    public double[][] findLineTriangleIntersections(double[] q0, double[] direction) {
        RenderPostDataJNI.InfoType[] colorTypes = this.plotType.matchInfoTypes(nativeData.getDataTypes());
        if (colorTypes == null) {
            return new double[5][0];
        } else {
            return nativeData.findLineTriangleIntersections(q0, direction, colorTypes[0], colorTypes[1]);
        }
    }

    public double[][] findLineSphereIntersections(double[] p, double[] q, double r) {
        return nativeData.findLineSphereIntersections(p, q, r);
    }

    public double[][] findLineIsosurfaceIntersections(double[] p, double[] q, double[] lev) {
        return nativeData.findLineIsosurfaceIntersections(p, q, lev);
    }

    /**
     * Passes the other object's native data as the target, so surf must not be null.
     */
    public void findPlaneIntersections(double[] q0, double[] direction, RenderPostData surf) {
        nativeData.findPlaneIntersections(q0, direction, surf.nativeData);
    }

    public void deform() {
        nativeData.deform();
    }

    public void translate(double[] offset) {
        nativeData.translate(offset);
    }

    /**
     * Wraps the native block serializer so Java serialization code can use it.
     */
    @Override
    public BlockSerializationAdapter createBlockSerialization() {
        return new BlockSerializationAdapter(getNativeData().createBlockSerialization());
    }

    /**
     * Wraps the native block deserializer in the Java adapter.
     */
    @Override
    public BlockDeserializerAdapter createBlockDeserialization() {
        return new BlockDeserializerAdapter(getNativeData().createBlockDeserialization());

    }

    @Override
    public String getClassID() {
        // A constant identifier that every instance returns as its class ID.
        return "PostDataObject";
    }

    @Override
    public Type getType() {
        return Type.POST;
    }

    /**
     * Uses the native object's current type, not the plotType field, so only Surface2D and
     * Surface3D count.
     */
    public boolean isSurface() {
        switch (nativeData.getType()) {
        case Surface2D:
        case Surface3D:
            return true;

        default:
            return false;
        }
    }

    /**
     * Uses the native object's current type; only Mesh2D and Mesh3D count.
     */
    public boolean isMesh() {
        switch (nativeData.getType()) {
        case Mesh2D:
        case Mesh3D:
            return true;

        default:
            return false;
        }
    }

    /**
     * True as soon as any one of DeformX, DeformY or DeformZ is among the data types; with no data
     * types it is false.
     */
    public boolean hasDeformation() {
        for (InfoType t : getDataInfoTypes()) {
            switch (t) {
            case DeformX:
            case DeformY:
            case DeformZ:
                return true;

            default:
                break;
            }
        }
        return false;
    }

    /**
     * Uses the native object's current type; only Image2D and Image3D count.
     */
    public boolean isImage() {
        switch (nativeData.getType()) {
        case Image2D:
        case Image3D:
            return true;

        default:
            return false;
        }
    }

    /**
     * Returns the same native object as getNativeData.
     */
    @Override
    public FlNativeSerializable getNativeRep() {
        return getNativeData();
    }

}
