package com.zentaria.util.classes;

/**
 * Reference to an object of the model, known by its name.
 */
public class ModelObjectRef {
  private String name;

  public ModelObjectRef withName(String name) {
    this.name = name;
    return this;
  }
}
