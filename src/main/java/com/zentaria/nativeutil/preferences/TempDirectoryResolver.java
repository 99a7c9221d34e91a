/*
 * Supplies file roots to the file layer: the user and common roots come from tempfiles
 * preferences, while the temp scheme and model temp directories come from SystemUtil, with an
 * IOException rethrown as FlException. No additional roots are offered.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileRootProvider;
import com.zentaria.util.methods.FlFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

public class TempDirectoryResolver implements FileRootProvider {

  @Override
  public File getUserFileRoot() {
    String userdirectoryroot = Preferences.getInstance().getPreference("tempfiles.schemes.filerootuser");

    // On an application server each user gets a subdirectory of its own
    if (SystemUtil.isApplicationServer() && System.getProperties().containsKey("cs.user")) {
      // On an application server with a root of /data/users and cs.user set to u1, the user root
      // becomes /data/users/u1 before normalization.
      userdirectoryroot += File.separator + System.getProperty("cs.user");
    }
    return FlFileUtil.normalizeFile(new File(userdirectoryroot));
  }

  @Override
  public File getCommonFileRoot() {
    String commondirectoryroot = Preferences.getInstance().getPreference("tempfiles.schemes.filerootcommon");

    return FlFileUtil.normalizeFile(new File(commondirectoryroot));
  }

  @Override
  public File getTempSchemeBaseDir() {
    try {
      return FlFileUtil.normalizeFile(new File(SystemUtil.getTempSchemeBaseDir()));
    } catch (IOException ex) {
      throw new FlException(ex);
    }
  }

  @Override
  public File getModelTempBaseDir() {
    try {
      // Unlike the other roots, this path is returned without normalization.
      return new File(SystemUtil.getModelTempBaseDir());
    } catch (IOException ex) {
      throw new FlException(ex);
    }
  }

  @Override
  public Set<File> getAdditionalRoots() {
    return Collections.emptySet();
  }

}
