package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ComparisonResult;
import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.compare.CompareConstants;
import com.zentaria.nativeutil.compare.DiffData;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.YamlNode;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlLocale;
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

/**
 * A property set is simply a collection of properties.
 */
public class PropSet extends Property implements PropertyLookup {

	/**
	 * Insertion order is kept, and with it the order of names, keys, exports and recursive
	 * listings. Names are unique at this level only.
	 */
	private final LinkedHashMap<String, Property> properties;

	public PropSet(String name, String description) {
		this(name, description, 5);
	}

	public PropSet(String name, String description, int capacity) {
		this(name, description, capacity, CheckFactory.getInstance());
	}

	public PropSet(String name, String description, Check check) {
		this(name, description, 5, check);
	}

	/**
	 * copy constructor, shallow copy; the property map is shared with the peer
	 * @param peerPropSet
	 */
	public PropSet(PropSet peerPropSet) {
		super(PropertyType.propset, peerPropSet.getName(),
			peerPropSet.getDescription(), peerPropSet.getCheck());
		// Both sets share one map, so registering or removing a property through either set
		// changes the other as well. The contained properties keep whatever containing set they
		// had before.
		this.properties = peerPropSet.properties;
	}

	public PropSet(String name, String description, int capacity, Check check) {
		super(PropertyType.propset, name, description, check);
		this.properties = new LinkedHashMap<>(capacity);
	}

	@Override
	public void resetToDefault() {
		for (Property prop : this.getAllProperties())
			prop.resetToDefault();
	}

	@Override
	public PropSet getPropSet() throws FlException {
		return this;
	}

	@Override
	public void addSideEffect(PropertyActivator listener) {
		throw new RuntimeException("Side effects cannot be added to property sets.");
	}

	/**
	 * Removes the property with the name 'propName' from this property set. The removal from a containing
	 * property set is performed recursively for all property sets in this set.
	 */
	@Override
	public void unRegisterProp(String propName) {
		// remove the prop from this property set
		Property prop = properties.remove(propName);

		// remove the prop recursively from all contains property sets
		for (Property p : properties.values())
			p.unRegisterProp(propName);

		// release 'containingPropSet' from the removed prop
		if (prop != null) {
			// The removed property may have been registered through another set, such as one
			// sharing this map. Its link is cleared before the call below, so when that set
			// removes it again it finds no containing set, and the recursion stops there.
			PropSet groupPropSet = prop.getContainingPropSet();
			prop.setContainingPropSet(null);
			// Skipping this set avoids calling back into the removal that is already in progress.
			if (groupPropSet != null && groupPropSet != this) {
				groupPropSet.unRegisterProp(propName);
			}
		}
	}

	/**
	 * Return all recursive containing property sets in which the property with the name 'propName' is registered.
	 * @param propName
	 * @return
	 */
	@Override
	public List<PropSet> getContainingPropSets(String propName) {
		List<PropSet> lsProps = new java.util.ArrayList<>();

		// check in the current prop set
		if (properties.containsKey(propName)) {
			lsProps.add(this);
		}

		// also check all recursive property sets
		for (Property p : properties.values()) {
			lsProps.addAll(p.getContainingPropSets(propName));
		}

		return lsProps;
	}

	/**
	 * Replaces all references to a property with the name 'key' in this structure,
	 * including this property set and any contained property sets and groups, with the property 'prop'.
	 * @param key
	 * @param prop
	 * @return True if at least one reference was replaced in this structure
	 */
	@Override
	public boolean exchangeProp(String key, Property prop) {
		boolean refReplaced = false;

		if (properties.containsKey(key)) {
			// Every set on the way down that holds the key sets itself here, and children are
			// visited after this set. The last matching set visited therefore ends up as the
			// containing set.
			prop.setContainingPropSet(this);
			if (prop.getUnitConverter() == null) {
				prop.setUnitConverter(getUnitConverter());
			}
			// Replacing an existing key keeps its position in the insertion order and is not a
			// structural change, so the loop below can still iterate over the map.
			properties.put(key, prop);
			refReplaced = true;
		}
		// also check all contained property sets and groups
		for (Map.Entry<String, Property> entry : properties.entrySet()) {
			// The new property is now one of the values too, so it is also asked to exchange the
			// key within itself.
			if (entry.getValue().exchangeProp(key, prop)) {
				refReplaced = true;
			}
		}

		return refReplaced;
	}

	/**
	 * Register a property in this propset.
	 */
	public void registerProp(Property prop) {
		addPropertyInternal(prop, null);
	}

	/**
	 * Register properties in this propset.
	 */
	public void registerProps(Property... prop) {
		for (Property p : prop) {
			registerProp(p);
		}
	}

	void addPropertyInternal(Property prop, PropertyGroup containingPropertyGroup) {
		// The duplicate check comes before any change. Vector and postfix properties go through
		// the same check, so an existing name such as "x_vector_start" or "xactive" throws while
		// the property itself is already in the map.
		if (properties.containsKey(prop.getName())) {
			throw new RuntimeException("There is already a property '" + prop.getName() + "' in '" + getName() + "'.");
		}

		properties.put(prop.getName(), prop);

		// Assume that a property will have the same unit converter as the property set, unless otherwise specified explicitly.
		if (prop.getUnitConverter() == null) {
			prop.setUnitConverter(this.getUnitConverter());
		}

		// Decide whether extra vector properties are registered automatically:
		// - an explicit annotation value overrules the automatic decision
		// - a realarray without interpolation order, allowed values, unique multiple edit descriptions
		//   and interpolation table gets them
		// - a realrowmatrix with interpolation gets the default (string array) vector properties
		//   if it has an interpolation table or its rows are not fixed
		boolean registerExtraVectorProps = false;
		if (prop.getAnnotations().getAutoVectorProps() != null) {
			registerExtraVectorProps = prop.getAnnotations().getAutoVectorProps();
		} else if (!prop.getAnnotations().isNoVectorProps() &&
			prop.getAnnotations().getWidgetType() != IAnnotation.WidgetType.HIDDENCARDARRAY) {
			if (PropertyType.realarray.equals(prop.getType()) && prop.getAnnotations().getInterpolationOrder() == null) {
				Check check = prop.getCheck();
				boolean hasFixedValues = check.getAllowedValues() != null;
				if (check.isMultipleEdit() && check.getDescriptions() != null) {
					hasFixedValues = true;
				}
				if (prop.getAnnotations().getInterpolationTable() == null) {
					// With an interpolation table the flag stays false, so no vector properties
					// are added.
					registerExtraVectorProps = !hasFixedValues;
				}
			} else if (PropertyType.realrowmatrix.equals(prop.getType())
				&& (prop.getAnnotations().getInterpolationOrder() != null
					|| prop.getAnnotations().getInterpolationTable() != null)) {
				if (prop.getAnnotations().getInterpolationTable() != null
					|| prop.getCheck() instanceof IndexedTable && !((IndexedTable) prop.getCheck()).isFixedRows()) {
					// This branch registers the string array variants directly and never looks at
					// the containing group, unlike the realarray branch.
					registerDefaultVectorProperties(prop.getName());
				}
			}
		}

		if (registerExtraVectorProps) {
			registerVectorProperties(prop.getName(), containingPropertyGroup);
		}

		prop.setContainingPropSet(this);

		// The group description is copied at registration time. A later change on this set does
		// not reach properties that are already registered.
		prop.setCurrentGroupDescription(getCurrentGroupDescription());
		if (prop instanceof PropertyGroup) {
			registerGroupProperties((PropertyGroup) prop);
		}
	}

	/**
	 * Pushes each nested group's own description down to its members, recursively, replacing what
	 * they had.
	 */
	private void registerGroupProperties(PropertyGroup subPropertyGroup) {
		String currentGroupDescription = subPropertyGroup.getCurrentGroupDescription();
		for (Property prop : subPropertyGroup.getGroupProps()) {
			prop.setCurrentGroupDescription(currentGroupDescription);
			if (prop instanceof PropertyGroup) {
				registerGroupProperties((PropertyGroup) prop);
			}
		}
	}

	private void registerVectorProperties(String parameterName, PropertyGroup containingPropertyGroup) {
		String parameterSuffix = parameterName + "_vector_";

		// reuse vector properties already existing in the containing group, otherwise create new ones
		boolean hidden = false;
		if (containingPropertyGroup != null) {
			Set<String> keys = new HashSet<String>();
			keys.add(parameterSuffix + "method");
			keys.add(parameterSuffix + "start");
			keys.add(parameterSuffix + "stop");
			keys.add(parameterSuffix + "step");
			keys.add(parameterSuffix + "numvalues");
			keys.add(parameterSuffix + "function");
			keys.add(parameterSuffix + "interval");
			keys.add(parameterSuffix + "freqperdec");
			for (Property prop : containingPropertyGroup.getAllProperties()) {
				if (keys.contains(prop.getName())) {
					registerProp(prop);
					hidden = true;
				}
			}
		}
		// This is true as soon as one vector property was found in the group. In that case none of
		// the eight is created, not even those the group lacks.
		if (!hidden) {
			StringProperty method =
				new StringProperty(parameterSuffix + "method", "Method", "step");
			method.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(method);

			StringProperty start =
				new StringProperty(parameterSuffix + "start", "Start", "");
			start.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(start);

			StringProperty stop =
				new StringProperty(parameterSuffix + "stop", "Stop", "");
			stop.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(stop);

			StringProperty step =
				new StringProperty(parameterSuffix + "step", "Step[range]", "");
			step.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(step);

			StringProperty numvalues =
				new StringProperty(parameterSuffix + "numvalues", "Number_of_values", "");
			numvalues.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(numvalues);

			StringProperty function =
				new StringProperty(parameterSuffix + "function", "Function", "none");
			function.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(function);

			StringProperty interval =
				new StringProperty(parameterSuffix + "interval", "Interval", "octave");
			interval.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(interval);

			StringProperty freqperdec =
				new StringProperty(parameterSuffix + "freqperdec", "Frequencies_per_decade", "");
			freqperdec.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(freqperdec);
		}
	}

	private void registerDefaultVectorProperties(String parameterName) {
		String parameterSuffix = parameterName + "_vector_";

		boolean hidden = false;
		if (!hidden) {
			String[] emptyStringArray = {}; // The default value is an empty array
			StringArrayProperty method =
				new StringArrayProperty(parameterSuffix + "method", "Method", emptyStringArray);
			method.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(method);

			StringArrayProperty start =
				new StringArrayProperty(parameterSuffix + "start", "Start", emptyStringArray);
			start.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(start);

			StringArrayProperty stop =
				new StringArrayProperty(parameterSuffix + "stop", "Stop", emptyStringArray);
			stop.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(stop);

			StringArrayProperty step =
				new StringArrayProperty(parameterSuffix + "step", "Step[range]", emptyStringArray);
			step.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(step);

			StringArrayProperty numvalues =
				new StringArrayProperty(parameterSuffix + "numvalues", "Number_of_values",
					emptyStringArray);
			numvalues.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(numvalues);

			StringArrayProperty function =
				new StringArrayProperty(parameterSuffix + "function", "Function", emptyStringArray);
			function.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(function);

			StringArrayProperty interval =
				new StringArrayProperty(parameterSuffix + "interval", "Interval", "octave");
			interval.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(interval);

			StringArrayProperty freqperdec =
				new StringArrayProperty(parameterSuffix + "freqperdec", "Frequencies_per_decade", "");
			freqperdec.annotate().markHidden().markInternal().markAutoCreated();
			registerProp(freqperdec);
		}
	}

	/**
	 * Register a property that is contained in a property group in this propset.
	 *
	 * @param prop
	 * @param propertyGroup
	 * @param registerPostfixProp
	 */
	public void registerProp(Property prop, PropertyGroup propertyGroup, boolean registerPostfixProp) {
		addPropertyInternal(prop, propertyGroup);

		if (registerPostfixProp) {
			String postfixPropName = prop.getName() + "active";
			// The cast fails if the group holds a non-boolean property of that name. propertyGroup
			// must not be null when registerPostfixProp is true. An existing flag in the group is
			// reused, so it keeps its own description and value.
			BooleanProp postfixProp = (BooleanProp) propertyGroup.getFromAllProperty(postfixPropName);
			if (postfixProp == null) {
				postfixProp = new BooleanProp(postfixPropName, prop.getDescription(), false);
			}
			addPropertyInternal(postfixProp, propertyGroup);
		}
	}

	public void registerProp(Property prop, boolean registerPostfixProp) {
		registerProp(prop);

		if (registerPostfixProp) {
			// For a property "tol" the flag is "tolactive". It starts off, and registration throws
			// if that name is already in this set.
			registerProp(new BooleanProp(prop.getName() + "active", prop.getDescription(), false));
		}
	}

	/**
	 * Registers a new property and inits a boolean property called propName+"active" with an initializer set to "on".
	 *
	 * @param prop
	 * @param initializer
	 */
	public void registerProp(Property prop, PropertyBinding initializer) {
		registerProp(prop);

		BooleanProp active = new BooleanProp(prop.getName() + "active", prop.getDescription(), false);
		registerProp(active);
		// The flag is created off, and then the initializer is given "on" for it. The same
		// initializer is also attached as a side effect of the property.
		initializer.init(active.getName(), BooleanProp.OnOff.on.name());

		prop.addSideEffect(initializer);
	}

	/**
	 * Registers a new property and inits a boolean property called propName+"active" with an initializer set to 'on'. Tab
	 * description is not used.
	 *
	 * @param prop
	 * @param initializer
	 * @param defaultValue
	 */
	public void registerProp(Property prop, PropertyBinding initializer, boolean defaultValue) {
		// The flag is created with test set to true and no tab description.
		registerProp(prop, initializer, defaultValue, true, null);
	}

	/**
	 * For property activer (boolean property whose name ends with 'active'), set a description so as to be used when
	 * creating tabs.
	 *
	 * @param prop
	 * @param initializer
	 * @param defaultValue
	 * @param tabDescription
	 */
	public void registerProp(Property prop, PropertyBinding initializer, boolean defaultValue, String tabDescription) {
		registerProp(prop, initializer, defaultValue, true, tabDescription);
	}

	/**
	 * Registers a new property and a boolean property called propName+"active" whose changes re-evaluate the value of
	 * the property; the initializer is set to 'on'. If a tab description is given, it is set on the property and the
	 * check of the property is refreshed when the 'active' property changes.
	 *
	 * @param prop
	 * @param initializer
	 * @param defaultValue
	 * @param test
	 * @param tabDescription
	 */
	public void registerProp(Property prop,
		PropertyBinding initializer,
		boolean defaultValue,
		boolean test,
		String tabDescription) {
		registerProp(prop);
		BooleanProp active = new BooleanProp(prop.getName() + "active", prop.getDescription(), defaultValue, test);
		// Toggling the flag re-evaluates the guarded property's value. A property without a
		// PropValue is left alone.
		active.addSideEffect(new PropertyActivator() {

			@Override
			public void activate(Property changedProperty) {
				PropertyValueAccess value = prop.getPropValue();
				if (value == null) {
					return;
				}
				value.internalReEvaluate();
			}
		});
		registerProp(active);
		if (tabDescription != null) {
			prop.annotate().withTabInfo(new PropAnnotationInfo.LocalizedStringOption(tabDescription));
			// The shared default and on/off checks take no dependencies, so the property gets its own.
			if (prop.getCheck() == CheckFactory.getInstance()) {
				prop.replaceCheck(new PlainProp());
			} else if (prop.getCheck() == OnOffChoicesSingleton.getInstance()) {
				prop.replaceCheck(new AllowedValuesCheck(BooleanProp.ON_OFF_VALUES, BooleanProp.ON_OFF_LABELS));
			}
			prop.getCheck().setRefreshDependProps(active.getName());
		}
		initializer.init(active.getName(), BooleanProp.OnOff.on.name());
		prop.addSideEffect(initializer);
	}

	/**
	 * Search for a property having the name 'name' at first level of this propset, and if the property cannot be found,
	 * return 'null'.
	 * @param name
	 * @return
	 */
	@Override
	public Property getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Getting all properties recursively
	 *
	 * @return
	 */
	@Override
	public Property[] getAllProperties() {
		// This set itself is never added, so a nested PropSet contributes only what its own
		// getAllProperties returns.
		List<Property> allProps = new java.util.ArrayList<Property>();

		for (Property prop : properties.values()) {
			for (Property p : prop.getAllProperties()) {
				allProps.add(p);
			}
		}
		return allProps.toArray(new Property[allProps.size()]);
	}

	/**
	 * Getting all active properties recursively
	 *
	 * @param selFilter
	 * @return
	 */
	@Override
	public Property[] getAllActiveProperties(Predicate<Property> selFilter) {
		// A rejected set hides its whole subtree, including members the filter would accept.
		if (!selFilter.test(this)) { // check this prop
			return new Property[0]; // inactive
		}

		List<Property> allProps = new java.util.ArrayList<Property>();

		for (Property prop : properties.values()) {
			for (Property p : prop.getAllActiveProperties(selFilter)) {
				allProps.add(p);
			}
		}
		return allProps.toArray(new Property[allProps.size()]);
	}

	/**
	 * Collects the names of the active selection properties recursively.
	 * @param names
	 */
	@Override
	public void collectAllActiveSelNames(ArrayList<String> names) {
		Property prop;
		for (Map.Entry<String, Property> propEntry : properties.entrySet()) {
			prop = propEntry.getValue();
			prop.collectAllActiveSelNames(names);
		}
	}

	@Override
	public Property getFromAllProperty(String propertyName) {
		// This level is searched before any nested one, and nested ones are searched in insertion
		// order, so the first match wins when names repeat.
		Property prop = properties.get(propertyName);
		if (prop != null) {
			return prop;
		}
		// Looking for all the properties in a recursive way.
		for (Map.Entry<String, Property> propEntry : properties.entrySet()) {
			Property findProp = propEntry.getValue().getFromAllProperty(propertyName);
			if (findProp != null) {
				return findProp;
			}
		}
		return null;
	}

	@Override
	public void getFromAllProperties(Map<String, Property> propertyMap) {
		// Looking for all the properties in a recursive way.
		for (Map.Entry<String, Property> entry : properties.entrySet()) {
			// All names at this level are added before descending, so they win over nested
			// properties with the same name. Entries already in the map are never overwritten.
			String key = entry.getKey();
			if (!propertyMap.containsKey(key)) {
				propertyMap.put(key, entry.getValue());
			}
		}
		for (Map.Entry<String, Property> propEntry : properties.entrySet()) {
			// here the current behaviour is: if properties with the same name occurs, only the first one will
			// be added to the returned set
			propEntry.getValue().getFromAllProperties(propertyMap);
		}
	}

	@Override
	public void collectKeyProperties(Map<String, Property> propertyMap) {
		for (Map.Entry<String, Property> propEntry : properties.entrySet()) {
			propEntry.getValue().collectKeyProperties(propertyMap);
		}
	}

	@Override
	public String[] getNames() {
		return properties.keySet().toArray(new String[properties.size()]);
	}

	@Override
	public String[] getAllNames() {
		return Arrays.stream(getAllProperties())
			.map(prop -> prop.getName())
			.toArray(String[]::new);
	}

	@Override
	public Property getValidProperty(String name) throws FlException {
		// Only this level is searched, so every typed getter and setter below fails for a name
		// that is held only by a nested set.
		Property prop = properties.get(name);
		if (prop == null) {
			throw new FlException("Unsupported_property_X#" + name);
		}
		return prop;
	}

	public String getString(String name) throws FlException {
		return getValidProperty(name).getString();
	}

	public double getDouble(String name) throws FlException {
		return getValidProperty(name).getDouble();
	}

	public int getInt(String name) throws FlException {
		return getValidProperty(name).getInt();
	}

	public String[] getStringArray(String name) throws FlException {
		return getValidProperty(name).getStringArray();
	}

	public String[][] getStringMatrix(String name) throws FlException {
		return getValidProperty(name).getStringMatrix();
	}

	public double[] getDoubleArray(String name) throws FlException {
		return getValidProperty(name).getDoubleArray();
	}

	public double[][] getDoubleMatrix(String name) throws FlException {
		return getValidProperty(name).getDoubleMatrix();
	}

	public int[] getIntArray(String name) throws FlException {
		return getValidProperty(name).getIntArray();
	}

	public int[][] getIntMatrix(String name) throws FlException {
		return getValidProperty(name).getIntMatrix();
	}

	public boolean getBoolean(String name) throws FlException {
		return getValidProperty(name).getBoolean();
	}

	public String getString(String name, int index) throws FlException {
		return getValidProperty(name).getString(index);
	}

	public double getDouble(String name, int index) throws FlException {
		return getValidProperty(name).getDouble(index);
	}

	public int getInt(String name, int index) throws FlException {
		return getValidProperty(name).getInt(index);
	}

	@Override
	public PropSet getPropSet(String name) throws FlException {
		return getValidProperty(name).getPropSet();
	}

	public PropSet getPropSet(String name, String index) throws FlException {
		return getValidProperty(name).getPropSet(index);
	}

	public String getDescription(String name) throws FlException {
		return getValidProperty(name).getDescription();
	}

	public Check getCheck(String name) throws FlException {
		return getValidProperty(name).getCheck();
	}

	public void resetToDefault(String name) throws FlException {
		getValidProperty(name).resetToDefault();
	}

	public void set(String name, String value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, double value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, int value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, String[] value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, String[][] value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, double[] value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, double[][] value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, int[] value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, int[][] value) throws FlException {
		getValidProperty(name).set(value);
	}

	public void set(String name, boolean value) throws FlException {
		getValidProperty(name).set(value);
	}

	@Override
	public void toProp(PropertyBag pb) throws FlException {
		for (Property prop : properties.values()) {
			// Nested sets are written as a sub-bag under their name whatever their export
			// annotation says. Other properties are written only when exported.
			if (PropertyType.propset.equals(prop.getType())) {
				PropertyBag subPb = new PropertyBag();
				prop.toProp(subPb);
				pb.putBag(prop.getName(), subPb);
			} else if (prop.getAnnotations().isExported()) {
				prop.toProp(pb);
			}
		}
	}

	@Override
	public void toProp(PropertyBag pb, Collection<String> propertyNamesToAdd) throws FlException {
		for (Property prop : properties.values()) {
			// A nested set whose name is in the collection falls through to the next branch and,
			// not being a group, is skipped.
			if (PropertyType.propset.equals(prop.getType()) && !propertyNamesToAdd.contains(prop.getName())) {
				PropertyBag subPb = new PropertyBag();
				prop.toProp(subPb, propertyNamesToAdd);
				pb.putBag(prop.getName(), subPb);
			} else if (!propertyNamesToAdd.contains(prop.getName()) || PropertyType.group.equals(prop.getType())) {
				// properties named in the collection are skipped unless they are property groups
				if (prop.getAnnotations().isExported()) {
					prop.toProp(pb, propertyNamesToAdd);
				}
			}
		}
	}

	/**
	 * Writes the values of the named properties to a library property bag, if the properties are active. Property
	 * names are qualified as in a property set.
	 *
	 * @param pb the property bag to write to
	 * @param lsNmsProps a list of property names to get values from; if a propname starts with character '@', then it
	 *            is counted as optional
	 *
	 * @throws FlException
	 */
	public void toLibProp(PropertyBag pb, String... lsNmsProps) throws FlException {
		for (String sNmPropFull : lsNmsProps) {
			boolean optional = false;
			String sNmProp = sNmPropFull;
			// For example, "@tol" looks up "tol" and is skipped silently if absent. A name without
			// '@' throws when absent.
			if (sNmPropFull.startsWith("@")) {
				optional = true;
				sNmProp = sNmPropFull.substring(1);
			}

			// get property value if active
			Property prop = getFromAllProperty(sNmProp);
			if (prop != null) {
				// The filter accepts everything, so activity is decided only by each property's
				// own getAllActiveProperties. A property that is found but inactive is skipped
				// even when it is not optional. The active list is rebuilt for each name.
				if (MatrixUtil.contains(getAllActiveProperties(p -> true), prop)) {
					prop.toProp(pb);
				}
				continue;
			} else {
				if (!optional) {
					throw new IllegalArgumentException("Property " + sNmProp);
				}
				continue;
			}
		}
	}

	@Override
	public String describeValid() {
		return "A_collection_of_properties";
	}

	@Override
	public void setUnitConverter(IUnitConverter unitConverter) {
		super.setUnitConverter(unitConverter);

		// Make sure all contained properties have the same unit converter.
		for (Property prop : properties.values()) {
			// Only children without a converter get this one. A child that inherited an earlier
			// converter keeps it when the converter of the set changes later.
			if (prop.getUnitConverter() == null) {
				prop.setUnitConverter(unitConverter);
			}
		}
	}

	@Override
	protected void syncValue() {}

	@Override
	public void recreateTransientData() {}

	@Override
	public String getKey() {
		// The key concatenates each member's name and key in insertion order, so a different
		// registration order gives a different key.
		StringBuilder sbKey = new StringBuilder();
		for (Property prop : properties.values()) {
			sbKey.append(prop.getName() + prop.getKey());
		}
		return sbKey.toString();
	}

	public String[] filterValidProperties(String[] lsPropNms) {
		// Keeps the input order and duplicates. The lookup is recursive.
		FlStringList lsValidPropNms = new FlStringList(lsPropNms.length);
		for (String propNm : lsPropNms) {
			if (getFromAllProperty(propNm) != null) {
				lsValidPropNms.add(propNm);
			}
		}
		return lsValidPropNms.toArray();
	}

	@Override
	public ResetType getResetType() {
		return ResetType.none;
	}

	public String[] getSelPropNames() {
		FlStringList lsSelPropNm = new FlStringList();
		Property[] props = getAllProperties();
		for (Property p : props) {
			if (p.getType().equals(PropertyType.selection)) {
				lsSelPropNm.add(p.getName());
			}
		}

		return lsSelPropNm.toArray();
	}

	@Override
	public UnitCheckType getUnitCheckType() {
		return UnitCheckType.UNCHECKED;
	}

	public boolean compareWith(PropSet peerPropSet,
		ComparisonResult result,
		Set<String> paraChange,
		Set<String> remoteParaChange) {
		boolean diff = false;

		// get names of properties existing in both sets and in only one of them
		String[] lsPropNmLocal = getAllNames();
		String[] lsPropNmPeer = peerPropSet.getAllNames();
		String[] lsPropNmStdDiff;
		String[] lsPropNmLocalDiff;
		String[] lsPropNmPeerDiff;

		// intersection of local and remote properties
		lsPropNmStdDiff = (String[]) MatrixUtil.intersection(lsPropNmPeer, lsPropNmLocal);
		lsPropNmLocalDiff = (String[]) MatrixUtil.difference(lsPropNmLocal, lsPropNmStdDiff);
		lsPropNmPeerDiff = (String[]) MatrixUtil.difference(lsPropNmPeer, lsPropNmStdDiff);

		ComparisonResult diffResult = null;
		ComparisonResult conflictResult = null;

		for (String propName : lsPropNmStdDiff) {
			// Names come from recursive listings and lookups return the first match, so a name
			// repeated in nested sets is always compared through its first occurrence on each
			// side.
			Property localProp = getFromAllProperty(propName);

			// skip properties that are excluded from comparison
			if (!localProp.getAnnotations().isNoCompare()) {
				Property peerProp = peerPropSet.getFromAllProperty(propName);
				if (localProp.getPropValue() == null) {
					FlLogger.warning(String.format("Compare>Local: "
						+ "Encountered a property named '%s' that doesn't have any PropValue instance", propName));
				} else if (peerProp.getPropValue() == null) {
					FlLogger.warning(String.format("Compare>Remote: "
						+ "Encountered a property named '%s' that doesn't have any PropValue instance", propName));
				} else if (result.hasNoComparePattern() &&
					(result.matchesNoCompare(FlStringUtil.shortenEntityPath(localProp.getPropValue().getEntityPath(),
						result.ignoreCase)) ||
						result.matchesNoCompare(FlStringUtil.shortenEntityPath(peerProp.getPropValue().getEntityPath(),
							result.ignoreCase)))) {
					continue;
				} else {
					// Each comparison writes into its own clone, so its output can be routed to
					// the difference or conflict section once the outcome is known.
					ComparisonResult cloneResult = result.clone();
					boolean paraInLocalChangeStored = paraChange.contains(propName);
					boolean paraInRemoteChangeStored = remoteParaChange.contains(propName);
					ComparisonResult.Result cmprType = localProp
						.getPropValue()
						.compareWith(peerProp.getPropValue(),
							cloneResult,
							paraInLocalChangeStored,
							paraInRemoteChangeStored);

					// A value that gives no comparison result counts as equal.
					switch (cmprType != null ? cmprType : ComparisonResult.Result.equal) {
						case differ:
							if (diffResult == null) {
								diffResult = result.clone();
							}
							cloneResult.flush();
							diffResult.writeRawData(cloneResult.getOutputString());
							diff = true;
							break;
						case conflict:
							if (conflictResult == null) {
								conflictResult = result.clone();
							}
							cloneResult.flush();
							conflictResult.writeRawData(cloneResult.getOutputString());
							diff = true;
							break;
						case equal:
						default:
							break;
					}
				}
			}
		}

		if (diff) {
			if (diffResult != null) {
				diffResult.flush();
				String sDiffData = diffResult.getOutputString();
				// A section is opened only when the collected text is not blank.
				if (sDiffData.trim().length() > 0) {
					result.startSection("cmp:Difference", new String[] { "cmp:description",
						FlLocale.getString("Properties_differ"), "cmp:icon", "$icon_differ$", "cmp:diffType",
						DiffData.DiffType.properties.type });

					result.writeRawData(sDiffData);
					result.endSection();
				}
			}

			if (conflictResult != null) {
				conflictResult.flush();
				String sConflictData = conflictResult.getOutputString();
				if (!sConflictData.trim().isEmpty()) {
					result.startSection("cmp:Conflict", new String[] {
						"cmp:description",
						CompareConstants.Terminology.Properties_that_exist_in_both_but_are_incompatible.resolve(result.compareMode,
							true),
						"cmp:icon", "$icon_conflict$", "cmp:diffType", DiffData.DiffType.properties.type });

					result.writeRawData(sConflictData, true);
					result.endSection();
				}
			}
		}

		if (lsPropNmLocalDiff.length > 0) {
			// Properties that are only in the current file
			result.startSection("cmp:Difference",
				new String[] { "cmp:description",
					CompareConstants.Terminology.Properties_that_only_exist_in_local_file.resolve(
						result.compareMode, true),
					"cmp:icon", "$icon_outgoing$", "cmp:diffType", DiffData.DiffType.localAttributes.type });

			for (String propName : lsPropNmLocalDiff) {
				Property prop = getFromAllProperty(propName);
				if (prop.getPropValue() == null) {
					FlLogger.warning(String.format("Compare>Local: "
						+ "Encountered a property named '%s' that doesn't have any PropValue instance", propName));
				} else {
					boolean paraInLocalChangeStored = paraChange.contains(propName);
					// A null peer value is passed because the property exists only locally.
					prop.getPropValue().compareWith(null, result, paraInLocalChangeStored, false);
				}
			}
			result.endSection();

			// The local-only section sets diff even when every entry lacked a PropValue. The
			// peer-only loop below sets it only for entries it actually reports.
			diff = true;
		}

		if (lsPropNmPeerDiff.length > 0) {
			// Properties that are only in the peer file
			result.startSection("cmp:Difference",
				new String[] { "cmp:description",
					CompareConstants.Terminology.Properties_that_only_exist_in_remote_file.resolve(
						result.compareMode, true),
					"cmp:icon", "$icon_incoming$", "cmp:diffType", DiffData.DiffType.remoteAttributes.type });

			for (String propName : lsPropNmPeerDiff) {
				Property prop = peerPropSet.getFromAllProperty(propName);
				if (prop != null) {
					if (prop.getPropValue() == null) {
						FlLogger.warning(String.format("Compare>Remote: "
							+ "Encountered a property named '%s' that doesn't have any PropValue instance", propName));
					} else {
						boolean paraInRemoteChangeStored = remoteParaChange.contains(propName);
						prop.getPropValue().compareWith(null, result, paraInRemoteChangeStored, false);
						diff = true;
					}
				}
			}
			result.endSection();
		}

		return diff;
	}

	@Override
	public YamlNode toYaml(YamlNode parent) {
		// The map is passed as it is, in insertion order.
		return parent.putChild(this.getName(), properties);
	}
}
