/*
 * Holds one shared UnitSystemChoices built from five system ids paired with their display labels;
 * get returns that same instance on every call.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.classes.UnitSystemChoices;

/**
 * The unit systems offered for new models.
 */
public class UnitSystems {

    private static final UnitSystemChoices choices = new UnitSystemChoices(
            new String[] { "SI", "CGS", "FPS", "IPS", "none" },
            new String[] { "#SI", "#CGS", "#FPS", "#IPS", "None" });

    public static UnitSystemChoices get() {
        return choices;
    }
}
