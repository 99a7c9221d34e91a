/*
 * Pairs seven refinement keys, from extrafine to custom, with display labels by index and passes
 * both arrays to the AllowedValuesCheck constructor. Both arrays are public and static, so every
 * instance shares them.
 */
package com.zentaria.nativeutil.properties;

/**
 * MeshRefinementProperty - reusable mesh refinement property.
 ******************************************************************************/
public class MeshRefinementProperty extends AllowedValuesCheck {
	public final static String keys[] = new String[] {
		"extrafine", "finer", "fine", "normal", "coarse", "norefine",
		"custom"};

	public final static String labels[] = new String[] {
		"Extra_fine", "Finer", "Fine", "Normal[usual]", "Coarse",
		"No_refinement", "Custom"};

	public MeshRefinementProperty() {
		super(keys, labels);
	}
}
