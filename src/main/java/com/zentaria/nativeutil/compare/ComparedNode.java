/*
 * Wraps a comparison tree node whose first child holds the other side, reading name, value and
 * position attributes from both into left and right fields, with -1 marking an absent side.
 * Entries are sorted by positions then names, turned into DiffData rows describing list-order
 * changes, and registered in a name map that marks duplicate or renamed entries with conflict,
 * incoming or outgoing icons. The copy and swap helpers start from shallow clones, so the wrapped
 * node is shared until a copy method replaces it. collapseChildren folds a set of entries into one
 * children row that lists the names present on each side.
 */
package com.zentaria.nativeutil.compare;

import com.zentaria.util.interfaces.TreeNode;
import com.zentaria.util.methods.FlLocale;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

class ComparedNode implements Cloneable,Comparable
{
	TreeNode node;

	String leftName, rightName;
	String leftValue, rightValue;
	int leftPos, rightPos;
	Optional<String> icon;

	public ComparedNode(TreeNode node)
	{
		this.node = node;
		// The icon comes from the node's own cmp:icon, else from its parent's; with neither, it
		// stays empty and toDiffData falls back to defaults.
		this.icon = Optional.ofNullable(node.get("cmp:icon"));
		if(!this.icon.isPresent())
			this.icon = Optional.ofNullable(node.getParent()).map(parent -> parent.get("cmp:icon"));

		// Precondition: the node has at least one child, which carries the right-hand attributes;
		// an empty child list makes get(0) throw.
		TreeNode childNode = (TreeNode) node.getChildList().get(0);

		leftName = node.get("cmp:name");
		rightName = childNode.get("cmp:name");
		leftValue = node.get("cmp:value");
		rightValue = childNode.get("cmp:value");

		try {
			// A missing or non-numeric cmp:pos (parseInt also throws NumberFormatException on
			// null) becomes -1, which isLeftMissing and isRightMissing read as an absent side.
			leftPos = Integer.parseInt(node.get("cmp:pos"));
		}
		catch(NumberFormatException nfe) {
			leftPos = -1;
		}
		try {
			rightPos = Integer.parseInt(childNode.get("cmp:pos"));
		}
		catch(NumberFormatException nfe) {
			rightPos = -1;
		}
	}

	boolean isLeftMissing()  { return leftPos < 0; }
	boolean isRightMissing() { return rightPos < 0; }
	/**
	 * Throws NullPointerException if the left name is null.
	 */
	boolean hasSameName() { return leftName.equals(rightName); }

	/**
	 * Registers under the right name for foreign nodes and the left name otherwise, returning true
	 * only for the first entry under that name; for example a second entry with left name "a"
	 * returns false and both entries get the conflict icon.
	 */
	boolean registerInMap(Map<String, TreeNode> map, boolean foreignNode, String missingIcon)
	{
		TreeNode alreadyWrittenNode = map.putIfAbsent(foreignNode ? rightName : leftName, node);
		boolean missing = foreignNode ? isLeftMissing() : isRightMissing();
		boolean differentNames = !hasSameName();

		// A renamed entry missing on the other side is also keyed under missingIcon, so a second
		// such entry under the same key marks both as conflicts.
		if(missingIcon != null && differentNames && missing) {
			TreeNode otherNode = map.putIfAbsent(missingIcon, node);
			if(otherNode != null) {
				node.set("cmp:icon", "builder_compare_conflict.png");
				otherNode.set("cmp:icon", "builder_compare_conflict.png");
			}
		}

		if(alreadyWrittenNode == null) {
			// no node was registered under this name before
			if(differentNames && node.get("cmp:icon") == null) {
				node.set("cmp:icon", foreignNode ? "builder_compare_incoming.png" : "builder_compare_outgoing.png");
			}

			return true;
		}

		// another node is already registered under the same name
		node.set("cmp:icon", "builder_compare_conflict.png");
		alreadyWrittenNode.set("cmp:icon", "builder_compare_conflict.png");

		return false;
	}

	/**
	 * The icon field was read at construction, so icons set on the node later by registerInMap do
	 * not reach values[0] here.
	 */
	DiffData toDiffData()
	{
		DiffData diffData = new DiffData();
		diffData.values = new String[4];
		diffData.typeName = DiffData.DiffType.listOrder.type;
		diffData.node = node;

		if(isRightMissing()) {
			diffData.values[0] = icon.orElse("builder_compare_outgoing.png");
			diffData.values[1] = formatDescription(false,
					String.valueOf(leftPos), leftName);
		}
		else if(isLeftMissing()) {
			diffData.values[0] = icon.orElse("builder_compare_incoming.png");
			diffData.values[1] = formatDescription(false,
					String.valueOf(rightPos), rightName);
		}
		else if(!leftName.equals(rightName)) {
			// Names differ
			diffData.values[0] = icon.orElse("builder_compare_conflict.png");
			diffData.values[1] = formatDescription(false,
					String.valueOf(leftPos), leftName,
					String.valueOf(rightPos), rightName);
		}
		else if(leftPos != rightPos) {
			// Name is same but position differs
			diffData.values[0] = null;
			diffData.values[1] = formatDescription(false,
					String.valueOf(leftPos), leftName,
					String.valueOf(rightPos), rightName);
		}
		else {
			// Same name and position
			diffData.values[0] = null;
			diffData.values[1] = formatDescription(false,
					String.valueOf(leftPos), leftName);
		}

		diffData.values[2] = leftValue;
		diffData.values[3] = rightValue;

		return diffData;
	}

	ComparedNode swapSides()
	{
		// Only the field copies are swapped; the wrapped node is shared with this entry and its
		// attributes are not swapped.
		ComparedNode swapped = cloneEntry();
		int tmpPos = swapped.leftPos;
		swapped.leftPos = swapped.rightPos;
		swapped.rightPos = tmpPos;

		String tmpName = swapped.leftName;
		swapped.leftName = swapped.rightName;
		swapped.rightName = tmpName;

		String tmpValue = swapped.leftValue;
		swapped.leftValue = swapped.rightValue;
		swapped.rightValue = tmpValue;

		return swapped;
	}

	public int compareEntries(ComparedNode o)
	{
		// Orders by left position, right position, left name, right name, so entries with a
		// missing side (-1) sort before positioned ones.
		int cmp = leftPos - o.leftPos;
		if(cmp != 0) return cmp;

		cmp = rightPos - o.rightPos;
		if(cmp != 0) return cmp;

		cmp = leftName.compareTo(o.leftName);
		if(cmp != 0) return cmp;

		cmp = rightName.compareTo(o.rightName);
		if(cmp != 0) return cmp;

		return 0;
	}

	/**
	 * Keeps this entry's left side and takes the right side from otherCmpNode, or blanks it when
	 * otherCmpNode is null.
	 */
	ComparedNode copyWithLocal(ComparedNode otherCmpNode)
	{
		ComparedNode copy = cloneEntry();

		if(otherCmpNode == null) {
			copy.node = node.copy(true);
			// The copied child gets blank name and value and position -1, so the node attributes
			// match the fields set below.
			TreeNode childNode = (TreeNode) copy.node.getChildList().get(0);
			childNode.set("cmp:name", "");
			childNode.set("cmp:value", "");
			childNode.set("cmp:pos", "-1");

			copy.rightPos = -1;
			copy.rightName = "";
			copy.rightValue = "";
		}
		else {
			copy.node = node.copy(false);
			copy.node.addChild(((TreeNode) otherCmpNode.node.getChildList().get(0)).copy(true));

			copy.rightPos = otherCmpNode.rightPos;
			copy.rightName = otherCmpNode.rightName;
			copy.rightValue = otherCmpNode.rightValue;
		}

		return copy;
	}

	/**
	 * Mirror of copyWithLocal for the left side: the node's own name, value and position
	 * attributes and the left fields are replaced, or blanked with position -1 when otherCmpNode
	 * is null.
	 */
	ComparedNode copyValues(ComparedNode otherCmpNode)
	{
		ComparedNode copy = cloneEntry();
		copy.node = node.copy(true);

		String[] vars = new String[] { "cmp:name", "cmp:value", "cmp:pos" };
		if(otherCmpNode == null) {
			String[] nullVals = new String[] { "", "", "-1" };
			for(int i=0; i<vars.length; i++)
				copy.node.set(vars[i], nullVals[i]);

			copy.leftPos = -1;
			copy.leftName = "";
			copy.leftValue = "";
		}
		else {
			for(String var : vars) {
				copy.node.set(var, otherCmpNode.node.get(var));
			}
			copy.leftPos = otherCmpNode.leftPos;
			copy.leftName = otherCmpNode.leftName;
			copy.leftValue = otherCmpNode.leftValue;
		}

		return copy;
	}

	public ComparedNode cloneEntry()
	{
		try {
			// Shallow: the node reference, strings and icon Optional are shared with the original.
			return (ComparedNode) super.clone();
		}
		catch(CloneNotSupportedException cnse) {
			// The class implements Cloneable, so this path is not expected to run.
			throw new RuntimeException(cnse);
		}
	}

	/**
	 * Returns empty for an empty collection; otherwise the row's node is the first entry's parent
	 * and its icon is the first entry's icon or conflict. For entries a (both sides) and b (left
	 * only) the left column becomes "[a, b]" and the right "[a]".
	 */
	static Optional<DiffData> collapseChildren(Collection<ComparedNode> localCmpNodes)
	{
		if(localCmpNodes.isEmpty()) return Optional.empty();

		DiffData diffData = new DiffData();
		diffData.typeName = DiffData.DiffType.children.type;

		String lDelimiter = "[", rDelimiter = "[";
		final StringBuilder lsb = new StringBuilder(), rsb = new StringBuilder();
		for(final ComparedNode cmpNodeCurrent : localCmpNodes) {
			if(diffData.node == null) {
				diffData.node = cmpNodeCurrent.node.getParent();
				diffData.values = new String[] {
						cmpNodeCurrent.icon.orElse("builder_compare_conflict.png"), "(children)",
						"[]", "[]"
				};
			}

			if(!cmpNodeCurrent.isLeftMissing()) {
				lsb.append(lDelimiter).append(cmpNodeCurrent.leftName);
				lDelimiter = ", ";
			}
			if(!cmpNodeCurrent.isRightMissing()) {
				rsb.append(rDelimiter).append(cmpNodeCurrent.rightName);
				rDelimiter = ", ";
			}
		}
		// A side with no present entries keeps its "[]" placeholder.
		if(lsb.length() > 0)
			diffData.values[2] = lsb.append(']').toString();
		if(rsb.length() > 0)
			diffData.values[3] = rsb.append(']').toString();

		return Optional.of(diffData);
	}

	/**
	 * Takes (position, name) pairs: two arguments describe one entry, four describe left and
	 * right; any other count yields an empty string. For ("0","x","2","y") compact output is
	 * "[1↔3]:x↔y", and the non-compact form looks up "Position_X[number]#1↔3" and appends "
	 * {x↔y}".
	 */
	static String formatDescription(boolean compact, String... argv)
	{
		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < argv.length-1; i+=2) { // positions at even indices are shown one-based
			try {
				// Positions are rewritten in the varargs array itself, so -1 is shown as 0.
				argv[i] = String.valueOf(Integer.parseInt(argv[i]) + 1);
			}
			catch(NumberFormatException nfe) {}
		}

		String key = "Position_X[number]#";
		if(argv.length == 2) {
			if(compact) {
				sb.append('[').append(argv[0]).append("]:").append(argv[1]);
			}
			else {
				sb.append(FlLocale.getString(key + argv[0])).append(" {").append(argv[1]).append('}');
			}
		}
		else if(argv.length == 4) {
			if(!argv[0].equals(argv[2])) {
				if(compact) {
					sb.append('[').append(argv[0]).append('\u2194').append(argv[2]);
				}
				else {
					sb.append(FlLocale.getString(key + argv[0] + '\u2194' + argv[2]));
				}
			}
			else {
				if(compact) {
					sb.append('[').append(argv[0]);
				}
				else {
					sb.append(FlLocale.getString(key + argv[0]));
				}
			}

			if(compact) {
				sb.append("]:").append(argv[1]);
			}
			else {
				sb.append(" {").append(argv[1]);
			}

			// The right name is appended only when it differs from the left name.
			if(!argv[1].equals(argv[3])) {
				if(compact) {
					sb.append('\u2194').append(argv[3]);
				}
				else {
					sb.append('\u2194').append(argv[3]).append('}');
				}
			}
			else {
				if(!compact ) {
					sb.append('}');
				}
			}
		}
		return sb.toString();
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException for anything other than a ComparedNode.
		return compareEntries((ComparedNode) o);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return cloneEntry();
	}
}
