/*
 * Tests the run framework end to end by running small runners against a fresh RunManager and
 * checking what its listeners receive. Checks cover event order, progress values, messages, cancel
 * handling, nested session tables, counter arithmetic, output to a file, the console and a log
 * collector, and that shutdown lets a JVM exit. Each test gets a new manager first. Afterwards
 * that manager is shut down and every RunSession left on the stack is popped, so listeners, a
 * pending cancel or sessions do not carry into the next test. The job and runner helpers step
 * progress every 40 ms and report messages.
 */
package com.zentaria.nativeutil.runnable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.CsCancelException;
import com.zentaria.util.exceptions.FlException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunnerTest {

  /** Records the infos of every event. */
  static class Recorder implements RunEventListener {
    /**
     * Kept in arrival order; the tests read the first and last entries as the run's opening and
     * closing events.
     */
    final List<FlRunInfo> infos = Collections.synchronizedList(new ArrayList<FlRunInfo>());

    @Override
    public void handleEvent(RunInfoEvent event) {
      infos.add(event.getInfo());
    }

    /**
     * Filters to UPDATE events in arrival order; the first test expects exactly two fewer of these
     * than infos, the INIT_CANCEL and END events.
     */
    List<FlRunInfo> updates() {
      List<FlRunInfo> u = new ArrayList<FlRunInfo>();
      for (FlRunInfo info : infos)
        if (info.getState() == FlRunInfo.State.UPDATE)
          u.add(info);
      return u;
    }

    /** Each message with its depth, as "depth:message". */
    List<String> messages() {
      // Pairs the i-th message with the i-th entry of getMessageDepths; the hasMessages check
      // comes first, so updates without messages add nothing.
      List<String> m = new ArrayList<String>();
      for (FlRunInfo info : updates())
        for (int i = 0; info.hasMessages() && i < info.getMessages().length; i++)
          m.add(info.getMessageDepths()[i] + ":" + info.getMessages()[i]);
      return m;
    }
  }

  /** Advances each job by a tenth every 40 ms. */
  static class StepRunner extends MultiJobRunner {
    /**
     * Kept as well as passed to super so that runJobs can advance them.
     */
    private final ProgressCounter[] jobs;

    StepRunner(ProgressCounter... jobs) {
      super(jobs);
      this.jobs = jobs;
    }

    /**
     * Jobs run one after another, each through ten advances of a tenth of its total, one every 40
     * ms, so two jobs take about 800 ms.
     */
    @Override
    protected void runJobs() {
      for (ProgressCounter job : jobs)
        for (int i = 0; i < 10; i++) {
          sleep(40);
          job.advance(job.getTotal() / 10);
        }
    }

    @Override
    public boolean isRunning() {
      return false;
    }

    @Override
    public boolean isCancellable() {
      return true;
    }
  }

  /** A job that reports one message. */
  static class Talker extends ProgressCounter {
    private String message;

    Talker(String title, String message) {
      super(title);
      this.message = message;
    }

    /**
     * Returns the message once and null on every later call, so it is reported a single time.
     */
    @Override
    public String nextMessage() {
      String m = message;
      message = null;
      return m;
    }
  }

  /** A job handed in by the program: eight steps, each with a status, then a last message. */
  static class EightStepJob extends ProgressCounter implements ProgressJob {
    /**
     * setWarning stores entries with a "Warning: " prefix; nextMessage drains one entry per call
     * and returns null when the queue is empty.
     */
    private final Queue<String> messages = new ConcurrentLinkedQueue<String>();
    private volatile String status;

    EightStepJob(String title) {
      super(title);
    }

    /**
     * Eight additions of 0.125 reach the full total exactly; each step's text becomes the status,
     * while the closing text goes to the message queue.
     */
    void run() {
      for (int i = 1; i <= 8; i++) {
        sleep(40);
        addProgress(0.125);
        setMessage("Step " + i);
      }
      setGUIMessage(getTitle() + " finished");
    }

    /**
     * setProgress resets and then adds, so it sets an absolute fraction; addProgress scales the
     * fraction by getTotal, so 0.125 of a total of 100 would advance 12.5.
     */
    @Override public void setProgress(double progress) { reset(); addProgress(progress); }
    @Override public void addProgress(double progress) { advance(progress * getTotal()); }
    @Override public void setMessage(String description) { status = description; }
    @Override public void setWarning(String warning) { messages.add("Warning: " + warning); }
    @Override public void setGUIMessage(String msg) { messages.add(msg); }
    /**
     * Ignores its arguments.
     */
    @Override public void addMessageAt(int indent, int type, PropertyBag message) { }
    @Override public String getStatusMessage() { return status; }
    @Override public String nextMessage() { return messages.poll(); }
  }

  /**
   * Wraps the checked InterruptedException so the helpers can sleep inside overrides that declare
   * no checked exceptions.
   */
  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  @BeforeEach
  void freshManager() {
    // A new manager per test, so listeners and cancel state from one test do not reach the next.
    RunManager.setInstance(new RunManager());
  }

  @AfterEach
  void stopManager() {
    RunManager.getInstance().shutdown();
    // Pops until pop returns null, so sessions begun by a test that failed midway do not nest
    // under the next test's sessions.
    while (RunSession.pop() != null) {
    }
  }

  @Test
  void runSendsInitUpdatesAndEndWithProgressRisingToFull(@TempDir Path dir) throws Exception {
    Recorder rec = new Recorder();
    RunManager.getInstance().addListener(rec);
    Path file = dir.resolve("progress.txt");
    RunManager.getInstance().addListener(new ProgressFileLogger(file.toString()));
    EightStepJob[] jobs = { new EightStepJob("Meshing"), new EightStepJob("Solving") };
    new StepRunner(jobs) {
      @Override
      protected void runJobs() {
        // Uses the local EightStepJob array, not StepRunner's private field, so that run() is
        // reachable.
        for (EightStepJob job : jobs)
          job.run();
      }
    }.run();

    // The run must open with INIT_CANCEL, close with END, and have only updates in between.
    assertEquals(FlRunInfo.State.INIT_CANCEL, rec.infos.get(0).getState());
    assertEquals(FlRunInfo.State.END, rec.infos.get(rec.infos.size() - 1).getState());
    List<FlRunInfo> updates = rec.updates();
    assertEquals(rec.infos.size() - 2, updates.size());
    assertTrue(updates.size() >= 2);
    double last = 0;
    // Progress must never fall between updates and must end at exactly 1.0.
    for (FlRunInfo info : updates) {
      assertTrue(info.getFirstInfoValue() >= last);
      last = info.getFirstInfoValue();
    }
    assertEquals(1.0, last);
    assertEquals("Step 8", updates.get(updates.size() - 1).getFirstInfoDescr());
    // The second job's closing text is expected at depth 0.
    assertTrue(rec.messages().contains("0:Solving finished"), rec.messages()::toString);
    List<String> lines = Files.readAllLines(file);
    assertTrue(lines.contains("Solving finished"));
    assertTrue(lines.contains("---------- Current_progress: 100 % - Step 8"));
  }

  @Test
  void cancelEndsTheRunAndACancelBetweenRunsStaysPending() {
    ProgressCounter job = new CancelableTask.CancelableProgress("Solving");
    StepRunner runner = new StepRunner(job) {
      @Override
      protected void runJobs() {
        for (int i = 0; i < 750; i++) { // until cancelled, at most 30 s
          sleep(40);
          job.advance(0);
        }
      }
    };
    // Cancels on the first poll, when the run is under way.
    RunEventListener canceller = e -> {
      if (e.getInfo().getState() == FlRunInfo.State.UPDATE && !RunManager.getInstance().isCancelled())
        RunManager.getInstance().cancel();
    };
    RunManager.getInstance().addListener(canceller);
    // The cancel from the listener comes out of run as CsCancelException, and both runner and
    // manager report cancelled afterwards.
    assertThrows(CsCancelException.class, runner::run);
    RunManager.getInstance().removeListener(canceller);
    assertTrue(runner.isCancelled());
    assertTrue(RunManager.getInstance().isCancelled());

    // This cancel is issued with no run active; the next run is expected to pick it up and end
    // cancelled.
    RunManager.getInstance().cancel();
    ProgressCounter nextJob = new ProgressCounter("Solving");
    StepRunner next = new StepRunner(nextJob) {
      @Override
      public boolean isRunning() { // slow to report, so the pending cancel comes before the job's step
        sleep(20);
        return false;
      }
    };
    next.run();
    assertTrue(next.isCancelled());
    assertTrue(nextJob.isStarted()); // start() is the job's cancel
    // The pending cancel is used up by one run, so a third run ends uncancelled.
    StepRunner third = new StepRunner(new ProgressCounter("Solving"));
    third.run();
    assertFalse(third.isCancelled());
  }

  @Test
  void progressGoesToFileConsoleAndLogCollector(@TempDir Path dir) throws Exception {
    Path file = dir.resolve("progress.txt");
    RunManager.getInstance().addListener(new ProgressFileLogger(file.toString()));
    RunManager.getInstance().addListener(new ConsoleProgressListener());
    LogCollector collector = new LogCollector();
    RunManager.getInstance().addListener(collector);
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Console output is captured by swapping System.out, which the finally block restores even if
    // the run throws.
    System.setOut(new PrintStream(console, true));
    try {
      new StepRunner(new Talker("Solving", "Assembling matrix")).run();
    } finally {
      System.setOut(stdout);
    }

    List<String> lines = Files.readAllLines(file);
    // The file's second line is a header ending in " progress output file***", and the last
    // progress line must show 100 % with the job title.
    assertTrue(lines.get(1).endsWith(" progress output file***"));
    assertTrue(lines.contains("Assembling matrix"));
    assertTrue(lines.stream().anyMatch(l -> l.startsWith("Memory: ")));
    String lastProgress = null;
    for (String l : lines)
      if (l.contains("Current_progress"))
        lastProgress = l;
    assertEquals("---------- Current_progress: 100 % - Solving", lastProgress);
    assertTrue(console.toString().contains("Assembling matrix"));
    // The collector keeps the message with a trailing newline, and the first max-memory entry is a
    // number followed by MB or GB.
    assertEquals("Assembling matrix\n", collector.getMessages());
    assertTrue(collector.getMaxMem()[0].matches("[0-9.]+ [MG]B"), collector.getMaxMem()[0]);
  }

  @Test
  void sessionsGiveNestedRowsAndReportTheCancelAfterwards() {
    // Two nested sessions, Study at depth 0 and Solver at depth 1, which the expected messages
    // show as "0:Stationary" and "1:Iteration".
    RunSession.begin("Study", 0.5, 2, new String[] { "Stationary" }, "", "", 1, true);
    RunSession.begin("Solver", 0.25, 1, new String[] { "Iteration" }, "Solver 1", "Error", 1e-3);
    Recorder rec = new Recorder();
    RunManager.getInstance().addListener(rec);
    AbstractRunner runner = new AbstractRunner() {
      @Override
      protected void execute() {
        sleep(300);
        // The runner cancels itself after 300 ms; run here must return without throwing, and the
        // cancel is seen afterwards through the sessions.
        cancel();
      }

      @Override
      public boolean isRunning() {
        return false;
      }

      @Override
      public boolean isCancellable() {
        return true;
      }
    };
    runner.run();

    List<String> messages = rec.messages();
    // Three system information lines come first, the third giving memory, then the session
    // descriptions with their depths.
    assertEquals(Arrays.asList("0:" + SystemUtil.getCpuInfoString(),
        "0:" + SystemUtil.getMulticoreInfo() + "#" + SystemUtil.getHostName(),
        "0:" + SystemUtil.getMemoryInfo(), "0:Stationary", "1:Iteration"), messages);
    String[][] table = rec.updates().get(0).getProgressTable();
    // Row 0 holds the session titles, row 3 the Solver's error name and row 4 its value, with 1e-3
    // formatted as "0.001".
    assertArrayEquals(new String[] { "", "Study", "Solver 1" }, table[0]);
    assertEquals("Error", table[3][2]);
    assertEquals("0.001", table[4][2]);
    // The Solver session is completed but not reported; popping gives the Solver, then the Study,
    // then null.
    assertTrue(RunSession.isLastCompleted());
    RunSession solver = RunSession.pop();
    assertTrue(solver.isCompleted());
    assertFalse(solver.isReported());
    assertNotNull(RunSession.pop());
    assertSame(null, RunSession.pop());
  }

  @Test
  void countersAdvanceWeighAndReport() throws Exception {
    ProgressCounter counter = new ProgressCounter("Counting");
    // swapWeight returns the previous weight, 1.0 at first; with weight 0.5, an advance of 10 is
    // expected to give 0.05.
    assertEquals(1.0, counter.swapWeight(0.5));
    counter.advance(10);
    assertEquals(0.05, counter.getProgress(), 1e-12);
    counter.complete();
    assertEquals(1.0, counter.getProgress());

    StringWriter out = new StringWriter();
    WritingProgressTask task = new WritingProgressTask("Writing", out, false);
    task.advance(0.25);
    task.advance(0.001);
    task.advance(0.25);
    task.complete();
    // Only whole-percent changes are written: 0.251 still reads 25 %, and 0.501 reads 50 %, so
    // three lines appear.
    assertEquals("Progress: 25%\nProgress: 50%\nProgress: 100%\n", out.toString());

    NullProgressTask none = new NullProgressTask();
    assertFalse(none.isVisible());
    none.advance(0.5);
    assertEquals(0.5, none.getProgress());

    // Two steps, one done and 60 % reached: a third step keeps the done half and rescales the rest.
    ProgressTracker.ProgressEstimator estimator = new ProgressTracker.ProgressEstimator("Estimating");
    estimator.advance(1);
    estimator.completeStep();
    estimator.advance(20.0);
    assertEquals(0.6, estimator.getProgress(), 1e-12);
    // Expected value about 0.5667: the completed half stays, and the 0.1 reached in the second
    // half is scaled by two thirds.
    estimator.advance(1);
    assertEquals(0.5 + 0.1 * 2 / 3, estimator.getProgress(), 1e-12);
  }

  /** Runs one job, shuts the manager down and returns, so that the JVM can exit. */
  public static void main(String[] args) {
    new StepRunner(new ProgressCounter("Solving")).run();
    RunManager.getInstance().shutdown();
  }

  @Test
  void shutdownLetsTheJvmExit() throws Exception {
    // Starts a child JVM with the same java binary and class path to run main; output is discarded
    // so an unread pipe cannot block it.
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), RunnerTest.class.getName())
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    boolean exited = p.waitFor(60, TimeUnit.SECONDS);
    // Waits up to 60 s and then force-ends the child in case it hung; it must have exited on its
    // own with code 0.
    p.destroyForcibly();
    assertTrue(exited);
    assertEquals(0, p.exitValue());
  }

  @Test
  void aFailingJobEndsTheRunAndTheNextRunWorks() {
    Recorder rec = new Recorder();
    RunManager.getInstance().addListener(rec);
    StepRunner failing = new StepRunner(new ProgressCounter("Solving")) {
      @Override
      protected void runJobs() {
        throw new IllegalStateException("Singular matrix");
      }
    };
    // The job's exception reaches the caller as an FlException whose message is the original
    // prefixed with "#", and the last event is still END.
    FlException e = assertThrows(FlException.class, failing::run);
    assertEquals("#Singular matrix", e.getMessage());
    assertEquals(FlRunInfo.State.END, rec.infos.get(rec.infos.size() - 1).getState());

    rec.infos.clear();
    // After the failed run, a second run on the same manager still ends with END.
    new StepRunner(new ProgressCounter("Solving")).run();
    assertEquals(FlRunInfo.State.END, rec.infos.get(rec.infos.size() - 1).getState());
  }

  @Test
  void runInfoFormatsTheTableAndSplitsCurvesAtGaps() {
    FlRunInfo info = new FlRunInfo();
    info.setInfo(new String[] { "Solving", "Study", "", "Solver", "Error" },
        new double[] { 0.5, 0.456, 0, 0, 1, 2.5, 1e-3 }, new int[] { 1, 0 });
    String[][] table = info.getProgressTable();
    // 0.456 shows rounded as "46%", 1e-3 as "0.001", and the int array {1, 0} becomes the
    // stoppable flags true and false.
    assertArrayEquals(new String[] { "46%", "100%" }, table[1]);
    assertArrayEquals(new String[] { "", "2.5" }, table[2]);
    assertArrayEquals(new String[] { "", "0.001" }, table[4]);
    assertArrayEquals(new boolean[] { true, false }, info.getStoppable());

    // Points come in x,y pairs, and a pair of -1 marks a gap: {1,2},{-1,-1},{3,4} give x {1, NaN,
    // 3} and y {2, NaN, 4}, and an empty series gives null.
    info.setConvergenceData(null, null, null, null, null, new double[][] { { 1, 2, -1, -1, 3, 4 }, {} });
    double[][][] curves = info.getConvergenceCurves();
    assertArrayEquals(new double[] { 1, Double.NaN, 3 }, curves[0][0]);
    assertArrayEquals(new double[] { 2, Double.NaN, 4 }, curves[0][1]);
    assertSame(null, curves[1][0]);
  }

  @Test
  void logCollectorKeepsTheNewestLinesAndJoinsWarnings() {
    LogCollector collector = new LogCollector();
    // With a limit of 16, only "  second" is expected, indented for depth 1, and "first" is
    // dropped; the warnings lose their "Warning: " prefix and are joined by a newline into one
    // entry.
    collector.setMaxSz(16);
    FlRunInfo info = new FlRunInfo();
    info.setMessages(new String[] { "first", "second", "Warning: w1", "Warning: w2", "GUILOG x" },
        new int[] { 0, 1, 0, 0, 0 });
    collector.handleEvent(new RunInfoEvent(info));
    assertEquals("  second\n", collector.getMessages());
    assertArrayEquals(new String[] { "w1\nw2" }, collector.getWarnings());
  }
}
