/*
 * Checks the render data classes and how DefaultRenderManager routes to render targets. Target
 * records each array passed to handleEvent and tracks the style-event flag, so the tests can see
 * what the manager did. The tests cover post-data info and plot types, routing by tag, style-event
 * toggling, loggers, table listeners, cloning of draw objects, copying of geometry render data,
 * and selection grouping events.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.nativejni.data.RenderDraw3DJNI;
import com.zentaria.nativejni.data.RenderPostDataJNI;
import com.zentaria.nativeutil.DefaultRenderManager;
import com.zentaria.nativeutil.RenderListener;
import com.zentaria.nativeutil.RenderTarget;
import com.zentaria.nativeutil.RenderType;
import com.zentaria.nativeutil.data.RenderPostDataInfo.InfoType;
import org.junit.jupiter.api.Test;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RenderDataTest {

  /** A render target that records what reaches it. */
  static class Target implements RenderTarget {
    final String tag;
    final RenderType type;
    /**
     * Each handleEvent call appends the array it was given, without copying, so assertSame can
     * check the object that arrived.
     */
    final List<RenderPostData[][]> received = new ArrayList<>();
    /**
     * Starts true. The manager flips it through disableStyleEvents and enableStyleEvents.
     */
    boolean styleEvents = true;

    Target(String tag, RenderType type) {
      this.tag = tag;
      this.type = type;
    }

    public String getTag() { return tag; }
    public RenderType getType() { return type; }
    public void disableStyleEvents() { styleEvents = false; }
    public void enableStyleEvents() { styleEvents = true; }
    public void handleEvent(RenderPostData[][] data, String event) { received.add(data); }
    /**
     * Returns the requested window tag unchanged.
     */
    public String getTargetWindow(String targetWindowTag) { return targetWindowTag; }
  }

  @Test
  void postDataAndEventsReachTheirTarget() {
    // The info puts Color at index 0 and DeformZ at index 1. The Surface3D post data built from it
    // reports space dimension 3 and deformation.
    RenderPostDataInfo info = new RenderPostDataInfo(InfoType.Color, 0);
    info.addEntry(InfoType.DeformZ, 1);
    RenderPostData post = new RenderPostData(RenderPostData.PlotType.Surface3D, info, 7);
    assertEquals(3, post.getSDim2());
    assertTrue(post.isSurface() && post.hasDeformation());

    // The manager is shared, so finally resets it and the target does not stay registered for
    // other tests.
    RenderListener manager = DefaultRenderManager.getManager();
    Target target = new Target("3D", RenderType.Solver);
    manager.addRenderTarget(target);
    try {
      RenderPostData[][] data = {{post}};
      // Only the "3D" send matches the target's tag; the "2D" send reaches no target.
      manager.sendData(data, "3D", "window1");
      manager.sendData(data, "2D", "window1");
      assertEquals(1, target.received.size());
      assertSame(post, target.received.get(0)[0][0]);
    } finally {
      manager.reset();
    }

    // A 3D geometry with id 4 gives an ADD event of target type GEOM with space dimension 3, whose
    // physics object reports id2 4.
    RenderGeom3D geom = new RenderGeom3D(4);
    RenderDataEvent add = new RenderDataEvent(geom, RenderDataEvent.EventType.ADD);
    assertEquals(RenderDataEvent.TargetType.GEOM, add.getTargetType());
    assertEquals(3, add.getSDim());
    assertEquals(4, add.getPhysicsObject3D().getId2());

    // Post data works on copies of its geometry's render data: moving it leaves the geometry.
    geom.getJni().setRenderData(new float[][] {{0, 0, -2}, {1, 0, 0}, {0, 3, 0}, {0, 0, 0}}, new int[][] {{0, 1, 2, 3}});
    // Vertices span x 0..1, y 0..3 and z −2..0, giving the box {0, 1, 0, 3, −2, 0}. Translating by
    // 1 on each axis gives {1, 2, 1, 4, −1, 1} for the post data only.
    post.fillGeometry(geom);
    post.translate(new double[] {1, 1, 1});
    assertArrayEquals(new float[] {1, 2, 1, 4, -1, 1}, post.getBoundingBox());
    assertArrayEquals(new float[] {0, 1, 0, 3, -2, 0}, geom.getJni().getBoundingBox());
  }

  @Test
  void managerKeepsOneTargetPerTagAndReleasesThem() {
    // A fresh manager keeps this test's targets and listeners out of the shared one.
    DefaultRenderManager manager = new DefaultRenderManager();
    Target solver = new Target("t", RenderType.Solver);
    Target second = new Target("t", RenderType.Batch);
    Target batch = new Target("b", RenderType.Batch);
    manager.addRenderTarget(solver);
    manager.addRenderTarget(second);
    manager.addRenderTarget(batch);
    // A second target with tag "t" disables style events on the first and leaves the new one
    // enabled; refresh turns them back on for the first.
    assertFalse(solver.styleEvents);
    assertTrue(second.styleEvents);
    manager.refresh();
    assertTrue(solver.styleEvents);
    // After the tag was taken over, data sent to "t" does not reach the solver target.
    manager.sendData(new RenderPostData[0][], "t", null);
    assertTrue(solver.received.isEmpty());
    manager.selectWindow("b");
    assertTrue(batch.styleEvents);

    List<String> messages = new ArrayList<>();
    manager.addLogger((id, scope, msg) -> messages.add(id + scope + msg));
    // Events are held until flush, so "abc" is delivered and "xyz", sent after the flush, is not
    // yet seen.
    manager.sendEvent("a", "b", "c");
    manager.flush();
    manager.sendEvent("x", "y", "z");
    assertEquals(Arrays.asList("abc"), messages);

    List<TableDataEvent> tables = new ArrayList<>();
    com.zentaria.nativeutil.TableDataListener tl = tables::add;
    manager.addTableListener(tl);
    // Adding the same listener twice still gives one notification, and after removal there are
    // none, so the total is 1.
    manager.addTableListener(tl);
    manager.tableDataChanged(null);
    manager.removeTableListener(tl);
    manager.tableDataChanged(null);
    assertEquals(1, tables.size());
  }

  @Test
  void clonesGetTheirOwnDataAndNoIdentity() {
    RenderDraw3D draw = new RenderDraw3D(RenderDraw3DJNI.Type3D.Curve, 2, "c1");
    draw.setIdentifier(9L, 3);
    // The clone gets its own label, its own JNI object, and an identifying tag and serial version
    // of 0.
    RenderDrawGeom clone = draw.cloneObject();
    clone.setLabel2("c2");
    assertEquals("c1", draw.getLabel2());
    assertEquals(0, clone.getIdentifyingTag());
    assertEquals(0, clone.getSerialVersion());
    assertNotSame(draw.getJni(), clone.getJni());
  }

  @Test
  void postDataTypesAndInfoRules() {
    // forElement(3, 1) gives Edge3D, while forElement(1, 1) throws.
    assertEquals(RenderPostData.PlotType.Edge3D, RenderPostData.PlotType.forElement(3, 1));
    assertThrows(RuntimeException.class, () -> RenderPostData.PlotType.forElement(1, 1));
    // SurfaceSlit3D maps the offered [IsoLevel, Color] to [Color, Color2]. Surface3D offered no
    // types gives null.
    assertArrayEquals(new RenderPostDataJNI.InfoType[] {RenderPostDataJNI.InfoType.Color, RenderPostDataJNI.InfoType.Color2},
        RenderPostData.PlotType.SurfaceSlit3D.matchInfoTypes(new RenderPostDataJNI.InfoType[] {RenderPostDataJNI.InfoType.IsoLevel, RenderPostDataJNI.InfoType.Color}));
    assertNull(RenderPostData.PlotType.Surface3D.matchInfoTypes(new RenderPostDataJNI.InfoType[0]));
    // For Mesh2D data, findLineTriangleIntersections returns an array of length 5 for the two
    // given zero points.
    assertEquals(5, new RenderPostData(RenderPostData.PlotType.Mesh2D, new RenderPostDataInfo(InfoType.Height, 0), 1)
        .findLineTriangleIntersections(new double[2], new double[2]).length);

    RenderPostDataInfo info = new RenderPostDataInfo(InfoType.Color, 0);
    info.addEntry(InfoType.Height, 2);
    // Index 2 is already taken by Height, so reusing it throws, and a negative index also throws.
    assertThrows(RuntimeException.class, () -> info.addEntry(InfoType.Radius, 2));
    assertThrows(RuntimeException.class, () -> info.addEntry(InfoType.Radius, -1));
    assertEquals("2 0 2 2 Color Height", info.serialize());
    RenderPostDataInfo back = new RenderPostDataInfo();
    // deserialize reads the space-split tokens from a deque and rebuilds the same indexes and
    // types; a type never added reports −1.
    back.deserialize(new ArrayDeque<>(Arrays.asList(info.serialize().split(" "))));
    assertEquals(2, back.getIndexOf(InfoType.Height));
    assertEquals(-1, back.getIndexOf(InfoType.Radius));
    assertArrayEquals(new InfoType[] {InfoType.Color, InfoType.Height}, back.getInfoTypes());
  }

  @Test
  void selectionGroupingEventKeepsTheSpaceDimensionLikeItsRemoval() {
    // The grouping event keeps the space dimension it was given (2) and object id 12.
    EntityAngleInfoHolder info = new RenderDraw2D(true).wrapAsData();
    EventSelectionEntityGrouping event = new EventSelectionEntityGrouping(12, info, 0.3, RenderDataEvent.TargetType.MESH, 2);
    assertEquals(2, event.getSDim());
    assertEquals(12, event.getObjectID());
  }
}
