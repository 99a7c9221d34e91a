package com.zentaria.nativeutil.properties;

/**
 * EntityHolder is an interface that provides a path to an entity through getEntityPath and gives
 * access to the {@link Container} of the entity.
 */
public interface EntityHolder {

  /**
   * The container of an entity.
   */
  interface Container {
    
    /**
     * The path to the container.
     * 
     * @return the model path
     */
    String resolveModelPath();

    /**
     * The string displayed for the container.
     */
    String getDisplayString();

    /**
     * Display string explaining feature type.
     * 
     * @return the feature type description
     */
    String getFeatureTypeDescription();
  }
  
  /**
   * Re-evaluates the entity.
   */
  public void internalReEvaluate();

  /**
   * Gets the container of the entity.
   * 
   * @return the container
   */
  public Container getContainer();

  /**
   * Gets the path to the entity.
   * 
   * @return the entity path
   */
  public String getEntityPath();
}
