package com.zentaria.nativeutil;

import com.zentaria.nativeutil.preferences.Preferences;

/**
 * Convenience methods for setting default vectors for the camera.
 */
public class CameraVectors{

	/**
	 * Gets the default view vector for the preferred vertical axis.
	 * @return x-/y-/z-axis default vector.
	 */
	public static double[] getVerticalAxisVector(){
		String coord = Preferences.getInstance().getPreference("graphics.camera.verticalaxis");
		double[] newVector = new double[]{-3, -4, 3}; // default
		// A value that matches no case keeps the default, which equals the zaxis vector. A null
		// preference makes the switch throw NullPointerException.
		switch(coord){
		case "xaxis":
			newVector = new double[]{3, -3, -4};
			break;
		case "yaxis":
			newVector = new double[]{-4, 3, -3};
			break;
		case "zaxis":
			newVector = new double[]{-3, -4, 3};
			break;
		}
		return newVector;
	}

	/**
	 * Gets vertical-axis-vector with combined up/down parameter for the corresponding three default-vertical-axes.
	 * @return up/down combined x-/y-/z-axis default-vertical-vectors.
	 */
	public static double[] getCameraUpVector(){
		boolean isUp = Preferences.getInstance().getBooleanPreference("graphics.camera.up");
		// When the preference is not "up", the sign flips, e.g. yaxis gives {0, -1, 0}.
		double factor = isUp ? 1 : -1;
		String coord = Preferences.getInstance().getPreference("graphics.camera.verticalaxis");
		double[] newVector = new double[]{0, 0, factor * 1}; // default
		switch(coord){
		case "xaxis":
			newVector = new double[]{factor * 1, 0, 0};
			break;
		case "yaxis":
			newVector = new double[]{0, factor * 1, 0};
			break;
		case "zaxis":
			newVector = new double[]{0, 0, factor * 1};
			break;
		}
		return newVector;
	}
}
