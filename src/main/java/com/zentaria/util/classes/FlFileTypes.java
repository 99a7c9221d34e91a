package com.zentaria.util.classes;

/**
 * File types offered by file browse dialogs.
 */
public class FlFileTypes {

	/** Whether a file type is read in by an import. */
	public enum IOType {
		NONE, IMPORT
	}

	public enum Type {
		ALL, ALL_FILES, DIRECTORY, EXE, ANY_EXECUTABLE, TEXT_FILE, MPH, ALL_IMAGES, PNG, JPEG, GIF, BMP,
		STYLESHEET, WORD_TEMPLATE, WORD_DOCUMENT, POWERPOINT_TEMPLATE, POWERPOINT_PRESENTATION;

		/** None of these types is an import format. */
		public IOType getIOType() {
			return IOType.NONE;
		}
	}
}
