/*
 * Keeps a registry of render targets keyed by tag, plus table-data listeners and message sinks,
 * and routes data, table events and messages to them. A target's style events are switched off
 * while it is registered and switched back on when it is removed by reset, refresh or
 * selectWindow. getManager picks the listener a caller should use from the node's cluster role and
 * the client environment: the headless listener, the listener set through setActiveManager, or the
 * shared default instance. Cluster dispatch is wrapped in a ClusterUtil section that is always
 * closed in a finally block.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.data.RenderPostData;
import com.zentaria.nativeutil.data.TableDataEvent;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.ClusterUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class DefaultRenderManager implements RenderListener {

  private static final RenderListener defaultManager = new DefaultRenderManager();
  private static final RenderListener headlessManager = new EmptyRenderListener();
  /**
   * Stays null until setActiveManager is called, so getManager returns null on a desktop client
   * until then.
   */
  private static RenderListener activeManager = null;
  private final ArrayList<RenderTarget> styledTargets = new ArrayList<RenderTarget>();
  private final HashSet<String> styleTags = new HashSet<String>();
  private final ArrayList<TableDataListener> tableListeners = new ArrayList<TableDataListener>();
  private final ArrayList<MessageSink> renderListeners = new ArrayList<MessageSink>();

  public static void setActiveManager(RenderListener activeManager) {
    DefaultRenderManager.activeManager = activeManager;
  }

  /**
   * Checks run in order and the first match wins. A non-root cluster node always gets the headless
   * listener. A root node with a desktop client gets the active manager. A root node that is
   * neither a graphics server nor a thick client with graphics, and is .NET or standalone thick,
   * also gets the headless listener. Every other case gets the shared default.
   */
  public static RenderListener getManager() {

    if (!(ClusterUtil.isRoot())) {
      return headlessManager;
    }

    if (SystemUtil.clientHasDesktop()) {
      return activeManager;
    }

    if (!(SystemUtil.isGraphicsServer()) &&
        !(SystemUtil.isThickClientWithGraphics()) &&
        (SystemUtil.isDotNet() || SystemUtil.isStandaloneThickApplication())) {
      return headlessManager;
    }

    return defaultManager;
  }

  /**
   * Registers at most one target per tag. A second target with a tag already held is ignored, and
   * its style events are left as they were.
   */
  @Override
  public void addRenderTarget(RenderTarget target) {
    if (!styleTags.contains(target.getTag())) {
      styledTargets.add(target);
      target.disableStyleEvents();
      styleTags.add(target.getTag());
    }
  }

  @Override
  public void reset() {
    for (RenderTarget target : styledTargets) {
      target.enableStyleEvents();
    }
    styledTargets.clear();
    styleTags.clear();
  }

  /**
   * Removes only Solver-type targets. They are collected first and removed afterwards, because
   * removing from styledTargets inside the for-each would throw ConcurrentModificationException.
   */
  @Override
  public void refresh() {
    ArrayList<RenderTarget> removeList = new ArrayList<RenderTarget>();
    for (RenderTarget target : styledTargets) {
      if (target.getType().equals(RenderType.Solver)) {
        removeList.add(target);
        target.enableStyleEvents();
      }
    }
    removeTargets(removeList);
  }

  /**
   * Drops each target and its tag together, so styledTargets and styleTags stay in step.
   */
  protected void removeTargets(ArrayList<RenderTarget> removeList) {
    for (RenderTarget target : removeList) {
      styledTargets.remove(target);
      styleTags.remove(target.getTag());
    }
  }

  /**
   * A null windowTag matches nothing, so no target is released.
   */
  @Override
  public void selectWindow(String windowTag) {
    ArrayList<RenderTarget> removeList = new ArrayList<RenderTarget>();
    for (RenderTarget target : styledTargets) {
      if (windowTag != null && windowTag.equals(target.getTag())) {
        removeList.add(target);
        target.enableStyleEvents();
      }
    }
    removeTargets(removeList);
  }

  @Override
  public void addTableListener(TableDataListener listener) {
    if (!tableListeners.contains(listener)) {
      tableListeners.add(listener);
    }
  }

  @Override
  public void removeTableListener(TableDataListener listener) {
    if (tableListeners.contains(listener)) {
      tableListeners.remove(listener);
    }
  }

  /**
   * Unlike addTableListener, this does no duplicate check, so a sink added twice gets every
   * message twice.
   */
  @Override
  public void addLogger(MessageSink msg) {
    renderListeners.add(msg);
  }

  @Override
  public void flush() {
    renderListeners.clear();
  }

  @Override
  public void sendData(RenderPostData[][] datasets, String dimTag, String targetWindow) {
    try {
      if (SystemUtil.isCluster()) {
        ClusterUtil.beginSection(-1);
      }

      for (RenderTarget target : styledTargets) {
        if (target.getTag().equals(dimTag)) {
          String window = target.getTargetWindow(targetWindow);
          beginTargetWindow(window);
          try {
            target.handleEvent(datasets, targetWindow);
          } finally {
            endTargetWindow(window);
          }
        }
      }

    } finally {
      if (SystemUtil.isCluster()) {
        ClusterUtil.endSection();
      }
    }
  }

  /**
   * Both hooks are empty here and give subclasses a place to act around each target's handleEvent.
   */
  public void beginTargetWindow(String window) {

  }

  public void endTargetWindow(String window) {

  }

  @Override
  public void tableDataChanged(TableDataEvent event) {
    try {
      if (SystemUtil.isCluster()) {
        ClusterUtil.beginSection(-1);
      }

      for (TableDataListener listener : tableListeners) {
        listener.onTableData(event);
      }
    } finally {
      if (SystemUtil.isCluster()) {
        ClusterUtil.endSection();
      }
    }
  }

  @Override
  public void sendEvent(String defaultEvent, String eventName, String parameter) {
    for (MessageSink listener : renderListeners) {
      listener.report(defaultEvent, eventName, parameter);
    }
  }
}
