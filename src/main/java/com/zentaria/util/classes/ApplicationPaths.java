package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;

import java.io.File;

/**
 * Folders that the program keeps its own data in, below the settings folder.
 */
public class ApplicationPaths {

    private static final ApplicationPaths instance = new ApplicationPaths();

    public static ApplicationPaths getInstance() {
        return instance;
    }

    /**
     * @return the folder for local Model Manager databases
     */
    public String getDatabasesDirectory() {
        return new File(SystemUtil.getSettingsDirName(), "databases").getPath();
    }
}
