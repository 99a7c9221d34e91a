package com.zentaria.nativeutil.runnable;

import com.zentaria.util.exceptions.FlException;

/**
 * A runner that manages a bunch of jobs. This Runner handles the progress
 * information to the user
 */
public abstract class MultiJobRunner extends AbstractRunner {
  private final Job[] jobs;

  /** The constructor */
  public MultiJobRunner(Job[] jobs) {
    this.jobs = jobs;
  }

  /** Registers a step for each job, runs the jobs and finishes the steps */
  @Override
  protected final void execute() throws FlException {
    // All steps are registered before any job runs, and every one sends what it still holds and
    // is finished even if runJobs throws.
    JobStep[] steps = new JobStep[jobs.length];
    for (int i = 0; i < steps.length; i++) {
      // creates and registers a JobStep
      steps[i] = new JobStep(this, jobs[i]);
    }
    try {
      runJobs();
    } finally {
      for (final RunStep s : steps) {
        s.updateInfo();
        s.finish();
      }
    }
  }

  @Override
  public boolean showsProgress() {
    // false is also passed to initRun and skips setting the cluster job name in submitRun.
    return false;
  }

  protected abstract void runJobs();
}
