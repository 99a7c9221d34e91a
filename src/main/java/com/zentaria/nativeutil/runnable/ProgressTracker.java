/*
 * Refines a percentage progress estimate while the number of steps is still growing, and passes a
 * status message into the run info. advance enlarges the step count and rescales both progress and
 * weight by count/(count+steps). completeStep counts a finished step and moves the estimate to
 * completed/count.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.util.exceptions.FlException;

public abstract class ProgressTracker extends CancelableTask {

	public static class ProgressEstimator extends CancelableTask.CancelableProgress {
		private int count = 1;
		private int completed = 0;
		private String message = "";
		private double carry = 0;
		public ProgressEstimator(String id) {
			super(id, 100.0, false);
		}
		@Override
		public void complete() {
			super.complete();
			message = "";
			completed = count;
		}
		public void advance(int steps) {
			double inc = (double)completed / count;
			// Example: count 2, completed 1, progress 0.6 gives inc 0.5 and a new estimate of 0.5
			// + 0.1*2/3 ≈ 0.567.
			updateEstimate(inc + (getProgress() - inc) * count/(count+steps));
			swapWeight(swapWeight(1) * count / (count + steps));
			count += steps;
		}
		public void advanceByOne() {
			double inc = (double)completed/count;
			// carry keeps the part of the current progress beyond the completed fraction, scaled
			// to the new count; the next completeStep adds it back once.
			carry = (getProgress() - inc) * count/(count+1);
			advance(1);
		}
		// Moves the progress to the given fraction, keeping the current scale.
		private void updateEstimate(double value) {
			double backup = swapWeight(-1);
			advance(getProgress()*getTotal());
			swapWeight(1);
			advance(value*getTotal());
			swapWeight(backup);
		}
		public void completeStep() {
			if(!isStarted()) {
				completed++;
				updateEstimate((double)completed / count + carry);
				carry = 0;
			}
		}
		public double average() {
			return getTotal()/count;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public String getMessage() {
			return message;
		}
	}

	public ProgressTracker(ProgressEstimator progress) throws FlException {
		super(progress);
	}

	@Override
	public void fillRunInfo(FlRunInfo info) throws FlException {
		super.fillRunInfo(info);
		info.setExtraDetails(((ProgressEstimator)progress).getMessage());
	}

}
