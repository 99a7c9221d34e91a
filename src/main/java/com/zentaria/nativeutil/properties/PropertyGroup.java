/*
 * A string property whose current value selects one of several named property sets, so that only
 * the selected set's properties count as active, are serialized and are collected as key
 * properties. Set names come from the constructor or from the check's allowed values. Each PropSet
 * is created lazily by getPropSet and cached in propSets, so a null map value means that set was
 * never requested. registerProp adds properties to a set and can record in a shared KeyMappable
 * which group each property belongs to. Traversals such as getFromAllProperty, unRegisterProp and
 * exchangeProp visit only sets that were already created.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.classes.YamlNode;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class PropertyGroup extends StringProperty
  {

  /**
   * Maps each set name to its PropSet in constructor order. Values start as null and are filled in
   * by getPropSet, which can also append names not given at construction once checkStringValue has
   * been run on them.
   */
  private final LinkedHashMap<String, PropSet> propSets;
  /**
   * Shared key map that registerProp fills with property-to-group entries; it is used only when
   * sideEffectsEnabled is true and it is non-null.
   */
  private KeyMappable sideEffect;
  /**
   * Each public constructor sets this, to true exactly for the three that take a KeyMappable.
   */
  boolean sideEffectsEnabled;

  private PropertyGroup(String name, String description, String defaultValue, String[] groupNames, Check check)
    {
    super(name, description, defaultValue, check);
    propertyType = PropertyType.group;
    // Sizes the map so that all group names fit without a rehash: for 10 names the capacity is
    // ceil(13.0) = 13, and 13 × 0.8 = 10.4, which is at least 10.
    propSets = new LinkedHashMap<>((int) Math.ceil(groupNames.length * 1.3), 0.8f);
    for (int i = 0; i < groupNames.length; i++)
      {
      // Reserves each name with a null value, so that getNames and containsKey see it before any
      // set exists; duplicate names collapse into one entry.
      propSets.put(groupNames[i], null);
      }
    }


  public PropertyGroup(String name, String description, String defaultValue, String[] groupNames, String[] allowedValues) throws FlException
    {
    this(name, description, defaultValue, groupNames, new AllowedValuesCheck(groupNames, allowedValues));
    sideEffectsEnabled = false;
    }


  public PropertyGroup(String name, String description, String defaultValue, Check check) throws FlException
    {
    // Group names are taken from the check itself; allowedValuesOf prefers an
    // AllowedValuesProvider's full list of possible values.
    this(name, description, defaultValue, allowedValuesOf(check), check);
    sideEffectsEnabled = false;
    }


  public PropertyGroup(String name, String description, String defaultValue, String[] groupNames, String[] allowedValues, KeyMappable sideEffect) throws FlException
    {
    this(name, description, defaultValue, groupNames, allowedValues);
    sideEffectsEnabled = true;
    this.sideEffect = sideEffect;
    }

  public PropertyGroup(String name, String description, String defaultValue, String[] groupNames, String[] allowedValues, KeyMappable sideEffect, Check check) throws FlException
    {
    this(name, description, defaultValue, groupNames, check);
    sideEffectsEnabled = true;
    this.sideEffect = sideEffect;
    }


  public PropertyGroup(String name, String description, String defaultValue, String[] groupNames, KeyMappable sideEffect, DescriptionMapper descriptionMapper)
    {
    // Every group name is also an allowed value. The DescribedValidator wrapper is unwrapped again
    // in getPropSet, so createPropSet asks the inner check for descriptions.
    this(name, description, defaultValue, groupNames, new DescribedValidator(new AllowedValuesCheck(groupNames, groupNames), descriptionMapper));
    sideEffectsEnabled = true;
    this.sideEffect = sideEffect;
    }

  public PropertyGroup(String name, String description, String defaultValue, String[] groupNames, String[] allowedValues, PropAnnotationInfo.DynamicLabelInfo dynamicLabelInfo, String defaultGroupDescription)
    {
    this(name, description, defaultValue, groupNames, new PrefixedDescProp(groupNames, allowedValues, dynamicLabelInfo, defaultGroupDescription));
    sideEffectsEnabled = false;
    }


  @Override
  public PropSet getPropSet() throws FlException
    {
    // Returns the set for the current string value, creating it on the first call and passing an
    // unknown value through checkStringValue first.
    return getPropSet(getString());
    }

  /**
   * Adds the property through PropSet.registerProp, which receives errorOnDuplicateName. When side
   * effects are active, it fills the key map and then attaches the side effect to prop, whatever
   * the property's type.
   */
  public void registerProp(String propSetName, Property prop, boolean addKeyMapping, boolean errorOnDuplicateName) throws FlException
    {
    getPropSet(propSetName).registerProp(prop, this, errorOnDuplicateName);

    if (addKeyMapping && sideEffectsEnabled && sideEffect != null)
      {
      for (Property p : prop.getAllProperties())
        {
// Map the registered property to its group and its sub-properties to no group.
        sideEffect.map(p.getName(), p.getName().equals(prop.getName()) ? propSetName : null);
        }
      prop.addSideEffect(sideEffect);
      }
    }

  /**
   * Same as the four-argument form, but it adds through addPropertyInternal and attaches no side
   * effect to selection properties. FlException must be unchecked, because this method calls
   * getPropSet without declaring it.
   */
  public void registerProp(String propSetName, Property prop, boolean addKeyMapping) throws FlException
    {
    getPropSet(propSetName).addPropertyInternal(prop, this);

    if (addKeyMapping && sideEffectsEnabled && sideEffect != null)
      {
      for (Property p : prop.getAllProperties())
        {
// Map the registered property to its group and its sub-properties to no group.
        sideEffect.map(p.getName(), p.getName().equals(prop.getName()) ? propSetName : null);
        }
      // Selection properties still receive their key mappings above; only the side-effect hook is
      // withheld from them.
      if (prop.getType() != PropertyType.selection)
        {
        prop.addSideEffect(sideEffect);
        }
      }
    }


  public void registerProp(String propSetName, Property prop)
    {
    registerProp(propSetName, prop, true);
    }


  public void registerProps(String propSetName, Property... props)
    {
    for (Property p : props)
      {
      registerProp(propSetName, p);
      }
    }


  /**
   * Registers the same prop instance under several sets; getGroupProps later lists it only once.
   */
  public void registerProp(String[] selections, Property prop)
    {
    for (String selection : selections)
      {
      registerProp(selection, prop, true);
      }
    }


  public void registerProps(String[] selections, Property... props)
    {
    for (String selection : selections)
      {
      for (Property p : props)
        {
        registerProp(selection, p);
        }
      }
    }


  @Override
  public PropSet getPropSet(String setName) throws FlException
    {
    // Names already reserved skip validation. An unknown name goes through checkStringValue and is
    // then added to the map as a new set.
    if (!propSets.containsKey(setName))
      {
      checkStringValue(setName);
      }
    PropSet propSet = propSets.get(setName);
    if (propSet == null)
      {
      Check descProp = getCheck();
      if (descProp instanceof DescribedValidator)
        {
        // Unwraps the validator so that the description comes from the inner check.
        descProp = ((DescribedValidator) getCheck()).getDelegate();
        }
      propSet = createPropSet(setName, descProp);
      propSets.put(setName, propSet);
      }
    return propSet;
    }


  protected PropSet createPropSet(String setName, Check descProp)
    {
    String desc = descProp.getDescription(setName);
    // Falls back to the set name as its description when the check returns null for it.
    PropSet result = new PropSet(setName, desc != null ? desc : setName, 3);
    result.setCurrentGroupDescription(getCurrentGroupDescription());
    return result;
    }


  public String[] getNames(String groupName) throws FlException
    {
    return getPropSet(groupName).getNames();
    }


  public String[] getNames()
    {
    // Keys come back in insertion order: constructor names first, then any names that getPropSet
    // added later.
    return propSets.keySet().toArray(new String[propSets.size()]);
    }


  @Override
  public Property[] getAllProperties()
    {
    List<Property> props = new ArrayList<>();
    props.add(this);
    // Lists this property first, then each property of every created set once, in set order.
    props.addAll(Arrays.asList(getGroupProps()));
    return props.toArray(new Property[props.size()]);
    }

  @Override
  public Property[] getAllActiveProperties(Predicate<Property> filter)
    {
    if (!filter.test(this))
      {
      return new Property[0];
      }
    List<Property> props = new ArrayList<>();
    props.add(this);
    String selectedPropSetName = getString();
    // Uses containsKey rather than getPropSet, so an unknown current value yields only this
    // property instead of being validated. A reserved set that was never created is created here.
    if (propSets.containsKey(selectedPropSetName))
      {
      PropSet propSet = getPropSet(selectedPropSetName);
      props.addAll(Arrays.asList(propSet.getAllActiveProperties(filter)));
      }
    return props.toArray(new Property[props.size()]);
    }


  @Override
  public void collectAllActiveSelNames(ArrayList<String> selections)
    {
    // Unlike getAllActiveProperties, this goes through getPropSet, so an unknown current value is
    // validated and may throw.
    PropSet p = getPropSet(this.getString());
    p.collectAllActiveSelNames(selections);
    }


  public Property[] getGroupProps()
    {
    List<Property> props = new ArrayList<>();
    // Tracks the properties already emitted, so one registered under several sets appears once:
    // prop P in sets A and B gives [P], not [P, P].
    Set<Property> addedProperties = new HashSet<>();
    for (Map.Entry<String, PropSet> entry : propSets.entrySet())
      {
      if (entry.getValue() != null)
        {
        for (Property p : entry.getValue().getAllProperties())
          {
          if (!addedProperties.contains(p))
            {
            props.add(p);
            addedProperties.add(p);
            }
          }
        }
      }
    return props.toArray(new Property[props.size()]);
    }


  @Override
  public Property getFromAllProperty(String name)
    {
    // Checks its own name first, then returns the first match in set order, or null if no created
    // set has one.
    if (FlStringUtil.equals(name, getName()))
      {
      return this;
      }
    for (Map.Entry<String, PropSet> ps : propSets.entrySet())
      {
      if (ps.getValue() != null)
        {
        Property p = ps.getValue().getFromAllProperty(name);
        if (p != null)
          {
          return p;
          }
        }
      }
    return null;
    }


  @Override
  public void getFromAllProperties(Map<String, Property> nameToProp)
    {
    String n = getName();
    // An entry already in the map under this name is kept, so whichever collector ran earlier
    // wins.
    if (!nameToProp.containsKey(n))
      {
      nameToProp.put(n, this);
      }
    for (Map.Entry<String, PropSet> ps : propSets.entrySet())
      {
      if (ps.getValue() != null)
        {
        ps.getValue().getFromAllProperties(nameToProp);
        }
      }
    }


  @Override
  public void collectKeyProperties(Map<String, Property> nameToProp)
    {
    super.collectKeyProperties(nameToProp);
    // Creates the selected set if needed, so the key properties always include the members of the
    // active group.
    PropSet s = getPropSet(getString());
    s.collectKeyProperties(nameToProp);
    }


  @Override
  public void toProp(PropertyBag propArray) throws FlException
    {
    super.toProp(propArray);
    // Uses get rather than getPropSet, so serialization never creates a set; a selection that is
    // unknown or never created writes only this property's value.
    PropSet s = propSets.get(getString());
    if (s != null)
      {
      s.toProp(propArray);
      }
    }


  @Override
  public void toProp(PropertyBag propArray, Collection<String> noOpNames) throws FlException
    {
    // Suppresses only this property's own value; the selected set still writes, and noOpNames is
    // passed down to it.
    if (!noOpNames.contains(getName()))
      {
      super.toProp(propArray);
      }
    PropSet s = propSets.get(getString());
    if (s != null)
      {
      s.toProp(propArray, noOpNames);
      }
    }


  @Override
  public void setUnitConverter(IUnitConverter unitConverter)
    {
    super.setUnitConverter(unitConverter);
    for (PropSet ps : propSets.values())
      {
      // Only sets already created and without their own converter are updated; sets created
      // afterwards are not reached from here.
      if (ps != null && ps.getUnitConverter() == null)
        {
        ps.setUnitConverter(unitConverter);
        }
      }
    }


  /**
   * Works only when check is an AllowedValuesCheck; any other check, such as a DescribedValidator,
   * makes the cast throw ClassCastException.
   */
  public void setLicenseCheck(LicenseCheck licenseCheck)
    {
    ((AllowedValuesCheck) check).licenseCheck = licenseCheck;
    }


  @Override
  public void set(boolean b) throws FlException
    {
    String[] allowed = getCheck().getAllowedValues();
    // Treats the group as a boolean only when its allowed values are exactly the two strings on
    // and off. With {on, off}, true stores "on"; with {on, off, auto}, the call falls back to
    // super.set.
    if (allowed == null || allowed.length != 2 || !MatrixUtil.contains(allowed, "on") || !MatrixUtil.contains(allowed, "off"))
      {
      super.set(b);
      }
    else
      {
      if (b)
        {
        set(BooleanProp.OnOff.on.toString());
        }
      else
        {
        set(BooleanProp.OnOff.off.toString());
        }
      }
    }


  @Override
  public boolean getBoolean() throws FlException
    {
    String[] allowed = getCheck().getAllowedValues();
    if (allowed == null || allowed.length != 2 || !MatrixUtil.contains(allowed, "on") || !MatrixUtil.contains(allowed, "off"))
      {
      return super.getBoolean();
      }
    // True only when the current string equals on; any other value reads as false.
    return BooleanProp.OnOff.on.toString().equals(getString());
    }


  @Override
  public void unRegisterProp(String propName)
    {
    // Removes the property from every created set; sets never requested hold nothing to remove.
    for (PropSet ps : propSets.values())
      {
      if (ps != null)
        {
        ps.unRegisterProp(propName);
        }
      }
    }


  @Override
  public List<PropSet> getContainingPropSets(String propName)
    {
    List<PropSet> result = new ArrayList<>();
    for (PropSet ps : propSets.values())
      {
      if (ps != null)
        {
        result.addAll(ps.getContainingPropSets(propName));
        }
      }
    return result;
    }


  @Override
  public boolean exchangeProp(String oldName, Property newProp)
    {
    boolean result = false;
    // Tries every created set rather than stopping at the first hit, so a property shared by
    // several sets is replaced in each; the result is true if any set replaced it.
    for (Map.Entry<String, PropSet> e : propSets.entrySet())
      {
      PropSet ps = e.getValue();
      if (ps != null)
        {
        if (ps.exchangeProp(oldName, newProp))
          {
          result = true;
          }
        }
      }
    return result;
    }


  private static String[] allowedValuesOf(Check check)
    {
    // Providers are asked for getAllPossibleAllowedValues instead of getAllowedValues, so the
    // group names come from that list.
    if (check instanceof AllowedValuesProvider)
      {
      return ((AllowedValuesProvider) check).getAllPossibleAllowedValues();
      }
    return check.getAllowedValues();
    }


  @Override
  public YamlNode toYaml(YamlNode propsNode)
    {
    // Writes a mapping keyed by this property's name with its current string, and puts the whole
    // propSets map under groups rather than only the selected set.
    return propsNode.beginMapping(getName(), getString())
            .put("groups", propSets)
            .endMapping();
    }
  }
