package com.zentaria.nativeutil.compare;

import com.zentaria.util.classes.Pair;
import com.zentaria.util.interfaces.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * A set of rules to migrate model tree nodes: node type renames,
 * parameter value changes, parameter renames and hooks.
 */
class TreeMigration {
	
	/**
	 * Node type that receives the default entry; migrateNode fills the default property in on
	 * nodes of exactly this type when it is absent.
	 */
	String rootType;
	
	/**
	 * Old node type to new node type. Keys are exact types only, and each old type may appear
	 * once.
	 */
	Map<String, String> typeRenames = new LinkedHashMap<>();
	
	Pair<String, Pair<String, String>> defaultEntry; //property, (default/old value, new value)
	
	Map<String, List<Pair<String, String>>> paramRenames = new LinkedHashMap<>();
	/**
	 * Value changes keyed by original node type or by a "^"/"!^" pattern key. Each entry is
	 * (property, (required old value, new value)).
	 */
	Map<String, List<Pair<String, Pair<String, String>>>> childInsertions = new LinkedHashMap<>();
	Map<String, List<Pair<BiConsumer<? super TreeNode, ? super TreeNode>, BiConsumer<? super TreeNode, ? super TreeNode>>>> hooks = new LinkedHashMap<>();
	
	//Node types starting with "^" or "!^" are regular expressions, a leading "!" negates the match.
	Map<String, Pattern> patterns = new HashMap<>();
	
	/**
	 * The root type's default entry serves twice: as the fill-in value for a missing property, and
	 * as the first value change for the root type.
	 */
	public TreeMigration(String rootType, String defProp, String defOld, String defNew) {
		this.rootType = rootType;
		defaultEntry = new Pair<>(defProp, new Pair<>(defOld, defNew));
		
		//The default entry is also applied as a value change on the root type.
		List<Pair<String, Pair<String, String>>> insertionList = new ArrayList<>();
		insertionList.add(defaultEntry);
		childInsertions.put(rootType, insertionList);
	}
	
	/**
	 * Rename one node type to another.
	 * 
	 * @param oldName old (current) node type
	 * @param newName new node type
	 * @return this object
	 */
	TreeMigration renameType(String oldName, String newName) {
		// A second rename of the same old type throws. By then the map already holds the new
		// target.
		String prev = typeRenames.put(oldName, newName);
		if(prev != null) 
			throw new IllegalStateException(String.format("Migration has conflicting type changes:\n - Old type: %s\n - Conflict type: %s\n - New type: %s", oldName, prev, newName));
		return this;
	}
	
	/**
	 * Rename a parameter of a node.
	 * Applies the renaming if the node type matches and has the old parameter name.
	 * 
	 * @param type old (current) node type
	 * @param oldProp old parameter name (current)
	 * @param newProp new parameter name
	 * @return this object
	 */
	TreeMigration renameParam(String type, String oldProp, String newProp) {
		List<Pair<String, String>> list = paramRenames.get(type);
		
		if(list == null) {
			list = new ArrayList<>();
			paramRenames.put(type, list);
		}
		
		list.add(new Pair<>(oldProp, newProp));
		
		// Only pattern keys are registered here; exact types are looked up directly in the rule
		// maps. For "!^" the "!" is stripped before compiling, and patternTest applies the
		// negation.
		if(type.startsWith("^"))
			patterns.put(type, Pattern.compile(type));
		else if(type.startsWith("!^"))
			patterns.put(type, Pattern.compile(type.substring(1)));
		
		return this;
	}
	
	
	/**
	 * Change the value of a parameter if the node is of this type
	 * and the parameter has the old value.
	 * 
	 * @param type node type
	 * @param prop parameter to check and set
	 * @param oldVal required value of the parameter
	 * @param newVal the value the parameter is set to
	 * @return this object
	 */
	TreeMigration insertChild(String type, String prop, String oldVal, String newVal) {
		
		List<Pair<String, Pair<String, String>>> list = childInsertions.get(type);
		
		if(list == null) {
			list = new ArrayList<>();
			childInsertions.put(type, list);
		}
		
		Pair<String, String> valuePair = new Pair<>(oldVal, newVal);
		list.add(new Pair<>(prop, valuePair));
		
		if(type.startsWith("^"))
			patterns.put(type, Pattern.compile(type));
		else if(type.startsWith("!^"))
			patterns.put(type, Pattern.compile(type.substring(1)));
		
		return this;
	}
	
	
	/**
	 * Run hook methods for node types.
	 * The before method is run with the original and the migrated node after parameters have been renamed.
	 * The after method is used as the before method of the inverted migration.
	 * 
	 * @param type node type
	 * @param before hook of this migration
	 * @param after hook of the inverted migration
	 * @return this object
	 */
	TreeMigration addHook(String type, BiConsumer<? super TreeNode, ? super TreeNode> before, BiConsumer<? super TreeNode, ? super TreeNode> after) {
		List<Pair<BiConsumer<? super TreeNode, ? super TreeNode>, BiConsumer<? super TreeNode, ? super TreeNode>>> list = hooks.get(type);
		
		if(list == null) {
			list = new ArrayList<>();
			hooks.put(type, list);
		}
		
		list.add(new Pair<>(before, after));
		
		if(type.startsWith("^"))
			patterns.put(type, Pattern.compile(type));
		else if(type.startsWith("!^"))
			patterns.put(type, Pattern.compile(type.substring(1)));
		
		return this;
	}
	
	
	/**
	 * Uses matches(), so the whole type must fit the pattern, not just a prefix.
	 */
	private boolean patternTest(Map.Entry<String, Pattern> entry, TreeNode item) {
		String key = entry.getKey();
		Pattern pattern = entry.getValue();
		if(key.startsWith("!"))
			return !pattern.matcher(item.getType()).matches();
		else
			return pattern.matcher(item.getType()).matches();
	}
	
	/**
	 * Migrate a single node according to set rules: fill in the default value, rename the node type,
	 * change parameter values, rename parameters and run hooks.
	 * Rules are selected by the original node type. Recursive migration handled separately.
	 * 
	 * @param old node to migrate, its default value is filled in place
	 * @return the migrated copy of the node
	 */
	TreeNode migrateNode(TreeNode old) {
		
		//Fill in default values if they don't exist
		if(rootType.equals(old.getType()) && old.get(defaultEntry.first()) == null) 
			old.set(defaultEntry.first(), defaultEntry.second().first());
		
		// The copy carries the renamed type. Children are added by migrateTree, not here.
		TreeNode node = old.copy(typeRenames.getOrDefault(old.getType(), old.getType()), false);
		
		// All rule selection uses the original node type, never the renamed one.
		Predicate<Map.Entry<String, Pattern>> matchType = key -> patternTest(key, old);
		
		//Parameter value changes
		Predicate<Pair<String, Pair<String, String>>> matchCriteria = rule -> rule.second().first().equals(old.get(rule.first()));
		Consumer<Pair<String, Pair<String, String>>> insert = rule -> node.set(rule.first(), rule.second().second());
		
		List<Pair<String, Pair<String, String>>> list = childInsertions.get(old.getType());
		
		// Exact-type rules take precedence. When a list exists for the exact type, no pattern
		// rules are applied in this step. Every matching pattern applies otherwise.
		if(list != null)
			list.stream().filter(matchCriteria).forEach(insert);
		else
			patterns.entrySet().stream()
			.filter(matchType)
				.map(k -> childInsertions.getOrDefault(k.getKey(), Collections.emptyList()))
					.forEach(sublist -> 
						sublist.stream().filter(matchCriteria).forEach(insert));
		
		//Parameter renaming
		Consumer<Pair<String, String>> rename = rule -> {
			// If a value change has already written the new name onto the copy, the check below
			// throws instead of overwriting it.
			String val = node.remove(rule.first());			//Retrieve old val, remove from node.
			if(node.get(rule.second()) == null)
				node.set(rule.second(), val);
			else
				throw new IllegalStateException(String.format("Parameter migration overwrites another parameter:\n - Node: %s\n - Old name: %s\n - New name: %s", old.getType(), rule.first(), rule.second()));
		};
			
		Predicate<Pair<String, String>> target = rule -> old.get(rule.first()) != null;		//Can only perform rename if old parameter exists!
		
		List<Pair<String, String>> list2 = paramRenames.get(old.getType());
		
		if(list2 != null) 
			list2.stream().filter(target).forEach(rename);
		else 
			patterns.entrySet().stream().filter(matchType)
				.map(k -> paramRenames.getOrDefault(k.getKey(), Collections.emptyList()))
					.forEach(sublist -> 
						sublist.stream().filter(target).forEach(rename));
		
		
		//Hooks
		Consumer<Pair<BiConsumer<? super TreeNode, ? super TreeNode>, BiConsumer<? super TreeNode, ? super TreeNode>>> run = rule -> rule.first().accept(old, node);
		
		// Hooks run last, so they see the copy with values changed and parameters renamed.
		List<Pair<BiConsumer<? super TreeNode, ? super TreeNode>, BiConsumer<? super TreeNode, ? super TreeNode>>> list3 = hooks.get(old.getType());
		
		if(list3 != null)
			list3.stream().forEach(run);
		else
			patterns.entrySet().stream()
				.filter(matchType)
					.map(k -> hooks.getOrDefault(k.getKey(), Collections.emptyList()))
						.forEach(sublist ->
							sublist.stream().forEach(run));
		
		return node;
	}
	
	
	
	/**
	 * Invert a migration instruction set.
	 * @return the inverse migration
	 */
	TreeMigration invert() {
		
		// The inverse is applied to migrated nodes, so its root is the renamed root type.
		String invRoot = typeRenames.getOrDefault(rootType, rootType);
		
		// If the forward migration renames the default property on the root, the inverse checks
		// the new name. The old and new default values are swapped.
		String invDefCriteria = paramRenames.getOrDefault(rootType, Collections.emptyList()).stream()
				.filter(rule -> defaultEntry.first().equals(rule.first()))
					.findFirst().map(rule -> rule.second()).orElse(defaultEntry.first());
		
		TreeMigration inverse = new TreeMigration(invRoot, invDefCriteria, defaultEntry.second().second(), defaultEntry.second().first());
		// Drops the root entry the constructor added. The forward default entry is already in
		// childInsertions, and the loop below inverts it with its renamed property, so keeping it
		// would apply it twice.
		inverse.childInsertions.clear();
		
		// Two old types renamed to the same new type make this throw, because the inverse would
		// have conflicting type changes.
		typeRenames.forEach((key, val) -> inverse.renameType(val, key));
		
		// Keyed "originalType:oldProp" to newProp, for example "A:x" to "y". Value changes below
		// use it to point at the renamed parameter.
		Map<String, String> paramNames = new HashMap<>();
		paramRenames.forEach((key, val) -> {
			// Rules are rekeyed to the renamed type. Pattern keys are never in typeRenames, so
			// they stay unchanged and must also match the renamed types.
			String nodeName = typeRenames.getOrDefault(key, key);
			val.stream().forEach(rule -> {
				inverse.renameParam(nodeName, rule.second(), rule.first());
				paramNames.put(key.concat(":").concat(rule.first()), rule.second());	//old name: new name
			});
		});
		
		//Value changes of the inverse refer to the renamed parameters.
		childInsertions.forEach((key, val) -> {
			String nodeType = typeRenames.getOrDefault(key, key);
			val.stream().forEach(rule -> inverse.insertChild(
					nodeType, 
					paramNames.getOrDefault(key.concat(":").concat(rule.first()), rule.first()),
					rule.second().second(), rule.second().first())
					);
		});
		
		// The before and after hooks swap roles in the inverse.
		hooks.forEach((key, val) -> {
			String nodeType = typeRenames.getOrDefault(key, key);
			val.stream().forEach(rule -> inverse.addHook(
					nodeType, rule.second(), rule.first()));
		});
		
		return inverse;
	}
	
	
	
	/**
	 * Migrate a node and, recursively, its children.
	 * Children of copied objects are copied without migration.
	 */
	public static TreeNode migrateTree(TreeNode old, TreeMigration instructions) {
		TreeNode newNode = instructions.migrateNode(old);
		if(newNode == null) return null;
		
		
		// Children of copied objects, under their new or old tag, are deep-copied as they are, and
		// no rules apply anywhere below them.
		boolean recursionBreak = DiffTreeUtil.isCopiedObjects.test(old) || "CopiedObjects".equals(old.getType());
		
		for(TreeNode child : old.getChildList()) {
			if(recursionBreak) newNode.addChild(child.copy(true));
			else {
				TreeNode newChild = migrateTree(child, instructions);
				if(newChild != null)
					newNode.addChild(newChild);
			}
		}
		
		
		return newNode;
	}
	
}
