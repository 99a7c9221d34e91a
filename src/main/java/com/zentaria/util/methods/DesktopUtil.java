package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;

/**
 * Facts about the kind of client the program runs in.
 */
public class DesktopUtil {

    /**
     * @return whether the client is a desktop
     */
    public static boolean isDesktop() {
        return "DESKTOP".equals(SystemUtil.getClientType()) || "JAVADESKTOP".equals(SystemUtil.getClientType());
    }
}
