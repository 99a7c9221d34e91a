package com.zentaria.nativeutil.runnable;

/**
 * A task that imports data, such as a CAD import.
 */
public interface ImportTask {
}
