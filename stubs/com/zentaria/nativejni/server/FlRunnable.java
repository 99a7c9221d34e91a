/*
 * Stand-in for the native kernel's run object. In plain Java it keeps the rows of its FlRunLogs
 * and the queue of messages that AbstractRunner drains. The progress stack is one leading entry
 * (the progress message and the mean progress of the root rows), the run's own row, then one row
 * per log in the order the logs were made: descriptions in pairs (description, parameter name),
 * values in triples (progress, scale, parameter value). No convergence data is kept.
 */
package com.zentaria.nativejni.server;

import java.util.ArrayList;
import java.util.List;

public class FlRunnable {
  private final List<FlRunLog> rows = new ArrayList<FlRunLog>();
  private final List<String> messages = new ArrayList<String>();
  private final List<Integer> depths = new ArrayList<Integer>();
  private String progressMessage = "";

  public synchronized void initRun(boolean convergence, boolean showProgress) {
    rows.clear();
    messages.clear();
    depths.clear();
    progressMessage = "";
  }

  /** A root row has depth 0; any other row nests under the last open row. */
  synchronized int addRow(FlRunLog row, boolean createRoot) {
    int depth = 0;
    for (int i = rows.size() - 1; i >= 0 && !createRoot; i--) {
      if (!rows.get(i).finished) {
        depth = rows.get(i).depth + 1;
        break;
      }
    }
    rows.add(row);
    return depth;
  }

  synchronized void addMessage(String msg, int depth) {
    messages.add(msg);
    depths.add(depth);
  }

  /** AbstractRunner cancels the Java steps itself; no native solver runs here. */
  public void cancel() {
  }

  /** Stops the open rows at the given depth and below. */
  public synchronized void stop(int level) {
    for (FlRunLog row : rows) {
      if (!row.finished && row.depth >= level)
        row.stopped = true;
    }
  }

  public synchronized void setProgressMessage(String msg) {
    progressMessage = msg;
  }

  public synchronized String[] getRunInfoDescr() {
    String[] d = new String[3 + 2 * rows.size()];
    d[0] = d[1] = progressMessage;
    d[2] = "";
    for (int i = 0; i < rows.size(); i++) {
      d[3 + 2 * i] = rows.get(i).description;
      d[4 + 2 * i] = rows.get(i).paramName;
    }
    return d;
  }

  public synchronized double[] getRunInfoValues() {
    double[] v = new double[4 + 3 * rows.size()];
    double sum = 0;
    int roots = 0;
    for (int i = 0; i < rows.size(); i++) {
      FlRunLog row = rows.get(i);
      v[4 + 3 * i] = row.finished ? 1 : row.progress;
      v[5 + 3 * i] = row.scale;
      v[6 + 3 * i] = row.paramValue;
      if (row.depth == 0) {
        sum += v[4 + 3 * i];
        roots++;
      }
    }
    v[0] = v[1] = roots > 0 ? sum / roots : 0;
    return v;
  }

  public synchronized int[] getRunInfoStoppable() {
    int[] s = new int[1 + rows.size()];
    s[0] = 1;
    for (int i = 0; i < rows.size(); i++)
      s[1 + i] = rows.get(i).finished ? 0 : 1;
    return s;
  }

  public synchronized int getNMessages() {
    return messages.size();
  }

  public synchronized int[] getMessageDepths() {
    int[] d = new int[depths.size()];
    for (int i = 0; i < d.length; i++)
      d[i] = depths.get(i);
    return d;
  }

  /** Hands out the queued messages and empties the queue. */
  public synchronized String[] getMessages() {
    String[] m = messages.toArray(new String[messages.size()]);
    messages.clear();
    depths.clear();
    return m;
  }

  public String[] getConvDescr() {
    return null;
  }

  public String[] getConvTitle() {
    return null;
  }

  public String[] getConvXlabel() {
    return null;
  }

  public String[] getConvYlabel() {
    return null;
  }

  public int[] getConvAxis() {
    return null;
  }

  public double[][] getConvergence() {
    return null;
  }
}
