/*
 * Serves the "OptimCallbackEvaluator" callback, whose twelve parameters are eleven data arrays
 * followed by a one-element mode array. In cluster mode the root broadcasts the mode each round,
 * while non-root nodes wait in a loop for it. Every input array is replaced by the root's contents
 * through the sync helpers, which issue broadcasts in a fixed order. When the input matrix has
 * rows, a RunSession is opened and the most recently pushed PlotSource fills an OptimizationState.
 * Its results are then checked, copied into the caller's output arrays and synced again. When the
 * input matrix has no rows, the message vector is localized and dispatched to RunManager.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.runnable.FlRunInfo;
import com.zentaria.nativeutil.runnable.RunManager;
import com.zentaria.nativeutil.runnable.RunSession;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.ClusterUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlLocale;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class OptimizationEvaluator {

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static OptimizationEvaluator instance;
  /**
   * Used as a stack: push and pop work at the head, and getFirst reads the most recently pushed
   * source. Popping an empty ArrayDeque throws NoSuchElementException.
   */
  private final Deque<PlotSource> handlerStack = new ArrayDeque<PlotSource>();

  public static OptimizationEvaluator getInstance() {
    if (instance == null) {
      instance = new OptimizationEvaluator();
    }
    return instance;
  }

  public void push(PlotSource plotSource) {
    handlerStack.push(plotSource);
  }

  public PlotSource pop() {
    return handlerStack.pop();
  }

  // Makes all cluster nodes agree on the root node's array contents.
  private static int[] syncIntArray(int[] values) {
    // Outside cluster mode the array is returned unchanged. Each call makes two ClusterUtil
    // broadcasts, so every node has to make the same sequence of sync calls.
    if (SystemUtil.isCluster()) {
      // Example: a local length of 3 against a root length of 5 gives a list of the 3 local values
      // plus 2 zeros. The local array is then reallocated to length 5 and filled from the root's
      // list. When the lengths already match, the caller's array is overwritten in place, so
      // callers that ignore the return value still see the synced values.
      int serverSize = (Integer) ClusterUtil.broadcast(values.length, 0);
      List<Integer> theVec = new ArrayList<Integer>();
      for (int i = 0; i < Math.min(values.length, serverSize); i++) {
        theVec.add(values[i]);
      }
      for (int i = Math.min(values.length, serverSize); i < serverSize; i++) {
        theVec.add(0);
      }

      @SuppressWarnings("unchecked")
      List<Integer> theVecSync = (List<Integer>) ClusterUtil.broadcast(theVec, 0);

      if (values.length != serverSize) {
        values = new int[serverSize];
      }
      for (int i = 0; i < serverSize; i++) {
        values[i] = theVecSync.get(i);
      }
    }
    return values;
  }

  private static String[] syncStringArray(String[] values) {
    if (SystemUtil.isCluster()) {
      int serverSize = (Integer) ClusterUtil.broadcast(values.length, 0);
      List<String> theVec = new ArrayList<String>();
      for (int i = 0; i < Math.min(serverSize, values.length); i++) {
        theVec.add(values[i]);
      }

      for (int i = Math.min(serverSize, values.length); i < serverSize; i++) {
        // Padding uses empty strings, where the numeric variants pad with zeros.
        theVec.add("");
      }

      @SuppressWarnings("unchecked")
      List<String> theVecSync = (List<String>) ClusterUtil.broadcast(theVec, 0);

      if (values.length != serverSize) {
        values = new String[serverSize];
      }
      for (int i = 0; i < serverSize; i++) {
        values[i] = theVecSync.get(i);
      }
    }
    return values;
  }

  private static double[] syncDoubleArray(double[] values) {
    if (SystemUtil.isCluster()) {
      int serverSize = (Integer) ClusterUtil.broadcast(values.length, 0);
      List<Double> theVec = new ArrayList<Double>();
      for (int i = 0; i < Math.min(values.length, serverSize); i++) {
        theVec.add(values[i]);
      }
      for (int i = Math.min(values.length, serverSize); i < serverSize; i++) {
        theVec.add(0.0);
      }

      @SuppressWarnings("unchecked")
      List<Double> theVecSync = (List<Double>) ClusterUtil.broadcast(theVec, 0);

      if (values.length != serverSize) {
        values = new double[serverSize];
      }
      for (int i = 0; i < serverSize; i++) {
        values[i] = theVecSync.get(i);
      }
    }
    return values;
  }

  /**
   * Broadcasts the row count and the first row's length, then reallocates if either differs
   * locally. Each row then goes through syncDoubleArray, which broadcasts that row's own length,
   * so a row whose length differs from the root's is replaced by the root's row. Example: root
   * 2x3, local 0x0 gives a new double[2][3] that is then filled row by row. A matrix with no rows
   * reports 0 columns.
   */
  private static double[][] syncDoubleMatrix(double[][] values) {
    if (SystemUtil.isCluster()) {
      int count1 = values.length;
      int count2 = 0;
      if (count1 > 0) {
        count2 = values[0].length;
      }

      int serverSize1 = (Integer) ClusterUtil.broadcast(count1, 0);
      int serverSize2 = (Integer) ClusterUtil.broadcast(count2, 0);
      if (values.length != serverSize1 ||
              (values.length > 0 && values[0].length != serverSize2)) {
        values = new double[serverSize1][serverSize2];
      }

      for (int i = 0; i < serverSize1; i++) {
        values[i] = syncDoubleArray(values[i]);
      }
    }
    return values;
  }

  /**
   * Uses the same scheme one level deeper: three size broadcasts, then syncDoubleMatrix on each
   * slice. Every node must reach this with the same nesting, or the broadcast sequences fall out
   * of step.
   */
  private static double[][][] syncDoubleTensor(double[][][] values) {
    if (SystemUtil.isCluster()) {
      int count1 = values.length;
      int count2 = 0;
      int count3 = 0;
      if (count1 > 0) {
        count2 = values[0].length;
        if (count2 > 0) {
          count3 = values[0][0].length;
        }
      }

      int serverSize1 = (Integer) ClusterUtil.broadcast(count1, 0);
      int serverSize2 = (Integer) ClusterUtil.broadcast(count2, 0);
      int serverSize3 = (Integer) ClusterUtil.broadcast(count3, 0);
      if (values.length != serverSize1 ||
              (values.length > 0 && values[0].length != serverSize2) ||
              (values.length > 0 && values[0].length > 0 &&
              values[0][0].length != serverSize3)) {
        values = new double[serverSize1][serverSize2][serverSize3];
      }

      for (int i = 0; i < serverSize1; i++) {
        values[i] = syncDoubleMatrix(values[i]);
      }
    }
    return values;
  }

  public boolean evaluateOptimCallback(String name, Object[] params) {
    // A false return means the name is not handled here, so the caller can try another handler.
    if (!name.equals("OptimCallbackEvaluator")) {
      return false;
    }

    if (params.length != 12) {
      throw new FlException("Internal_error");
    }

    int lastIndex = params.length - 1;
    // The last parameter is the mode holder. It is written back for the caller when a non-root
    // node receives an action from the root.
    int[] mode = (int[]) params[lastIndex];
    boolean continueLoop;

    do {
      boolean solverRunning = false;
      continueLoop = true;

      if (SystemUtil.isCluster()) {
        // Mode 0: the root returns at once. On clusters with more than one node, a non-root node
        // receives the root's action. Action 2 ends the loop after this evaluation, an action
        // above 2 is stored and returned, and 0 or 1 runs one more evaluation.
        if (0 == mode[0]) {
          if (ClusterUtil.isRoot()) {
            return true;
          }

          if (ClusterUtil.getNumNodes() > 1) {
            int action = (Integer) ClusterUtil.broadcast(0, 0);
            if (action == 2) {
              mode[0] = 2;
              continueLoop = false;
            } else if (action > 2) {
              mode[0] = action;
              return true;
            }
          }
        } else {
          // A root with a nonzero mode broadcasts it to the waiting nodes before evaluating. A
          // mode above 2 then returns without evaluation on the root as well.
          if (ClusterUtil.isRoot() && ClusterUtil.getNumNodes() > 1) {
            ClusterUtil.broadcast(mode[0], 0);
            if (mode[0] > 2) {
              return true;
            }
          }
        }
      } else {
        // Without a cluster, only modes 1 and 2 run an evaluation.
        if (0 == mode[0] || mode[0] > 2) {
          return true;
        }
      }

      try {
        // All eleven arrays are synced in this fixed order on every node, so the broadcasts pair
        // up across nodes.
        double[][] inputMatrix = syncDoubleMatrix((double[][]) params[0]);
        String[] messageVector = syncStringArray((String[]) params[1]);
        double[] levelVector = syncDoubleArray((double[]) params[2]);
        int[] decisionVector = syncIntArray((int[]) params[3]);
        double[] solutionVector = syncDoubleArray((double[]) params[4]);
        double[][] solutionMatrix = syncDoubleMatrix((double[][]) params[5]);
        double[][][] solutionTensor = syncDoubleTensor((double[][][]) params[6]);
        double[] lowerBounds = syncDoubleArray((double[]) params[7]);
        double[] upperBounds = syncDoubleArray((double[]) params[8]);
        // Only the first element of the synced array is used as the mode passed to
        // OptimizationState.
        int mode1 = syncIntArray((int[]) params[9])[0];
        int[] auxSolutionIndices = syncIntArray((int[]) params[10]);

        if (inputMatrix.length > 0) {
          String name2 = "Optimization_solver";
          if (!handlerStack.isEmpty()) {
            name2 = '#' + handlerStack.getFirst().getName();
          }
          // levelVector needs at least two entries, since index 1 and index 0 are read here.
          // solverRunning is set right after begin, so the finally block pops only a session that
          // was actually opened.
          RunSession.begin(name2, levelVector[1], 1.0E-6, messageVector, "",
                  "Objective", levelVector[0], true, "", false, true);
          solverRunning = true;

          // Number of columns of the input matrix.
          int numDecisionVariables = inputMatrix[0].length;
          // A non-empty output array means the caller wants that result. The vector and matrix
          // flags are passed to OptimizationState as gradientEnabled and hessianEnabled.
          boolean returnVector = solutionVector.length > 0;
          boolean returnMatrix = solutionMatrix.length > 0;
          boolean returnTensor = solutionTensor.length > 0;

          OptimizationState optState = new OptimizationState(inputMatrix,
                  returnVector, returnMatrix, lowerBounds, upperBounds, mode1);
          // With no PlotSource pushed, the session still runs, but nothing is written to the
          // output arrays.
          if (!handlerStack.isEmpty()) {
            handlerStack.getFirst().setData(optState);

            if (returnVector) {
              // Each requested result must hold exactly one entry per input row, otherwise
              // Internal_solver_error is raised.
              if (optState.getSolutionVector() == null ||
                      optState.getSolutionVector().length != inputMatrix.length) {
                throw new FlException("Internal_solver_error");
              }
              for (int i = 0; i < inputMatrix.length; i++) {
                solutionVector[i] = optState.getSolutionVector()[i];
                decisionVector[i] = optState.getSolutionIndices()[i];
                auxSolutionIndices[i] = optState.getAuxIndices()[i];
              }
              // The return value is not used. This relies on the arrays already having the root's
              // lengths from the first sync, so the root's results are written into them in place.
              syncDoubleArray(solutionVector);
              syncIntArray(decisionVector);
              syncIntArray(auxSolutionIndices);
            }
            if (returnMatrix) {
              if (optState.getSolutionMatrix() == null ||
                      optState.getSolutionMatrix().length != inputMatrix.length) {
                throw new FlException("Internal_solver_error");
              }
              for (int i = 0; i < inputMatrix.length; i++) {
                if (optState.getSolutionMatrix()[i].length != numDecisionVariables) {
                  throw new FlException("Internal_solver_error");
                }
                for (int j = 0; j < numDecisionVariables; j++) {
                  solutionMatrix[i][j] = optState.getSolutionMatrix()[i][j];
                }
              }
              syncDoubleMatrix(solutionMatrix);
            }
            if (returnTensor) {
              if (optState.getSolutionTensor() == null ||
                      optState.getSolutionTensor().length != inputMatrix.length) {
                throw new FlException("Internal_solver_error");
              }
              for (int i = 0; i < inputMatrix.length; i++) {
                if (optState.getSolutionTensor()[i].length != solutionTensor[i].length) {
                  throw new FlException("Internal_solver_error");
                }
                for (int j = 0; j < solutionTensor[i].length; j++) {
                  // Only the first two entries of each innermost array are copied.
                  solutionTensor[i][j][0] = optState.getSolutionTensor()[i][j][0];
                  solutionTensor[i][j][1] = optState.getSolutionTensor()[i][j][1];
                }
              }
              syncDoubleTensor(solutionTensor);
            }
          }
        } else {
          FlRunInfo info = new FlRunInfo();
          int[] messageTypes = new int[messageVector.length];
          String[] messages = new String[messageVector.length];
          for (int i = 0; i < messageVector.length; i++) {
            // A "Warning: " prefix is removed before the error-string lookup and then added back.
            // All other messages are looked up as plain strings. messageTypes stays all zero.
            if (messageVector[i].startsWith("Warning: ")) {
              messages[i] = "Warning: " +
                      FlLocale.getErrorString(messageVector[i].replaceFirst("Warning: ", ""));
            } else {
              messages[i] = FlLocale.getString(messageVector[i]);
            }
          }
          info.setMessages(messages, messageTypes);
          info.setHasProgressInfo(false);
          RunManager.getInstance().dispatch(info);
        }
      } catch (Throwable e) {
        // FlException passes through unchanged, and any other throwable is wrapped with a fixed
        // message.
        if (e instanceof FlException) {
          throw (FlException) e;
        }
        throw new FlException("Error_in_optimization_evaluator", e);
      } finally {
        // A session that reports as reported or completed raises an FlException here. A throw from
        // finally replaces any exception already in flight from the try block.
        if (solverRunning) {
          RunSession runSession = RunSession.pop();
          if (runSession != null) {
            if (runSession.isReported()) {
              throw new FlException("Optimization_solver_stopped");
            } else if (runSession.isCompleted()) {
              throw new FlException("Optimization_solver_cancelled");
            }
          }
        }
      }

      // The root, or any node outside a cluster, returns after one pass. Only non-root cluster
      // nodes loop again.
      if (!SystemUtil.isCluster() || ClusterUtil.isRoot()) {
        return true;
      }
    } while (continueLoop || ClusterUtil.getNumNodes() <= 1);
    return true;
  }
}
