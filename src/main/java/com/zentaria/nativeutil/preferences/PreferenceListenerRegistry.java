package com.zentaria.nativeutil.preferences;

import com.zentaria.systemutils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class responsible for keeping track of and notifying {@link PreferenceChangeListener}s and
 * {@link PreferenceSaveHook}s.
 * 
 */
public class PreferenceListenerRegistry {

  /**
   * Listener methods synchronize on this, while the save hook methods do not. A key's list stays
   * in the map after its last listener is removed.
   */
  private final Map<String, List<PreferenceChangeListener>> listenersByName = new HashMap<>();
  private final Set<PreferenceSaveHook> saveHooks = new HashSet<>();

  /**
   * Adds a new {@link PreferenceChangeListener} for a preferences.
   * <p>
   * The method is idempotent, i.e. multiple calls will not result in duplicate listeners being
   * added. The {@code equals} contract of the listener is used to guard against duplication.
   * </p>
   * <p>
   * Listeners for a specific key will be notified in the order they have been added.
   * </p>
   * 
   * @param key
   *          the name of the property
   * @param listener
   *          the listener
   */
  public synchronized void addListener(String key, PreferenceChangeListener listener) {
    // Duplicates are detected with equals, so re-adding an equal listener keeps its original
    // position.
    if (listenersByName.containsKey(key)) {
      List<PreferenceChangeListener> listeners = listenersByName.get(key);
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    } else {
      List<PreferenceChangeListener> list = new ArrayList<>();
      list.add(listener);
      listenersByName.put(key, list);
    }
  }

  /**
   * Removes a listener for a specific property. Removal is idempotiont if no such listener had been
   * added. The {@code equals} contract of the listener is used to lookup the listener.
   * 
   * @param key
   *          the preference name
   * @param listener
   *          the listener to remove
   */
  public synchronized void removeListener(String key, PreferenceChangeListener listener) {
    if (listenersByName.containsKey(key)) {
      listenersByName.get(key).remove(listener);
    }
  }

  /**
   * Notifies all listeners registered for the property {@code key}.
   * 
   * @param key
   *          the key of a preference that has been changed.
   * @param value
   *          the new value of the preference
   */
  public void notifyListeners(String key, String value) {
    // The list is copied under the lock and iterated outside it. Listeners may therefore add or
    // remove listeners without a ConcurrentModificationException and without holding the lock.
    List<PreferenceChangeListener> list = null;
    synchronized (this) {
      List<PreferenceChangeListener> srcList = listenersByName.get(key);
      if (srcList != null) {
        list = new ArrayList<>(srcList);
      }
    }

    if (list != null) {
      for (PreferenceChangeListener listener : list) {
        // An exception from a listener stops the loop, so later listeners and the cluster
        // propagation below are skipped.
        listener.preferenceChanged(key, value);
      }
    }
    // Cluster propagation runs even when no listener is registered for the key.
    if (SystemUtil.isCluster() && (com.zentaria.util.cluster.ClusterPreferenceSync.isActive())) {
      // In cluster mode the change is also propagated to the cluster.
      com.zentaria.util.cluster.ClusterPreferenceSync.propagatePreference(key, value);
    }
  }

  /**
   * Adds a save hook.
   * 
   * @param hook
   */
  public void addSaveHook(PreferenceSaveHook hook) {
    // Set semantics: adding an equal hook twice keeps one entry.
    saveHooks.add(hook);
  }

  public void removeSaveHook(PreferenceSaveHook hook) {
    saveHooks.remove(hook);
  }

  /**
   * Runs all registered hooks.
   * 
   * @return true if any hook requested a save
   */
  public boolean runSaveHooks() {
    boolean doSave = false;
    // Every hook runs even after one returns true. The HashSet gives them no defined order.
    for (PreferenceSaveHook hook : saveHooks) {
      if (hook.saveHook()) {
        doSave = true;
      }
    }

    return doSave;
  }

}
