/*
 * Runs a step whose cancel and stop requests only set volatile flags, which the running work polls
 * through isCancelled and isStopped2. The remaining helpers forward progress, warnings and
 * messages to the inherited reporting calls. The constructor registers the step right after the
 * base constructor, and run logs are created as BasicRunLog instances.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.nativejni.server.BasicRunLog;
import com.zentaria.nativejni.server.FlRunLog;
import com.zentaria.nativejni.server.FlRunnable;
import com.zentaria.util.exceptions.FlException;

public class CancelableRunnable
extends RunStep {
    /**
     * Volatile, so a flag set by onCancel or onStop on another thread is seen by the worker that
     * polls it.
     */
    private volatile boolean cancelled = false;
    private volatile boolean stopped = false;

    public CancelableRunnable(AbstractRunner manager, String compName, boolean isModelStepTree) throws FlException {
        super(manager, compName, isModelStepTree);
        this.register();
    }

    @Override
    public void onCancel() {
        this.cancelled = true;
    }

    @Override
    public void onStop() {
        this.stopped = true;
    }

    @Override
    public void updateInfo() throws FlException {
    }

    public void reportProgress(String msg, double step) throws FlException {
        this.setParam(msg, step);
    }

    public void setProgress2(double step) throws FlException {
        this.setProgress(step);
    }

    /**
     * Forwards the value to setProgressScale, not to setProgress.
     */
    public void addProgress(double step) throws FlException {
        this.setProgressScale(step);
    }

    /**
     * The text is recorded through addWarning, so it appears as a warning.
     */
    public void setStatus(String msg) throws FlException {
        this.addWarning(msg);
    }

    public void addMessage2(String msg) throws FlException {
        this.addMessage(msg);
    }

    public void logMessage(String msg) throws FlException {
        this.addGUIMessage(msg);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isStopped2() {
        return this.stopped;
    }

    @Override
    protected FlRunLog createRunLog(FlRunnable owner, String info_str, boolean progress) {
        return new BasicRunLog(owner, info_str, progress);
    }
}
