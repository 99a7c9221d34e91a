/*
 * Abstract carrier for one style setting: a Type key, a value held as a plain Object, and two
 * flags, updated and triggerReplot. Subclasses store the value through setValue and implement
 * setTriggerReplot. Readers call the typed getter that matches the stored value, each of which is
 * a bare cast. StyleDataEvent collects these objects keyed by their Type, and toString gives a
 * readable dump.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativebasicutil.data.NativeValue;
import com.zentaria.util.classes.AxisData;
import com.zentaria.util.classes.LegendData;
import com.zentaria.util.classes.PlotStyleEnums;
import com.zentaria.util.methods.ColorTable;
import com.zentaria.util.methods.CsColor;
import com.zentaria.util.methods.CsMaterialAppearance;

import java.util.Arrays;

public abstract class StyleData {

    /**
     * Each constant names one style setting; UNDEFINED is what the no-argument constructor uses.
     */
    public static enum Type {

        ALPHA,
        ARROWBASE, ARROWDEFINITION, ARROWSCALETYPE, ARROWLOGRANGE,
        BACKGROUNDCOLOR,
        CLIENTFILE,
        CODEC,
        COLOR,
        COLORDESCRIPTOR,
        COLORGRADIENT,
        COLORLEGENDMODE,
        COLORTABLE,
        COLORTABLETRANSFORMATION,
        COLORTHEME,
        COMETTAILSCALE,
        COPYFILENAME,
        CYCLECOLORS,
        DECORATIONSCALE,
        FILENAME,
        FLUSHEXPORT,
        FONTSIZE,
        FPS,
        FRAMEFILENAMES,
        FRAMEINTERPOLATION,
        GRAPHLEGEND, GRAPH_PLOT_ON_SECONDARY_YAXIS, GRAPH_NUMBER_FORMAT, GRID_NUMBER_FORMAT,
        HEIGHTSCALE,
        IMAGEDPI,IMAGEHEIGHT, IMAGEHEIGHTMULTIPLE, IMAGE_CURRENT_SIZE, IMAGE_DATABASE_UPDATE,
                IMAGEQUALITY, IMAGE_COMPRESSION_QUALITY, IMAGEWIDTH,
        INCLUDE_LINES,
        ISOLABELS, ISOLEVELS, ISOSHIFT,
        LABELANCHOR,LABELCOLOR, LABELCOLORBACKGROUND, LABELROTATION,
        LEGEND, LEGENDTEXT, LEGENDTYPE, LEGENDUNIT,
        LEGEND_NUMBER_FORMAT,
        LEGEND_POSITION,
        LEGEND_TEXT_COLOR,
        LINECOLOR, LINEMARKER, LINEMARKERALL, LINEMARKERTOTAL, LINEMARKERS_INTERP, LINESTYLE, LINEWIDTH,
        MARKUP_LATEX,
        MODELTAG,
        MOVIEFORMAT,
        OFFSET,
        PARAMETERS,
        PLOT_MATERIAL,
        POINTLABELS,
        POSTSCENE, 
        QUALITY, 
        RANGECOLOR, RANGEDATA, RESIZEFACTOR, RIBBONWIDTHSCALE,
        SAVEEPSCOPY, 
        SHOWAXISORIENTATION, 
        SHOWAXES,
        SHOWELEMENTS,
        SHOWFRAME,
        SHOWHEIGHTAXIS, SHOWGRID, SHOWGROUPLEGEND,
        SHOWISOLABELS,
        SHOWLEGEND, SHOWLEGENDMAXMIN, SHOWLEGENDSUNIT,
        SHOWLOGO, 
        SHOWCOLORANDMATERIALS, SHOWPHYSICSSYMBOLS, SHOWPOINT, SHOWTITLE, 
        SHOWUNITCIRCLE,
        SPHERERADIUSSCALE, SPHEREWORLDRADIUSSCALE, SPHEREWORLDSCALERADIUSACTIVE,
        UNDEFINED, UNIFORMBLENDING,
        TEMPFILENAME, 
        TEXTUREWRAPPING, 
        TITLE, TITLE_COLOR, TITLEGROUP,
        TUBERADIUSSCALE,
        WEBMCODEC, WEBMPASSES, WEBMQUALITY, WEBMPROFILE, WEBMLOSSLESS, WEBMTARGETBITRATE,
                WEBMALTERNATEREFERENCEFRAME, WEBMYUVMATRIX, WEBMBITRATEMODE, WEBMVBRBIAS, WEBMCQLEVEL, WEBMSHARPNESS,
                WEBMNOISESENSITIVITY, WEBMTOKENPARTITIONS,WEBMTILECOLUMNS, WEBMLAGINFRAMES, WEBMCPUUSED, WEBMKEYFRAMEPLACEMENT,
                WEBMTHREADS, WEBMPARALLELDECODING, WEBMDITHERY, WEBMDITHERU, WEBMDITHERV,
        WINDOWTITLE,
        WIREFRAMECOLOR,
        XLABEL, YLABEL, YSECLABEL,
        ZOOMEXTENTS, ZOOMLEVEL,

    }

    private final Type type;
    private Object value;
    /**
     * Both flags start true. Within this class only markStale changes updated, setting it to
     * false, and the private triggerReplot is written only by the two-argument constructor.
     */
    private boolean updated = true;
    private boolean triggerReplot = true;

    protected StyleData(Type t) {
        type = t;
    }

    /**
     * Chains to the one-argument constructor for the type, then overrides the replot default.
     */
    protected StyleData(Type t, boolean triggerReplot) {
        this(t);
        this.triggerReplot = triggerReplot;
    }

    protected StyleData() {
        type = Type.UNDEFINED;
    }

    public Type getType() {
        return type;
    }

    public abstract void setTriggerReplot(boolean replot);

    /**
     * Accepts any object, and nothing checks that it fits the Type, so choosing the matching
     * getter is up to the caller.
     */
    protected void setValue(Object value) {
        this.value = value;
    }
    protected void markStale() {
        this.updated = false;
    }

    /**
     * Each getter casts without checking, so reading with the wrong getter throws
     * ClassCastException; for example, getInt on a stored Double.
     */
    public String[] getStringArray() {
        return (String[]) value;
    }

    public CsColor getColor() {
        return (CsColor) value;
    }

    public CsColor[] getColorArray() {
        return (CsColor[]) value;
    }

    
    public ColorTable getColorTable() {
        return (ColorTable) value;
    }

    public double[] getDoubleArray() {
        return (double[]) value;
    }

    /**
     * The primitive getters unbox, so they also throw NullPointerException while no value has been
     * set.
     */
    public double getDouble() {
        return (Double)value;
    }

    public float getFloat() {
        return (Float)value;
    }

    public boolean getBoolean() {
        return (Boolean)value;
    }

    public String getString() {
        return (String)value;
    }

    public int getInt() {
        return (Integer) value;
    }

    public int[] getIntArray() {
        return (int[]) value;
    }

    public AxisData getAxisData() {
        return (AxisData) value;
    }

    public LegendData getLegendData() {
        return (LegendData) value;
    }

    public CsMaterialAppearance getMaterialAppearance() {
        return (CsMaterialAppearance) value;
    }

    public NativeValue getNativeValue() {
        return (NativeValue) value;
    }

    public PlotStyleEnums.LegendType getLegendType() {
        return (PlotStyleEnums.LegendType) value;
    }

    public PlotStyleEnums.ColorLegendMode getColorLegendMode() {
        return (PlotStyleEnums.ColorLegendMode) value;
    }

    public boolean isTriggerReplot() {
        return triggerReplot;
    }

    public boolean isUpdated() {
        return this.updated;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Type: ").append(type.name()).append("\n");
        builder.append("Data: ");
        // Only String[] and double[] get element-wise output. Other arrays, such as int[] or
        // CsColor[], fall through to the default Object text, and a null value prints as null.
        if (value instanceof String[]) {
            builder.append(Arrays.toString((String[]) value)).append("\n");
        } else if (value instanceof double[]) {
            builder.append(Arrays.toString((double[]) value)).append("\n");
        } else {
            builder.append(value).append("\n");
        }
        builder.append("Trigger replot: ").append(triggerReplot).append("\n");
        return builder.toString();
    }
}
