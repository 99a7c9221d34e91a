/*
 * Adds a change notification to a string property. Each time a value is applied through
 * applyValue, registered listeners get a "value" event carrying the old string and the newly
 * applied one.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ValueChangeProp extends StringProperty
{
  private static final String VALUE_KEY = "value";
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  
  public ValueChangeProp(String name, String label, String value)
    throws FlException
  {
    super(name, label, value);
  }
  
  public ValueChangeProp(String name, String label, String value, Check check)
    throws FlException
  {
    super(name, label, value, check);
  }
  
  public void addChangeListener(PropertyChangeListener listener)
  {
    // Listeners are registered only for the "value" property name, which matches the name used
    // when firing.
    this.changeSupport.addPropertyChangeListener("value", listener);
  }
  
  public void removeChangeListener(PropertyChangeListener listener)
  {
    this.changeSupport.removePropertyChangeListener("value", listener);
  }
  
  @Override
  protected void applyValue(PropValueCopy newProp, String val, boolean isExpr)
    throws FlException
  {
    // The old value must be read before the superclass applies the new one. Otherwise both sides
    // of the event would be equal.
    String oldValue = getString();
    super.applyValue(newProp, val, isExpr);
    if (this.changeSupport != null) {
      // PropertyChangeSupport does not notify listeners when the old and new values are equal and
      // non-null. Re-applying the same string therefore fires nothing.
      this.changeSupport.firePropertyChange("value", oldValue, val);
    }
  }
}
