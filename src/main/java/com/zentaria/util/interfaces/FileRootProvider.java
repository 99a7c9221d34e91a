package com.zentaria.util.interfaces;

import java.io.File;
import java.util.Set;

/**
 * The folders that the file schemes user:///, common:/// and temp:/// stand for.
 */
public interface FileRootProvider {

    File getUserFileRoot();

    File getCommonFileRoot();

    File getTempSchemeBaseDir();

    File getModelTempBaseDir();

    Set<File> getAdditionalRoots();
}
