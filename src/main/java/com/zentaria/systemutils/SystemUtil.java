package com.zentaria.systemutils;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Answers about the platform, folders and client type. Platform and folders come from the JVM;
 * folders can be pointed elsewhere with "cs."-prefixed system properties (cs.settingsdir,
 * cs.root). The client type is a plain Java desktop client on one node unless a system property
 * says otherwise (cs.cluster, cs.dotnet, cs.applicationserver, ...).
 */
public final class SystemUtil {

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    public static final boolean isWindows = OS.startsWith("windows");

    public static final boolean isMacOSX = OS.startsWith("mac");

    private static boolean flag(String name) {
        return Boolean.getBoolean("cs." + name);
    }

    public static boolean isWindows() {
        return isWindows;
    }

    /** The client runs on this machine, so its platform is the JVM's. */
    public static boolean isWindowsClient() {
        return isWindows;
    }

    public static boolean isMacOSXClient() {
        return isMacOSX;
    }

    public static String getArchName() {
        return System.getProperty("os.arch");
    }

    public static String getUserHome() {
        return System.getProperty("user.home");
    }

    /** The user's Documents folder on Windows, else null. */
    public static String getMyDocuments() {
        File docs = new File(getUserHome(), "Documents");
        return isWindows && docs.isDirectory() ? docs.getAbsolutePath() : null;
    }

    /** The user's settings folder: cs.settingsdir, by default .zentaria in the user's home. */
    public static String getSettingsDirName() {
        return System.getProperty("cs.settingsdir", getUserHome() + File.separator + ".zentaria");
    }

    public static String getClientSettingsDir() {
        return getSettingsDirName();
    }

    /** The installation root: cs.root, by default the working folder. */
    public static String getCsRoot() {
        return System.getProperty("cs.root", System.getProperty("user.dir"));
    }

    public static String getClientRoot() {
        return getCsRoot();
    }

    public static String getClientFileSeparator() {
        return File.separator;
    }

    /** The defaults shipped with the installation. */
    public static File getInstallDefaultPrefsFile() {
        return new File(getCsRoot(), "zentaria.prefs");
    }

    public static File getColorsDir() {
        return new File(getSettingsDirName(), "colors");
    }

    /** The library root from cs.&lt;lib&gt;root, or null. */
    public static String getLibraryRootFromProp(String lib) {
        return System.getProperty("cs." + lib + "root");
    }

    public static String getLibraryRoot(String lib) {
        String root = getLibraryRootFromProp(lib);
        return root != null && !root.isEmpty() ? root : getClientRoot() + getClientFileSeparator() + lib;
    }

    /** The path with the client's separators and no trailing separator; null stays null. */
    public static String standardizeClientPath(String path) {
        if (path == null)
            return null;
        String p = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
        while (p.length() > 1 && p.endsWith(File.separator))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    /** The licence file named by cs.licensefile, or "". */
    public static String setLicenseFile() {
        return System.getProperty("cs.licensefile", "");
    }

    public static String getTempDir() throws IOException {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"));
        Files.createDirectories(dir);
        return dir.toString();
    }

    /** Creates an empty temporary file and gives its path. */
    public static String getTempFilePath(String prefix, String suffix) throws IOException {
        return Files.createTempFile(Paths.get(getTempDir()), prefix, suffix).toString();
    }

    public static String getTempSchemeBaseDir() throws IOException {
        return getTempDir();
    }

    public static String getModelTempBaseDir() throws IOException {
        Path dir = Paths.get(getTempDir(), "models");
        Files.createDirectories(dir);
        return dir.toString();
    }

    public static File getOutputRootDir(String name) {
        File dir = new File(System.getProperty("java.io.tmpdir"), name);
        dir.mkdirs();
        return dir;
    }

    public static String getEnvironmentVariable(String name) {
        return System.getenv(name);
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    /**
     * Memory of this process in MB: current and peak physical, current and peak virtual. Read
     * from /proc/self/status where there is one, else the JVM's heap.
     */
    public static long[] getProcessInfo() {
        long[] info = new long[4];
        Path status = Paths.get("/proc/self/status");
        try {
            for (String line : Files.readAllLines(status)) {
                String[] parts = line.split("\\s+");
                int index = java.util.Arrays.asList("VmRSS:", "VmHWM:", "VmSize:", "VmPeak:").indexOf(parts[0]);
                if (index >= 0)
                    info[index] = Long.parseLong(parts[1]) / 1024;
            }
        } catch (IOException | RuntimeException e) {
            Runtime rt = Runtime.getRuntime();
            info[0] = info[1] = (rt.totalMemory() - rt.freeMemory()) >> 20;
            info[2] = info[3] = rt.totalMemory() >> 20;
        }
        return info;
    }

    public static String getCpuInfoString() {
        return "CPU: " + System.getProperty("os.arch") + ", " + System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    public static String getMulticoreInfo() {
        return "Running on " + Runtime.getRuntime().availableProcessors() + " cores.";
    }

    public static String getMemoryInfo() {
        Object os = ManagementFactory.getOperatingSystemMXBean();
        long total = os instanceof com.sun.management.OperatingSystemMXBean
                ? ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize() >> 20 : 0;
        return "Available memory: " + total + " MB, Java heap: " + (Runtime.getRuntime().maxMemory() >> 20) + " MB.";
    }

    public static String getClientType() {
        return System.getProperty("cs.clienttype", "JAVADESKTOP").intern();
    }

    public static boolean isCluster() {
        return flag("cluster");
    }

    public static boolean isDotNet() {
        return flag("dotnet");
    }

    public static boolean isApplicationServer() {
        return flag("applicationserver");
    }

    public static boolean isCadDesktop() {
        return flag("caddesktop");
    }

    public static boolean isThinClient() {
        return flag("thinclient");
    }

    public static boolean isService() {
        return flag("service");
    }

    public static boolean isRuntimeMode() {
        return flag("runtimemode");
    }

    public static boolean isGraphicsServer() {
        return flag("graphicsserver");
    }

    public static boolean isThickClientWithGraphics() {
        return flag("thickclientwithgraphics");
    }

    public static boolean isStandaloneThickApplication() {
        return flag("standalonethick");
    }

    public static boolean clientHasDesktop() {
        return flag("clienthasdesktop");
    }

    /** A Java program in one process, unless cs.multiprocess is set. */
    public static boolean isSingleProcess() {
        return !flag("multiprocess");
    }

    public static boolean isJavaApplication() {
        return !isDotNet();
    }

    /** Without the native library; set by cs.libless. */
    public static boolean isLibLessApplication() {
        return flag("libless");
    }

    /** Documentation from the web when cs.docsource is "online". */
    public static boolean isOnlineDoc() {
        return "online".equals(System.getProperty("cs.docsource"));
    }

    public static boolean isDevelop() {
        return flag("develop");
    }

    public static boolean isRunningTest() {
        return flag("runningtest");
    }

    /** Echo the batch log to standard output: cs.batchlogtoout. */
    public static boolean batchLogToOut() {
        return flag("batchlogtoout");
    }

    public static String getTestGeomRep() {
        return System.getProperty("cs.testgeomrep", "");
    }

    public static boolean isTestConstrDim() {
        return flag("testconstrdim");
    }

    public static boolean isTestDesignBool() {
        return flag("testdesignbool");
    }

    /** Registers MATLAB as a COM server; there is nothing to register outside Windows. */
    public static void registerMatlabComServer(String exe) {
        if (!isWindows)
            return;
        try {
            new ProcessBuilder(exe, "/regserver").start();
        } catch (IOException e) {
            com.zentaria.util.logger.FlLogger.warning("Could not register " + exe, e);
        }
    }
}
