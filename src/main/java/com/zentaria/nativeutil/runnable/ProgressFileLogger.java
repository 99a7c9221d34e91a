/*
 * Writes a run's console messages and progress changes to a log file or standard output, with an
 * optional echo to the console. The constructor picks the output: standard output when no file is
 * given, a buffering LogPrintStream for an empty name or a non-local file system, and a UTF-8
 * PrintStream otherwise. It then writes a framed header and the start time. For each UPDATE event
 * the logger appends the messages, a progress bar line when the rounded percent or its description
 * changes, a memory line and an optional report to a Windows HPC scheduler job. The output is
 * flushed after every event.
 */
package com.zentaria.nativeutil.runnable;

import com.zentaria.nativeutil.internal.CsPlugin;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FlVersion;
import com.zentaria.util.classes.ProcessRunner;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgressFileLogger implements RunEventListener
{
    private static final int TIMEOUT_MILLIS = 30000;
    private static final int RETRY_LIMIT = 2;
    /**
     * Captured once when the class loads, so the console echo goes to the standard output of that
     * moment even if System.out is replaced later.
     */
    private static final PrintStream STDOUT = System.out;
    private PrintStream out;
    private boolean echoToConsole;
    /**
     * Starts at -1, which rounds to -100, so the first progress event always differs from it and
     * writes a line.
     */
    private double lastProgress;
    private String lastProgressMessage;
    /**
     * The four process values last logged; a memory line is considered when any of them grows or
     * logging is forced.
     */
    private final long[] lastMemoryInfo;
    private String lastMemoryLine;
    /**
     * Set only on Windows when CCP_JOBID is non-empty; cleared after any failed scheduler report,
     * which stops further reports.
     */
    private String hpcJobId;
    
    public ProgressFileLogger(final String file) throws FileNotFoundException {
        this.out = ProgressFileLogger.STDOUT;
        this.echoToConsole = false;
        this.lastProgress = -1.0;
        this.lastProgressMessage = "";
        this.lastMemoryLine = "";
        this.hpcJobId = null;
        if (file != null) {
            // An empty name and a non-local file system both use LogPrintStream, which writes
            // through FileManagerUtil only on flush.
            if ("".equals(file)) {
                this.out = new LogPrintStream(file);
            }
            else if (FileManagerUtil.isLocalFileSystem()) {
                final FileOutputStream fos = new FileOutputStream(file);
                try {
                    this.out = new PrintStream(fos, false, "UTF-8");
                }
                catch (UnsupportedEncodingException ex) {
                    this.out = new PrintStream(fos);
                }
                // Echo to the console is enabled only for local files, as decided by
                // SystemUtil.batchLogToOut.
                this.echoToConsole = SystemUtil.batchLogToOut();
            }
            else {
                this.out = new LogPrintStream(file);
            }
        }
        // The separator lines match the header length and frame it with asterisks.
        final String header = "***" + FlVersion.currentVersionString() + " progress output file***";
        final int len = header.length();
        this.writeSeparator(this.out, len);
        this.writeLine(header);
        this.writeSeparator(this.out, len);
        this.writeLine(String.valueOf(new Date(System.currentTimeMillis())));
        this.flushOutput();
        // Starts at zero, so the first reading with any positive value counts as growth.
        this.lastMemoryInfo = new long[4];
        for (int i = 0; i < this.lastMemoryInfo.length; ++i) {
            this.lastMemoryInfo[i] = 0L;
        }
        this.detectHpcJob();
    }
    
    private void flushOutput() {
        this.out.flush();
        if (this.echoToConsole) {
            ProgressFileLogger.STDOUT.flush();
        }
    }
    
    private void writeLine(final String line) {
        this.out.println(line);
        if (this.echoToConsole) {
            ProgressFileLogger.STDOUT.println(line);
        }
    }
    
    private void detectHpcJob() {
        if (SystemUtil.isWindows) {
            // Outside a cluster any process reports, but on a cluster only the root node does.
            if (!SystemUtil.isCluster() || com.zentaria.util.cluster.ClusterUtil.isRootNode()) {
                final String jobId = SystemUtil.getEnvironmentVariable("CCP_JOBID");
                if (jobId != null && !"".equals(jobId)) {
                    this.hpcJobId = jobId;
                }
            }
        }
    }
    
    /**
     * Writes through writeLine, so the separator is echoed to the console as well.
     */
    private void writeSeparator(final PrintStream out, final int len) {
        final StringBuilder b = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            b.append("*");
        }
        this.writeLine(b.toString());
    }
    
    @Override
    public void handleEvent(final RunInfoEvent event) {
        final FlRunInfo info = event.getInfo();
        if (info != null && FlRunInfo.State.UPDATE.equals(info.getState())) {
            if (info.hasMessages()) {
                final String[] messages = info.getMessages();
                final int[] depths = info.getMessageDepths();
                // Stops at the shorter of the two arrays, so mismatched lengths cannot overrun;
                // null messages and those starting with GUILOG are skipped.
                for (int i = 0; i < Math.min(messages.length, depths.length); ++i) {
                    if (messages[i] != null) {
                        if (!messages[i].startsWith("GUILOG")) {
                            this.writeLine(FlStringUtil.addBlanks(2 * Math.max(0, depths[i]), messages[i]));
                        }
                    }
                }
            }
            if (info.getHasProgressInfo()) {
                final int progressPercent = (int)Math.round(100.0 * info.getFirstInfoValue());
                String progressMsg = info.getFirstInfoDescr();
                if (progressMsg == null) {
                    progressMsg = "";
                }
                // Percentages are compared after rounding, so 0.452 followed by 0.449 (both 45)
                // writes nothing unless the description changed.
                if (progressPercent != (int)Math.round(100.0 * this.lastProgress) || !this.lastProgressMessage.equals(progressMsg)) {
                    this.lastProgress = info.getFirstInfoValue();
                    this.lastProgressMessage = progressMsg;
                    final StringBuilder progressLine = new StringBuilder();
                    // A ten-character bar with one dash per full 10 %; 46 % gives four dashes
                    // followed by six blanks.
                    for (int j = 0; j < progressPercent / 10; ++j) {
                        progressLine.append("-");
                    }
                    for (int j = progressPercent / 10; j < 10; ++j) {
                        progressLine.append(" ");
                    }
                    // The blanks after the colon shrink as the percent gains digits, keeping the
                    // numbers aligned: three for 0 to 9, two for 10 to 99, one otherwise.
                    if (progressPercent < 10) {
                        this.writeLine(String.valueOf(progressLine.toString()) + " " + FlLocale.getString("Current_progress", true) + ":   " + Integer.toString(progressPercent) + " % - " + FlLocale.getString(progressMsg));
                    }
                    else if (progressPercent < 100) {
                        this.writeLine(String.valueOf(progressLine.toString()) + " " + FlLocale.getString("Current_progress", true) + ":  " + Integer.toString(progressPercent) + " % - " + FlLocale.getString(progressMsg));
                    }
                    else {
                        this.writeLine(String.valueOf(progressLine.toString()) + " " + FlLocale.getString("Current_progress", true) + ": " + Integer.toString(progressPercent) + " % - " + FlLocale.getString(progressMsg));
                    }
                    // Forced logging still writes only if the memory line text differs from the
                    // previous one.
                    this.logMemory(true);
                    this.reportToScheduler(progressPercent, progressMsg);
                }
            }
        }
        // Runs for every event, including a null info or a state other than UPDATE; with
        // LogPrintStream this flush is what writes the buffered lines to the file.
        this.flushOutput();
    }
    
    private void logMemory(final boolean forceLog) {
        final long[] memInfo = SystemUtil.getProcessInfo();
        // Nothing is logged when getProcessInfo returns null.
        if (memInfo != null && (memInfo[0] > this.lastMemoryInfo[0] || memInfo[1] > this.lastMemoryInfo[1] || memInfo[2] > this.lastMemoryInfo[2] || memInfo[3] > this.lastMemoryInfo[3] || forceLog)) {
            // The stored values are updated even when the formatted line turns out unchanged.
            System.arraycopy(memInfo, 0, this.lastMemoryInfo, 0, this.lastMemoryInfo.length);
            final String memoryLine = "Memory: " + memInfo[0] + "/" + memInfo[1] + " " + memInfo[2] + "/" + memInfo[3];
            if (!memoryLine.equals(this.lastMemoryLine)) {
                this.writeLine(this.lastMemoryLine = memoryLine);
            }
        }
    }
    
    // Passes the progress to the Windows HPC scheduler job; reporting is disabled after the first failure.
    private void reportToScheduler(final int progressPercent, final String progressMsg) {
        if (this.hpcJobId != null) {
            CsPermission.checkPermission(CsPermission.RUN_EXTERNAL_PROCESS);
            AccessController.doPrivileged(new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    // Runs the scheduler's job modify command with the percent and the localized
                    // description.
                    final String[] command = { "job", "modify", ProgressFileLogger.this.hpcJobId, "/progress:" + progressPercent, "/progressmsg:" + FlLocale.getString(progressMsg) };
                    final ProcessBuilder b = new ProcessBuilder(command);
                    ProcessRunner.prepare(b);
                    // A null directory makes the process run in this process's current working
                    // directory.
                    b.directory(null);
                    // Stays 0 if starting or waiting throws, so the failure is not handled a
                    // second time below.
                    int exitValue = 0;
                    final StringBuffer outputBuffer = new StringBuffer();
                    final StringBuffer errorBuffer = new StringBuffer();
                    try {
                        final ProcessRunner process = new ProcessRunner(b.start(), new ProcessRunner.OutputHandler() {
                            public void err(final String line) {
                                synchronized (errorBuffer) {
                                    errorBuffer.append(line);
                                }
                            }
                            
                            public void out(final String line) {
                                synchronized (outputBuffer) {
                                    outputBuffer.append(line);
                                }
                            }
                        });
                        exitValue = process.waitFor(30000L);
                    }
                    catch (Throwable t) {
                        ProgressFileLogger.this.hpcJobId = null;
                        CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Unable to log progress to HPC scheduler. Command " + FlStringUtil.delimitedString(command, " ") + " failed.", t);
                        ProgressFileLogger.this.logProcessOutput(outputBuffer, errorBuffer);
                    }
                    // After an exception hpcJobId is already null, so only a completed wait with a
                    // nonzero exit code is handled here.
                    if (ProgressFileLogger.this.hpcJobId != null && exitValue != 0) {
                        ProgressFileLogger.this.hpcJobId = null;
                        CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Unable to log progress to HPC scheduler. Command " + FlStringUtil.delimitedString(command, " ") + " failed.");
                        ProgressFileLogger.this.logProcessOutput(outputBuffer, errorBuffer);
                    }
                    return null;
                }
            });
        }
    }
    
    private void logProcessOutput(final StringBuffer outputBuffer, final StringBuffer errorBuffer) {
        if (outputBuffer.length() > 0) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Output buffer: " + outputBuffer.toString());
        }
        if (errorBuffer.length() > 0) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR, "Error buffer: " + errorBuffer.toString());
        }
    }
    
    /**
     * Overrides print(String) and the println variants to collect whole lines in memory instead of
     * writing bytes; flush then writes the lines to filePath through FileManagerUtil.
     */
    private static class LogPrintStream extends PrintStream
    {
        private final List<String> lines;
        private StringBuilder currentLine;
        private final String filePath;
        private boolean needsWrite;
        
        public LogPrintStream(final String file) {
            super(new ByteArrayOutputStream(0));
            this.lines = new ArrayList<String>();
            // True until the first flush; its negation is passed to writeLines as the append flag.
            this.needsWrite = true;
            this.filePath = file;
        }
        
        @Override
        public void print(final String str) {
            if (this.currentLine == null) {
                this.currentLine = new StringBuilder();
            }
            this.currentLine.append(str);
        }
        
        @Override
        public void println() {
            this.lines.add(this.currentLine.toString());
            // Reset so the next print starts a new builder.
            this.currentLine = null;
        }
        
        @Override
        public void println(final String str) {
            this.print(str);
            this.println();
        }
        
        // The first flush creates the file, later flushes append the collected lines.
        @Override
        public void flush() {
            if (this.lines.size() > 0 || this.needsWrite) {
                FileManagerUtil.writeLines(this.filePath, com.zentaria.util.interfaces.FileWriteMode.DEFAULT, this.lines.toArray(new String[this.lines.size()]), !this.needsWrite, "UTF-8");
                // Cleared after writing so each line reaches the file only once.
                this.lines.clear();
                this.needsWrite = false;
            }
        }
    }
}
