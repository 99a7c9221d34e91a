/*
 * Mutable tree node whose attributes sit in a LinkedHashMap, so getParameters lists names in
 * insertion order. Children are kept in a list, and addChild and removeChild keep each child's
 * parent link in step with that list.
 */
package com.zentaria.util.interfaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree node read from or written to XML: the element name is the type, the attributes keep
 * their document order.
 */
public class CsXMLTreeNode implements TreeNode {
	private final String type;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<TreeNode> children = new ArrayList<>();
	/**
	 * Set only by addChild and removeChild; it is null for a root and for a fresh copy.
	 */
	private TreeNode parent;

	/**
	 * @param type the element name
	 * @param parent the node to append this node to, or null
	 */
	public CsXMLTreeNode(String type, TreeNode parent) {
		this.type = type;
		// The parent's addChild sets this node's parent field, so the back link is made here too.
		if(parent != null) parent.addChild(this);
	}

	@Override
	public String getType() { return type; }

	@Override
	public String get(String attr) { return attributes.get(attr); }

	@Override
	public void set(String attr, String value) {
		// A null value removes the entry, so get never returns a stored null.
		if(value == null) attributes.remove(attr);
		else attributes.put(attr, value);
	}

	@Override
	public String remove(String attr) { return attributes.remove(attr); }

	@Override
	public String[] getParameters() { return attributes.keySet().toArray(new String[0]); }

	@Override
	public TreeNode getParent() { return parent; }

	@Override
	public List<TreeNode> getChildList() { return children; }

	@Override
	public TreeNode[] getChildrenOfType(String childType) {
		// childType must not be null; it is matched with equals against each child's type.
		return children.stream().filter(c -> childType.equals(c.getType())).toArray(TreeNode[]::new);
	}

	@Override
	public TreeNode[] getAllChildren() { return children.toArray(new TreeNode[0]); }

	@Override
	public int getNoOfChildren() { return children.size(); }

	@Override
	public void addChild(TreeNode child) {
		// The child must be a CsXMLTreeNode for the cast; it is not taken out of any earlier
		// parent's list.
		children.add(child);
		((CsXMLTreeNode)child).parent = this;
	}

	@Override
	public void removeChild(TreeNode child) {
		for(int i = 0; i < children.size(); i++) {
			// Compares by identity and removes only the first match.
			if(children.get(i) == child) {
				children.remove(i);
				// The parent is cleared only if it still points here, so a link set later by
				// another parent is kept.
				if(child.getParent() == this) ((CsXMLTreeNode)child).parent = null;
				return;
			}
		}
	}

	@Override
	public boolean isContainedBy(TreeNode ancestor) {
		// Starts at the parent, so a node is not contained by itself.
		for(TreeNode n = parent; n != null; n = n.getParent())
			if(n == ancestor) return true;
		return false;
	}

	@Override
	public TreeNode copy(boolean deep) { return copy(type, deep); }

	@Override
	public TreeNode copy(String newType, boolean deep) {
		// The copy has no parent. Its attribute strings are shared, and with deep set each child
		// is copied recursively and attached through addChild.
		CsXMLTreeNode node = new CsXMLTreeNode(newType, null);
		node.attributes.putAll(attributes);
		if(deep)
			for(TreeNode child : children) node.addChild(child.copy(true));
		return node;
	}
}
