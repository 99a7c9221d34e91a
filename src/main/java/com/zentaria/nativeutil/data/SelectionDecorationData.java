/*
 * Collects the decoration primitives for one selection (markers, polylines, patches, meshes and
 * curves, each with a color) into public lists tagged with an id and a target view. Callers build
 * the nested value objects and pass them to the add methods, which append them in call order;
 * renderers then read the lists directly. The id is reported as getSDim2 and the view as the
 * target type.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.util.methods.CsColorClass;

import java.util.ArrayList;
import java.util.List;

public class SelectionDecorationData implements IRenderData {

	/**
	 * The nested classes only hold what their constructors receive. Arrays are kept by reference,
	 * so changing one later also changes the decoration.
	 */
	public static class DecorationMarker {
		public final CsColorClass color;
		public final double[] coords;
		public final double scaleX;
		public final double scaleY;
		public final double offsetX;
		public final double offsetY;

		public DecorationMarker(CsColorClass color, double[] coords, double scaleX, double scaleY, double offsetX, double offsetY) {
			this.color = color;
			this.coords = coords;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}

	public static class DecorationPolyline {
		public final CsColorClass color;
		public final double[] start;
		public final double[] end;

		public DecorationPolyline(CsColorClass color, double[] start, double[] end) {
			this.color = color;
			this.start = start;
			this.end = end;
		}
	}

	public static class DecorationPatch {
		public final CsColorClass color;
		public final double[] points;
		public final double width;
		public final double height;
		public final double[] startAngles;
		public final double[] endAngles;
		public final double centerX;
		public final double centerY;
		public final double radiusX;
		public final double radiusY;

		public DecorationPatch(CsColorClass color, double[] points, double width, double height,
							   double[] startAngles, double[] endAngles, double centerX, double centerY,
							   double radiusX, double radiusY) {
			this.color = color;
			this.points = points;
			this.width = width;
			this.height = height;
			this.startAngles = startAngles;
			this.endAngles = endAngles;
			this.centerX = centerX;
			this.centerY = centerY;
			this.radiusX = radiusX;
			this.radiusY = radiusY;
		}
	}

	public static class DecorationMesh {
		public final CsColorClass color;
		public final double[][] vertices;
		public final int[][] faces;

		public DecorationMesh(CsColorClass color, double[][] vertices, int[][] faces) {
			this.color = color;
			this.vertices = vertices;
			this.faces = faces;
		}
	}

	public static class DecorationCurve {
		public final CsColorClass color;
		public final double[][] points;
		public final double size;

		public DecorationCurve(CsColorClass color, double[][] points, double size) {
			this.color = color;
			this.points = points;
			this.size = size;
		}
	}

	public final int id;
	/**
	 * The lists are public and not final, so code may read, change or replace them without going
	 * through the add methods.
	 */
	public List<DecorationMarker> markers = new ArrayList<>();
	public List<DecorationPolyline> polylines = new ArrayList<>();
	public List<DecorationPatch> patches = new ArrayList<>();
	public List<DecorationMesh> meshes = new ArrayList<>();
	public List<DecorationCurve> curves = new ArrayList<>();
	public final RenderDataEvent.TargetType targetType;

	public SelectionDecorationData(int id) {
		// Without a view, the decoration targets GEOM.
		this(id, RenderDataEvent.TargetType.GEOM);
	}

	public SelectionDecorationData(int id, RenderDataEvent.TargetType view) {
		this.id = id;
		// A null view is stored as it is and returned by getTargetType.
		this.targetType = view;
	}

	/**
	 * These adds do no checks, so duplicates and nulls are appended as given; only addCurve
	 * filters.
	 */
	public void addMarker(DecorationMarker marker) {
		markers.add(marker);
	}

	public void addPolyline(DecorationPolyline polyline) {
		polylines.add(polyline);
	}

	public void addPatch(DecorationPatch patch) {
		patches.add(patch);
	}

	public void addMesh(DecorationMesh mesh) {
		meshes.add(mesh);
	}

	public void addCurve(DecorationCurve curve) {
		// Curves with an empty points array are dropped, so every stored curve has at least one
		// point; a null points array throws NullPointerException here.
		if (curve.points.length > 0) {
			curves.add(curve);
		}
	}

	@Override
	public RenderDataEvent.TargetType getTargetType() {
		return targetType;
	}

	@Override
	public int getSDim2() {
		return id;
	}

	@Override
	public Type getType() {
		return Type.SELECTION_DECORATION;
	}
}
