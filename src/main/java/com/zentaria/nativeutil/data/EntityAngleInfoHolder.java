/*
 * Builds a native entity angle info from the JNI form of a RenderDrawGeom and keeps it for later
 * use.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.EntityAngleInfoJNI;

public class EntityAngleInfoHolder {

	private final EntityAngleInfoJNI angleInfo;

	public EntityAngleInfoHolder(RenderDrawGeom draw) {
		angleInfo = new EntityAngleInfoJNI(draw.getJni());
	}

	public EntityAngleInfoJNI getAngleInfo() {
		return angleInfo;
	}
}
