/*
 * Runs a job list made of a single CancelableProgress counter, reporting itself as cancellable,
 * not running, without progress display and aimed at the progress window. The counter is also kept
 * in a field so subclasses can reach it directly.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.util.exceptions.CsCancelException;
import com.zentaria.util.exceptions.FlException;

public abstract class CancelableTask extends MultiJobRunner
{
    protected final CancelableProgress progress;
    
    public CancelableTask(final CancelableProgress task) throws FlException {
        // The counter is both the only job of the runner and the stored progress field.
        super(new ProgressCounter[]{task});
        this.progress = task;
    }
    
    @Override
    public boolean isRunning() {
        return false;
    }
    
    @Override
    public boolean isCancellable() {
        return true;
    }
    
    @Override
    public FlRunInfo.Target getTarget() {
        return FlRunInfo.Target.PROGRESS_WINDOW;
    }
    
    @Override
    public boolean showsProgress() {
        return false;
    }
    
    public static class CancelableProgress extends ProgressCounter
    {
        public CancelableProgress(final String title) {
            super(title);
        }
        
        public CancelableProgress(final String title, final double totalProg, final boolean reportsProgress) {
            super(title, totalProg, reportsProgress);
        }
        
        @Override
        public void advance(double progress) {
            // Throws before super.advance runs, so once isStarted returns true no further progress
            // is recorded and the CsCancelException ends the caller's work.
            if (this.isStarted()) {
                throw new CsCancelException();
            }
            super.advance(progress);
        }
    }
}
