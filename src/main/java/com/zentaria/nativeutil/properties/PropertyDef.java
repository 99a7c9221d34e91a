package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.List;

/**
 * The definition of a property.
 */
public interface PropertyDef extends ValueAccessor {

  /**
   * Gets the identifier of the property.
   * 
   * @return a tag
   */
  public String getName();

  /**
   * Gets the description of a property.
   * 
   * @return description
   */
  public String getDescription();

  /**
   * Tells whether the property is a matrix type.
   * 
   * @return true if the property is a matrix type
   */
  public boolean isMatrixType();

  /**
   * Returns true for composite properties.
   */
  public boolean isComposite();

  /**
   * Returns the default value for the property.
   * 
   * @return the default value
   * @throws FlException if the default value cannot be given
   */
  public String getDefault() throws FlException;

  /**
   * Gets the default value of a single element.
   */
  public String getElemDefault() throws FlException;

  /**
   * Returns the Check object.
   * 
   * @return a Check object.
   */
  public Check getCheck();

  /**
   * getValueCount relies on this type, so changing the type also changes the count it reports.
   */
  public Property.PropertyType getType();

  /**
   * Returns the annotations of the property.
   */
  public PropertyAnnotationView getAnnotations();

  /**
   * Returns a builder for annotating the property.
   * 
   * @return the property annotations
   */
  public AnnotationBuilder annotate();

  /**
   * Tells the side effects on a property.
   */
  public List<PropertyActivator> getSideEffects();

  /**
   * Returns the unit converter.
   */
  public IUnitConverter getUnitConverter();

  /**
   * @return true if the property is valid.
   */
  public boolean isValid();

  /**
   * These overloads cover the whole value, a single index, or a single row and column.
   */
  public boolean isValid(int index);

  public boolean isValid(int row, int col);
  
  public String getPropertyError();

  public String getPropertyError(int index);

  public String getPropertyError(int row, int col);

  /**
   * Gets the unit error at the given position.
   */
  public String getUnitError(int row, int col);

  /**
   * Gets the stored unit error at the given position.
   */
  public String getStoredUnitError(int row, int col);
  
  /**
   * Gets the check warning.
   */
  String getCheckWarning();

  String getCheckWarning(int index);

  String getCheckWarning(int row, int col);

  /**
   * Evaluates the given expression.
   * 
   * @param expression the expression to evaluate
   * @return the result of the evaluation
   */
  public com.zentaria.nativeutil.constants.ParamDatabase.EvalResult evaluate(String expression);

  /**
   * Tells whether a display string is supported.
   */
  @Override
  boolean supportsDisplayString();

  /**
   * Returns the current value of the property as a display string.
   */
  @Override
  String getDisplayString();
  
  /**
   * Returns the {@link PropSet} owning the property.
   * 
   * @return the containing property set
   */
  public PropSet getContainingPropSet();

  /**
   * Sets the containing {@link PropSet}.
   * 
   * @param propSet the PropSet containing this property
   */
  public void setContainingPropSet(PropSet propSet);
  
  /**
   * Gets the external check.
   */
  public Check getExternalCheck();
  
  /**
   * Gets the container of the owning object.
   * 
   * @return the container
   */
  public EntityHolder.Container getContainer();

  /**
   * Gets the number of values of an array property.
   * 
   * @return the number of values, or 0 if the property is not an array type
   */
  public default int getValueCount() {
    // Only stringarray, realarray and integerarray have a count. Every other type, matrices
    // included, reports 0 without reading the value.
    if (getType() != Property.PropertyType.stringarray && getType() != Property.PropertyType.realarray
        && getType() != Property.PropertyType.integerarray) {
      return 0;
    }
    // The count comes from getStringArray even for realarray and integerarray, so a value with
    // three entries gives 3 whatever its element type.
    return getStringArray().length;
  }
}
