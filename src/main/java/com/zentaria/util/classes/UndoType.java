package com.zentaria.util.classes;

/**
 * How an action is recorded for undo.
 */
public enum UndoType {
	/** Recorded as usual. */
	DEFAULT,
	/** Kept out of undo handling. */
	NONE
}
