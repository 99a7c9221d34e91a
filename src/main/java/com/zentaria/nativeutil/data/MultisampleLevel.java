package com.zentaria.nativeutil.data;

import com.zentaria.util.classes.FlStringList;

/**
 * Lists four multisampling levels, each with a property string and a display label, and each turns
 * a maximum sample count into the count to use. getPropValues and getDescriptions both walk
 * values() in declaration order, so the two arrays line up index by index. fromProp maps a stored
 * property string back to a level.
 */
public enum MultisampleLevel {
    OFF("off", "Off") {
        @Override
        public int scale(int maxSamples) {
            // Always 0, whatever the maximum.
            return 0;
        }
    },
    LOW("low", "Low") {
        @Override
        public int scale(int maxSamples) {
            // Always 1, whatever the maximum.
            return 1;
        }
    },
    MEDIUM("medium", "Medium") {
        @Override
        public int scale(int maxSamples) {
            // Integer division rounds down: 8 gives 4, 1 gives 0.
            return maxSamples / 2;
        }
    },
    HIGH("high", "High") {
        @Override
        public int scale(int maxSamples) {
            return maxSamples;
        }
    };
    
    private final String prop;
    private final String desc;
    
    MultisampleLevel(String prop, String desc) {
        this.prop = prop;
        this.desc = desc;
    }
    
    public static String[] getPropValues() {
        FlStringList str = new FlStringList();
        
        for (var level: values())
            str.add(level.prop);
        
        return str.toArray();
    }
    
    public static String[] getDescriptions() {
        FlStringList str = new FlStringList();
        
        for (var level: values())
            str.add(level.desc);
        
        return str.toArray();
    }
    
    public static MultisampleLevel fromProp(String prop) {
        // Unknown or null input falls back to MEDIUM, since equals with null is false.
        MultisampleLevel levelResult = MEDIUM;
        
        // The loop does not stop at a match, but the four property strings differ, so at most one
        // level matches.
        for (var level: values()) {
            if (level.prop.equals(prop))
                levelResult = level;
        }
        
        return levelResult;
    }
    
    public abstract int scale(int maxSamples);
}
