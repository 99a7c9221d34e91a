package com.zentaria.nativeutil;

/**
 * Represents an enum for the different positions of toolbars in the GUI.
 */
public enum ToolbarPosition {
	BELOW,
	ABOVE,
	LEFT,
	RIGHT

}
