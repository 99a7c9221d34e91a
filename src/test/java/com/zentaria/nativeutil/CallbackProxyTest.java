/*
 * Tests the native callback proxies by calling eval with an operation name and an argument array,
 * as the kernel does, then reading results back out of that same array. Each test first installs
 * what the proxy hands results to: a lookup, a pushed source, a listener or a registry service.
 * Most tests end by checking that an unknown operation name gives false. Malformed arguments are
 * expected to raise FlException.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.CPointer;
import com.zentaria.nativejni.mesh.InterpolationMatrix;
import com.zentaria.nativejni.mesh.Mesh;
import com.zentaria.nativejni.xmesh.ViewFactorData;
import com.zentaria.nativeutil.runnable.RunEventListener;
import com.zentaria.nativeutil.runnable.RunManager;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.CosimCallbackManager;
import com.zentaria.util.interfaces.ServiceRegistry;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Drives each callback proxy the way the native kernel calls it: eval(name, args), results read
 * back from args.
 */
class CallbackProxyTest {

  @Test
  void functionProxyHandsOnAFilledMeshAndKeepsAnEmptyOne() {
    List<Object[]> stored = new ArrayList<>();
    // The provider records every setInterpolation call, so the test can see whether a mesh was
    // handed on, and with which values.
    FunctionCallbackProxy.registerLookup(new InterpolationProvider() {
      public NativeSerializable[] getNativeObjects(long meshIndex, String key) { return null; }
      public void setInterpolation(long meshIndex, String key, Mesh mesh, InterpolationMatrix m) {
        stored.add(new Object[] {meshIndex, key, mesh, m});
      }
    });
    FunctionCallbackProxy proxy = new FunctionCallbackProxy();
    // The first argument packs the mesh index and key as index:key. GetInterpData fills slots 1
    // and 2 with pointers to a new Mesh and a new InterpolationMatrix.
    Object[] args = {"12:interp1", null, null};
    assertTrue(proxy.eval("GetInterpData", args));
    assertTrue(((CPointer) args[1]).get() instanceof Mesh);
    assertTrue(((CPointer) args[2]).get() instanceof InterpolationMatrix);

    // A mesh the kernel left empty is not handed on.
    assertTrue(proxy.eval("ProvideInterpData", new Object[] {"12:interp1"}));
    assertTrue(stored.isEmpty());
    // GetInterp is not an operation the proxy knows, so eval returns false instead of throwing.
    assertFalse(proxy.eval("GetInterp", args));

    // The kernel fills the mesh it was handed, a triangle in 2D: it goes to the provider.
    assertTrue(proxy.eval("GetInterpData", args));
    Mesh mesh = (Mesh) ((CPointer) args[1]).get();
    // Once setMeshData gives it data, the same mesh object counts as filled.
    mesh.setMeshData(new double[] {0, 0, 1, 0, 0, 1});
    assertTrue(proxy.eval("ProvideInterpData", new Object[] {"12:interp1"}));
    assertEquals(1, stored.size());
    // The stored tuple shows how the key is split: 12 is parsed to a long, interp1 is kept as the
    // key, and it carries the very objects handed to the kernel.
    assertArrayEquals(new Object[] {12L, "interp1", mesh, ((CPointer) args[2]).get()}, stored.get(0));
  }

  @Test
  void viewFactorProxyCachesUntilProvided() {
    List<Object[]> stored = new ArrayList<>();
    ViewFactorProxy.registerLookup(new ViewFactorProvider() {
      public NativeSerializable getViewFactors(long meshIndex, String key, long toTag) { return null; }
      public void setViewFactors(long meshIndex, String key, long toTag, ViewFactorData data) {
        stored.add(new Object[] {meshIndex, key, toTag, data});
      }
    });
    ViewFactorProxy proxy = new ViewFactorProxy();
    // This key reads meshIndex:toTag:key, as the stored tuple 3, rad1, 7 below confirms.
    Object[] args = {"3:7:rad1", null};
    assertTrue(proxy.eval("GetViewFactor", args));
    ViewFactorData data = (ViewFactorData) ((CPointer) args[1]).get();
    assertTrue(proxy.eval("ProvideViewFactor", new Object[] {"3:7:rad1"}));
    // The second ProvideViewFactor for the same key stores nothing more, so the cached data is
    // dropped once it has been provided.
    assertTrue(proxy.eval("ProvideViewFactor", new Object[] {"3:7:rad1"}));
    assertEquals(1, stored.size());
    assertArrayEquals(new Object[] {3L, "rad1", 7L, data}, stored.get(0));
    Object[] created = {"1:2:r", null};
    // CreateViewFactor also caches its new object, and the following Provide hands exactly that
    // object on as the second stored entry.
    assertTrue(proxy.eval("CreateViewFactor", created));
    assertTrue(proxy.eval("ProvideViewFactor", new Object[] {"1:2:r"}));
    assertSame(((CPointer) created[1]).get(), stored.get(1)[3]);
    assertFalse(proxy.eval("GetViewFactors", args));
  }

  /** Storage that records the kernel's block operations. */
  static class Storage implements NativeStorage, StorageProvider {
    /**
     * Each call appends its name and arguments, so the expected list in the solution test fixes
     * both the order and the arguments of the block operations.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * The same pointer is returned for the buffer, the copy buffer and the static solution, so
     * identity checks show that a proxy passed it back unchanged.
     */
    final CPointer buffer = new CPointer("buffer");
    public CPointer getPointer(int fieldType) { calls.add("get" + fieldType); return buffer; }
    public void allocate(long size, int fieldType) { calls.add("allocate" + size + "/" + fieldType); }
    public void free(long size, int fieldType) { calls.add("free" + size + "/" + fieldType); }
    public void select(int fieldType) { calls.add("select" + fieldType); }
    public CPointer getBuffer() { return buffer; }
    public CPointer getCopyBuffer() { return buffer; }
    public CPointer getStaticSolution() { return buffer; }
    public void clear() { calls.add("clear"); }
    public void setSize(int n) { }
    public void flushBuffer() { calls.add("flush"); }
    public boolean isAllocated() { return true; }
    public String getDescription() { return "seq1"; }
    /**
     * Returns itself, so the test can expect ConnectTmpSolToJava to hand back the very same
     * storage.
     */
    public NativeStorage getStorage() { return this; }
  }

  @Test
  void solutionProxyManagesTempFilesAndBlocks() {
    SolutionCallbackProxy proxy = new SolutionCallbackProxy();
    Object[] args = new Object[1];
    // GetTmpFileName puts the path of a file it has created into args[0]. DeleteTempFiles takes
    // bare file names, not paths.
    assertTrue(proxy.eval("GetTmpFileName", args));
    File tmp = new File((String) args[0]);
    assertTrue(tmp.exists());
    assertTrue(proxy.eval("DeleteTempFiles", new String[] {tmp.getName()}));
    assertFalse(tmp.exists());
    // The same args array is reused, and slot 0 is overwritten with false.
    assertTrue(proxy.eval("RunningClusterOperation", args));
    assertEquals(false, args[0]);

    Storage storage = new Storage();
    Object[] connect = {storage, null, null};
    assertTrue(proxy.eval("ConnectTmpSolToJava", connect));
    assertSame(storage, connect[1]);
    // The long pair gives field type 2 and size 100, as the recorded get2 and allocate100/2 calls
    // show.
    Object[] block = {storage, new long[] {2, 100}, null};
    assertTrue(proxy.eval("ReadBlock", block));
    assertSame(storage.buffer, block[2]);
    assertTrue(proxy.eval("WriteBlock", block));
    assertEquals(true, block[2]);
    // StoreBlock, UnloadBlock and SaveRecovery have no asserted results; their effect shows only
    // in the recorded call list checked below.
    proxy.eval("StoreBlock", block);
    proxy.eval("UnloadBlock", block);
    proxy.eval("SaveRecovery", new Object[] {storage});
    Object[] tag = {storage, null};
    proxy.eval("GetSolverSequenceTag", tag);
    assertEquals("seq1", tag[1]);
    proxy.eval("FetchSolutionStatic", tag);
    assertSame(storage.buffer, tag[1]);
    assertEquals(List.of("get2", "allocate100/2", "free100/2", "select2", "flush"), storage.calls);
    assertFalse(proxy.eval("ReadBlocks", block));
  }

  @Test
  void optimizationResultsAreCopiedIntoTheCallersArrays() {
    PlotSource source = new PlotSource() {
      public void setData(OptimizationState state) {
        double[][] x = state.getInputMatrix();
        // Each row of the 2x2 input is summed: {1,2} gives 3 and {3,4} gives 7, and these must
        // land in the caller's objective array.
        state.setSolutionVector(new double[] {x[0][0] + x[0][1], x[1][0] + x[1][1]});
        state.setSolutionIndices(new int[] {5, 6});
        state.setAuxIndices(new int[] {7, 8});
      }
      public String getName() { return "opt"; }
    };
    OptimizationEvaluator.getInstance().push(source);
    try {
      double[] objective = new double[2];
      int[] indices = new int[2];
      int[] aux = new int[2];
      // Twelve slots in kernel order: slot 0 holds the input, 3 the solution indices, 4 the
      // objective, 10 the aux indices and 11 an int flag. The test keeps its own references, so
      // the proxy must write into these arrays rather than replace them.
      Object[] params = {new double[][] {{1, 2}, {3, 4}}, new String[] {"m"}, new double[] {1, 1}, indices, objective,
          new double[0][], new double[0][][], new double[] {0, 0}, new double[] {9, 9}, new int[] {0}, aux, new int[] {1}};
      assertTrue(new OptimCallbackEvaluatorProxy().eval("OptimCallbackEvaluator", params));
      assertArrayEquals(new double[] {3, 7}, objective);
      assertArrayEquals(new int[] {5, 6}, indices);
      assertArrayEquals(new int[] {7, 8}, aux);

      // With 0 in the slot 11 flag, nothing is copied back, so the objective keeps its marker
      // value of -1.
      params[11] = new int[] {0};
      objective[0] = -1;
      assertTrue(new OptimCallbackEvaluatorProxy().eval("OptimCallbackEvaluator", params));
      assertEquals(-1, objective[0]);
      // Three empty arguments are too few for this operation and raise FlException.
      assertThrows(FlException.class, () -> new OptimCallbackEvaluatorProxy().eval("OptimCallbackEvaluator", new Object[3]));
      assertFalse(new OptimCallbackEvaluatorProxy().eval("Optim", params));
    } finally {
      // Popping the source in finally keeps it from reaching later evaluations, even when an
      // assertion fails.
      OptimizationEvaluator.getInstance().pop();
    }
  }

  @Test
  void emptyOptimizationInputPostsTheMessages() {
    List<String[]> posted = new ArrayList<>();
    RunEventListener listener = e -> posted.add(e.getInfo().getMessages());
    RunManager.getInstance().addListener(listener);
    try {
      // With an empty input matrix and 2 in slot 11, the two messages reach run listeners as one
      // event, and the Warning: prefix is kept.
      Object[] params = {new double[0][], new String[] {"Warning: W1", "M2"}, new double[] {1, 1}, new int[0], new double[0],
          new double[0][], new double[0][][], new double[0], new double[0], new int[] {0}, new int[0], new int[] {2}};
      assertTrue(new OptimCallbackEvaluatorProxy().eval("OptimCallbackEvaluator", params));
    } finally {
      RunManager.getInstance().removeListener(listener);
    }
    assertEquals(1, posted.size());
    assertEquals(2, posted.get(0).length);
    assertTrue(posted.get(0)[0].startsWith("Warning: "));
  }

  @Test
  void plotAndProbeResultsReachTheLabeledListener() {
    List<PlotCallbackResult> results = new ArrayList<>();
    PlotCallbackDispatcher.getInstance().addListener(new Labeled() {
      public String getLabel() { return "probe1"; }
      public void setParameters(PlotCallbackResult r) { results.add(r); }
    });
    try {
      PlotCallbackServerProxy proxy = new PlotCallbackServerProxy();
      // The iteration argument 4 arrives as 5 in the result, and the names t, T put T at index 1.
      assertTrue(proxy.eval("ProbeCallbackServer", new Object[] {4, "probe1", new double[][] {{1.5}}, new double[][] {{0, 0}},
          new String[] {"t", "T"}, new String[] {"K"}, new String[0]}));
      // The label other matches no listener, so only the probe1 calls are collected, two results
      // in all.
      assertTrue(proxy.eval("PlotCallbackServer", new Object[] {0, "other"}));
      assertTrue(proxy.eval("PlotCallbackServer", new Object[] {1, "probe1"}));
      assertEquals(2, results.size());
      assertEquals(5, results.get(0).getIteration());
      assertEquals("probecallback", results.get(0).getCallbackType());
      assertEquals(1, results.get(0).indexOf("T"));
      // The plot call carries no names, so indexOf gives -1.
      assertEquals(-1, results.get(1).indexOf("T"));
      assertEquals("plotcallback", results.get(1).getCallbackType());
      // A probe call without its data arrays, or a plot call whose iteration is a string, raises
      // FlException.
      assertThrows(FlException.class, () -> proxy.eval("ProbeCallbackServer", new Object[] {0, "probe1"}));
      assertThrows(FlException.class, () -> proxy.eval("PlotCallbackServer", new Object[] {"0", "probe1"}));
      assertFalse(proxy.eval("PlotCallback", new Object[0]));
    } finally {
      PlotCallbackDispatcher.getInstance().clearListeners();
    }
  }

  @Test
  void cosimProxyFillsOutputsOrThrowsTheManagersError() {
    CosimCallbackProxy proxy = new CosimCallbackProxy();
    double[] output = new double[1];
    double[] parameter = new double[1];
    Object[] args = {2.0, new double[] {1, 2}, new double[] {3}, output, parameter};
    // The manager writes t * sol[1] to out and copies toSol[0] into par. With t = 2 and sol {1,2},
    // output is 4 and parameter is 3. A non-null return value is an error message.
    ServiceRegistry.INSTANCE.register(CosimCallbackManager.class, (t, sol, toSol, out, par) -> {
      out[0] = t * sol[1];
      par[0] = toSol[0];
      return t < 0 ? "negative time" : null;
    });
    assertTrue(proxy.eval("CallbackCosim", args));
    assertEquals(4.0, output[0]);
    assertEquals(3.0, parameter[0]);
    args[0] = -1.0;
    // A negative time makes the manager return a message, and the proxy throws it as an
    // FlException that carries the text.
    FlException e = assertThrows(FlException.class, () -> proxy.eval("CallbackCosim", args));
    assertTrue(e.niceString().contains("negative time"));
    assertFalse(proxy.eval("Cosim", args));
  }
}
