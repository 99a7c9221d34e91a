package com.zentaria.util.interfaces;

import java.util.List;

/**
 * A typed node with string attributes, a parent and an ordered list of children.
 * Nodes compare by identity.
 */
public interface TreeNode extends AttributeNode {
	String getType();

	/** @return the attribute names in insertion order */
	String[] getParameters();

	TreeNode getParent();

	/** @return the live list of children */
	List<TreeNode> getChildList();

	TreeNode[] getChildrenOfType(String type);

	TreeNode[] getAllChildren();

	int getNoOfChildren();

	/** Appends the child and makes this node its parent; the child is not removed from an old parent. */
	void addChild(TreeNode child);

	void removeChild(TreeNode child);

	/** @return true if ancestor is among the parents of this node */
	boolean isContainedBy(TreeNode ancestor);

	/** @return a copy without parent, with copied children if deep */
	TreeNode copy(boolean deep);

	/** @return a copy of the given type without parent, with copied children if deep */
	TreeNode copy(String newType, boolean deep);
}
