/*
 * Coordinates runs on one executor thread. submitRun marks a run as started and queues runTask,
 * which polls the runner every POLL_INTERVAL ms and dispatches its filled FlRunInfo to session and
 * global listeners until endRun clears the running flag. endRun and awaitCompletion block on this
 * object's monitor until runTask sets finished. Stop and cancel requests go to the current runner.
 * When no run is active they are held as pending and applied when the next task starts.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.FlBeowulf3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This class is used generally as a global singleton to start and monitor jobs.
 * It maintains a single-threaded ExecutorService
 */
public class RunManager {
  /** The polling interval, in ms */
  public static final int POLL_INTERVAL = 250;
  private static RunManager instance;

  private ExecutorService executor = Executors.newSingleThreadExecutor();
  private AbstractRunner runner;
  private final List<RunEventListener> listeners = 
      new ArrayList<RunEventListener>();
  
  // a separate container so that the lifetime can outlive run session
  // listeners
  private final List<RunEventListener> globalListeners = 
      new ArrayList<RunEventListener>();
  private volatile boolean running = false;
  private volatile boolean idle = true;
  /**
   * finished is set only at the end of runTask and cleared by submitRun or reset; endRun and
   * awaitCompletion wait for it.
   */
  private volatile boolean finished = false;
  private volatile boolean cancelled = false;
  private volatile boolean stopped = false;
  private volatile int stopLevel = 0;
  /**
   * Record a stop or cancel that arrived with no active run, so runTask can apply it when the next
   * task starts.
   */
  private boolean stopPending = false;
  private boolean cancelPending = false;

  private final Object lock = new Object();

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isStopped() {
    return stopped;
  }

  public boolean isRunning() {
    return running;
  }

  /**
   * Returns at once if a run is active; otherwise waits up to timeout ms for submitRun's
   * notifyAll, 0 meaning no limit. An interrupt just ends the wait, so callers must recheck
   * isRunning.
   */
  public void waitForRun(long timeout) {
    synchronized (lock) {
      if (running) {
        return;
      }
      try {
        lock.wait(timeout);
      } catch (final InterruptedException e1) {
      }
    }
  }

  public int getStopLevel() {
    return stopLevel;
  }

  public static RunManager getInstance() {
    if (instance == null) {
      instance = new RunManager();
    }
    return instance;
  }

  public static synchronized void setInstance(RunManager instance) {
    RunManager.instance = instance;
  }

  public synchronized void reset() {
    running = false;
    idle = true;
    finished = false;
    cancelled = false;
    stopped = false;
  }

  /**
   * Also recreates the executor if shutdown cleared it; the returned future completes when runTask
   * returns.
   */
  public synchronized Future<?> submitRun(final AbstractRunner task) {
    if (SystemUtil.isCluster() && task.showsProgress()) {
      FlBeowulf3.setJobName(task.getClass().getName());
    }
    // Wake up threads waiting for a run to start
    synchronized (lock) {
      running = true;
      lock.notifyAll();
    }
    if (runner != null)
      runner.beforeRun();
    idle = false;
    finished = false;
    cancelled = false;
    stopped = false;
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }

    return executor.submit(new Runnable() {
      @Override
      public void run() {
        runTask(task);
      }
    });
  }

  /**
   * notifyAll wakes runTask from its timed wait at once, so it leaves the loop and sends a forced
   * final update; this then blocks until finished is set.
   */
  public synchronized void endRun() {
    running = false;
    notifyAll();
    while (!finished) {
      try {
        wait();
      } catch (InterruptedException e) {
      }
    }
    idle = true;
  }

  public synchronized void awaitCompletion() {
    if (idle) {
      return;
    }
    while (!finished) {
      try {
        wait();
      } catch (InterruptedException e) {
      }
    }
  }

  private void sendRunInfo(boolean forced) {
    // Only the main node sends run info
    if (!SystemUtil.isCluster() || FlBeowulf3.isMainNode()) {
      sendInfo(forced);
    }

  }

  private void sendClusterInfos() {
    if (SystemUtil.isCluster()) {
      try {
        // A non-main node that gets no infos sends its own with forced set, since sendRunInfo
        // skips such nodes.
        FlRunInfo[] infos = (FlRunInfo[]) FlBeowulf3.getRunInfos(runner);
        if (infos != null) {
          for (FlRunInfo flRunInfo : infos) {
            dispatch(flRunInfo);
          }
        } else {
          if (!FlBeowulf3.isMainNode()) {
            // Force finish
            sendInfo(true);
          }
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  private void sendInfo(boolean forced) {
    final FlRunInfo info = new FlRunInfo();
    info.setTarget(runner.getTarget());
    runner.fillRunInfo(info);
    info.setForceUpdate(forced);
    dispatch(info);
  }

  /**
   * Synchronized, so listeners receive events one at a time in dispatch order, session listeners
   * before global ones.
   */
  public synchronized void dispatch(FlRunInfo info) {
    RunInfoEvent event = new RunInfoEvent(info);
    for (RunEventListener listener : listeners) {
      listener.handleEvent(event);
    }
    
    // dispatch to persistent listeners
    for (RunEventListener listener : globalListeners) {
      listener.handleEvent(event);
    }
  }

  public synchronized void addListener(RunEventListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void removeListener(RunEventListener listener) {
    listeners.remove(listener);
  }

  public synchronized void addGlobalListener(RunEventListener listener) {
    if (!globalListeners.contains(listener)) {
      globalListeners.add(listener);
    }
  }

  public synchronized void clearGlobalListeners() {
    globalListeners.clear();
  }

  public synchronized void cancel() {
    this.cancelled = true;
    // With no active run the request is kept pending for the next runTask.
    if (!running) {
      this.cancelPending = true;
    }
    if (runner != null) {
      runner.cancel();
    }
  }

  public synchronized void stop(int level) {
    this.stopped = true;
    this.stopLevel = level;
    if (!running) {
      this.stopPending = true;
    }
    if (runner != null) {
      runner.stop(level);
    }
  }

  public synchronized void clearPending() {
    this.stopPending = false;
    this.cancelPending = false;
  }

  /**
   * Holds this monitor except while in wait, so endRun, cancel, stop and dispatch from other
   * threads get in only between polls. A run of about one second gives roughly four unforced
   * updates, then one forced one.
   */
  private synchronized void runTask(final AbstractRunner task) {

    this.runner = task;
    try {
      if (this.stopPending || this.cancelPending) {
        if (runner != null
            && (!RunSession.hasSessions() || runner.isCancellable())) {
          this.stopPending = false;
          this.cancelPending = false;
          runner.cancel();
        }
      }
      // Pending requests survive only while sessions exist and this runner cannot be cancelled,
      // carrying over to a later task.
      if (runner == null
          || !RunSession.hasSessions() || runner.isCancellable()) {
        this.stopPending = false;
        this.cancelPending = false;
      }
      // poll until finished or interrupted
      while (running) {
        try {
          wait(POLL_INTERVAL);
          sendRunInfo(false);
        } catch (InterruptedException ie) {
          break;
        }
      }
      // force a finish
      sendRunInfo(true);
    } finally {
      sendClusterInfos();
      // Set before notifyAll so waiters in endRun and awaitCompletion see it on waking; runner is
      // cleared afterwards so later cancel or stop calls skip the finished runner.
      this.finished = true;
      notifyAll();
      if (runner.isCancelled() && RunSession.hasSessions()
          && !SystemUtil.isCluster() && !RunSession.isLastCompleted()) {
        RunSession.markAllCompleted();
      }

      this.runner = null;

    }
  }

  public void shutdown() {
    if (executor != null) {
      executor.shutdown();
      executor = null;
    }
  }
}
