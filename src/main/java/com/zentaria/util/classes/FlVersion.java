package com.zentaria.util.classes;

/**
 * Version of the program.
 */
public class FlVersion {

	/**
	 * @return the implementation version in the jar's manifest, or "development" when the classes
	 *         run from no versioned jar
	 */
	public static String currentVersionString() {
		String version = FlVersion.class.getPackage().getImplementationVersion();
		return version != null ? version : "development";
	}
}
