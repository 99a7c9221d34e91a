/*
 * Feeds one Job into a native run log as a progress step of its runner, and registers itself as
 * the runner's last step when constructed. On each refresh it drains the job's queued messages,
 * then sets progress, title, status text and scale.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.nativejni.server.FlRunLog;
import com.zentaria.nativejni.server.FlRunnable;
import com.zentaria.nativejni.server.JavaRunLog;
import com.zentaria.util.exceptions.FlException;

/**
 * Represents a progress step for a single job
 */
public class JobStep extends RunStep {
  private final Job job;

  public JobStep(AbstractRunner aRunner, Job aJob) throws FlException {
    super(aRunner, aJob.getTitle(), true);

    job = aJob;
    register();
  }

  @Override
  public void onCancel() {
    job.start();
  }

  @Override
  public void onStop() {
    job.stop();
  }

  @Override
  public void updateInfo() throws FlException {
    String msg = job.nextMessage();
    // Loops until nextMessage returns null, so every queued message reaches the log in one
    // refresh.
    while (msg != null) {
      addMessage(msg);
      msg = job.nextMessage();
    }
    setProgress(job.getProgress());
    pushDescription(job.getTitle());
    String mess = job.getStatusMessage();
    if (mess != null) {
      setProgressMessage(mess);
    }
    setProgressScale(job.getProgressScale());
  }

  @Override
  protected FlRunLog createRunLog(FlRunnable aRunnable, String prefix,
      boolean createRoot) {
    return new JavaRunLog(aRunnable, prefix, createRoot);
  }
}
