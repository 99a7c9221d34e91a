/*
 * Rendering detail levels with explicit codes that do not follow declaration order (COARSE is 3,
 * FINE is 1), so use level rather than ordinal().
 */
package com.zentaria.nativeutil.data;

public enum RenderLevel {

    WIREFRAME(0),
    COARSE(3),
    NORMAL(2),
    FINE(1),
    MEASUREDETAILS(13);

    public final int level;

    RenderLevel(final int val) {
        this.level = val;
    }

}
