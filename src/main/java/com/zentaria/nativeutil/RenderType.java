package com.zentaria.nativeutil;

/**
 * Specifies the type of renderer
 *
 */
public enum RenderType{
	/**
	 * Declaration order fixes the ordinal of each renderer type.
	 */
	Solver, Batch
}
