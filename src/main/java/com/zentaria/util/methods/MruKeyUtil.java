package com.zentaria.util.methods;

/**
 * Keys of the most-recently-used lists.
 */
public class MruKeyUtil {

    /**
     * @param group the group of lists
     * @param index the list in the group, or -1 for the group's main list
     * @param pair whether the key is that of the list's paired list
     * @return a key distinct for each group, index and pair
     */
    public static String getKey(int group, int index, boolean pair) {
        return "Mru" + group + (index < 0 ? "" : "_" + index) + (pair ? "Pair" : "");
    }
}
