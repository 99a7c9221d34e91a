/*
 * Holds a named group of preference sections with an optional visibility rule. Sections are
 * attached through addSection, which also links each section back to this category. Readers get
 * copies of the list or filtered names rather than the list itself. Identity is the name alone, so
 * equals and hashCode ignore the description, the sections and the rule.
 */
package com.zentaria.nativeutil.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for a preferences category which houses the related {@link Preference} objects, grouped into {@link
 * PreferenceSection} objects.
 */
public class PreferenceCategory {

    private final String name;
    private final String description;
    private final List<PreferenceSection> sections = new ArrayList<PreferenceSection>();
    private final PreferenceInfo.VisibilityRule visibilityRule;


    /**
     * A null name or description is rejected at once, because equals, hashCode and toString use
     * them without checks. A null rule is allowed and means the category is always visible.
     */
    PreferenceCategory(String name, String description, PreferenceInfo.VisibilityRule visibilityRule)
    {
        if(name == null) {
            throw new NullPointerException("The category name cannot be null.");
        }

        if(description == null) {
            throw new NullPointerException("The category description cannot be null.");
        }

        this.name = name;
        this.description = description;
        this.visibilityRule = visibilityRule;
    }

    /**
     * @return the name of this category; also used as a key to access it.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @see #getName()
     */
    public String getKey()
    {
        return name;
    }

    /**
     * @return the description of this category.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return all the {@link PreferenceSection} objects in this category.
     */
    public List<PreferenceSection> getSections()
    {
        // Returns a copy so that callers cannot add or remove sections and bypass the duplicate
        // check in addSection.
        List<PreferenceSection> list = new ArrayList<PreferenceSection>(sections.size());
        list.addAll(sections);
        return list;
    }

    /**
     * @return a specific {@link PreferenceSection} in this category.
     */
    public PreferenceSection getSection(String name)
    {
        // The first section whose name matches is returned. An unknown name throws instead of
        // returning null.
        for(PreferenceSection section : sections) {
            if(section.getName().equals(name)) {
                return section;
            }
        }
        throw new IllegalArgumentException("No preference section '" + name + "' found in '"
                + getName() + "'.");
    }

    /**
     * Adds a section to the category.
     */
    void addSection(PreferenceSection section)
    {
        // Duplicates are judged by PreferenceSection.equals. The section's category is set only
        // after the section has been accepted.
        if(sections.contains(section)) {
            throw new IllegalArgumentException("Category '" + getName()
                    + "' already contains a section '" + section.getName() + "'");
        }
        sections.add(section);
        section.setCategory(this);
    }

    /**
     * Returns true as soon as one section reports server overrides; an empty category gives false.
     */
    public boolean hasEnabledSections() {
        for (PreferenceSection section : sections) {
            if (section.hasServerOverrides()) {
                return true;
            }
        }

        return false;
    }

    public boolean hasVisibilityRule() {
        return visibilityRule != null;
    }

    public boolean isVisible() {
        // The rule is always asked with false as its flag; with no rule, the category is visible.
        if (visibilityRule != null && visibilityRule.isHidden(false)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getKey() + " (" + getDescription() + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof PreferenceCategory)) {
            return false;
        }
        PreferenceCategory that = (PreferenceCategory) obj;
        return this.name.equals(that.name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return this.name.hashCode();
    }

    public List<String> getVisiblePreferenceNames() {
        ArrayList<String> res = new ArrayList<>();
        // A hidden section skips all its preferences. Otherwise a preference is kept only if it is
        // visible, not hidden by name and not synchronized. Its key, not its name, is collected,
        // in section order.
        for (PreferenceSection section : getSections()) {
            if (Preferences.isHidden(section.getQualifiedName())) {
                continue;
            }
            for (Preference pref : section.getPreferences()) {
                if (pref.isVisible() && !Preferences.isHidden(pref.getName()) && !pref.isSynchronized()) {
                    res.add(pref.getKey());
                }
            }
        }
        return res;
    }

}
