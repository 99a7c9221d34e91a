/*
 * A progress counter that writes "Progress: N%" lines to an optional Writer whenever the rounded
 * percentage rises. When verbose, it also prints start, percentage and completion notices to
 * standard output. complete writes a final 100% line, and I/O failures on the writer are ignored
 * so that they do not interrupt the task.
 */
package com.zentaria.nativeutil.runnable;

import java.io.IOException;
import java.io.Writer;

public class WritingProgressTask extends ProgressCounter
{
    private Writer writer;
    private final boolean verbose;
    
    public WritingProgressTask(final String title, final Writer writer, final boolean verbose) throws IOException {
        super(title, 1.0, false);
        this.writer = null;
        this.verbose = verbose;
        this.writer = writer;
        if (this.verbose) {
            System.out.println(String.format("%s: Started...", this.getTitle()));
        }
    }
    
    @Override
    public void setTitle(final String title) {
        // When verbose, a title change is announced as a new start.
        super.setTitle(title);
        if (this.verbose) {
            System.out.println(String.format("%s: Started...", this.getTitle()));
        }
    }
    
    @Override
    public void advance(final double amount) {
        // Percentages are compared before and after the base advance, so a step from 0.123 to
        // 0.124 (both 12) writes nothing.
        final int prevPercent = (int)Math.round(100.0 * this.getProgress());
        super.advance(amount);
        final int currPercent = (int)Math.round(100.0 * this.getProgress());
        if (currPercent > prevPercent) {
            if (this.writer != null) {
                try {
                    this.writer.write("Progress: ");
                    this.writer.write(String.valueOf(currPercent));
                    this.writer.write("%\n");
                    this.writer.flush();
                }
                catch (IOException ex) {}
            }
            if (this.verbose) {
                System.out.println(String.format("%s: %d %%", this.getTitle(), currPercent));
            }
        }
    }
    
    @Override
    public void complete() {
        super.complete();
        if (this.writer != null) {
            try {
                // Written on every completion, even if advance already reported 100%.
                this.writer.write("Progress: 100%\n");
                this.writer.flush();
            }
            catch (IOException ex) {}
        }
        if (this.verbose) {
            System.out.println(String.format("%s: Done!", this.getTitle()));
        }
    }
}
