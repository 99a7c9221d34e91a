/*
 * Pairs a native edit-manager state with three selection and drawing settings kept only on the
 * Java side. Every other method forwards straight to the native object, unwrapping a
 * DrawEditManagerUpdateData into its JNI form where one is passed, so event data is read, stamped
 * and applied in native code.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.DrawEditManagerStateJNI;

public class DrawEditState {

	private final DrawEditManagerStateJNI nativeState;
	/**
	 * Starts at -1 and, like the two flags below, is never sent to the native state by this class.
	 */
	private int selectedIndex = -1;
	private boolean autoSnap = true;
	private boolean freeDrawEnabled = true;

	public DrawEditState() {
		nativeState = new DrawEditManagerStateJNI();
	}

	public DrawEditManagerStateJNI getNativeState() {
		return nativeState;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public void setAutoSnap(boolean autoSnap) {
		this.autoSnap = autoSnap;
	}

	public boolean isAutoSnap() {
		return this.autoSnap;
	}

	public void setFreeDrawEnabled(boolean freeDrawEnabled) {
		this.freeDrawEnabled = freeDrawEnabled;
	}

	public boolean isFreeDrawEnabled() {
		return this.freeDrawEnabled;
	}

	/**
	 * Both visible-ID setters take a jagged array together with a separate sizes array and pass
	 * them on unchanged; the second one also sends the construction object IDs.
	 */
	public void setVisibleObjectIds(int[][] visible, int[] visibleSizes) {
		nativeState.setVisibleObjectIDs(visible, visibleSizes);
	}

	public void setVisibleAndConstructionObjectIds(int[][] visible, int[] visibleSizes, int[] construction) {
		nativeState.setVisibleAndConstructionObjectIDs(visible, visibleSizes, construction);
	}

	public void clearCgHandlerState() {
		nativeState.clearCGHandlerState();
	}

	public void clearFreeDrawEditState() {
		nativeState.clearFreeDrawEditState();
	}

	public void setFeatureByteData(int i, byte[] data) {
		nativeState.setFeatureByteData(i, data);
	}

	public byte[] getFeatureByteData(int i) {
		return nativeState.getFeatureByteData(i);
	}

	public void deleteUnusedFeatures(int[] features) {
		nativeState.featureDeleteUnused(features);
	}

	/**
	 * Passes the JNI form of eventData, so whatever the native code writes lands in that
	 * caller-owned object; the int result is returned as the native call gives it.
	 */
	public int getEventData(boolean nodeGroup, boolean enterGroup, DrawEditManagerUpdateData eventData) {
		return nativeState.getEventData(nodeGroup, enterGroup, eventData.getJniRep());
	}

	public void setRevision(DrawEditManagerUpdateData eventData) {
		nativeState.setRevision(eventData.getJniRep());
	}

	public boolean applyEventData(DrawEditManagerUpdateData eventData) {
		return nativeState.applyEventData(eventData.getJniRep());
	}

	public void getSelectionDiffEventData(DrawEditManagerUpdateData eventData, int tag, int subidx1, int subidx2, int[] posIdArr, int[] posStatusArr) {
		nativeState.getSelectionDiffEventData(eventData.getJniRep(), tag, subidx1, subidx2, posIdArr, posStatusArr);
	}

	public void getSymbolSelectEventData(DrawEditManagerUpdateData eventData, int[] posIdArr, int tag) {
		nativeState.getSymbolSelectEventData(eventData.getJniRep(), posIdArr, tag);
	}
}
