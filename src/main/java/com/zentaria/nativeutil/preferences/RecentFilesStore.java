/*
 * Reads up to four recent-file preferences into a set, unless a boolean migration flag shows they
 * were already moved; migrating sets that flag and can also blank the four entries.
 */
package com.zentaria.nativeutil.preferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RecentFilesStore {
  public Set<String> getRecentFiles() {

    if (Preferences.getInstance().getBooleanPreference("file.recent.migr")) {
      return Collections.emptySet();
    } else {
      Set<String> recentFiles = new HashSet<>();
      // Keys run from file.recent.file0 to file.recent.file3; empty values are skipped and
      // duplicate paths collapse in the set.
      for (int i = 0; i <= 3; i++) {
        String key = "file.recent.file" + i;
        String recentFile = Preferences.getInstance().getPreference(key);
        if (!recentFile.isEmpty()) {
          recentFiles.add(recentFile);
        }
      }
      return recentFiles;
    }
  }

  public void migrateRecentFiles(boolean remove) {
    Preferences.getInstance().setBooleanPreference("file.recent.migr", true);
    if (remove) {
      for (int i = 0; i <= 3; i++) {
        Preferences.getInstance().setPreference("file.recent.file" + i, "");
      }
    }
  }
}
