package com.zentaria.nativeutil.preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A preference section bundles Preference instances together within a category.
 * 
 */
public class PreferenceSection {

  /**
   * Name and description are required. Visibility may be null, which means the section is always
   * visible.
   */
  private final String name;
  private final String description;
  private final PreferenceInfo.VisibilityRule visibility;

  /**
   * Set by setCategory. Until then, getQualifiedName, toString and the duplicate error message
   * throw NullPointerException.
   */
  private PreferenceCategory category;
  private final List<Preference> preferences = new ArrayList<>();

  /**
   * Constructs a new, empty preference section.
   * 
   * @param name
   *          the identifying name of the section
   * @param description
   *          the description of the section
   * @param visibility
   *          a nullable rule that may hide the section
   */
  PreferenceSection(String name, String description, PreferenceInfo.VisibilityRule visibility) {

    if (name == null) {
      throw new NullPointerException("The section name cannot be null.");
    }
    if (description == null) {
      throw new NullPointerException("The section description cannot be null.");
    }

    this.name = name;
    this.description = description;

    this.visibility = visibility;
  }

  /**
   * The local name.
   */
  public String getName() {
    return name;
  }

  /**
   * The name together with the category it belongs to.
   */
  public String getQualifiedName() {
    // Example: section rendering in category graphics gives graphics.rendering.
    return category.getName() + "." + name;
  }

  /**
   * The human readable name.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Read-only access to the preferences for this section.
   * 
   * @return a copy of the list of contained preferences.
   */
  public List<Preference> getPreferences() {
    // Changes to the returned copy do not affect the section.
    List<Preference> copyList = new ArrayList<>(preferences.size());
    copyList.addAll(preferences);
    return copyList;
  }

  /**
   * Adds a preference to the section.
   * 
   * @throws IllegalArgumentException
   *           if the section already contains the preference.
   */
  void addPreference(Preference preference) {

    // Duplicates are found by preference name, through Preference.equals.
    if (preferences.contains(preference)) {
      throw new IllegalArgumentException("Section '" + getQualifiedName() + "' already contains a preference '"
          + preference.getName() + "'");
    }

    // Add to the preferences list
    preferences.add(preference);
  }

  /**
   * Removes a preference from this section.
   * <p>
   * This method is idempotent.
   * <p>
   * 
   * @param preference
   *          the preference to remove from this section.
   */
  void removePreference(Preference preference) {
    // Matches by name too. Removing an absent preference does nothing.
    preferences.remove(preference);
  }

  void setCategory(PreferenceCategory category) {
    this.category = category;
  }

  boolean hasServerOverrides() {

    // An empty section reports no server overrides.
    for (Preference pref : preferences) {
      if (pref.hasServerOverride()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return false if the visibility rule of the section hides it, true otherwise.
   */
  public boolean isVisible() {
    if (visibility != null) {
      if (visibility.isHidden(false)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return getQualifiedName() + " (" + getDescription() + ")";
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof PreferenceSection)) {
      return false;
    }
    PreferenceSection ps = (PreferenceSection) obj;
    // Only the local name counts, so sections with the same name in different categories are
    // equal.
    return name.equals(ps.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
