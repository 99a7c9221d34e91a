/*
 * A progress counter with an empty title, a total of 1.0 and progress reporting turned off.
 */
package com.zentaria.nativeutil.runnable;

public class NullProgressTask extends ProgressCounter
{
    public NullProgressTask() {
        super("", 1.0, false);
    }
}
