/*
 * Declares the operations for building and handling model selections, references, property values
 * and entity flags. Selections, references, flags and parameter values are typed as plain Object,
 * so the interface fixes no concrete type and each implementation decides what they are.
 * References can also travel as String tokens, produced by encodeReference and turned back by
 * getReference, and a property value can hold either a reference array or a selection through the
 * paired get and set methods.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativeutil.properties.PropertyValueAccess;

public interface IModelAttributeUtil {

	/**
	 * The kinds of selection accepted by createSelection and by the three-argument
	 * duplicateSelection.
	 */
	public static enum SelectionTypes {

		LocalSelection, MeshSelection, XDSelection, GeomObjectSelection

	}

	public abstract Object createSelection(SelectionTypes selectionType, String attachmentId, int entityDim, boolean locked);

	public abstract PropertyValueAccess createPropValue();

	public abstract String encodeReference(Object selectionWrapper);

	public abstract Object getReference(String token);

	public abstract void clearPropReference(PropertyValueAccess propVal);

	public abstract String[] getPropReference(PropertyValueAccess propVal);

	public abstract void setPropReference(PropertyValueAccess propVal, String[] reference);

	public abstract Object getPropSelection(PropertyValueAccess propVal);

	public abstract void setPropSelection(PropertyValueAccess propVal, Object selectionWrapper);

	public abstract void clearReference(Object reference);

	public abstract Object duplicate(Object mdlNodePath);



	public abstract Object duplicateSelection(SelectionTypes selectionType, Object selection, String selectionName);

	public abstract Object duplicateSelection(Object selectionPath, String selectionName);

	public abstract Object createParamValue(String paramName, String[][] type);

	/**
	 * Takes any number of entity type names; the result is typed Object, like the flag arguments
	 * of hasEntityFlag and addEntityFlags.
	 */
	public abstract Object getEntityFlags(final String... entityTypes);

	public abstract boolean hasEntityFlag(Object flag, String entityType);

	public abstract Object addEntityFlags(Object entityFlags, String... visType);

	public abstract int getSDimMax(Object selection);

	public abstract Object selectionUnion(Object selection1, Object selection2);

	public abstract Object removeXDselection(Object selection);

	public abstract void setLockedSelection(Object selection, boolean lockedSelection);

}
