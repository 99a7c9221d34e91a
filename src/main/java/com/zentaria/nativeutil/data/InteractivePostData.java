/*
 * Carries an id, position and value rows, a scale and the related post data for an interactive
 * post view. All arrays and the post data are stored by reference, not copied. The id also serves
 * as the getSDim2 value, and the target is always POST.
 */
package com.zentaria.nativeutil.data;

public class InteractivePostData implements IRenderData {

	private final int id;
	private final double[][] positions;
	private final double[][] values;
	private final double scale;
	private final RenderPostData postData;

	public InteractivePostData(int id, double[][] positions, double[][] values,
							   double scale, RenderPostData postData) {
		this.id = id;
		this.positions = positions;
		this.values = values;
		this.scale = scale;
		this.postData = postData;
	}

	@Override
	public RenderDataEvent.TargetType getTargetType() {
		return RenderDataEvent.TargetType.POST;
	}

	@Override
	public int getSDim2() {
		return id;
	}

	@Override
	public Type getType() {
		return Type.INTERACTIVE_POST;
	}

	public double[][] getPositions() {
		return positions;
	}

	public double[][] getValues() {
		return values;
	}

	public double getScale() {
		return scale;
	}

	public RenderPostData getPostData() {
		return postData;
	}
}
