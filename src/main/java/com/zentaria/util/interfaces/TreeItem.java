package com.zentaria.util.interfaces;

/**
 * An item of a tree view, implemented by the program's view.
 */
public interface TreeItem<T> {
	T getUserObject();

	TreeItem<?> getParentItem();

	/** @return the child items, never null */
	TreeItem<?>[] getChildItems();
}
