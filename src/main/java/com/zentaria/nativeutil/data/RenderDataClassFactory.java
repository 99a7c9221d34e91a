/*
 * Resolves a class name to a fresh instance wrapped in a SerializableHolder, so that a Resolver
 * can rebuild render objects by name.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativeutil.Resolver;
import com.zentaria.nativeutil.SerializableHolder;
import com.zentaria.util.exceptions.FlException;

public class RenderDataClassFactory extends Resolver {

	@Override
	final protected SerializableHolder resolve(String className) throws FlException {
		if (className.equals("RenderDraw1D")) {
			return new SerializableHolder(new RenderDraw1D(true));
		} else if (className.equals("RenderDraw2D")) {
			return new SerializableHolder(new RenderDraw2D(true));
		} else if (className.equals("RenderDrawProj2D")) {
			return new SerializableHolder(new RenderDrawProj2D(true));
		} else if (className.equals("RenderDrawEdit2D")) {
			return new SerializableHolder(new RenderDrawEdit2D(true));
		} else if (className.equals("RenderDraw3D")) {
			return new SerializableHolder(new RenderDraw3D(true));
		} else if (className.equals("RenderGeom1D")) {
			return new SerializableHolder(new RenderGeom1D(true));
		} else if (className.equals("RenderGeom2D")) {
			return new SerializableHolder(new RenderGeom2D(true));
		} else if (className.equals("RenderGeom3D")) {
			return new SerializableHolder(new RenderGeom3D(true));
		} else if (className.equals("RenderMeshCollection")) {
			return new SerializableHolder(new RenderMeshCollection(true));
		} else if (className.equals("PostDataObject")) {
			return new SerializableHolder(new RenderPostData(RenderPostData.PlotType.Surface3D,
					new RenderPostDataInfo(RenderPostDataInfo.InfoType.Color, 0), 0));
		} else {
			throw new FlException("Unknown_class");
		}
	}
}
