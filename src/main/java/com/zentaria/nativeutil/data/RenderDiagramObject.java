/*
 * Holds the description of a named diagram element: identity, name, description, position and size
 * arrays, dimension, four flags, a mutable offset and a string-keyed map of custom parameters. To
 * the rendering side it reports, through IRenderData, the target type DIAG, the type DIAGRAMOBJECT
 * and a secondary dimension of 0. The constructor validates the name and fills in defaults for
 * identity and offset, setParameter and getParameter manage the map, and toString gives a
 * multi-line dump. Array fields are stored and returned as given, so callers share them with this
 * object.
 */
package com.zentaria.nativeutil.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RenderDiagramObject implements IRenderData {
    private final String identity;
    private final String name;
    private final String description;
    private final double[] position;
    private final double[] size;
    private final int dimension;
    private final boolean selectable;
    private final boolean locked;
    private final Map<String, Object> parameters = new HashMap<>();
    private double[] offset = null;
    private final boolean editable;
    private final boolean hidden;


    public RenderDiagramObject(String identity, String name, String description, double[] position,
            double[] size, int dimension, boolean selectable, boolean locked,
            double[] offset, boolean editable, boolean hidden) {
        // A null identity becomes an empty string, so getIdentity never returns null; a null name
        // is rejected below instead.
        if (identity == null) {
            identity = "";
        }

        // Whitespace-only names count as empty: "  " trims to length 0 and throws. A valid name is
        // still stored untrimmed.
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("The XML object name must not be null or empty.");
        }
        this.identity = identity;
        this.name = name;
        this.description = description;
        // Description, position and size are assigned without checks and may be null. toString
        // prints a null array, or one whose length is not 2, as "(,)".
        this.position = position;
        this.dimension = dimension;
        this.selectable = selectable;
        this.locked = locked;
        this.size = size;
        // The default offset is a fresh {0,0}. When a non-null offset is passed, the caller's
        // array replaces it, and its length of 2 is checked only when assertions are enabled.
        this.offset = new double[2];
        if (offset == null) {
            this.offset[0] = 0d;
            this.offset[1] = 0d;
        } else {
            assert offset.length == 2;
            this.offset = offset;
        }
        this.editable = editable;
        this.hidden = hidden;
    }

    public RenderDiagramObject() {
        // Produces the placeholder name "unused", an empty identity and description, null position
        // and size, dimension 0, not selectable or locked, editable and not hidden.
        this("", "unused", "", null, null, 0, false, false, null, true, false);
    }

    public String getIdentity() {
        return this.identity;
    }

    /**
     * Returns the stored array itself, so writes into it change this object's offset.
     */
    public double[] getOffset() {
        return this.offset;
    }

    /**
     * Replaces the offset by reference. A null argument is caught only by the assertion when
     * assertions are enabled; otherwise getOffset would then return null.
     */
    public void setOffset(double[] offset) {
        assert offset != null;

        this.offset = offset;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public double[] getPosition() {
        return this.position;
    }

    public double[] getSize() {
        return this.size;
    }

    public int getDimension() {
        return this.dimension;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Set a custom parameter for the diagram object.
     * @param parameterName     The label of the parameter. Must not be null or empty.
     * @param value             The value of the parameter.
     */
    public void setParameter(String parameterName, Object value) {
        if (parameterName == null || parameterName.trim().length() == 0) {
            throw new IllegalArgumentException(
                "Parameter name must not be null or empty."
            );
        }

        // A null value is stored as a mapping, but getParameter returns null both for it and for
        // an unknown name, so callers cannot tell the two apart; getParameterNames still lists the
        // name.
        this.parameters.put(parameterName, value);
    }

    /**
     * Retrieve the set of all known custom parameter names.
     * @return  A (possibly empty) set of strings which may be passed to {@link #getParameter(java.lang.String)}
     */
    public Set<String> getParameterNames() {
        // Copies the keys into a new set, so callers can change the result without touching the
        // map, and later setParameter calls do not show up in it.
        Set<String> result = new HashSet<>(this.parameters.size());
        result.addAll(this.parameters.keySet());
        return result;
    }

    /**
     * The method retrieves the value of a custom parameter for the diagram object.
     * @param parameterName     The label of the parameter to retrieve.
     * @return  The value of the parameter or {@code null} if the parameter has not been set
     *          to a value or the given {@code parameterName} was invalid.
     */
    public Object getParameter(String parameterName) {
        return this.parameters.get(parameterName);
    }

    @Override
    public RenderDataEvent.TargetType getTargetType() {
        return RenderDataEvent.TargetType.DIAG;
    }

    @Override
    public int getSDim2() {
        return 0;
    }

    @Override
    public Type getType() {
        return Type.DIAGRAMOBJECT;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
        builder.append('\n');

        builder.append("Identity: ").append(this.identity).append('\n');
        builder.append("Name: ").append(this.name).append('\n');
        builder.append("Description: ").append(this.description).append('\n');
        if (this.position != null && this.position.length == 2) {
            builder.append("Position: ").append('(')
                .append(this.position[0]).append(',')
                .append(this.position[1]).append(')')
                .append('\n');
        } else {
            builder.append("Position: ").append('(').append(',').append(')')
                .append('\n');
        }
        if (this.size != null && this.size.length == 2) {
            builder.append("Size: ").append('(')
                .append(this.size[0]).append(',')
                .append(this.size[1]).append(')')
                .append('\n');
        } else {
            builder.append("Size: ").append('(').append(',').append(')')
                .append('\n');
        }

        return builder.toString();
    }
}
